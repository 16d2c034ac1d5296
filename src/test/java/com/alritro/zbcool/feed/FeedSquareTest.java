/*
 * Tests the square tab of MainActivity: the hot, fresh and following lists, topic navigation,
 * likes and sign-in prompts. square opens the app on that tab and waits until feed 13's title is
 * shown, and every test starts from there. voters copies a feed's voter ids out of Backend under
 * its lock, and another test class uses it too. Rows are reached by index in the RecyclerView,
 * which depends on the tall screen set on the class.
 */
package com.alritro.zbcool.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alritro.zbcool.JobTestBase;
import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.User;
import com.alritro.zbcool.view.activity.FeedListOfTopicActivity;
import com.alritro.zbcool.view.activity.MainActivity;
import com.alritro.zbcool.view.activity.UserActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.Backend;

/**
 * The very tall screen lets every loaded row be laid out at once, so firstRow and text checks need
 * no scrolling.
 */
@Config(qualifiers = "h2000dp")
public class FeedSquareTest extends JobTestBase {
    /**
     * The title of feed 13, which is first in the hot list.
     */
    static final String TOP = "装备酷露营节报名开始啦";

    /** Opens the app on the square tab and waits for the hot list. */
    static MainActivity square() {
        MainActivity a = open(MainActivity.class);
        ((FragmentTabHost) a.findViewById(R.id.main_tab_host)).setCurrentTab(2);
        awaitText(a.getWindow().getDecorView(), TOP);
        return a;
    }

    static View root(MainActivity a) {
        return a.getWindow().getDecorView();
    }

    /** A view of the square's first row (feed 13 by 装备酷小编, 5 likes). */
    static View firstRow(MainActivity a, int id) {
        // Child 0 is the top row only while the list is scrolled to its start.
        return ((RecyclerView) a.findViewById(R.id.rv)).getChildAt(0).findViewById(id);
    }

    /** The stand-in's copy of a feed's voter ids. */
    @SuppressWarnings("unchecked")
    static List<Object> voters(long feedId) {
        synchronized (Backend.state()) {
            for (Map<String, Object> f : Backend.list("feeds"))
                if (((Number) f.get("id")).longValue() == feedId) return new ArrayList<>((List<Object>) f.get("voters"));
        }
        return null;
    }

    static void clickTab(MainActivity a, String text) {
        ((View) viewWithText(root(a), text).getParent()).performClick();
    }

    @Test
    public void hotListsMostLikedAndFreshListsNewestWithLoadMore() {
        final MainActivity a = square();
        assertTrue(screenText(root(a)).contains("四姑娘山大峰，天气给力"));
        clickTab(a, "新鲜");
        awaitText(root(a), "天山脚下的晨光");
        final RecyclerView rv = (RecyclerView) a.findViewById(R.id.rv);
        await("page 2 of the fresh list", () -> {
            // Scrolling by a huge amount reaches the end of the list, which starts loading the
            // next page.
            rv.scrollBy(0, 100000);
            return screenText(root(a)).contains("今天骑了120公里");
        });
        // With the second page loaded, the fresh list holds all 13 feeds.
        assertEquals(13, rv.getAdapter().getItemCount());
    }

    @Test
    public void guestIsAskedToSignInForFollowingLikeAndPost() {
        MainActivity a = square();
        clickTab(a, "关注");
        // A guest choosing the following tab is asked to sign in, and the selection goes back to
        // tab 0.
        assertEquals("请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, ((TabLayout) a.findViewById(R.id.tabLayout)).getSelectedTabPosition());
        // Resetting makes the next getLatestAlertDialog return the new dialog, not the previous
        // one.
        ShadowAlertDialog.reset();
        firstRow(a, R.id.like_ll).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.reset();
        a.findViewById(R.id.title_bar_right_iv).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(nextStarted(a));
        // The guest's tap on like made no request, so feed 13 still has 5 voters.
        assertEquals(5, voters(13).size());
    }

    @Test
    public void followingTabShowsOnlyTheFollowedUsersFeeds() {
        signInAs(5); // follows users 2 and 4
        final MainActivity a = square();
        clickTab(a, "关注");
        // The following list must show a followed user's feed and no longer show the hot list's
        // top feed.
        await("the followed users' feeds", () -> screenText(root(a)).contains("青城后山两日游，路线推荐") && !screenText(root(a)).contains(TOP));
        String shown = screenText(root(a));
        assertTrue(shown.contains("老张的炉头收藏，第三个最好用"));
        // Feeds by users who are not followed must not appear.
        assertFalse(shown.contains("今天骑了120公里") || shown.contains("天山脚下的晨光"));
    }

    @Test
    public void topicMenuOpensTheTopicsFeeds() {
        MainActivity a = square();
        // The left title button opens a popup menu of topics.
        a.findViewById(R.id.title_bar_left_iv).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        viewWithText(popup, "骑行").performClick();
        FeedListOfTopicActivity t = open(FeedListOfTopicActivity.class, nextStarted(a));
        awaitText(t.getWindow().getDecorView(), "新头盔到了，通风很好");
        assertTrue(screenText(t.getWindow().getDecorView()).contains("今天骑了120公里"));
        // The topic list holds only that topic's feeds, so feed 13 is not in it.
        assertFalse(screenText(t.getWindow().getDecorView()).contains(TOP));
    }

    @Test
    public void topicOfARowOpensThatTopic() {
        MainActivity a = square();
        // A row's topic label opens the list for that topic, with the topic name as its title.
        firstRow(a, R.id.feed_topic_tv).performClick();
        FeedListOfTopicActivity t = open(FeedListOfTopicActivity.class, nextStarted(a));
        awaitText(t.getWindow().getDecorView(), "周末带娃露营，装备清单分享");
        assertEquals("露营", ((TextView) t.findViewById(R.id.title_bar_title_tv)).getText().toString());
    }

    @Test
    public void likeFromSquareCountsMyVote() {
        signInAs(7);
        final MainActivity a = square();
        firstRow(a, R.id.like_ll).performClick();
        // Feed 13 starts with 5 likes, so one like from user 7 makes the count 6.
        await("6 likes", () -> "6".contentEquals(((TextView) firstRow(a, R.id.like_tv)).getText()));
        assertTrue(voters(13).contains(7L));
    }

    @Test
    public void avatarOfARowOpensTheAuthor() {
        MainActivity a = square();
        firstRow(a, R.id.avatar_iv).performClick();
        Intent i = nextStarted(a);
        // The author travels as a User object under the library's detail key, and the profile
        // screen loads from it.
        assertEquals("装备酷小编", ((User) i.getSerializableExtra("com.obtalio.lib.sandflow.intent.extra.DETAIL")).screen_name);
        UserActivity u = open(UserActivity.class, i);
        awaitText(u.getWindow().getDecorView(), "装备酷小编");
    }
}
