/*
 * Robolectric tests for the feed detail screen, run against the in-memory Backend maps. Each test
 * reaches feed 13's detail, either straight from its href or by tapping the square's first row,
 * then acts on the UI and checks both the screen and Backend's data. The helpers detail, header,
 * comments, listIn and user are shared by these tests. Every direct read or change of Backend data
 * happens inside synchronized (Backend.state()), so it never overlaps other code holding that
 * lock.
 */
package com.alritro.zbcool.feed;

import static com.alritro.zbcool.feed.FeedSquareTest.voters;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.zbcool.JobTestBase;
import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.User;
import com.alritro.zbcool.vendor.ZBCoolApi;
import com.alritro.zbcool.view.activity.FeedDetailActivity;
import com.alritro.zbcool.view.activity.MainActivity;
import com.alritro.zbcool.view.activity.UserActivity;
import com.alritro.zbcool.view.activity.UserListOfVoteFeedActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.Backend;

/**
 * The very tall screen lets the list lay out its rows at once, so child 0 is the header and child
 * 1 is the first comment row without any scrolling.
 */
@Config(qualifiers = "h2000dp")
public class FeedDetailTest extends JobTestBase {

    /** Opens feed 13 (by 装备酷小编, 5 likes, one comment "报名了") as a notification does, and waits for it. */
    static FeedDetailActivity detail() {
        // The intent carries only the detail href, the API host plus "/square/13", so the screen
        // must load everything else itself.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FeedDetailActivity.class)
                .putExtra(FeedDetailActivity.EXTRA_HREF, ZBCoolApi.getHost() + "/square/13");
        FeedDetailActivity d = open(FeedDetailActivity.class, i);
        // Waiting for the existing comment's text means both the feed and its comments have loaded
        // before any test looks up rows by index.
        awaitText(d.getWindow().getDecorView(), "报名了");
        return d;
    }

    static View header(FeedDetailActivity d) {
        // Child 0 is the header only while the list is scrolled to its top, which holds right
        // after detail() returns.
        return ((RecyclerView) d.findViewById(R.id.rv)).getChildAt(0);
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> comments(long feedId) {
        for (Map<String, Object> f : Backend.list("feeds"))
            if (((Number) f.get("id")).longValue() == feedId) return (List<Map<String, Object>>) f.get("comments");
        return null;
    }

    @Test
    @Config(qualifiers = "h640dp")
    public void rowOpensDetailWithCommentsAndLoadsMore() {
        // Adds eleven comments, ids 2 to 12, all by user 3, so feed 13 has more than one page of
        // comments.
        synchronized (Backend.state()) {
            for (long n = 2; n <= 12; n++) {
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("id", n);
                c.put("user_id", 3L);
                c.put("content", "第" + n + "条");
                // The day of the month is 10 + n, so n = 2 gives day 12 and n = 12 gives day 22,
                // and a higher n is a newer comment.
                c.put("created_at", "2015-07-" + (10 + n) + "T08:00:00Z");
                comments(13).add(c);
            }
        }
        MainActivity a = FeedSquareTest.square();
        ((RecyclerView) a.findViewById(R.id.rv)).getChildAt(0).performClick();
        final FeedDetailActivity d = open(FeedDetailActivity.class, nextStarted(a));
        final View root = d.getWindow().getDecorView();
        assertTrue(screenText(root).contains(FeedSquareTest.TOP));
        // Rows scroll off screen as the list moves, so the text of every step is collected here
        // and order is judged over the whole scroll.
        final StringBuilder seen = new StringBuilder();
        await("page 2 of the comments", () -> {
            ((RecyclerView) d.findViewById(R.id.rv)).scrollBy(0, 150);
            seen.append(screenText(root));
            // The oldest comment, "报名了", only appears once the older page has been loaded.
            return screenText(root).contains("报名了");
        });
        // (?s) lets . match across line breaks, and the pattern requires "第12条" to appear before
        // "第3条", meaning newer comments are listed first.
        assertTrue(seen.toString().matches("(?s).*第12条.*第3条.*"));
    }

    @Test
    public void commentIsPostedAndShown() {
        signInAs(7);
        FeedDetailActivity d = detail();
        final EditText et = (EditText) d.findViewById(R.id.comment_et);
        et.setText("一起去");
        d.findViewById(R.id.send_tv).performClick();
        // The input box is cleared only after the send succeeds, so this is the signal to go and
        // check Backend.
        await("the box cleared", () -> et.getText().length() == 0);
        assertTrue(screenText(d.getWindow().getDecorView()).contains("一起去"));
        synchronized (Backend.state()) {
            // A new comment is appended to the end of the feed's comment list.
            Map<String, Object> c = comments(13).get(comments(13).size() - 1);
            assertEquals("一起去", c.get("content"));
            assertEquals(7L, c.get("user_id"));
        }
    }

    @Test
    public void emptyOrFailedCommentShowsAnErrorAndRowTapPrefillsReply() {
        signInAs(7);
        FeedDetailActivity d = detail();
        EditText et = (EditText) d.findViewById(R.id.comment_et);
        // Sending with an empty box must set a field error instead of making a request.
        d.findViewById(R.id.send_tv).performClick();
        assertEquals("不能为空", et.getError().toString());
        ((RecyclerView) d.findViewById(R.id.rv)).getChildAt(1).performClick();
        assertEquals("@山野行者 ", et.getText().toString());
        synchronized (Backend.state()) {
            // With feed 13 removed from Backend, the next send has nowhere to go; the prefilled
            // text gets past the empty check, so the request is made and fails.
            Backend.list("feeds").removeIf(f -> ((Number) f.get("id")).longValue() == 13);
        }
        d.findViewById(R.id.send_tv).performClick();
        // getError returns a CharSequence, so contentEquals is used and null is checked first
        // while the request is still pending.
        await("发送失败", () -> et.getError() != null && "发送失败".contentEquals(et.getError()));
        // After a failure the box is enabled again, so the user can edit and resend.
        assertTrue(et.isEnabled());
    }

    @Test
    public void likeFromDetailUpdatesTheCount() {
        signInAs(7);
        final FeedDetailActivity d = detail();
        header(d).findViewById(R.id.like_ll).performClick();
        // Feed 13 starts with 5 likes, so one like from user 7 should make the count 6.
        await("6 likes", () -> "6".contentEquals(((TextView) header(d).findViewById(R.id.like_tv)).getText()));
        assertTrue(header(d).findViewById(R.id.like_ll).isSelected());
        // voters returns a copy taken under the lock, so this check reads Backend's state at this
        // moment.
        assertTrue(voters(13).contains(7L));
    }

    @Test
    public void authorDeletesOwnFeedAfterConfirming() {
        // User 1 is feed 13's author, as the avatar href /users/1 checked in another test shows;
        // only the author gets the delete entry.
        signInAs(1);
        FeedDetailActivity d = detail();
        d.findViewById(R.id.title_bar_right_tv).performClick();
        // The title bar button opens a popup window, and listIn digs its ListView out of the
        // popup's content.
        ListView menu = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // Row 0 is built straight from the adapter to read its label.
        assertEquals("删除", ((TextView) viewWithText(menu.getAdapter().getView(0, null, menu), "删除")).getText());
        menu.performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你确定要删除这个帖子吗？", shadowOf(dialog).getTitle().toString());
        // Only the positive button of the confirmation dialog starts the delete request.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("删除成功", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(d.isFinishing());
        synchronized (Backend.state()) {
            // noneMatch proves the feed was really deleted from Backend, not just hidden on
            // screen.
            assertTrue(Backend.list("feeds").stream().noneMatch(f -> ((Number) f.get("id")).longValue() == 13));
        }
    }

    @Test
    public void firstVoterSlotListsWhoLikedIt() {
        signInAs(7);
        FeedDetailActivity d = detail();
        // Slot 0 opens the full list of voters rather than a profile; the voters' own avatars
        // start at slot 1.
        header(d).findViewById(R.id.vote_user_iv_0).performClick();
        UserListOfVoteFeedActivity v = open(UserListOfVoteFeedActivity.class, nextStarted(d));
        awaitText(v.getWindow().getDecorView(), "露营爱好者");
        assertTrue(screenText(v.getWindow().getDecorView()).contains("山野行者"));
    }

    @Test
    public void authorVoterAndCommenterAvatarsOpenTheirProfiles() {
        // No sign-in is needed here, so guests can open profiles too.
        FeedDetailActivity d = detail();
        header(d).findViewById(R.id.avatar_iv).performClick();
        assertEquals(ZBCoolApi.getHost() + "/users/1", user(nextStarted(d)).href);
        // Slot 1 is the first voter, whose User object goes along in the intent.
        header(d).findViewById(R.id.vote_user_iv_1).performClick();
        assertEquals("露营爱好者", user(nextStarted(d)).screen_name);
        ((RecyclerView) d.findViewById(R.id.rv)).getChildAt(1).findViewById(R.id.avatar_iv).performClick();
        Intent i = nextStarted(d);
        assertEquals(ZBCoolApi.getHost() + "/users/2", user(i).href);
        // The profile screen loads the user from the href carried in the intent.
        awaitText(open(UserActivity.class, i).getWindow().getDecorView(), "山野行者");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void textOnlyFeedWithFewerVotersNowShowsInTheSquareAndItsDetail() {
        Map<String, Object> feed = null;
        synchronized (Backend.state()) {
            // A reference to feed 13's live map is kept, so its voters can be changed later after
            // the square has loaded.
            for (Map<String, Object> f : Backend.list("feeds")) if (((Number) f.get("id")).longValue() == 13) feed = f;
            ((List<Object>) feed.get("photos")).clear();
        }
        MainActivity a = FeedSquareTest.square();
        // With no photos, the square row hides its big image.
        assertEquals(View.GONE, FeedSquareTest.firstRow(a, R.id.image_big).getVisibility());
        synchronized (Backend.state()) {
            ((List<Object>) feed.get("voters")).remove(Long.valueOf(2));
        }
        ((RecyclerView) a.findViewById(R.id.rv)).getChildAt(0).performClick();
        FeedDetailActivity d = open(FeedDetailActivity.class, nextStarted(a));
        awaitText(d.getWindow().getDecorView(), "报名了");
        assertEquals(View.GONE, header(d).findViewById(R.id.image_big).getVisibility());
        // The feed now has 4 voters in slots 1 to 4, so slot 4 is shown and slot 5, which a fifth
        // voter would fill, is hidden.
        assertEquals(View.VISIBLE, header(d).findViewById(R.id.vote_user_iv_4).getVisibility());
        assertEquals(View.GONE, header(d).findViewById(R.id.vote_user_iv_5).getVisibility());
    }

    /**
     * Searches depth-first and returns the first ListView found, or null if there is none.
     */
    static ListView listIn(View v) {
        if (v instanceof ListView) return (ListView) v;
        // The instanceof check in the loop condition makes a view that is not a ViewGroup end the
        // loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (listIn(((ViewGroup) v).getChildAt(i)) != null) return listIn(((ViewGroup) v).getChildAt(i));
        return null;
    }

    static User user(Intent i) {
        // The User travels as a serializable extra under the library's detail key; the cast fails
        // if another type is stored there.
        return (User) i.getSerializableExtra("com.obtalio.lib.sandflow.intent.extra.DETAIL");
    }
}
