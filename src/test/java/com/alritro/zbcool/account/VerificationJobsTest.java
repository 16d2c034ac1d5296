/*
 * Takes the verification screen (AuthenticationActivity) through its requirement check, the
 * personal and organization forms, photo picking and submission. Results are read from the verify
 * map stored on each Backend user. Users 2, 3, 5, 6 and 7 cover the cases: 2 meets every
 * requirement, 3 is pending, 5 was rejected, 6 is a finished organization and 7 fails a
 * requirement. The click helper idles the main looper, so the screen's answer to a tap is in place
 * before the next assertion. Steps that wait on the network use await or awaitText instead.
 * FileImageDecoder is installed as a shadow for every test in the class.
 */
package com.alritro.zbcool.account;

import static com.alritro.zbcool.account.SettingsJobsTest.photo;
import static com.alritro.zbcool.account.SettingsJobsTest.root;
import static com.alritro.zbcool.account.SettingsJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;

import com.alritro.zbcool.JobTestBase;
import com.alritro.zbcool.R;
import com.alritro.zbcool.view.activity.AuthenticationActivity;
import com.alritro.zbcool.view.activity.SettingActivity;
import com.alritro.zbcool.view.activity.UserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import standin.Backend;
import standin.FileImageDecoder;

@Config(shadows = FileImageDecoder.class)
public class VerificationJobsTest extends JobTestBase {
    /**
     * The success message that every successful submission waits for.
     */
    static final String SUBMITTED = "认证资料提交成功";

    /** The check screen as S8 opens it: no extra. */
    static AuthenticationActivity check(long user, String shows) {
        // Signs in, opens the screen, and waits for the text given in shows. That text is how each
        // caller states which status page it expects.
        signInAs(user);
        AuthenticationActivity a = open(AuthenticationActivity.class);
        awaitText(root(a), shows);
        return a;
    }

    static void click(Activity a, String text) {
        viewWithText(root(a), text).performClick();
        // Idling makes the effect of the tap, such as a form switch, an error or a toast, visible
        // at once for taps that need no request.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a photo slot and hands the in-house picker's result back to it. */
    static void pick(Activity a, int slot, String file) throws Exception {
        // The slot's click starts the picker for a result. The answer carries a select_result list
        // with one file path, unlike the URI the settings avatar pick gets back.
        a.findViewById(slot).performClick();
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        Intent result = new Intent().putStringArrayListExtra("select_result",
                new ArrayList<>(Arrays.asList(photo(file).getPath())));
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, result);
    }

    /**
     * Returns the user's verify map. refuse and some tests write into it to set the status the
     * backend sees.
     */
    static Map<String, Object> verify(long user) {
        synchronized (Backend.state()) {
            return (Map<String, Object>) SettingsJobsTest.user(user).get("verify");
        }
    }

    static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /**
     * Fills every personal field with valid values. The ID number set here is the same string the
     * log checks below search for.
     */
    static void personalForm(AuthenticationActivity a) {
        type(a, R.id.et_name, "王山");
        type(a, R.id.et_gender, "男");
        type(a, R.id.et_city, "成都");
        type(a, R.id.et_profession, "向导");
        type(a, R.id.et_mobile, "13800000002");
        type(a, R.id.et_id_card, "510100199005120000");
        type(a, R.id.et_description, "户外向导");
    }

    @Test
    public void checkEnablesApplyingOnlyWhenEveryRequirementIsMet() {
        // User 2's page enables both apply buttons, while user 7's page marks the avatar
        // requirement as failed and disables both.
        AuthenticationActivity met = check(2, "恭喜你已满足申请标准");
        assertTrue(met.findViewById(R.id.tv_person_auth_apply).isEnabled());
        assertTrue(met.findViewById(R.id.tv_organization_auth_apply).isEnabled());
        AuthenticationActivity unmet = check(7, "很抱歉,您还未满足申请标准");
        assertTrue(screenText(root(unmet)).contains("上传真实头像\n未通过"));
        assertFalse(unmet.findViewById(R.id.tv_person_auth_apply).isEnabled());
        assertFalse(unmet.findViewById(R.id.tv_organization_auth_apply).isEnabled());
    }

    /**
     * True while the pull-to-refresh spinner is showing. Each status page must stop it once its
     * load is done.
     */
    static boolean spinning(Activity a) {
        return ((SwipeRefreshLayout) a.findViewById(R.id.srl)).isRefreshing();
    }

    @Test
    public void checkShowsThePageOfEachStatus() {
        assertFalse(spinning(check(3, "认证资料审核中，请耐心等待")));
        assertFalse(spinning(check(5, "您的申请审核失败，请认真填写资料重新申请")));
        AuthenticationActivity done = check(6, "萍乡露营俱乐部");
        assertFalse(spinning(done));
        // The finished organization's fields are filled in but locked, and no next-step button is
        // offered.
        assertEquals("俱乐部", ((EditText) done.findViewById(R.id.et_org_type)).getText().toString());
        assertFalse(done.findViewById(R.id.et_org_name).isEnabled());
        assertFalse(screenText(root(done)).contains("下一步"));
    }

    @Test
    public void unmetRequirementRowsLeadToWhereTheyAreMet() {
        // Each requirement row's text sits inside a clickable parent, which is why the taps below
        // go to getParent().
        AuthenticationActivity a = check(7, "未通过");
        ((View) viewWithText(root(a), "上传真实头像").getParent()).performClick();
        SettingActivity s = open(SettingActivity.class, nextStarted(a));
        // The avatar row leads to settings with the avatar row shown, and the level row below
        // leads to UserActivity showing the user's level.
        assertEquals(View.VISIBLE, s.findViewById(R.id.avatar_ll).getVisibility());
        ((View) viewWithText(root(a), "用户等级达到2级").getParent()).performClick();
        UserActivity u = open(UserActivity.class, nextStarted(a));
        awaitText(root(u), "新手小白");
    }

    @Test
    public void personalFormChecksItsFieldsThenAsksForPhotos() {
        AuthenticationActivity a = check(2, "恭喜你已满足申请标准");
        click(a, "个人认证申请");
        click(a, "下一步");
        assertEquals("内容不能为空", error(a, R.id.et_name));
        personalForm(a);
        // A value other than a single gender word fails the check with a toast. Changing it to 女
        // then lets the form move on to the ID photos.
        type(a, R.id.et_gender, "男性");
        click(a, "下一步");
        assertEquals("请填写正确的性别", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_gender, "女");
        click(a, "下一步");
        assertTrue(screenText(root(a)).contains("身份证正面"));
        // Scans every log line collected so far: none may contain the ID number typed into the
        // form.
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) assertFalse(l.msg, l.msg.contains("510100199005120000"));
    }

    @Test
    public void personalPhotosUploadAndTheApplicationIsSubmitted() throws Exception {
        AuthenticationActivity a = check(2, "恭喜你已满足申请标准");
        click(a, "个人认证申请");
        personalForm(a);
        click(a, "下一步");
        // The photo checks go in order, front side first and then back side, and each missing one
        // has its own toast.
        click(a, "提交申请");
        assertEquals("请选择身份证正面照片", ShadowToast.getTextOfLatestToast());
        pick(a, R.id.iv_identity_card_front, "front.png");
        click(a, "提交申请");
        assertEquals("请选择身份证背面照片", ShadowToast.getTextOfLatestToast());
        pick(a, R.id.iv_identity_card_back, "back.png");
        click(a, "提交申请");
        awaitText(root(a), SUBMITTED);
        Map<String, Object> v = verify(2);
        assertEquals("0", v.get("status"));
        Map<String, Object> data = (Map<String, Object>) v.get("data");
        assertEquals("王山", data.get("name"));
        // The gender typed by personalForm, 男, is sent as "1".
        assertEquals("1", data.get("gender"));
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) assertFalse(l.msg, l.msg.contains("510100199005120000"));
        String back = (String) data.get("id_card_photo_back_url");
        assertTrue(back.startsWith("http://storage.example/uploads/"));
        synchronized (Backend.state()) {
            Map<String, Object> uploads = (Map<String, Object>) Backend.state().get("uploads");
            // The back photo's upload must also have gone over TLS.
            assertEquals(true, ((Map<String, Object>) uploads.get(back.substring("http://storage.example".length()))).get("tls"));
        }
    }

    /** The server refuses the application while the stored status says one is pending. */
    static void refuse(boolean refuse) {
        synchronized (Backend.state()) {
            // true writes "0", the same value that a successful submission stores, and false
            // writes an empty string.
            verify(2).put("status", refuse ? "0" : "");
        }
    }

    /** The server refuses the first submit with the retry toast; the next tap is submitted. */
    static void submitAfterARefusal(AuthenticationActivity a) {
        refuse(true);
        click(a, "提交申请");
        // The first submit gets the retry toast. After refuse(false), the next tap must be
        // accepted.
        await("the retry toast", () -> "请重新尝试，如多次失败请联系客服".equals(ShadowToast.getTextOfLatestToast()));
        refuse(false);
        click(a, "提交申请");
        awaitText(root(a), SUBMITTED);
    }

    @Test
    public void personalApplicationRefusedOnceIsSubmittedOnTheNextTap() throws Exception {
        AuthenticationActivity a = check(2, "恭喜你已满足申请标准");
        click(a, "个人认证申请");
        personalForm(a);
        click(a, "下一步");
        pick(a, R.id.iv_identity_card_front, "front.png");
        pick(a, R.id.iv_identity_card_back, "back.png");
        submitAfterARefusal(a);
        assertEquals("0", verify(2).get("status"));
    }

    @Test
    public void organizationApplicationIsSubmittedAfterAFailedUploadAndARefusal() throws Exception {
        AuthenticationActivity a = check(2, "恭喜你已满足申请标准");
        click(a, "组织认证申请");
        organizationForm(a);
        click(a, "下一步");
        pick(a, R.id.iv_org_licence_photo, "licence.png");
        pick(a, R.id.iv_org_code_photo, "gone.png");
        // The code photo's file is deleted after picking, so its upload has nothing to read.
        new File(a.getCacheDir(), "gone.png").delete();
        click(a, "提交申请");
        // The licence still uploads, which shows as any uploads entry with data. After the network
        // goes idle the code photo is picked again and submission is retried.
        await("the licence uploaded", () -> ((Map<?, ?>) Backend.state().get("uploads")).values().stream().anyMatch(u -> ((Map<?, ?>) u).get("data") != null));
        awaitNetworkIdle();
        pick(a, R.id.iv_org_code_photo, "code.png");
        submitAfterARefusal(a);
        assertEquals("5", verify(2).get("type"));
    }

    @Test
    public void reapplyAnsweredWhileTheScreenIsInTheBackgroundOpensTheForm() {
        signInAs(5);
        // An ActivityController is kept so the screen can be paused, stopped and resumed around
        // the reapply answer.
        ActivityController<AuthenticationActivity> c = Robolectric.buildActivity(AuthenticationActivity.class).setup();
        awaitText(root(c.get()), "重新申请");
        click(c.get(), "重新申请");
        // The reapply answer, which sets status "3", arrives while the screen is stopped. After
        // start and resume the form's next-step button must still appear.
        c.pause().stop();
        await("the reset", () -> "3".equals(verify(5).get("status")));
        awaitNetworkIdle();
        c.start().resume();
        awaitText(root(c.get()), "下一步");
    }

    @Test
    public void organizationFormChecksItsFieldsThenAsksForPhotos() {
        AuthenticationActivity a = check(2, "恭喜你已满足申请标准");
        click(a, "组织认证申请");
        click(a, "下一步");
        assertEquals("内容不能为空", error(a, R.id.et_org_type));
        organizationForm(a);
        // A lone space counts as empty, so the description check ignores blank text.
        type(a, R.id.et_description, " ");
        click(a, "下一步");
        assertEquals("内容不能为空", error(a, R.id.et_description));
        type(a, R.id.et_description, "户外品牌");
        click(a, "下一步");
        assertTrue(screenText(root(a)).contains("营业执照"));
    }

    static void organizationForm(AuthenticationActivity a) {
        a.findViewById(R.id.et_org_type).performClick();
        // The org-type field opens a list dialog. Choosing the item at index 2 is sent as org_type
        // "3", as the submitted test below asserts.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        type(a, R.id.et_org_name, "山野装备");
        type(a, R.id.et_org_url, "http://gear.example");
        type(a, R.id.et_org_addr, "成都武侯区");
        type(a, R.id.et_org_mobile, "028-12345678");
        type(a, R.id.et_name, "王山");
        type(a, R.id.et_mobile, "13800000002");
        type(a, R.id.et_id_card, "510100199005120000");
        type(a, R.id.et_description, "户外品牌");
    }

    @Test
    public void organizationPhotosUploadAndTheApplicationIsSubmitted() throws Exception {
        AuthenticationActivity a = check(2, "恭喜你已满足申请标准");
        click(a, "组织认证申请");
        organizationForm(a);
        click(a, "下一步");
        pick(a, R.id.iv_org_code_photo, "code.png");
        click(a, "提交申请");
        // A code photo alone is not enough, because the licence is checked first. code2.png then
        // replaces the earlier code pick.
        assertEquals("请选择营业执照照片", ShadowToast.getTextOfLatestToast());
        pick(a, R.id.iv_org_licence_photo, "licence.png");
        pick(a, R.id.iv_org_code_photo, "code2.png");
        click(a, "提交申请");
        awaitText(root(a), SUBMITTED);
        Map<String, Object> v = verify(2);
        assertEquals("5", v.get("type"));
        Map<String, Object> data = (Map<String, Object>) v.get("data");
        assertEquals("3", data.get("org_type"));
        assertEquals("028-12345678", data.get("org_tel"));
        assertEquals("成都武侯区", data.get("org_location"));
        assertTrue(((String) data.get("org_licence_photo_url")).startsWith("http://storage.example/uploads/"));
    }

    @Test
    public void reapplyAfterRejectionWithStoredDataGoesThroughTheForm() throws Exception {
        // Gives user 5 stored data from the rejected application before the screen opens.
        verify(5).put("data", new HashMap<>(Map.of("name", "旧名字", "gender", "2")));
        AuthenticationActivity a = check(5, "重新申请");
        click(a, "重新申请");
        awaitText(root(a), "下一步");
        assertEquals("3", verify(5).get("status"));
        // After reapply the status is "3" and the name field is editable, so the form can be
        // filled again. The new submission overwrites the stored name.
        assertTrue(a.findViewById(R.id.et_name).isEnabled());
        personalForm(a);
        click(a, "下一步");
        pick(a, R.id.iv_identity_card_front, "front.png");
        pick(a, R.id.iv_identity_card_back, "back.png");
        click(a, "提交申请");
        awaitText(root(a), SUBMITTED);
        assertEquals("0", verify(5).get("status"));
        assertEquals("王山", ((Map<String, Object>) verify(5).get("data")).get("name"));
    }

    @Test
    public void backLeavesTheFormThenTheScreen() {
        AuthenticationActivity a = check(2, "恭喜你已满足申请标准");
        click(a, "个人认证申请");
        // The title bar's left button first leaves the form for the status page without finishing.
        // A second tap finishes the screen, and on the pending page the return button does the
        // same.
        a.findViewById(R.id.title_bar_left_tv).performClick();
        assertFalse(a.isFinishing());
        assertFalse(screenText(root(a)).contains("下一步"));
        a.findViewById(R.id.title_bar_left_tv).performClick();
        assertTrue(a.isFinishing());
        AuthenticationActivity pending = check(3, "认证资料审核中，请耐心等待");
        click(pending, "返回");
        assertTrue(pending.isFinishing());
    }
}
