/*
 * Tests signing in from the Me tab by email, by sign-up, and through WeChat and Weibo, and checks
 * that SignAnt's signed-in state agrees with what Backend records. It reuses SettingsJobsTest's
 * helpers, so meTab starts signed out after the base reset and waits only for the settings row.
 * For WeChat, the test takes the Intent the app's click records and opens WXEntryActivity with it
 * as the reply. Backend's weixin_codes list and weixin_down flag decide how the token exchange
 * answers. Failures are read from toasts and EditText errors.
 */
package com.alritro.zbcool.account;

import static com.alritro.zbcool.account.SettingsJobsTest.meTab;
import static com.alritro.zbcool.account.SettingsJobsTest.root;
import static com.alritro.zbcool.account.SettingsJobsTest.settings;
import static com.alritro.zbcool.account.SettingsJobsTest.type;
import static com.alritro.zbcool.account.SettingsJobsTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.alritro.belt.AuthCallback;
import com.alritro.belt.Belt;
import com.alritro.zbcool.JobTestBase;
import com.alritro.zbcool.R;
import com.alritro.zbcool.app.SignAnt;
import com.alritro.zbcool.view.activity.MainActivity;
import com.alritro.zbcool.view.activity.SettingActivity;
import com.alritro.zbcool.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import standin.Backend;

public class SignInJobsTest extends JobTestBase {

    /**
     * Returns the field's error as a String, or null when it has none, so assertEquals can compare
     * it with the expected message.
     */
    static String error(MainActivity m, int id) {
        CharSequence e = ((EditText) m.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /**
     * Returns the first backend user whose field key equals value, or null if none does. It calls
     * value.equals, so value must not be null, while a missing field on a user simply does not
     * match.
     */
    static Map<String, Object> userWith(String key, Object value) {
        synchronized (Backend.state()) {
            for (Map<String, Object> u : Backend.list("users")) if (value.equals(u.get(key))) return u;
        }
        return null;
    }

    /**
     * Parses the id SignAnt stored. This throws NumberFormatException if that id is not a number,
     * so call it only after a sign-in has been awaited.
     */
    static long signedInId() {
        return Long.parseLong(SignAnt.getInstance(null).getId());
    }

    @Test
    public void emailSignInShowsMyCenter() {
        MainActivity m = meTab();
        type(m, R.id.email_et, "hiker@example.com");
        type(m, R.id.password_et, "hiker123");
        viewWithText(root(m), "登录").performClick();
        awaitText(root(m), "山野行者");
        assertEquals(2, signedInId());
        synchronized (Backend.state()) {
            // SignAnt's token must map to id 2 in Backend's tokens map, which shows the app kept
            // the token the backend issued at sign-in.
            assertEquals(2L, ((Map<String, Object>) Backend.state().get("tokens")).get(SignAnt.getInstance(null).getToken()));
        }
    }

    @Test
    public void refusedSignInShowsWhy() {
        MainActivity m = meTab();
        // An empty form is rejected before any request goes out, and both fields get the empty
        // error.
        viewWithText(root(m), "登录").performClick();
        assertEquals("不能为空", error(m, R.id.email_et));
        assertEquals("不能为空", error(m, R.id.password_et));
        type(m, R.id.email_et, "hiker@example.com");
        type(m, R.id.password_et, "wrong-pass");
        viewWithText(root(m), "登录").performClick();
        await("the refusal", () -> "邮箱或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SignAnt.getInstance(null).isLogin());
        // The sign-in button is still shown, so the screen did not switch to the user center.
        assertNotNull(viewWithText(root(m), "登录"));
    }

    @Test
    public void failingServerSignInSaysItFailed() {
        MainActivity m = meTab();
        type(m, R.id.email_et, "hiker@example.com");
        type(m, R.id.password_et, "hiker123");
        // A number given to down makes /signin answer as a JSON error, and the app shows that
        // error's message.
        down("/signin", 500);
        viewWithText(root(m), "登录").performClick();
        await("the JSON error", () -> "服务暂时不可用".equals(ShadowToast.getTextOfLatestToast()));
        // Given text, the path answers as a 502 HTML page, and the app shows its general sign-in
        // failure toast instead.
        down("/signin", "<html><body><h1>502 Bad Gateway</h1></body></html>");
        viewWithText(root(m), "登录").performClick();
        await("the error page", () -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SignAnt.getInstance(null).isLogin());
    }

    @Test
    public void signUpCreatesTheAccountAndSignsIn() {
        MainActivity m = meTab();
        // The first click switches the form to sign-up. The second registers with every field
        // empty, and the user-name field's error is then checked.
        viewWithText(root(m), "去注册").performClick();
        viewWithText(root(m), "注册").performClick();
        assertEquals("不能为空", error(m, R.id.user_name_et));
        type(m, R.id.email_et, "river@example.com");
        type(m, R.id.password_et, "river123");
        type(m, R.id.user_name_et, "溯溪人");
        viewWithText(root(m), "注册").performClick();
        // Waits until the register button is gone and the new name shows at the same time, so a
        // screen still showing the form cannot pass.
        await("my center", () -> viewWithText(root(m), "注册") == null && screenText(root(m)).contains("溯溪人"));
        // screenText ends every TextView's text with a newline. So this matches a view whose text
        // ends with the description label, meaning nothing follows it.
        awaitText(root(m), "个人说明：\n");
        Map<String, Object> u = userWith("email", "river@example.com");
        assertEquals("溯溪人", u.get("screen_name"));
        // The backend created a user with the typed email and name, and that user's id is the one
        // SignAnt now holds.
        assertEquals(((Number) u.get("id")).longValue(), signedInId());
    }

    @Test
    public void wechatLoginSignsInThroughTheTokenExchange() {
        MainActivity m = meTab();
        m.findViewById(R.id.wechat_login_iv).performClick();
        // The login click records the outgoing Intent. Opening WXEntryActivity with it plays the
        // reply coming back to the app.
        Intent fromWechat = nextStarted(m);
        WXEntryActivity entry = open(WXEntryActivity.class, fromWechat);
        await("the WeChat sign-in", () -> SignAnt.getInstance(null).isLogin());
        Map<String, Object> u = user(signedInId());
        assertNotNull(u.get("weixin_openid"));
        synchronized (Backend.state()) {
            // Exactly one code is recorded in weixin_codes, so the sign-in exchanged the reply's
            // code once.
            assertEquals(1, ((java.util.List<?>) Backend.state().get("weixin_codes")).size());
        }
        awaitText(root(m), (String) u.get("screen_name"));
        await("the WeChat entry closing", entry::isFinishing);
    }

    @Test
    public void wechatLoginCancelledSignsNothingIn() {
        MainActivity m = meTab();
        m.findViewById(R.id.wechat_login_iv).performClick();
        // The reply is changed to carry wechat_err_code -2 and no wechat_code, which is the
        // cancelled case this test is named for.
        Intent cancelled = nextStarted(m).putExtra("wechat_err_code", -2);
        cancelled.removeExtra("wechat_code");
        WXEntryActivity entry = open(WXEntryActivity.class, cancelled);
        await("the WeChat entry closing", entry::isFinishing);
        // Waiting for the network to go idle first ensures that no late request signs anyone in
        // before the check.
        awaitNetworkIdle();
        assertFalse(SignAnt.getInstance(null).isLogin());
    }

    @Test
    public void failedWechatTokenExchangeIsReportedAndCloses() {
        MainActivity m = meTab();
        final AtomicInteger failures = new AtomicInteger();
        // Counts the failures Belt reports. onComplete does nothing, because only failures are
        // under test.
        AuthCallback callback = new AuthCallback() {
            public void onComplete(Bundle data) {
            }

            public void onException() {
                failures.incrementAndGet();
            }
        };
        // Belt's auth is called directly with this callback, so each failed exchange can be
        // counted.
        Belt.getInstance().auth(m, Belt.SNS.WECHAT_CIRCLE, callback);
        Intent usedCode = nextStarted(m);
        // Putting the reply's code into weixin_codes before the reply arrives marks it as already
        // used. The exchange then refuses it, and onException runs once.
        synchronized (Backend.state()) {
            ((List<Object>) Backend.state().get("weixin_codes")).add(usedCode.getStringExtra("wechat_code"));
        }
        open(WXEntryActivity.class, usedCode);
        await("the invalid code reported", () -> failures.get() == 1);
        // With weixin_down set, the second exchange fails as well. The entry screen still closes,
        // the count reaches 2 and the network-error toast shows.
        Backend.state().put("weixin_down", true);
        Belt.getInstance().auth(m, Belt.SNS.WECHAT_CIRCLE, callback);
        WXEntryActivity entry = open(WXEntryActivity.class, nextStarted(m));
        await("the WeChat entry closing", entry::isFinishing);
        assertEquals(2, failures.get());
        await("the network error", () -> "网络异常，请重新尝试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void weiboLoginSignsInAsTheWeiboUser() {
        MainActivity m = meTab();
        // No reply Intent is handed back here. The click alone must lead to sign-in as a user that
        // has a weibo_uid.
        m.findViewById(R.id.weibo_login_iv).performClick();
        await("the Weibo sign-in", () -> SignAnt.getInstance(null).isLogin());
        Map<String, Object> u = user(signedInId());
        assertNotNull(u.get("weibo_uid"));
        awaitText(root(m), (String) u.get("screen_name"));
    }

    @Test
    public void loginGateAsksToSignInFirst() {
        signInAs(2);
        SettingActivity s = settings();
        // The user is cleared only after the settings screen is built, so the account rows are
        // still shown. Tapping change password must show the sign-in-first dialog and start
        // nothing.
        SignAnt.getInstance(null).clearUser();
        s.findViewById(R.id.change_password_ll).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请先登录", shadowOf(dialog).getMessage().toString());
        assertNull(nextStarted(s));
    }
}
