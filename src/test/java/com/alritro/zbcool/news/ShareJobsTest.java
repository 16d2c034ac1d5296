/*
 * Checks that sharing from an article, a square feed or a hands-on review opens the share popup
 * and hands off to the WeChat or Weibo entry activity. Each share must also leave exactly one
 * record in Backend's shares list. Each test taps a share icon, gets the popup's content through
 * sharePopup and taps a platform row. It then opens the entry activity with the intent the app
 * itself started, which plays the part of the platform coming back. awaitShare polls Backend under
 * its state lock, the same lock the server holds while it routes a request, until the count
 * request has been stored.
 */
package com.alritro.zbcool.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.PopupWindow;

import com.alritro.belt.Belt;
import com.alritro.belt.model.ShareContent;
import com.alritro.belt.sns.BeltWeiBoEntryActivity;
import com.alritro.zbcool.R;
import com.alritro.zbcool.view.activity.HandsOnReviewDetailActivity;
import com.alritro.zbcool.view.activity.HandsOnReviewListActivity;
import com.alritro.zbcool.view.activity.MainActivity;
import com.alritro.zbcool.view.activity.NewsDetailActivity;
import com.alritro.zbcool.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import standin.Backend;

public class ShareJobsTest extends NewsTestBase {

    @Test
    public void sharingAnArticleToAWechatChatCountsTheShare() {
        // Signing in as user 2 makes the stored count carry user_id 2; Backend stores that id as a
        // Long.
        signInAs(2);
        NewsDetailActivity detail = NewsJobsTest.openArticle("户外炉头选购指南");
        detail.findViewById(R.id.share_iv).performClick();
        View popup = sharePopup();
        // The popup must list exactly these three platforms, in this order.
        assertEquals("微博\n微信对话\n微信朋友圈\n", screenText(popup));
        tap(popup, "微信对话");
        // Decoding with inJustDecodeBounds reads only the size of the snapshot written for WeChat.
        // Its width must equal the article list's width.
        BitmapFactory.Options snapshot = new BitmapFactory.Options();
        snapshot.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(detail.getExternalCacheDir(), "share_image.jpg").getPath(), snapshot);
        assertEquals(detail.findViewById(R.id.rv).getWidth(), snapshot.outWidth);
        // Feeding the app's outgoing intent back to WXEntryActivity stands for WeChat returning
        // after a successful share.
        open(WXEntryActivity.class, nextStarted(detail));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> share = awaitShare();
        assertEquals("WechatSession", share.get("platform"));
        assertEquals("review", share.get("type"));
        // post_id is compared as text because Backend's text() always gives a String, while
        // user_id stays a number.
        assertEquals("13", share.get("post_id"));
        assertEquals(2L, share.get("user_id"));
    }

    @Test
    public void sharingAFeedToWechatMomentsCountsTheShare() {
        MainActivity main = open(MainActivity.class);
        // The square tab's feed loads from the network, so the test waits for the post's text
        // before looking for its row's share button.
        tap(decor(main), "广场");
        awaitText(decor(main), "装备酷露营节报名开始啦");
        rowOf(main.findViewById(R.id.rv), "装备酷露营节报名开始啦").findViewById(R.id.share_ll).performClick();
        tap(sharePopup(), "微信朋友圈");
        open(WXEntryActivity.class, nextStarted(main));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> share = awaitShare();
        assertEquals("WechatTimeLine", share.get("platform"));
        assertEquals("blog", share.get("type"));
        assertEquals("13", share.get("post_id"));
    }

    /**
     * Opens the review list for product 7 through the href extra, then taps the review. It waits
     * for the network to go idle before tapping share, so the detail's data has arrived. It
     * returns the activity with the share popup about to show.
     */
    static HandsOnReviewDetailActivity openReview() {
        Intent list = new Intent(RuntimeEnvironment.getApplication(), HandsOnReviewListActivity.class)
                .putExtra("com.obtalio.lib.sandflow.intent.extra.HREF", "http://api-host.example/handson/products/7/articles");
        HandsOnReviewListActivity reviews = open(HandsOnReviewListActivity.class, list);
        awaitText(decor(reviews), "骑行头盔两个月深度体验");
        tap(decor(reviews), "骑行头盔两个月深度体验");
        HandsOnReviewDetailActivity review = open(HandsOnReviewDetailActivity.class, nextStarted(reviews));
        awaitNetworkIdle();
        review.findViewById(R.id.share_iv).performClick();
        return review;
    }

    @Test
    public void sharingAReviewToWechatSendsTheIconAsThumbnail() {
        HandsOnReviewDetailActivity review = openReview();
        tap(sharePopup(), "微信对话");
        // Both MARR log lines must appear: the missing-image-file message, and a processed image
        // size with no leading zero, so at least 1.
        assertTrue(ShadowLog.getLogsForTag("MARR").stream().anyMatch(l -> l.msg.equals("图片文件不存在")));
        assertTrue(ShadowLog.getLogsForTag("MARR").stream().anyMatch(l -> l.msg.matches("处理后图片大小＝[1-9]\\d*")));
        open(WXEntryActivity.class, nextStarted(review));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals("WechatSession", awaitShare().get("platform"));
    }

    @Test
    public void sharingAReviewToWeiboCountsTheShare() {
        HandsOnReviewDetailActivity review = openReview();
        tap(sharePopup(), "微博");
        open(BeltWeiBoEntryActivity.class, nextStarted(review));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> share = awaitShare();
        assertEquals("WeiBo", share.get("platform"));
        // A review's share is counted against its product, with type product and post id 1, not
        // the article.
        assertEquals("product", share.get("type"));
        assertEquals("1", share.get("post_id"));
    }

    @Test
    public void shareCancelledInWechatCountsNothing() {
        NewsDetailActivity detail = NewsJobsTest.openArticle("户外炉头选购指南");
        detail.findViewById(R.id.share_iv).performClick();
        tap(sharePopup(), "微信对话");
        // wechat_err_code -2 on the returned intent makes the entry activity report a cancelled
        // share and finish.
        Intent answer = nextStarted(detail).putExtra("wechat_err_code", -2);
        Activity entry = open(WXEntryActivity.class, answer);
        assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        // Waiting for the network first gives any count request time to reach Backend before the
        // list is checked for emptiness.
        awaitNetworkIdle();
        synchronized (Backend.state()) {
            assertTrue(Backend.list("shares").isEmpty());
        }
    }

    @Test
    public void sharingToDoubanStartsNothing() {
        NewsDetailActivity detail = NewsJobsTest.openArticle("户外炉头选购指南");
        // DOUBAN, with empty content and no listener, must start no activity at all.
        Belt.getInstance().share(detail, new ShareContent(), Belt.SNS.DOUBAN, null);
        assertNull(nextStarted(detail));
    }

    private static View sharePopup() {
        // Idling first lets the posted show() run, so getLatestPopupWindow returns the share popup
        // and it is showing.
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /**
     * Polls until at least one share is stored, then requires exactly one, so a share counted
     * twice fails the test.
     */
    private static Map<String, Object> awaitShare() {
        await("the share count", () -> {
            synchronized (Backend.state()) {
                return !Backend.list("shares").isEmpty();
            }
        });
        synchronized (Backend.state()) {
            assertEquals(1, Backend.list("shares").size());
            return Backend.list("shares").get(0);
        }
    }
}
