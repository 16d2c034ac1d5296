/*
 * Tests the new-post screen, FeedPostActivity, from text input through photo upload to the saved
 * feed in Backend. photo writes a real JPEG to the cache, and pickPhotoAndTopic plays the picker
 * and topic steps by feeding their result intents back with receiveResult. Choosing a topic is the
 * last step, and it triggers the post. The tests then check Backend's feeds list and uploads map,
 * or the error toasts when posting is blocked or fails.
 */
package com.alritro.zbcool.feed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.alritro.zbcool.JobTestBase;
import com.alritro.zbcool.R;
import com.alritro.zbcool.view.activity.FeedPostActivity;
import com.alritro.zbcool.view.activity.FeedTopicListActivity;
import com.alritro.zbcool.view.activity.LocationInputActivity;
import com.alritro.zbcool.view.activity.MainActivity;
import com.obtalio.lib.imagepicker.ImagePickerActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.Backend;

public class FeedPostTest extends JobTestBase {

    /** A real JPEG file of the given size, as a gallery photo. */
    static String photo(int w, int h) throws Exception {
        // The file name depends only on the size, so a second call with the same size writes over
        // the same file.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + w + "x" + h + ".jpg");
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // Sets the centre pixel, for example (400, 300) for an 800x600 photo; every other pixel
        // stays zero.
        img.setRGB(w / 2, h / 2, 0xff8800);
        // The post test later compares these exact file bytes with what was uploaded.
        ImageIO.write(img, "jpg", f);
        return f.getPath();
    }

    static FeedPostActivity postScreen() {
        FeedPostActivity p = open(FeedPostActivity.class);
        // The location field is filled with the current city, "成都", and that city is what a post
        // sends.
        awaitText(p.getWindow().getDecorView(), "成都");
        return p;
    }

    /** Picks the photo through the picker's result, then the topic 露营 on the topic screen, which posts. */
    static void pickPhotoAndTopic(FeedPostActivity p, String photo) {
        // Slot 0 is the add button; it must start ImagePickerActivity with a limit of 9 photos.
        p.findViewById(R.id.image_0_iv).performClick();
        Intent picker = nextStarted(p);
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(9, picker.getIntExtra("max_select_count", 0));
        // Hands back a one-item path list under "select_result", just as the picker would.
        shadowOf(p).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(photo))));
        // Once one photo is added, slot 1 becomes the next add button.
        assertEquals(View.VISIBLE, p.findViewById(R.id.image_1_iv).getVisibility());
        // With text and a photo present, the right button leads to topic selection instead of
        // posting straight away.
        p.findViewById(R.id.title_bar_right_iv).performClick();
        Intent topics = nextStarted(p);
        FeedTopicListActivity t = open(FeedTopicListActivity.class, topics);
        awaitText(t.getWindow().getDecorView(), "露营");
        t.findViewById(R.id.title_bar_right_iv).performClick();
        // Confirming with no topic chosen only shows a toast and leaves the screen open.
        assertEquals("请选择话题", ShadowToast.getTextOfLatestToast());
        viewWithText(t.getWindow().getDecorView(), "露营").performClick();
        t.findViewById(R.id.title_bar_right_iv).performClick();
        // Passing the topic screen's result code and intent back to the post screen is what starts
        // the upload and the post.
        shadowOf(p).receiveResult(topics, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void newFeedIsUploadedAndPostedWithMyCity() throws Exception {
        signInAs(7);
        MainActivity a = FeedSquareTest.square();
        // A signed-in user's tap on the square's right title button opens the post screen.
        a.findViewById(R.id.title_bar_right_iv).performClick();
        final FeedPostActivity p = open(FeedPostActivity.class, nextStarted(a));
        awaitText(p.getWindow().getDecorView(), "成都");
        ((EditText) p.findViewById(R.id.content_et)).setText("新帐篷第一次出门");
        String photo = photo(800, 600);
        pickPhotoAndTopic(p, photo);
        // The post screen finishes only after the post succeeds.
        await("the post to finish", p::isFinishing);
        synchronized (Backend.state()) {
            List<Map<String, Object>> feeds = Backend.list("feeds");
            // A new feed is appended to the end of Backend's feeds list.
            Map<String, Object> f = feeds.get(feeds.size() - 1);
            assertEquals("新帐篷第一次出门", f.get("content"));
            assertEquals("成都", f.get("city"));
            // The topic id is sent as the string "4", not a number.
            assertEquals("4", f.get("topic_id"));
            assertEquals(7L, f.get("user_id"));
            Map<String, Object> ph = ((List<Map<String, Object>>) f.get("photos")).get(0);
            // The photo's size as picked is stored, so an 800 px wide photo gives 800L.
            assertEquals(800L, ph.get("width"));
            // Removing the storage host from src leaves the key that Backend uses for the file in
            // its uploads map.
            String path = ((String) ph.get("src")).replace("http://storage.example", "");
            Map<String, Object> up = (Map<String, Object>) ((Map<String, Object>) Backend.state().get("uploads")).get(path);
            // Byte-for-byte equality shows the file was uploaded as it is, without being
            // re-encoded.
            assertArrayEquals(Files.readAllBytes(new File(photo).toPath()), (byte[]) up.get("data"));
        }
    }

    @Test
    public void postNeedsTextThenAPhoto() {
        FeedPostActivity p = postScreen();
        p.findViewById(R.id.title_bar_right_iv).performClick();
        // With no text, the content field gets an error and nothing else happens.
        assertEquals("还没写内容呢", ((EditText) p.findViewById(R.id.content_et)).getError().toString());
        ((EditText) p.findViewById(R.id.content_et)).setText("今天天气不错");
        p.findViewById(R.id.title_bar_right_iv).performClick();
        // The photo check comes after the text check, so with text present the missing photo is
        // reported next.
        assertEquals("还没添加图片", ShadowToast.getTextOfLatestToast());
        // Neither failed check starts another activity.
        assertNull(nextStarted(p));
    }

    @Test
    public void refusedUploadShowsPostFailed() throws Exception {
        signInAs(7);
        synchronized (Backend.state()) {
            // Every put on this uploads map throws the entry away and returns null, so no upload
            // is ever kept and the post fails.
            Backend.state().put("uploads", new HashMap<String, Object>() {
                @Override
                public Object put(String key, Object value) {
                    return null;
                }
            });
        }
        final FeedPostActivity p = postScreen();
        ((EditText) p.findViewById(R.id.content_et)).setText("新帐篷第一次出门");
        pickPhotoAndTopic(p, photo(400, 300));
        await("发帖失败", () -> "发帖失败".equals(ShadowToast.getTextOfLatestToast()));
        // After a failure the screen stays open and the post button is enabled again, so the user
        // can retry.
        assertFalse(p.isFinishing());
        assertTrue(p.findViewById(R.id.title_bar_right_iv).isEnabled());
        synchronized (Backend.state()) {
            // The feed count is still 13, so no feed was created without its photo.
            assertEquals(13, Backend.list("feeds").size());
        }
    }

    @Test
    public void typedPlaceReplacesTheCityAndHiddenPlaceClearsIt() {
        FeedPostActivity p = postScreen();
        TextView location = (TextView) p.findViewById(R.id.location_tv);
        // A shown place replaces the prefilled city with the typed text.
        enterPlace(p, "青城山", true);
        assertEquals("青城山", location.getText().toString());
        // Hiding the place clears the location, even though text was typed.
        enterPlace(p, "青城山", false);
        assertEquals("", location.getText().toString());
    }

    /**
     * Opens the location screen, types the place, and sets the switch to match show. It then
     * confirms and passes the result back to the post screen, just as the system would.
     */
    static void enterPlace(FeedPostActivity p, String place, boolean show) {
        p.findViewById(R.id.location_ll).performClick();
        Intent i = nextStarted(p);
        LocationInputActivity l = open(LocationInputActivity.class, i);
        ((EditText) l.findViewById(R.id.location_et)).setText(place);
        // The switch starts checked, so one click turns it off; the assert below checks the final
        // state either way.
        if (!show) l.findViewById(R.id.swc).performClick();
        assertEquals(show, ((Switch) l.findViewById(R.id.swc)).isChecked());
        viewWithText(l.getWindow().getDecorView(), "确定").performClick();
        assertTrue(l.isFinishing());
        // The location screen has already finished, so its result code and intent are final when
        // they are passed back.
        shadowOf(p).receiveResult(i, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
    }
}
