/*
 * Tests the notification list reached from the Me screen, with every test signed in as user 2.
 * openNotifications opens Me, waits for the follower count so the signed-in user is loaded,
 * follows the notification entry and waits for a row. The tests then check the listed texts and
 * the backend's read flags, open each row's target screen through tapRow, and open a profile from
 * a row's avatar.
 */
package com.alritro.zbcool.me;

import static com.alritro.zbcool.me.MeJobsTest.follow;
import static com.alritro.zbcool.me.MeJobsTest.openMe;
import static com.alritro.zbcool.me.MeJobsTest.row;
import static com.alritro.zbcool.me.MeJobsTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.alritro.zbcool.JobTestBase;
import com.alritro.zbcool.R;
import com.alritro.zbcool.view.activity.FeedDetailActivity;
import com.alritro.zbcool.view.activity.HandsOnGearDetailActivity;
import com.alritro.zbcool.view.activity.NewsCommentListActivity;
import com.alritro.zbcool.view.activity.NotificationListActivity;
import com.alritro.zbcool.view.activity.UserActivity;

import org.junit.Test;

import java.util.Map;

import standin.Backend;

public class NotificationJobsTest extends JobTestBase {

    /**
     * Returns only once a row text is shown, so callers can find rows in the list right away.
     */
    static NotificationListActivity openNotifications() {
        Activity main = openMe();
        awaitText(screen(main), "粉丝：4");
        NotificationListActivity list = follow(main, R.id.notification_list_of_user_ll, NotificationListActivity.class);
        awaitText(screen(list), "评论了你的帖子");
        return list;
    }

    @Test
    public void notificationsListMineAndMarkThemRead() {
        signInAs(2);
        String text = screenText(screen(openNotifications()));
        assertTrue(text.contains("在文章中回复了你"));
        assertTrue(text.contains("你的众测申请已通过，请按时提交报告"));
        // Backend reads are done while holding the Backend.state() lock, which is the lock these
        // tests take around backend data.
        synchronized (Backend.state()) {
            // assertEquals against true, not assertTrue, because the value is an Object; a missing
            // "read" key gives null and fails the check.
            for (Map<String, Object> n : Backend.list("notifications")) assertEquals(true, n.get("read"));
        }
    }

    /**
     * Clicks the row containing desc, checks that the next started intent targets cls, then opens
     * cls from it. The list stays open, so one list can serve several taps, each taking the next
     * started intent.
     */
    static <T extends Activity> T tapRow(NotificationListActivity list, String desc, Class<T> cls) {
        row((RecyclerView) list.findViewById(R.id.rv), desc).performClick();
        Intent i = nextStarted(list);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return open(cls, i);
    }

    @Test
    public void tappingANotificationOpensWhatItIsAbout() {
        signInAs(2);
        NotificationListActivity list = openNotifications();
        // Each notification kind leads to a different screen: a feed, an article's comments, or a
        // hands-on gear page, each checked by a text that only that target shows.
        awaitText(screen(tapRow(list, "评论了你的帖子", FeedDetailActivity.class)), "新入手的背包，背负系统很舒服 #晒装备#");
        awaitText(screen(tapRow(list, "在文章中回复了你", NewsCommentListActivity.class)), "炉头还是分体式的稳，推荐！");
        awaitText(screen(tapRow(list, "你的众测申请已通过，请按时提交报告", HandsOnGearDetailActivity.class)), "三合一防水冲锋衣");
    }

    @Test
    public void avatarOpensTheNotifiersProfile() {
        signInAs(2);
        NotificationListActivity list = openNotifications();
        // The avatar inside the row is clicked, not the row, so a profile opens instead of the
        // feed.
        row((RecyclerView) list.findViewById(R.id.rv), "评论了你的帖子").findViewById(R.id.avatar_iv).performClick();
        UserActivity user = open(UserActivity.class, nextStarted(list));
        awaitText(user.findViewById(R.id.header_vp), "骑行的鱼");
    }
}
