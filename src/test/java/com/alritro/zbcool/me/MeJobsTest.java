/*
 * Robolectric tests of the signed-in user's own area: the "我的" tab, check-in, own lists, following
 * and fans, profile editing and scene interests. Its static helpers (openMe, screen, follow, row,
 * dropTokens) are shared with ConversationJobsTest. follow taps a view, checks that the queued
 * intent targets the expected activity, then opens it. seedUser and dropTokens read and change the
 * Backend's state under its lock. Some tests hold that lock on purpose, to keep the app's pending
 * requests from being answered while the screen is checked.
 */
package com.alritro.zbcool.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.alritro.zbcool.JobTestBase;
import com.alritro.zbcool.R;
import com.alritro.zbcool.vendor.ZBCoolApi;
import com.alritro.zbcool.view.activity.FeedListOfUserActivity;
import com.alritro.zbcool.view.activity.HandsOnGearListOfUserActivity;
import com.alritro.zbcool.view.activity.MainActivity;
import com.alritro.zbcool.view.activity.MeFansListActivity;
import com.alritro.zbcool.view.activity.MeFocusListActivity;
import com.alritro.zbcool.view.activity.MeUpdateActivity;
import com.alritro.zbcool.view.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.WheelView;
import standin.Backend;

public class MeJobsTest extends JobTestBase {

    static MainActivity openMe() {
        MainActivity main = open(MainActivity.class);
        // The tab's label is not clickable itself, so the climb goes up to the first clickable
        // ancestor.
        View tab = viewWithText(screen(main), "我的");
        while (!tab.isClickable()) tab = (View) tab.getParent();
        tab.performClick();
        return main;
    }

    static View screen(Activity a) {
        return a.getWindow().getDecorView();
    }

    static <T extends Activity> T follow(Activity from, int id, Class<T> cls) {
        from.findViewById(id).performClick();
        Intent i = nextStarted(from);
        // Checking the target class first makes a wrong destination fail here, not later as a cast
        // or missing view.
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return open(cls, i);
    }

    static View row(RecyclerView rv, String text) {
        // Returns the item view directly under the RecyclerView, so callers can search inside it
        // or click it.
        View v = viewWithText(rv, text);
        while (v.getParent() != rv) v = (View) v.getParent();
        return v;
    }

    /**
     * id is autoboxed to a Long, so only users whose id is stored as Long match. The result is
     * null when no user matches or the key is absent.
     */
    static Object seedUser(long id, String key) {
        synchronized (Backend.state()) {
            for (Map<String, Object> u : Backend.list("users")) if (u.get("id").equals(id)) return u.get(key);
        }
        return null;
    }

    static void dropTokens() {
        synchronized (Backend.state()) {
            ((Map<?, ?>) Backend.state().get("tokens")).clear();
        }
    }

    @Test
    public void myCenterShowsProfileAndCounters() {
        signInAs(2);
        MainActivity main = openMe();
        awaitText(screen(main), "粉丝：4");
        assertTrue(screenText(screen(main)).contains("山野行者"));
        assertTrue(screenText(screen(main)).contains("关注：3"));
    }

    @Test
    public void myCenterFallsBackToTheCachedUserWhenTheBackendFails() {
        signInAs(2);
        dropTokens();
        // No user data has been cached yet, so the failed fetch only shows the failure toast.
        openMe();
        await("failure toast", () -> ShadowToast.showedToast("网络不给力，获取信息失败，请重新尝试"));

        signInAs(2);
        // One successful load first, so that after the tokens are dropped the page can still show
        // the user from what it kept.
        awaitText(screen(openMe()), "粉丝：4");
        dropTokens();
        MainActivity again = openMe();
        awaitText(screen(again), "山野行者");
        assertTrue(screenText(screen(again)).contains("关注：3"));
    }

    @Test
    public void openingMyCenterChecksInForToday() {
        signInAs(2);
        MainActivity main = openMe();
        awaitText(screen(main), "已签到");
        // Opening the page checks the user in for the day: the backend sets signed_days to 7 and
        // adds 5 points, and the follow-status button turns disabled.
        awaitText(main.findViewById(R.id.header_vp), "积分:125");
        assertTrue(screenText(screen(main)).contains("7天"));
        assertEquals("签到成功，积分+5", ShadowToast.getTextOfLatestToast());
        assertEquals(7L, seedUser(2, "signed_days"));
        assertFalse(main.findViewById(R.id.tv_follow_status).isEnabled());
    }

    @Test
    public void myFeedsListOnlyMine() {
        signInAs(2);
        MainActivity main = openMe();
        awaitText(screen(main), "粉丝：4");
        FeedListOfUserActivity feeds = follow(main, R.id.feed_list_user_ll, FeedListOfUserActivity.class);
        awaitText(screen(feeds), "冲锋衣洗护小技巧 #晒装备#");
        assertTrue(screenText(screen(feeds)).contains("山野行者"));
        assertFalse(screenText(screen(feeds)).contains("骑行的鱼"));
    }

    @Test
    public void myFeedsKeepTheirRowsWhenARefreshFailsAndTheEndIsReached() throws Exception {
        signInAs(2);
        synchronized (Backend.state()) {
            // Index 10 of the seed feeds belongs to user 2. Ten copies with ids 100 to 109 give
            // the list more than one page.
            Map<String, Object> mine = Backend.list("feeds").get(10);
            for (long n = 100; n < 110; n++) {
                Map<String, Object> f = new LinkedHashMap<>(mine);
                f.put("id", n);
                Backend.list("feeds").add(f);
            }
        }
        MainActivity main = openMe();
        awaitText(screen(main), "粉丝：4");
        FeedListOfUserActivity feeds = follow(main, R.id.feed_list_user_ll, FeedListOfUserActivity.class);
        RecyclerView rv = feeds.findViewById(R.id.rv);
        awaitText(rv, "山野行者");
        // The user's feed path is set to answer 500, so the pull-to-refresh fails. Removing the
        // "down" entry from the state lets requests through again before the scroll to the end.
        down("/users/2/stickers", 500);
        pullToRefresh(feeds.findViewById(R.id.srl));
        awaitNetworkIdle();
        Backend.state().remove("down");
        rv.scrollBy(0, 100000);
        awaitNetworkIdle();
        // After both the failed refresh and the end of the list, the rows already shown must still
        // be there.
        assertTrue(screenText(rv).contains("山野行者"));
    }

    @Test
    public void myHandsOnItemsListWhatIAppliedFor() {
        signInAs(2);
        MainActivity main = openMe();
        awaitText(screen(main), "粉丝：4");
        HandsOnGearListOfUserActivity mine = follow(main, R.id.hands_on_review_list_user_ll, HandsOnGearListOfUserActivity.class);
        awaitText(screen(mine), "三合一防水冲锋衣");
        assertTrue(screenText(screen(mine)).contains("折叠露营椅"));
        assertFalse(screenText(screen(mine)).contains("强光头灯"));
    }

    @Test
    public void followingListShowsWhomIFollow() {
        signInAs(2);
        MainActivity main = openMe();
        awaitText(screen(main), "粉丝：4");
        MeFocusListActivity list = follow(main, R.id.tv_following, MeFocusListActivity.class);
        awaitText(screen(list), "老张的装备库");
        assertTrue(screenText(screen(list)).contains("装备酷小编"));
        assertFalse(screenText(screen(list)).contains("雪线之上"));
    }

    @Test
    public void fansListShowsWhoFollowsMe() {
        signInAs(2);
        MainActivity main = openMe();
        awaitText(screen(main), "粉丝：4");
        MeFansListActivity fans = follow(main, R.id.tv_follower, MeFansListActivity.class);
        awaitText(screen(fans), "雪线之上");
        assertTrue(screenText(screen(fans)).contains("我的粉丝"));
        assertFalse(screenText(screen(fans)).contains("露营爱好者"));
    }

    @Test
    public void followingBackFromTheFansListKeepsItsRows() throws InterruptedException {
        signInAs(2);
        MainActivity main = openMe();
        awaitText(screen(main), "粉丝：4");
        MeFansListActivity fans = follow(main, R.id.tv_follower, MeFansListActivity.class);
        RecyclerView rv = fans.findViewById(R.id.me_focus_list_rv);
        awaitText(rv, "雪线之上");
        // Following back a fan: the dialog asks "关注TA", and the positive button confirms.
        row(rv, "雪线之上").findViewById(R.id.follow_item_relation).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("关注TA", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work the confirm posted, including sending the request.
        shadowOf(Looper.getMainLooper()).idle();
        // Polls up to 1500 times 10 ms, 15 s in all, until the backend lists user 5 among user 2's
        // following.
        for (int i = 0; i < 1500 && !((List<?>) seedUser(2, "following")).contains(5L); i++) Thread.sleep(10);
        // While the lock is held, the reload the app starts after the toast cannot be answered, so
        // the list must still hold its 4 rows meanwhile.
        synchronized (Backend.state()) { // holds the list's reload back
            await("toast", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(4, rv.getAdapter().getItemCount());
        }
        // Once the lock is released, the reload marks the row as mutual.
        await("reloaded row", () -> screenText(row(rv, "雪线之上")).contains("互相关注"));
    }

    @Test
    public void unfollowFromTheFollowingListDropsTheRow() {
        signInAs(2);
        MainActivity main = openMe();
        awaitText(screen(main), "粉丝：4");
        MeFocusListActivity list = follow(main, R.id.tv_following, MeFocusListActivity.class);
        RecyclerView rv = list.findViewById(R.id.me_focus_list_rv);
        awaitText(rv, "骑行的鱼");
        row(rv, "骑行的鱼").findViewById(R.id.follow_item_relation).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("取消关注", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Unfollowing takes the row out of the following list, and the backend no longer lists
        // user 3.
        await("row dropped", () -> !screenText(rv).contains("骑行的鱼"));
        assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
        assertFalse(((List<?>) seedUser(2, "following")).contains(3L));
    }

    /** Taps the row's relation button and confirms the dialog, which asks the given question. */
    static void toggleFollow(RecyclerView rv, String name, String asks) {
        row(rv, name).findViewById(R.id.follow_item_relation).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(asks, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void rowsOfAnotherUsersListsFollowTheRelationBothWays() {
        // User 7 views user 2's fan and following lists, so each row's button shows user 7's own
        // relation to that row's user, not user 2's.
        signInAs(7);
        String users = ZBCoolApi.getHost() + "/users/2/";
        MeFansListActivity fans = open(MeFansListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MeFansListActivity.class).putExtra("me_fans_href", users + "followers"));
        RecyclerView rv = fans.findViewById(R.id.me_focus_list_rv);
        awaitText(rv, "雪线之上");
        toggleFollow(rv, "雪线之上", "关注TA");
        await("followed fan", () -> screenText(row(rv, "雪线之上")).contains("已关注"));
        MeFocusListActivity following = open(MeFocusListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MeFocusListActivity.class).putExtra("me_focus_href", users + "following"));
        RecyclerView rv2 = following.findViewById(R.id.me_focus_list_rv);
        awaitText(rv2, "骑行的鱼");
        toggleFollow(rv2, "骑行的鱼", "关注TA");
        await("followed", () -> screenText(row(rv2, "骑行的鱼")).contains("已关注"));
        toggleFollow(rv2, "骑行的鱼", "取消关注");
        // Following and then unfollowing the same row takes its button back to "加关注".
        await("unfollowed", () -> screenText(row(rv2, "骑行的鱼")).contains("加关注"));
    }

    static Intent profileEditorIntent() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class).putExtra("user_photo", "");
        Activity settings = open(SettingActivity.class, i);
        // The editor's intent is returned unopened, so a caller can open it or build it with a
        // controller.
        settings.findViewById(R.id.change_user_ll).performClick();
        return nextStarted(settings);
    }

    static MeUpdateActivity loaded(MeUpdateActivity edit) {
        // The editor counts as loaded once the name field shows the stored name.
        await("profile loaded", () -> "山野行者".equals(((EditText) edit.findViewById(R.id.user_name_et)).getText().toString()));
        return edit;
    }

    static MeUpdateActivity openProfileEditor() {
        return loaded(open(MeUpdateActivity.class, profileEditorIntent()));
    }

    static void tapItem(WheelView wheel, int items) {
        // Five visible items are assumed, so one item is a fifth of the height. The tap lands
        // items rows below the centre: height 500 and items 2 give itemHeight 100 and y = 250 +
        // 200 = 450.
        int itemHeight = wheel.getHeight() / 5;
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f + items * itemHeight;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A down and an up at the same point, 50 ms apart. One second of looper time then lets the
        // wheel's scroll settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void editProfileWithTheCityWheelSavesIt() {
        signInAs(2);
        MeUpdateActivity edit = openProfileEditor();
        ((EditText) edit.findViewById(R.id.user_name_et)).setText("山野行者2");
        edit.findViewById(R.id.city_ll).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // The province wheel moves two items down and the city wheel one, and the city shows as
        // province and city separated by two spaces.
        tapItem((WheelView) picker.findViewById(R.id.wheel_picker_1), 2);
        tapItem((WheelView) picker.findViewById(R.id.wheel_picker_2), 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("河北  唐山", ((TextView) edit.findViewById(R.id.city_tv)).getText().toString());
        edit.findViewById(R.id.title_bar_right_tv).performClick();
        await("saved", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(edit.isFinishing());
        assertEquals("山野行者2", seedUser(2, "screen_name"));
        assertEquals("河北  唐山", seedUser(2, "city"));
    }

    @Test
    public void anotherProvinceStartsAtItsFirstCity() {
        signInAs(2);
        MeUpdateActivity edit = openProfileEditor();
        edit.findViewById(R.id.city_ll).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(Looper.getMainLooper()).idle();
        WheelView cities = picker.findViewById(R.id.wheel_picker_2);
        // Three taps of two items move the city wheel to index 6, the 7th city. Moving the
        // province to one with only 6 cities must reset the city to its first entry.
        for (int i = 0; i < 3; i++) tapItem(cities, 2); // 通州区, the 7th of 北京
        tapItem((WheelView) picker.findViewById(R.id.wheel_picker_1), 1); // 天津 has 6
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("天津  和平区", ((TextView) edit.findViewById(R.id.city_tv)).getText().toString());
    }

    @Test
    public void birthdayPickerOutlivesARotation() {
        signInAs(2);
        ActivityController<MeUpdateActivity> c = Robolectric.buildActivity(MeUpdateActivity.class, profileEditorIntent()).setup();
        loaded(c.get()).findViewById(R.id.birthday_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is opened before the activity is recreated, so the date dialog found
        // afterwards is the one that survived.
        MeUpdateActivity edit = loaded(c.recreate().get());
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are 0-based, so month 4 shows as 5 in the result.
        picker.updateDate(1990, 4, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1990-5-1", ((TextView) edit.findViewById(R.id.birthday_tv)).getText().toString());
    }

    @Test
    public void editProfileNeedsMyDataAndAName() {
        signInAs(2);
        Intent i = profileEditorIntent();
        MeUpdateActivity edit;
        // Holding the lock keeps the user fetch from being answered, so saving now gives the
        // "still loading" toast.
        synchronized (Backend.state()) { // before my data has arrived
            edit = open(MeUpdateActivity.class, i);
            edit.findViewById(R.id.title_bar_right_tv).performClick();
            assertEquals("正在获取当前用户数据", ShadowToast.getTextOfLatestToast());
        }
        loaded(edit);
        EditText name = edit.findViewById(R.id.user_name_et);
        name.setText("");
        edit.findViewById(R.id.title_bar_right_tv).performClick();
        // An empty name is refused on the field, before any request.
        assertEquals("用户名不能为空", String.valueOf(name.getError()));

        // A name of spaces passes the local check, but the backend refuses it: the editor stays
        // open and the stored name is unchanged.
        name.setText("   ");
        edit.findViewById(R.id.title_bar_right_tv).performClick();
        await("refused", () -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
        assertEquals("山野行者", seedUser(2, "screen_name"));
    }

    @Test
    public void tappingASceneTogglesMyInterest() {
        signInAs(2);
        MeUpdateActivity edit = openProfileEditor();
        RecyclerView scenes = edit.findViewById(R.id.rv_scenes);
        awaitText(scenes, "骑行");
        CheckedTextView riding = (CheckedTextView) viewWithText(scenes, "骑行");
        assertFalse(riding.isChecked());
        riding.performClick();
        await("checked", riding::isChecked);
        // The tap saves at once: the scene with id 2 is added to the user's scenes.
        assertTrue(((List<?>) seedUser(2, "scenes")).contains(2L));
        edit.findViewById(R.id.sex_ll).performClick();
        // Picking a sex redraws the form, so the scene view is found again, and it must still be
        // checked.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // the form redraws
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CheckedTextView redrawn = (CheckedTextView) viewWithText(scenes, "骑行");
        assertTrue(redrawn.isChecked());
        redrawn.performClick();
        await("unchecked", () -> !redrawn.isChecked());
        assertFalse(((List<?>) seedUser(2, "scenes")).contains(2L));
    }
}
