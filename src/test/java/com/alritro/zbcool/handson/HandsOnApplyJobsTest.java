/*
 * Robolectric tests of applying for a hands-on product, from the detail screen through the
 * qualification check to a direct submit or a filled-in form. apply() signs in, opens the product
 * detail, taps its main button and opens the one activity that tap starts. The tests then read
 * rows, the action button and toasts, and check the result in the Backend's shared state. Every
 * read or write of that state happens inside synchronized (Backend.state()), so the test never
 * touches the maps while a request is using them.
 */
package com.alritro.zbcool.handson;

import static com.alritro.zbcool.handson.HandsOnGearJobsTest.click;
import static com.alritro.zbcool.handson.HandsOnGearJobsTest.detail;
import static com.alritro.zbcool.handson.HandsOnGearJobsTest.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.alritro.zbcool.JobTestBase;
import com.alritro.zbcool.R;
import com.alritro.zbcool.vendor.ZBCoolApi;
import com.alritro.zbcool.view.activity.HandsOnApplyActivity;
import com.alritro.zbcool.view.activity.HandsOnGearDetailActivity;
import com.alritro.zbcool.view.activity.MeFocusListActivity;
import com.alritro.zbcool.view.activity.MeUpdateActivity;
import com.alritro.zbcool.view.activity.SettingActivity;
import com.alritro.zbcool.view.activity.UserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import standin.Backend;

public class HandsOnApplyJobsTest extends JobTestBase {

    /** The qualification check that "立即申请" opens for the signed-in user. */
    static HandsOnApplyActivity apply(long user, long product, String name) {
        // Sign in before opening the detail, so the detail loads with this user's application
        // status.
        signInAs(user);
        HandsOnGearDetailActivity d = detail(product, name);
        awaitText(root(d), "立即申请");
        click(d, R.id.btn_hands_on_gear_detail_0);
        // Opens the intent the tap queued. The assertNull below proves the tap started exactly one
        // activity.
        HandsOnApplyActivity a = open(HandsOnApplyActivity.class, nextStarted(d));
        assertNull(nextStarted(d));
        // This heading is the sign that the qualification content has loaded from the backend.
        awaitText(root(a), "申请标准");
        return a;
    }

    static Button button(HandsOnApplyActivity a) {
        // The screen's single action button: its label and enabled state follow the check result,
        // and the form screen replaces it.
        return a.findViewById(R.id.btn_to_information_input);
    }

    /** Taps the requirement row that shows the text. */
    static Intent tapRow(HandsOnApplyActivity a, String text) {
        // The matched view is a text inside a row. The climb stops at the direct child of
        // ll_container, the row that carries the click listener, so the text must lie inside that
        // container.
        android.view.View v = viewWithText(root(a), text);
        while (v.getParent() != a.findViewById(R.id.ll_container)) v = (android.view.View) v.getParent();
        v.performClick();
        return nextStarted(a);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> product(int id) {
        // Product ids start at 1 while the list is 0-based, so id 1 reads index 0; this holds only
        // while the seed list keeps id order.
        return Backend.list("products").get(id - 1);
    }

    static boolean applied(long user, int product) {
        synchronized (Backend.state()) {
            // user is autoboxed to a Long, and List.contains uses equals, so applicants must be
            // stored as Long: a stored Integer 1 would not match user 1.
            return ((List<Object>) product(product).get("applicants")).contains(user);
        }
    }

    @Test
    public void qualificationCheckMarksTheUnmetRequirement() {
        // User 6 misses some of product 1's requirements, so the page shows the refusal line and
        // lists the unmet requirements.
        HandsOnApplyActivity a = apply(6, 1, "轻量化徒步背包 38L");
        String s = screenText(root(a));
        assertTrue(s, s.contains("很抱歉,您还未满足申请标准") && s.contains("上传真实头像") && s.contains("关注至少1位用户"));
        // A limit of -1 keeps trailing empty strings, so the piece count minus one is the number
        // of occurrences even when the text ends with the word; "a未通过" splits into ["a", ""],
        // giving 1.
        assertEquals(1, s.split("未通过", -1).length - 1);
        // The status is the second text line of the level requirement's row, so index 1 after
        // splitting on newlines.
        assertEquals("未通过", screenText((ViewGroup) viewWithText(root(a), "用户等级达到2级").getParent()).split("\n")[1]);
        assertFalse(button(a).isEnabled());
        assertEquals("填写申请资料", button(a).getText().toString());
    }

    @Test
    public void applyAsksGuestToSignIn() {
        // No signInAs here, so the tap must show the sign-in dialog and start nothing.
        HandsOnGearDetailActivity d = detail(2, "碳纤维登山杖（一对）");
        awaitText(root(d), "立即申请");
        click(d, R.id.btn_hands_on_gear_detail_0);
        assertEquals("请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(nextStarted(d));
    }

    @Test
    public void unmetRequirementRowsOpenTheScreenThatFixesThem() {
        HandsOnApplyActivity a = apply(7, 1, "轻量化徒步背包 38L");
        // The host is read once to build the hrefs the rows are expected to pass on.
        String host = ZBCoolApi.getHost();
        assertEquals(SettingActivity.class.getName(), tapRow(a, "上传真实头像").getComponent().getClassName());
        assertEquals(MeUpdateActivity.class.getName(), tapRow(a, "完善个人资料").getComponent().getClassName());
        Intent i = tapRow(a, "关注至少1位用户");
        assertEquals(MeFocusListActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(host + "/users/7/following", i.getStringExtra("me_focus_href"));
        i = tapRow(a, "用户等级达到2级");
        assertEquals(UserActivity.class.getName(), i.getComponent().getClassName());
        // The profile screen takes its href under the library's HREF extra key, while the
        // following list uses its own "me_focus_href" key.
        assertEquals(host + "/users/7", i.getStringExtra("com.obtalio.lib.sandflow.intent.extra.HREF"));
    }

    @Test
    public void submitDirectlyThenLeaveTheSuccessPage() {
        // User 1 meets every requirement of product 2, so the button reads "提交" and submits with
        // no form.
        HandsOnApplyActivity a = apply(1, 2, "碳纤维登山杖（一对）");
        assertTrue(screenText(root(a)).contains("恭喜你已满足申请标准"));
        assertFalse(screenText(root(a)).contains("积分"));
        assertEquals("提交", button(a).getText().toString());
        button(a).performClick();
        // The success page replaces the content of the same activity, so waiting for its back
        // button is enough.
        await("the success page", () -> a.findViewById(R.id.btn_information_back) != null);
        assertTrue(applied(1, 2));
        click(a, R.id.btn_information_back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void submitRefusedByTheServerShowsToast() {
        HandsOnApplyActivity a = apply(1, 2, "碳纤维登山杖（一对）");
        // Ending the product's application period under the lock, before the tap, makes the
        // backend refuse the submit.
        synchronized (Backend.state()) {
            product(2).put("status", "apply_ended");
        }
        button(a).performClick();
        await("the failure toast", () -> "提交失败，请重新尝试".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(a.findViewById(R.id.btn_information_back));
        assertFalse(applied(1, 2));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void applicationFormChecksInputThenSubmits() {
        HandsOnApplyActivity a = apply(2, 1, "轻量化徒步背包 38L");
        assertTrue(button(a).isEnabled());
        // User 2 qualifies for product 1, whose button opens the form inside the same activity.
        button(a).performClick();
        await("the form", () -> a.findViewById(R.id.btn_information_commit) != null);
        ViewGroup rows = a.findViewById(R.id.ll_container);
        android.view.View[] in = new android.view.View[8];
        // Each of the first eight form rows holds an et_information_input. By the casts below,
        // rows 4 to 6 hold Spinners and the others EditTexts.
        for (int k = 0; k < 8; k++) in[k] = rows.getChildAt(k).findViewById(R.id.et_information_input);
        // The scenes spinner fills from a request, so selections wait until all 6 entries are
        // there.
        await("the user's scenes", () -> ((Spinner) in[5]).getAdapter().getCount() == 6);
        ((EditText) in[0]).setText("   ");
        // A name of only spaces is refused with a toast, before any request.
        click(a, R.id.btn_information_commit);
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        // The null entries mark the Spinner rows, which are set by selection instead of text.
        String[] text = {"李山", "13800000002", "10002", "成都市武侯区", null, null, null, "每周末背它去爬山"};
        for (int k = 0; k < 8; k++) if (text[k] != null) ((EditText) in[k]).setText(text[k]);
        ((Spinner) in[4]).setSelection(1);
        ((Spinner) in[6]).setSelection(2);
        // Row 5 is still at position 0, which counts as unset, so the commit is refused for that
        // field.
        click(a, R.id.btn_information_commit);
        assertEquals("擅长不能为空", ShadowToast.getTextOfLatestToast());
        ((Spinner) in[5]).setSelection(1);
        click(a, R.id.btn_information_commit);
        await("the success page", () -> a.findViewById(R.id.btn_information_back) != null);
        assertTrue(applied(2, 1));
        synchronized (Backend.state()) {
            // Forms are keyed by the applicant's id as a string, so user 2's answers sit under
            // "2".
            Map<String, Object> form = (Map<String, Object>) ((Map<String, Object>) product(1).get("forms")).get("2");
            assertEquals("李山", form.get("name"));
            assertEquals("徒步登山", form.get("hobby"));
            assertEquals("1～10年", form.get("outdoor_age"));
        }
    }

    @Test
    public void formAnsweredWhileTheScreenIsInTheBackgroundShowsSuccessOnReturn() {
        signInAs(2);
        HandsOnGearDetailActivity d = detail(1, "轻量化徒步背包 38L");
        awaitText(root(d), "立即申请");
        click(d, R.id.btn_hands_on_gear_detail_0);
        // The controller is kept so the test can drive the lifecycle itself.
        ActivityController<HandsOnApplyActivity> c = Robolectric.buildActivity(HandsOnApplyActivity.class, nextStarted(d)).setup();
        HandsOnApplyActivity a = c.get();
        awaitText(root(a), "申请标准");
        button(a).performClick();
        await("the form", () -> a.findViewById(R.id.btn_information_commit) != null);
        ViewGroup rows = a.findViewById(R.id.ll_container);
        String[] text = {"李山", "13800000002", "10002", "成都市武侯区", null, null, null, "每周末背它去爬山"};
        // The same wait as in the form test: select only after the scenes spinner holds its 6
        // entries.
        await("the user's scenes", () -> ((Spinner) rows.getChildAt(5).findViewById(R.id.et_information_input)).getAdapter().getCount() == 6);
        for (int k = 0; k < 8; k++) {
            android.view.View in = rows.getChildAt(k).findViewById(R.id.et_information_input);
            if (text[k] != null) ((EditText) in).setText(text[k]);
            else ((Spinner) in).setSelection(1);
        }
        click(a, R.id.btn_information_commit);
        // The activity is stopped straight after the commit, so the reply arrives while it is in
        // the background.
        c.pause().stop();
        await("applied", () -> applied(2, 1));
        // Waiting for the backend and then for the network lets the reply be delivered before the
        // screen comes back.
        awaitNetworkIdle();
        c.start().resume();
        assertTrue(a.findViewById(R.id.btn_information_back) != null);
    }
}
