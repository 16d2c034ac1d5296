/*
 * Drives the settings screen the way a user reaches it, from the main screen's fourth tab and then
 * the settings row, and checks each job's effect both on screen and in Backend's state maps. The
 * static helpers here (meTab, settings, photo, root, type, user) are imported by the other account
 * tests, so changing how they behave changes those tests too. Each test starts from the base
 * class's reset and calls signInAs only when it needs a user. It then waits with await or
 * awaitText, because the app's requests finish on network threads. Reads of Backend.state() are
 * done inside synchronized blocks on that same map, as down does for its writes.
 */
package com.alritro.zbcool.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabWidget;

import com.alritro.zbcool.JobTestBase;
import com.alritro.zbcool.R;
import com.alritro.zbcool.app.AppCache;
import com.alritro.zbcool.app.SignAnt;
import com.alritro.zbcool.view.activity.AuthenticationActivity;
import com.alritro.zbcool.view.activity.MainActivity;
import com.alritro.zbcool.view.activity.MeUpdateActivity;
import com.alritro.zbcool.view.activity.MeUpdatePasswordActivity;
import com.alritro.zbcool.view.activity.SettingActivity;
import com.alritro.zbcool.view.activity.WebViewCommonActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.Backend;

public class SettingsJobsTest extends JobTestBase {

    /** The Me tab, as the user gets there; signed in, the Me center has loaded (and cached) the user. */
    static MainActivity meTab() {
        // Robolectric's setup() takes MainActivity through create, start and resume. The tab
        // widget's child at index 3 is the Me tab, which the click below opens.
        MainActivity main = open(MainActivity.class);
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(3).performClick();
        // The wait ends once the settings row is shown and, if someone is signed in, the user has
        // been stored under key_user. When signed out, isLogin is false, so the second half holds
        // at once and tests without signInAs do not wait for a user load.
        await("the Me tab", () -> viewWithText(root(main), "设置") != null
                && (!SignAnt.getInstance(null).isLogin() || AppCache.getCache("key_user") != null));
        return main;
    }

    static SettingActivity settings() {
        MainActivity main = meTab();
        // Clicking the row only records the Intent on the activity's shadow. nextStarted takes
        // that Intent and open launches SettingActivity from it, so the screen gets whatever
        // extras the app put in.
        viewWithText(root(main), "设置").performClick();
        return open(SettingActivity.class, nextStarted(main));
    }

    /** A real small image file, as a gallery would hand back. */
    static File photo(String name) throws Exception {
        // Writes a real 48x32 PNG into the app's cache dir through ImageIO, so its bytes can be
        // compared with what an upload carried. Calling it again with the same name overwrites the
        // file.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    static View root(Activity a) {
        // The decor view is the top of the window's view tree, so text searches from it cover the
        // title bar as well as the content.
        return a.getWindow().getDecorView();
    }

    /**
     * Sets the whole text at once with setText. The id must name an EditText, or the cast throws.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Returns the backend user whose id equals the given one, or null when no user matches.
     */
    static Map<String, Object> user(long id) {
        synchronized (Backend.state()) {
            // The id is read as a Number and compared as a long, so an id stored as Integer or as
            // Long both match.
            for (Map<String, Object> u : Backend.list("users")) if (((Number) u.get("id")).longValue() == id) return u;
        }
        return null;
    }

    @Test
    public void clearCacheEmptiesTheCacheAndSaysSo() {
        // Signing in first makes meTab wait until the user is cached under key_user. That way the
        // null check after the click shows the clear removed an entry that was really there.
        signInAs(2);
        SettingActivity s = settings();
        s.findViewById(R.id.clear_cache_ll).performClick();
        assertEquals("清除缓存完成", ShadowToast.getTextOfLatestToast());
        assertNull(AppCache.getCache("key_user"));
    }

    @Test
    public void aboutPagesOpenInTheWebView() {
        // No sign-in is needed, since the about rows work for anyone.
        SettingActivity s = settings();
        s.findViewById(R.id.about_ll).performClick();
        WebViewCommonActivity about = open(WebViewCommonActivity.class, nextStarted(s));
        assertEquals("http://app.example/about", shadowOf((WebView) about.findViewById(R.id.wv)).getLastLoadedUrl());
        // The about page opens with the title bar gone, while the credit page below must show its
        // title in the screen text.
        assertEquals(View.GONE, about.findViewById(R.id.title_bar_rl).getVisibility());
        // This is a second click on the same settings screen. nextStarted takes the next queued
        // Intent, so it returns the credit page's Intent rather than the about one already taken.
        s.findViewById(R.id.tv_about_credit).performClick();
        WebViewCommonActivity credit = open(WebViewCommonActivity.class, nextStarted(s));
        assertTrue(screenText(root(credit)).contains("关于积分"));
        assertEquals("http://app.example/static/html/about_credit.html", shadowOf((WebView) credit.findViewById(R.id.wv)).getLastLoadedUrl());
    }

    @Test
    public void signedOutSettingsHideTheAccountRows() {
        // Without signInAs the base setup has cleared the user. The cache row must show, but the
        // sign-out and change-password rows must not.
        SettingActivity s = settings();
        String text = screenText(root(s));
        assertTrue(text.contains("清除缓存"));
        assertFalse(text.contains("退出登录"));
        assertFalse(text.contains("修改密码"));
    }

    @Test
    public void pickedPhotoBecomesTheAvatar() throws Exception {
        signInAs(2);
        SettingActivity s = settings();
        s.findViewById(R.id.avatar_ll).performClick();
        // The avatar row starts a GET_CONTENT pick for a result. receiveResult then hands back the
        // file's URI the way a gallery answer would.
        ShadowActivity.IntentForResult pick = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File photo = photo("me.png");
        shadowOf(s).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        await("the avatar toast", () -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
        String avatar = (String) user(2).get("avatar");
        assertTrue(avatar, avatar.startsWith("http://storage.example/uploads/"));
        synchronized (Backend.state()) {
            Map<String, Object> up = (Map<String, Object>) ((Map<String, Object>) Backend.state().get("uploads")).get(avatar.substring("http://storage.example".length()));
            assertArrayEquals(Files.readAllBytes(photo.toPath()), (byte[]) up.get("data"));
            assertEquals(true, up.get("tls"));
        }
    }

    @Test
    public void refusedAvatarUploadKeepsTheAvatar() throws Exception {
        signInAs(2);
        // Held in an array so the anonymous map below can set it. It turns true once anything
        // looks up a key under /uploads/.
        final boolean[] put = {false};
        synchronized (Backend.state()) {
            // Replaces Backend's uploads map with one that drops every put and answers every get
            // with null, so no upload is ever kept.
            Backend.state().put("uploads", new HashMap<String, Object>() {
                @Override
                public Object put(String key, Object value) {
                    return null;
                }

                @Override
                public Object get(Object key) {
                    put[0] |= String.valueOf(key).startsWith("/uploads/");
                    return null;
                }
            });
        }
        SettingActivity s = settings();
        s.findViewById(R.id.avatar_ll).performClick();
        Intent pick = shadowOf(s).getNextStartedActivityForResult().intent;
        shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo("me.png"))));
        await("the refused upload", () -> put[0]);
        // awaitNetworkIdle only sees calls already queued on the OkHttp dispatcher. The pause
        // gives requests started after the refused upload time to reach that queue before the idle
        // check runs.
        Thread.sleep(500);
        awaitNetworkIdle();
        // The user's avatar must still be the value user 2 had before the attempt.
        assertEquals("gen/u2/160x160.png", user(2).get("avatar"));
    }

    @Test
    public void editProfileRowOpensTheProfileForm() {
        signInAs(2);
        SettingActivity s = settings();
        s.findViewById(R.id.change_user_ll).performClick();
        MeUpdateActivity edit = open(MeUpdateActivity.class, nextStarted(s));
        // Seeing user 2's screen name shows that the form has loaded the signed-in user.
        awaitText(root(edit), "山野行者");
    }

    @Test
    public void changePasswordSavesTheNewOne() {
        signInAs(2);
        SettingActivity s = settings();
        s.findViewById(R.id.change_password_ll).performClick();
        MeUpdatePasswordActivity p = open(MeUpdatePasswordActivity.class, nextStarted(s));
        type(p, R.id.password_old_et, "hiker123");
        type(p, R.id.password_new_et, "trail2015");
        type(p, R.id.password_new_confirm_et, "trail2015");
        // The confirm button is found by its text. The toast awaited next only appears after the
        // backend has answered.
        viewWithText(root(p), "确定").performClick();
        await("the password toast", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // On success the form closes itself, and Backend now stores the new password for user 2.
        assertTrue(p.isFinishing());
        assertEquals("trail2015", user(2).get("password"));
    }

    @Test
    public void changePasswordChecksItsFields() {
        signInAs(2);
        // Opened directly rather than through settings, because only the field checks are under
        // test.
        MeUpdatePasswordActivity p = open(MeUpdatePasswordActivity.class);
        View ok = viewWithText(root(p), "确定");
        // The checks go in field order. With everything empty the old-password field gets the
        // empty error, and once it is filled the new-password field does.
        ok.performClick();
        assertEquals("不能为空", ((EditText) p.findViewById(R.id.password_old_et)).getError().toString());
        type(p, R.id.password_old_et, "hiker123");
        ok.performClick();
        assertEquals("不能为空", ((EditText) p.findViewById(R.id.password_new_et)).getError().toString());
        type(p, R.id.password_new_et, "trail2015");
        type(p, R.id.password_new_confirm_et, "trail2016");
        // When the new password and its confirmation differ, both fields carry the mismatch error.
        ok.performClick();
        assertEquals("两次密码输入不一致", ((EditText) p.findViewById(R.id.password_new_et)).getError().toString());
        assertEquals("两次密码输入不一致", ((EditText) p.findViewById(R.id.password_new_confirm_et)).getError().toString());
        // With matching new fields but a wrong old password the request does reach the backend,
        // which refuses it. The form stays open and the stored password stays hiker123.
        type(p, R.id.password_old_et, "wrong1");
        type(p, R.id.password_new_confirm_et, "trail2015");
        ok.performClick();
        await("the failure toast", () -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(p.isFinishing());
        assertEquals("hiker123", user(2).get("password"));
    }

    @Test
    public void signOutAfterConfirmForgetsTheUser() {
        signInAs(2);
        SettingActivity s = settings();
        s.findViewById(R.id.sign_out_ll).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出吗？", shadowOf(dialog).getTitle().toString());
        // The positive button confirms the sign-out. Idling the main looper then runs whatever the
        // click queued there before the state is checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SignAnt.getInstance(null).isLogin());
        assertNull(AppCache.getCache("key_user"));
        assertTrue(s.isFinishing());
    }

    @Test
    public void verificationRowOpensTheCheck() {
        signInAs(2);
        SettingActivity s = settings();
        // The row is found by its text. The check screen it opens must show the met-requirements
        // message for user 2.
        viewWithText(root(s), "申请认证").performClick();
        AuthenticationActivity a = open(AuthenticationActivity.class, nextStarted(s));
        awaitText(root(a), "恭喜你已满足申请标准");
    }
}
