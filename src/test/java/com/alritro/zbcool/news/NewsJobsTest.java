/*
 * Tests the news tab and article screens: paging and category filters, the slide banner, article
 * detail, the image viewer, and the comment list with posting. Tests move through the UI as a
 * reader does, through openArticle and openComments. They seed or inspect data by editing the
 * backend's blog maps under the Backend.state() lock; blog 13, the stove guide, is the article
 * most tests use. List content binds asynchronously, so scrollUntil and imageOf are polled through
 * await.
 */
package com.alritro.zbcool.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.NewsParagraph;
import com.alritro.zbcool.view.activity.MainActivity;
import com.alritro.zbcool.view.activity.NewsCommentListActivity;
import com.alritro.zbcool.view.activity.NewsDetailActivity;
import com.alritro.zbcool.view.activity.PhotoDetailActivity;
import com.alritro.zbcool.vendor.BaseApRequest;
import com.alritro.zbcool.vendor.ZBCoolApi;
import com.alritro.zbcool.view.activity.UserActivity;
import com.obtalio.lib.airport.Airport;
import com.obtalio.lib.airport.ApRequest;
import com.obtalio.lib.widget.Indicator;
import com.obtalio.lib.widget.pageview.PageRecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import standin.Backend;

public class NewsJobsTest extends NewsTestBase {

    @Test
    public void newsTabShowsLatestArticlesAndLoadsMoreAtTheEnd() {
        MainActivity activity = open(MainActivity.class);
        // Waits for the first article before taking the list, so paging starts from a loaded first
        // page.
        awaitText(decor(activity), "户外炉头选购指南");
        final PageRecyclerView rv = activity.findViewById(R.id.rv);
        scrollUntil(rv, "春季徒步必备：五款轻量化背包横评");
        // loadingStatus END means the list has stopped asking for further pages.
        assertEquals(PageRecyclerView.State.END, rv.loadingStatus);
    }

    @Test
    public void categoryTabShowsOnlyItsArticles() {
        MainActivity activity = open(MainActivity.class);
        final View screen = decor(activity);
        awaitText(screen, "户外炉头选购指南");
        tap(screen, "值得买");
        // Both conditions are required: the new category's item is present and the old one is
        // gone, so the list was replaced rather than appended to.
        await("the 值得买 list", () -> screenText(screen).contains("618 户外装备好价清单") && !screenText(screen).contains("户外炉头选购指南"));
        assertFalse(screenText(screen).contains("冲锋衣怎么选"));
    }

    @Test
    public void requestSendsItsQueryStringParameters() {
        // Sends the request synchronously without any screen. The blog_category=2 query must reach
        // the server, so the body holds only that category's articles.
        ApRequest request = new BaseApRequest();
        request.setUrl(ZBCoolApi.getHost() + ZBCoolApi.PATH_NEWS);
        request.setQueryStringParameters("blog_category=2");
        String body = new String(Airport.sendSync(request).getBody());
        assertTrue(body.contains("618 户外装备好价清单"));
        assertFalse(body.contains("户外炉头选购指南"));
    }

    @Test
    public void pullToRefreshReloadsTheSelectedCategory() throws Exception {
        MainActivity activity = open(MainActivity.class);
        final View screen = decor(activity);
        awaitText(screen, "户外炉头选购指南");
        tap(screen, "值得买");
        await("the 值得买 list", () -> !screenText(screen).contains("户外炉头选购指南"));
        // After the refresh and network idle, the category filter must still apply: the same
        // category's item is shown and the first tab's article is not.
        pullToRefresh(activity.findViewById(R.id.srl));
        awaitNetworkIdle();
        assertTrue(screenText(screen).contains("618 户外装备好价清单"));
        assertFalse(screenText(screen).contains("户外炉头选购指南"));
    }

    @Test
    public void tappingASlideOpensItsArticle() throws Exception {
        MainActivity activity = open(MainActivity.class);
        final ViewPager vp = activity.findViewById(R.id.vp);
        await("the slides", () -> shownPage(vp) != null);
        // Moves one slide forward without animation; idle lets the indicator redraw for the new
        // page.
        vp.setCurrentItem(vp.getCurrentItem() + 1, false);
        idle();
        Indicator indicator = activity.findViewById(R.id.indicator);
        // mLeft is private, so it is read by reflection. After the move the test expects it at one
        // third of the indicator's measured width.
        Field left = Indicator.class.getDeclaredField("mLeft");
        left.setAccessible(true);
        assertEquals(indicator.getMeasuredWidth() / 3, left.getInt(indicator));
        shownPage(vp).performClick();
        NewsDetailActivity detail = open(NewsDetailActivity.class, nextStarted(activity));
        awaitText(decor(detail), "装备酷夏季摄影大赛开始报名");
    }

    @Test
    public void tappingAnArticleShowsItsTextAndCommentCount() {
        NewsDetailActivity detail = openArticle("户外炉头选购指南");
        // Three matches the three seeded comments on blog 13 that the send test below counts in
        // the backend.
        assertEquals("3", ((TextView) detail.findViewById(R.id.comment_count_tv)).getText().toString());
        assertEquals("新闻详情", ((TextView) detail.findViewById(R.id.title_bar_title_tv)).getText().toString());
    }

    @Test
    public void failedArticleReloadKeepsTheListCopy() {
        MainActivity main = open(MainActivity.class);
        awaitText(decor(main), "户外炉头选购指南");
        // The article's detail endpoint fails only after the list has loaded. The detail screen
        // must still show the title it was given from the list.
        down("/blogs/13", "<html><body><h1>502 Bad Gateway</h1></body></html>");
        tap(decor(main), "户外炉头选购指南");
        NewsDetailActivity detail = open(NewsDetailActivity.class, nextStarted(main));
        awaitNetworkIdle();
        assertTrue(screenText(decor(detail)).contains("户外炉头选购指南"));
    }

    @Test
    public void tappingAnArticleImageOpensTheViewerAtThatImage() {
        PhotoDetailActivity photos = open(PhotoDetailActivity.class, tapSecondOfThreeImages());
        // The viewer title shows the tapped image's position over the image count, so the second
        // of three gives "2/3".
        assertEquals("2/3", ((TextView) photos.findViewById(R.id.title_bar_title_tv)).getText().toString());
    }

    @Test
    public void commentsLoadMoreUntilTheLastPage() {
        // Ten added comments plus the three seeded ones make 13. The list needs more than one page
        // and must hold all 13 once the last page is reached.
        addComments(13, 10);
        NewsCommentListActivity list = openComments(openArticle("户外炉头选购指南"));
        awaitText(decor(list), "第10条评论");
        PageRecyclerView rv = list.findViewById(R.id.rv);
        scrollUntil(rv, "炉头还是分体式的稳，推荐！");
        assertEquals(PageRecyclerView.State.END, rv.loadingStatus);
        assertEquals(13, rv.getAdapter().getItemCount());
    }

    @Test
    public void signedInUserRepliesToACommenter() {
        signInAs(2);
        NewsCommentListActivity list = openComments(openArticle("户外炉头选购指南"));
        awaitText(decor(list), "高海拔用气罐要注意保温");
        // Tapping a comment prefills the box with "@" and the commenter's name, which the reply
        // then extends.
        tap(decor(list), "高海拔用气罐要注意保温");
        EditText box = list.findViewById(R.id.comment_et);
        assertEquals("@骑行的鱼", box.getText().toString());
        box.append(" 气罐怎么保温？");
        list.findViewById(R.id.send_tv).performClick();
        awaitText(list.findViewById(R.id.rv), "@骑行的鱼 气罐怎么保温？");
        assertEquals("", box.getText().toString());
        // The new row must show the just-posted relative time label.
        assertNotNull(viewWithText(rowOf((ViewGroup) list.findViewById(R.id.rv), "@骑行的鱼 气罐怎么保温？"), "刚刚"));
        synchronized (Backend.state()) {
            List<Map<String, Object>> comments = comments(13);
            // The new comment is appended after the three seeded ones and carries the signed-in
            // user's id, 2.
            assertEquals(4, comments.size());
            assertEquals(2L, comments.get(3).get("user_id"));
        }
    }

    @Test
    public void sendingNeedsSignInAndText() {
        NewsCommentListActivity list = openComments(openArticle("户外炉头选购指南"));
        EditText box = list.findViewById(R.id.comment_et);
        box.setText("沙发");
        list.findViewById(R.id.send_tv).performClick();
        // Signed out, sending shows the sign-in alert and sets no field error. Signed in with
        // empty text, it sets the field error and sends nothing.
        assertEquals("请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(box.getError());
        signInAs(2);
        box.setText("");
        list.findViewById(R.id.send_tv).performClick();
        assertEquals("评论不能为空", box.getError().toString());
        // Waiting for network idle before counting means any request sent by mistake would already
        // have reached the backend.
        awaitNetworkIdle();
        synchronized (Backend.state()) {
            assertEquals(3, comments(13).size());
        }
    }

    @Test
    public void commentOnARemovedArticleShowsSendFailed() {
        signInAs(2);
        NewsCommentListActivity list = openComments(openArticle("户外炉头选购指南"));
        awaitText(decor(list), "炉头还是分体式的稳，推荐！");
        synchronized (Backend.state()) {
            // Removing blog 13 while its comment list is open makes the post fail. The box then
            // shows the error and keeps the typed text.
            Backend.list("blogs").remove(blog(13));
        }
        final EditText box = list.findViewById(R.id.comment_et);
        box.setText("还在吗");
        list.findViewById(R.id.send_tv).performClick();
        await("an error on the box", () -> box.getError() != null);
        assertEquals("发送失败", box.getError().toString());
        assertEquals("还在吗", box.getText().toString());
    }

    @Test
    public void tappingACommentersAvatarOpensTheirProfile() {
        NewsCommentListActivity list = openComments(openArticle("户外炉头选购指南"));
        awaitText(decor(list), "炉头还是分体式的稳，推荐！");
        rowOf(list.findViewById(R.id.rv), "炉头还是分体式的稳，推荐！").findViewById(R.id.avatar_iv).performClick();
        UserActivity user = open(UserActivity.class, nextStarted(list));
        // The profile opened from the avatar is checked by its follower count and the commenter's
        // name.
        awaitText(decor(user), "粉丝：4");
        awaitText(decor(user), "老张的装备库");
    }

    /** Opens the article from the news tab, as a reader does, once its text has loaded. */
    static NewsDetailActivity openArticle(String title) {
        MainActivity main = open(MainActivity.class);
        awaitText(decor(main), title);
        tap(decor(main), title);
        NewsDetailActivity detail = open(NewsDetailActivity.class, nextStarted(main));
        // Waits for a phrase from the article body, so the detail's own content has loaded and not
        // only the title carried from the list.
        awaitText(decor(detail), "本文从实际使用出发");
        return detail;
    }

    /**
     * comment_ll is the detail screen's entry to the comment list; the list opens from the intent
     * it starts.
     */
    static NewsCommentListActivity openComments(NewsDetailActivity detail) {
        detail.findViewById(R.id.comment_ll).performClick();
        return open(NewsCommentListActivity.class, nextStarted(detail));
    }

    /** Gives article 13 three images and taps the second; returns the intent the article sends. */
    @SuppressWarnings("unchecked")
    static Intent tapSecondOfThreeImages() {
        // The two image paragraphs are added before the article opens, so the detail load already
        // includes them.
        synchronized (Backend.state()) {
            List<Object> ps = (List<Object>) blog(13).get("paragraphs");
            ps.add("img:640x480:二");
            ps.add("img:640x480:三");
        }
        NewsDetailActivity detail = openArticle("户外炉头选购指南");
        final PageRecyclerView rv = detail.findViewById(R.id.rv);
        // Scrolls to the last item so the image rows get bound; the await then polls until the row
        // tagged "二" is attached.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        await("the second image", () -> imageOf(rv, "二") != null);
        imageOf(rv, "二").performClick();
        return nextStarted(detail);
    }

    /**
     * Looks only at attached children and matches by the NewsParagraph tag's text. It returns null
     * while the row is not yet bound, which is why callers poll.
     */
    private static View imageOf(PageRecyclerView rv, String text) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            View iv = rv.getChildAt(i).findViewById(R.id.image_iv);
            if (iv != null && iv.getTag() instanceof NewsParagraph && text.equals(((NewsParagraph) iv.getTag()).text)) return iv;
        }
        return null;
    }

    /**
     * Each poll scrolls far down, which triggers load-more at the end of the list, until the text
     * appears or await gives up.
     */
    private static void scrollUntil(final PageRecyclerView rv, final String text) {
        await("\"" + text + "\" after scrolling", () -> {
            rv.scrollBy(0, 100000);
            return screenText(rv).contains(text);
        });
    }

    static Map<String, Object> blog(long id) {
        // Ids are compared through Number.longValue, so an Integer or a Long id both match.
        // Returns null when no blog has the id.
        for (Map<String, Object> b : Backend.list("blogs")) if (((Number) b.get("id")).longValue() == id) return b;
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> comments(long blogId) {
        return (List<Map<String, Object>>) blog(blogId).get("comments");
    }

    /**
     * Appends n comments by user 6 with ids from 11 upward and a created_at that rises with i. For
     * example, n = 10 gives ids 11 to 20 with contents 第1条评论 to 第10条评论.
     */
    private static void addComments(long blogId, int n) {
        synchronized (Backend.state()) {
            for (int i = 1; i <= n; i++) {
                Map<String, Object> c = new java.util.LinkedHashMap<>();
                c.put("id", 10L + i);
                c.put("user_id", 6L);
                c.put("content", "第" + i + "条评论");
                c.put("created_at", String.format("2015-06-%02dT10:00:00Z", i));
                comments(blogId).add(c);
            }
        }
    }
}
