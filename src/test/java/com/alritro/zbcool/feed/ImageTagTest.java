/*
 * Tests tagging a photo on ImageTagActivity and browsing the photos that carry a tag on
 * FeedTagsActivity. tagScreen opens the tagger on a real 640x480 JPEG and waits for layout. tap
 * sends a touch down and up at a point, then returns the tag editor popup. pick taps a result row
 * in the editor, and result confirms and reads the tagged FeedImage back from the activity's
 * result. Tags are checked in the order they were added, including the tap point converted to
 * photo pixels.
 */
package com.alritro.zbcool.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.alritro.zbcool.JobTestBase;
import com.alritro.zbcool.R;
import com.alritro.zbcool.bean.FeedImage;
import com.alritro.zbcool.bean.FeedImageTag;
import com.alritro.zbcool.vendor.ZBCoolApi;
import com.alritro.zbcool.view.activity.FeedDetailActivity;
import com.alritro.zbcool.view.activity.FeedTagsActivity;
import com.alritro.zbcool.view.activity.ImageTagActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ImageTagTest extends JobTestBase {

    /** The tag screen as FeedPostPresenter.setTagToPhoto starts it, for a 640x480 photo. */
    static ImageTagActivity tagScreen() throws Exception {
        FeedImage image = new FeedImage();
        // src is a local file path, and the width and height match the file that was written.
        image.src = FeedPostTest.photo(640, 480);
        image.width = 640;
        image.height = 480;
        final ImageTagActivity t = open(ImageTagActivity.class, new Intent(RuntimeEnvironment.getApplication(), ImageTagActivity.class)
                .putExtra(ImageTagActivity.EXTRA_FEED_IMAGE, image));
        // Tap points are converted using the view's laid-out size, so tapping before layout would
        // divide by zero.
        await("the photo shown", () -> t.findViewById(R.id.image_iv).getHeight() > 0);
        return t;
    }

    static View latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps the photo at (x, y) and returns the tag editor that pops up. */
    static View tap(ImageTagActivity t, float x, float y) {
        View iv = t.findViewById(R.id.image_iv);
        // A down and an up at the same point 10 ms apart, with no modifier keys, count as a tap
        // and not a drag.
        iv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        iv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // The tap opens the editor as a popup window, so the latest popup is that editor.
        return latestPopup();
    }

    /** Waits for a result row in the editor and taps it. */
    static void pick(final View editor, final String title) {
        awaitText(editor, title);
        RecyclerView rv = (RecyclerView) editor.findViewById(R.id.image_tag_edit_rv);
        // Taps the first row whose text contains the title; if no row matches, nothing is tapped.
        for (int i = 0; i < rv.getChildCount(); i++)
            if (screenText(rv.getChildAt(i)).contains(title)) {
                rv.getChildAt(i).performClick();
                return;
            }
    }

    static FeedImage result(ImageTagActivity t) {
        // The right title button finishes the screen with the tagged FeedImage as its result.
        t.findViewById(R.id.title_bar_right_tv).performClick();
        return (FeedImage) shadowOf(t).getResultIntent().getSerializableExtra(ImageTagActivity.EXTRA_FEED_IMAGE);
    }

    @Test
    public void brandAndGearFoundBySearchTagThePhotoWherePressed() throws Exception {
        ImageTagActivity t = tagScreen();
        View iv = t.findViewById(R.id.image_iv);
        final View editor1 = tap(t, 100, 50);
        // Before anything is typed, the editor shows a default brand list.
        awaitText(editor1, "始祖鸟 Arc'teryx");
        ((EditText) editor1.findViewById(R.id.image_tag_edit_query_et)).setText("osprey");
        // The old default brand disappearing shows that the filtered search results have arrived.
        await("brands matching osprey", () -> !screenText(editor1).contains("始祖鸟"));
        pick(editor1, "Osprey 小鹰");
        // After a pick, the newest popup is the tag label on the photo, showing the brand.
        assertTrue(screenText(latestPopup()).contains("Osprey 小鹰"));
        View editor = tap(t, 200, 100);
        // Switching the editor to the "装备" tab searches gear instead of brands.
        viewWithText(editor, "装备").performClick();
        pick(editor, "Osprey Talon 33 背包");
        FeedImage image = result(t);
        // Tags are kept in the order they were placed.
        assertEquals(2, image.tags.size());
        FeedImageTag brand = image.tags.get(0), gear = image.tags.get(1);
        assertEquals("brand", brand.type);
        assertEquals(ZBCoolApi.getHost() + "/tags/brand/8", brand.tag_href);
        // x is the tap point scaled to photo pixels and truncated; on a view 320 wide, a tap at
        // 100 gives 640 / 320 * 100 = 200.
        assertEquals(String.valueOf((int) (640f / iv.getWidth() * 100)), brand.x);
        // y is scaled the same way; on a view 240 high, a tap at 50 gives 480 / 240 * 50 = 100.
        assertEquals(String.valueOf((int) (480f / iv.getHeight() * 50)), brand.y);
        assertEquals("gear", gear.type);
        assertEquals("Osprey Talon 33 背包", gear.title);
        assertEquals(ZBCoolApi.getHost() + "/tags/gear/1", gear.tag_href);
    }

    @Test
    public void placeFoundByPoiSearchOrFreeTextTagsThePhoto() throws Exception {
        ImageTagActivity t = tagScreen();
        View editor = tap(t, 100, 50);
        ((EditText) editor.findViewById(R.id.image_tag_edit_query_et)).setText("青城");
        // The query is typed first, so switching to the "地点" tab searches places with it.
        viewWithText(editor, "地点").performClick();
        pick(editor, "青城山");
        editor = tap(t, 120, 60);
        // On the "文字" tab, the typed text itself is offered as a row to pick.
        viewWithText(editor, "文字").performClick();
        ((EditText) editor.findViewById(R.id.image_tag_edit_query_et)).setText("好天气");
        pick(editor, "好天气");
        FeedImage image = result(t);
        assertEquals("place", image.tags.get(0).type);
        assertEquals("青城山", image.tags.get(0).title);
        // Free-text tags are stored with the type "other".
        assertEquals("other", image.tags.get(1).type);
        assertEquals("好天气", image.tags.get(1).title);
    }

    @Test
    public void tagPageShowsEveryPhotoWithTheTagAndOpensItsFeed() {
        // The tag page gets both the tag's href and its display name.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FeedTagsActivity.class)
                .putExtra(FeedTagsActivity.EXTRA_HREF, ZBCoolApi.getHost() + "/tags/brand/1")
                .putExtra(FeedTagsActivity.EXTRA_TAG_NAME, "始祖鸟");
        final FeedTagsActivity t = open(FeedTagsActivity.class, i);
        // The name from the intent is shown before anything loads.
        assertTrue(screenText(t.getWindow().getDecorView()).contains("始祖鸟"));
        final RecyclerView rv = (RecyclerView) t.findViewById(R.id.rv);
        // Two photos carry brand tag 1.
        await("two photos", () -> rv.getChildCount() == 2);
        rv.getChildAt(0).performClick();
        Intent next = nextStarted(t);
        // Tapping a photo opens its feed's detail, here feed 11, by href.
        assertEquals(ZBCoolApi.getHost() + "/square/11", next.getStringExtra(FeedDetailActivity.EXTRA_HREF));
        awaitText(open(FeedDetailActivity.class, next).getWindow().getDecorView(), "冲锋衣洗护小技巧");
    }
}
