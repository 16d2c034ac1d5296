/*
 * Robolectric tests of the hands-on product screens: the product grid on the launcher, product
 * detail states, description, testers, review reports and their comments. Its static helpers
 * (root, click, clickRow, awaitRows, detail) are also imported by HandsOnApplyJobsTest. The
 * helpers build on one another: reviews() opens product 7's detail and follows its button to the
 * review list, and comments() goes on from there through the first review to its comment list.
 * Tests that post or read the Backend's data do so under the Backend.state() lock.
 */
package com.alritro.zbcool.handson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.alritro.zbcool.JobTestBase;
import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.HandsOnGear;
import com.alritro.zbcool.vendor.ZBCoolApi;
import com.alritro.zbcool.view.activity.HandsOnGearDescriptionActivity;
import com.alritro.zbcool.view.activity.HandsOnGearDetailActivity;
import com.alritro.zbcool.view.activity.HandsOnReviewCommentListActivity;
import com.alritro.zbcool.view.activity.HandsOnReviewDetailActivity;
import com.alritro.zbcool.view.activity.HandsOnReviewListActivity;
import com.alritro.zbcool.view.activity.MainActivity;
import com.alritro.zbcool.view.activity.UserActivity;
import com.alritro.zbcool.view.activity.UserListOfHandOnGearActivity;
import com.obtalio.lib.widget.pageview.PageRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import standin.Backend;

public class HandsOnGearJobsTest extends JobTestBase {

    /**
     * The intent extra under which the profile screen receives the href of the user to show.
     */
    static final String HREF = "com.obtalio.lib.sandflow.intent.extra.HREF";

    static View root(Activity a) {
        // The decor view is the root of the whole window, so text searches also cover the title
        // bar.
        return a.getWindow().getDecorView();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Clicks the row of the list that shows the text. */
    static void clickRow(RecyclerView rv, String text) {
        View v = viewWithText(rv, text);
        while (v.getParent() != rv) v = (View) v.getParent();
        v.performClick();
    }

    static void awaitRows(final RecyclerView rv, final int n) {
        // Counts adapter items rather than laid-out children, so rows scrolled out of view still
        // count.
        await(n + " rows", () -> rv.getAdapter().getItemCount() == n);
    }

    /** The hands-on tab of the launcher, its first page loaded. */
    static PageRecyclerView gearGrid(MainActivity a) {
        ((TabHost) a.findViewById(R.id.main_tab_host)).setCurrentTab(1);
        // The fragment is looked up by its tag, and its view is only there once the tab switch has
        // been applied, hence the wait before using it.
        await("the hands-on tab", () -> a.getSupportFragmentManager().findFragmentByTag("hands_on_review").getView() != null);
        PageRecyclerView rv = a.getSupportFragmentManager().findFragmentByTag("hands_on_review").getView().findViewById(R.id.rv);
        // The grid's first page holds 10 products.
        awaitRows(rv, 10);
        return rv;
    }

    /** The product detail, as a notification or a grid row opens it (the href of the product). */
    static HandsOnGearDetailActivity detail(long id, String name) {
        // Only the href is set, as when a notification or a grid row opens the detail, so the
        // activity must load everything else from it; id 3 gives host + "/handson/products/3".
        HandsOnGear g = new HandsOnGear();
        g.href = ZBCoolApi.getHost() + "/handson/products/" + id;
        HandsOnGearDetailActivity a = open(HandsOnGearDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HandsOnGearDetailActivity.class).putExtra("com.obtalio.lib.sandflow.intent.extra.DETAIL", g));
        awaitText(root(a), name);
        return a;
    }

    static HandsOnReviewListActivity reviews() {
        // Product 7's main button opens its review list instead of the application.
        HandsOnGearDetailActivity d = detail(7, "骑行头盔");
        click(d, R.id.btn_hands_on_gear_detail_0);
        HandsOnReviewListActivity a = open(HandsOnReviewListActivity.class, nextStarted(d));
        awaitText(root(a), "骑行头盔两个月深度体验");
        return a;
    }

    static HandsOnReviewCommentListActivity comments() {
        HandsOnReviewListActivity l = reviews();
        clickRow((RecyclerView) l.findViewById(R.id.rv), "骑行头盔两个月深度体验");
        HandsOnReviewDetailActivity d = open(HandsOnReviewDetailActivity.class, nextStarted(l));
        // The comment bar starts nothing until the review's links have loaded, so each poll taps
        // it again until an intent is queued. peek leaves that intent in place for nextStarted to
        // take.
        await("the review's links", () -> {
            click(d, R.id.comment_ll);
            return shadowOf(d).peekNextStartedActivity() != null;
        });
        HandsOnReviewCommentListActivity a = open(HandsOnReviewCommentListActivity.class, nextStarted(d));
        awaitText(root(a), "写得很详细");
        return a;
    }

    @Test
    public void gearGridLoadsMoreUntilTheLastPage() {
        PageRecyclerView rv = gearGrid(open(MainActivity.class));
        assertTrue(screenText(rv).contains("双人双层帐篷"));
        // After the first page the grid is idle, not yet at the end.
        assertEquals(PageRecyclerView.State.IDLE, rv.loadingStatus);
        // A scroll far past the bottom asks for the next page, which brings the 11th and last
        // product and sets END.
        rv.scrollBy(0, 100000);
        awaitRows(rv, 11);
        assertEquals(PageRecyclerView.State.END, rv.loadingStatus);
        rv.scrollBy(0, 100000);
        awaitText(rv, "轻量化徒步背包 38L");
        // A second scroll at END must not add rows.
        assertEquals(11, rv.getAdapter().getItemCount());
    }

    @Test
    public void myHandsOnShowsOnlyMyApplications() {
        signInAs(2);
        MainActivity a = open(MainActivity.class);
        PageRecyclerView rv = gearGrid(a);
        // The title opens a popup menu, whose "我的众测" item switches the grid to the signed-in
        // user's applications, 4 for user 2.
        click(a, R.id.title_bar_title_rl);
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        viewWithText(p.getContentView(), "我的众测").performClick();
        awaitRows(rv, 4);
        assertTrue(screenText(rv).contains("户外分体炉头套装"));
        assertFalse(screenText(rv).contains("强光头灯"));
    }

    @Test
    public void myHandsOnAsksGuestToSignIn() {
        MainActivity a = open(MainActivity.class);
        PageRecyclerView rv = gearGrid(a);
        click(a, R.id.title_bar_title_rl);
        viewWithText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "我的众测").performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The guest gets the sign-in dialog and the grid keeps its 10 rows.
        assertEquals(10, rv.getAdapter().getItemCount());
    }

    @Test
    public void tapGearOpensItsDetail() {
        MainActivity a = open(MainActivity.class);
        clickRow(gearGrid(a), "强光头灯");
        HandsOnGearDetailActivity d = open(HandsOnGearDetailActivity.class, nextStarted(a));
        awaitText(root(d), "立即申请");
        String s = screenText(root(d));
        assertTrue(s, s.contains("强光头灯") && s.contains("数量：20") && s.contains("市场价：￥129.0") && s.contains("产品介绍"));
    }

    @Test
    public void detailButtonsFollowStatusAndMyApplication() {
        HandsOnGearDetailActivity d = detail(3, "超轻羽绒睡袋");
        // Product 3 has not started and product 4 is in its testing phase, so the main button is
        // disabled in both cases.
        awaitText(root(d), "未开始");
        assertFalse(d.findViewById(R.id.btn_hands_on_gear_detail_0).isEnabled());
        d = detail(4, "折叠露营椅");
        awaitText(root(d), "评测用户");
        assertTrue(screenText(root(d)).contains("体验中"));
        assertFalse(d.findViewById(R.id.btn_hands_on_gear_detail_0).isEnabled());
        d = detail(7, "骑行头盔");
        awaitText(root(d), "查看报告");
        assertTrue(d.findViewById(R.id.btn_hands_on_gear_detail_0).isEnabled());
        // Signed in as user 5, who has already applied for product 9, the button reads "已申请" and
        // stays disabled.
        signInAs(5);
        d = detail(9, "强光头灯");
        awaitText(root(d), "已申请");
        assertFalse(d.findViewById(R.id.btn_hands_on_gear_detail_0).isEnabled());
    }

    @Test
    public void countdownStopsWhenTheDetailCloses() {
        HandsOnGear g = new HandsOnGear();
        g.href = ZBCoolApi.getHost() + "/handson/products/1";
        ActivityController<HandsOnGearDetailActivity> c = Robolectric.buildActivity(HandsOnGearDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HandsOnGearDetailActivity.class).putExtra("com.obtalio.lib.sandflow.intent.extra.DETAIL", g)).setup();
        awaitText(root(c.get()), "立即申请");
        TextView countdown = c.get().findViewById(R.id.count_down_timer_tv);
        // The detail is destroyed and its countdown text captured. Three seconds of main-looper
        // time then pass, and the text must not change, so the timer no longer ticks after
        // destroy.
        c.pause().stop().destroy();
        String left = countdown.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(left, countdown.getText().toString());
    }

    @Test
    public void productIntroductionShowsTheDescription() {
        HandsOnGearDetailActivity d = detail(1, "轻量化徒步背包 38L");
        awaitText(root(d), "立即申请");
        click(d, R.id.btn_hands_on_gear_detail_2);
        HandsOnGearDescriptionActivity a = open(HandsOnGearDescriptionActivity.class, nextStarted(d));
        assertEquals("轻量化徒步背包 38L", ((TextView) a.findViewById(R.id.title_bar_title_tv)).getText().toString());
        // The description is loaded as HTML data into the WebView, so the test checks that HTML
        // instead of a URL.
        String html = shadowOf((android.webkit.WebView) a.findViewById(R.id.wv)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("上传真实头像、完善个人资料") && html.contains("评测报告"));
    }

    @Test
    public void testersListShowsSelectedUsers() {
        signInAs(2);
        HandsOnGearDetailActivity d = detail(4, "折叠露营椅");
        awaitText(root(d), "评测用户");
        // The second detail button opens the list of users chosen to test the product.
        click(d, R.id.btn_hands_on_gear_detail_1);
        Intent i = nextStarted(d);
        UserListOfHandOnGearActivity a = open(UserListOfHandOnGearActivity.class, i);
        RecyclerView rv = a.findViewById(R.id.rv);
        awaitRows(rv, 4);
        String s = screenText(rv);
        assertTrue(s, s.contains("山野行者") && s.contains("骑行的鱼") && s.contains("老张的装备库") && s.contains("雪线之上"));
        // findViewById returns the first avatar in the hierarchy, that of the first row.
        a.findViewById(R.id.avatar_iv).performClick();
        assertEquals(UserActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void reviewReportsListTheProductsReviews() {
        RecyclerView rv = reviews().findViewById(R.id.rv);
        // Product 7 has two review reports, and a review of another product must not appear.
        awaitRows(rv, 2);
        assertTrue(screenText(rv).contains("老张评头盔：安全第一"));
        assertFalse(screenText(rv).contains("分体炉头在高原的表现"));
    }

    @Test
    public void reviewOpensItsPageWithCommentCount() {
        HandsOnReviewListActivity l = reviews();
        clickRow((RecyclerView) l.findViewById(R.id.rv), "骑行头盔两个月深度体验");
        HandsOnReviewDetailActivity d = open(HandsOnReviewDetailActivity.class, nextStarted(l));
        // The review page counts as loaded once the WebView has loaded article 1's content URL.
        await("the review page", () -> (ZBCoolApi.getHost() + "/handson/articles/1/content").equals(shadowOf((android.webkit.WebView) d.findViewById(R.id.wv)).getLastLoadedUrl()));
        assertEquals("1", ((TextView) d.findViewById(R.id.comment_count_tv)).getText().toString());
    }

    @Test
    public void reviewCommentsAreListed() {
        HandsOnReviewCommentListActivity a = comments();
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.rv)).getAdapter().getItemCount());
        assertTrue(screenText(root(a)).contains("山野行者"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void postReviewCommentAppearsInTheList() {
        signInAs(6);
        HandsOnReviewCommentListActivity a = comments();
        EditText et = a.findViewById(R.id.comment_et);
        // An empty comment is refused with an error on the field, not a toast.
        click(a, R.id.send_tv);
        assertEquals("评论不能为空", et.getError().toString());
        et.setText("头盔有几个码？");
        click(a, R.id.send_tv);
        awaitText(a.findViewById(R.id.rv), "头盔有几个码？");
        // The input is cleared after a successful post.
        assertEquals("", et.getText().toString());
        synchronized (Backend.state()) {
            // Article 1 is at index 0, and the new comment is the last entry. user_id is read
            // through Number, so the check holds whether it is stored as Integer or Long.
            List<Map<String, Object>> c = (List<Map<String, Object>>) Backend.list("articles").get(0).get("comments");
            assertEquals("头盔有几个码？", c.get(c.size() - 1).get("content"));
            assertEquals(6L, ((Number) c.get(c.size() - 1).get("user_id")).longValue());
        }
    }

    @Test
    public void postReviewCommentAsksGuestToSignIn() {
        // As a guest with non-empty text, the tap must show the sign-in dialog and leave no field
        // error.
        HandsOnReviewCommentListActivity a = comments();
        ((EditText) a.findViewById(R.id.comment_et)).setText("路过");
        click(a, R.id.send_tv);
        assertEquals("请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(((EditText) a.findViewById(R.id.comment_et)).getError());
    }

    @Test
    public void commenterAvatarOpensTheirProfile() {
        HandsOnReviewCommentListActivity a = comments();
        a.findViewById(R.id.avatar_iv).performClick();
        Intent i = nextStarted(a);
        // The first comment's avatar opens its author's profile, user 2.
        assertEquals(ZBCoolApi.getHost() + "/users/2", i.getStringExtra(HREF));
        UserActivity u = open(UserActivity.class, i);
        awaitText(root(u), "山野行者");
    }
}
