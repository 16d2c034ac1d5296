/*
 * Tests the user profile screen. Most tests reach it as a user would: open Me, follow the
 * following or fans list, tap a row's icon and open UserActivity from the started intent. The
 * others build the intent directly with the HREF extra for /users/4. Holding the Backend.state()
 * lock keeps the backend from answering, so a test can move the screen through lifecycle steps or
 * draw it before the profile data lands. Follow state is checked both on screen and in the
 * backend's record for user 2.
 */
package com.alritro.zbcool.me;

import static com.alritro.zbcool.me.MeJobsTest.follow;
import static com.alritro.zbcool.me.MeJobsTest.openMe;
import static com.alritro.zbcool.me.MeJobsTest.row;
import static com.alritro.zbcool.me.MeJobsTest.screen;
import static com.alritro.zbcool.me.MeJobsTest.seedUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alritro.zbcool.JobTestBase;
import com.alritro.zbcool.R;
import com.alritro.zbcool.vendor.ZBCoolApi;
import com.alritro.zbcool.view.activity.ConversationDetailActivity;
import com.alritro.zbcool.view.activity.MeFansListActivity;
import com.alritro.zbcool.view.activity.MeFocusListActivity;
import com.alritro.zbcool.view.activity.UserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import standin.Backend;

public class UserJobsTest extends JobTestBase {

    /**
     * Opens the profile at once; callers that need to control when it opens use userIntentFromList
     * instead.
     */
    static UserActivity userFromList(int listId, Class<? extends Activity> cls, String name) {
        return open(UserActivity.class, userIntentFromList(listId, cls, name));
    }

    /**
     * Returns the intent instead of opening it, so a caller can open the profile while holding the
     * backend lock.
     */
    static Intent userIntentFromList(int listId, Class<? extends Activity> cls, String name) {
        Activity main = openMe();
        awaitText(screen(main), "粉丝：4");
        Activity list = follow(main, listId, cls);
        // Both the fans list and the following list are looked up under R.id.me_focus_list_rv, so
        // this one helper serves either list.
        RecyclerView rv = list.findViewById(R.id.me_focus_list_rv);
        awaitText(rv, name);
        row(rv, name).findViewById(R.id.follow_item_icon).performClick();
        return nextStarted(list);
    }

    @Test
    public void profileArrivingAfterTheScreenStoppedShowsTheirFeedsOnReturn() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), UserActivity.class)
                .putExtra("com.obtalio.lib.sandflow.intent.extra.HREF", ZBCoolApi.getHost() + "/users/4");
        ActivityController<UserActivity> c;
        synchronized (Backend.state()) { // the user leaves before the profile arrives
            // The whole lifecycle up to stopped, with saved state, runs while the lock is held.
            // The profile response therefore lands only after the screen has stopped;
            // awaitNetworkIdle lets it land, and the restart must then still attach the feeds
            // fragment.
            c = Robolectric.buildActivity(UserActivity.class, i).setup().pause().stop().saveInstanceState(new Bundle());
        }
        awaitNetworkIdle();
        c.restart().resume();
        // The feeds are shown as a fragment in container_fl, so a non-null fragment there means
        // they were attached after the return.
        await("their feeds", () -> c.get().getSupportFragmentManager().findFragmentById(R.id.container_fl) != null);
    }

    @Test
    public void profileShowsTheLoadedUserInItsHeaderAndTheirFeeds() {
        signInAs(2);
        Intent i = userIntentFromList(R.id.tv_following, MeFocusListActivity.class, "老张的装备库");
        UserActivity user;
        synchronized (Backend.state()) { // the header shows before the user arrives
            user = open(UserActivity.class, i);
            // Advancing the main looper 100 ms while the lock is held runs the screen's early
            // tasks with no profile data. The waits below then check that the header updates once
            // the data arrives.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        awaitText(user.findViewById(R.id.header_vp), "老张的装备库");
        awaitText(screen(user), "老张的炉头收藏，第三个最好用");
        String text = screenText(screen(user));
        // The counts and the followed label come from the loaded user, checked in the screen text
        // after the feed item has appeared.
        assertTrue(text.contains("关注：2"));
        assertTrue(text.contains("粉丝：4"));
        assertTrue(text.contains("已关注"));
    }

    @Test
    public void failedProfileLoadLeavesTheScreenAsItIs() {
        // /users/4 answers with an HTML error page instead of user data. Once the network is idle
        // the screen must still show the default count of zero followers.
        down("/users/4", "<html><body><h1>502 Bad Gateway</h1></body></html>");
        UserActivity user = open(UserActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserActivity.class)
                .putExtra("com.obtalio.lib.sandflow.intent.extra.HREF", ZBCoolApi.getHost() + "/users/4"));
        awaitNetworkIdle();
        assertTrue(screenText(screen(user)).contains("粉丝：0"));
    }

    @Test
    public void followAndUnfollowFromTheProfile() {
        signInAs(2);
        // The fan opened here is expected to be user id 5, as the checks of user 2's following
        // list below show.
        UserActivity user = userFromList(R.id.tv_follower, MeFansListActivity.class, "雪线之上");
        awaitText(user.findViewById(R.id.header_vp), "雪线之上");
        TextView button = user.findViewById(R.id.tv_follow_status);
        assertEquals("加关注", button.getText().toString());
        button.performClick();
        // The follow request is asynchronous, so the toast and the backend are checked only after
        // the label flips.
        await("followed", () -> "已关注".contentEquals(button.getText()));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        // seedUser reads user 2's record in the backend, so this checks the server-side follow
        // list and not only the label.
        assertTrue(((List<?>) seedUser(2, "following")).contains(5L));
        button.performClick();
        await("unfollowed", () -> "加关注".contentEquals(button.getText()));
        assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
        assertFalse(((List<?>) seedUser(2, "following")).contains(5L));
    }

    @Test
    public void messageFromTheProfileOpensOurConversation() {
        signInAs(2);
        UserActivity user = userFromList(R.id.tv_following, MeFocusListActivity.class, "老张的装备库");
        awaitText(user.findViewById(R.id.header_vp), "老张的装备库");
        user.findViewById(R.id.title_bar_right_tv).performClick();
        // The title bar's right button opens a popup; the message entry is found in the content
        // view of the latest popup window Robolectric recorded.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.message_tv).performClick();
        Intent i = nextStarted(user);
        // The started intent must carry a conversation HREF ending in /conversations/4; the chat
        // screen then loads that thread.
        assertTrue(i.getStringExtra("com.obtalio.lib.sandflow.intent.extra.HREF").endsWith("/conversations/4"));
        ConversationDetailActivity chat = open(ConversationDetailActivity.class, i);
        awaitText(screen(chat), "你那个背包在哪买的？");
    }
}
