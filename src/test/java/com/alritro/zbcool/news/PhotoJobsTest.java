/*
 * Drives the picture viewer under Robolectric, always opening PhotoDetailActivity with the intent
 * that NewsJobsTest.tapSecondOfThreeImages produces. It checks three things: paging to another
 * picture, saving a picture through DownloadManager, and refusing an empty picture list. Saving
 * goes through the private save helper. That helper opens the title bar's popup, finds its list
 * with findList, and clicks the 保存 row that rowOf locates. Results are read back from ShadowToast
 * and ShadowDownloadManager.
 */
package com.alritro.zbcool.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.zbcool.R;
import com.alritro.zbcool.view.activity.PhotoDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class PhotoJobsTest extends NewsTestBase {

    @Test
    public void swipingTheViewerShowsTheNextPicture() {
        final PhotoDetailActivity photos = open(PhotoDetailActivity.class, NewsJobsTest.tapSecondOfThreeImages());
        final ViewPager pager = photos.findViewById(R.id.photos_vp);
        // Items count from 0, so item 2 is the third of the three pictures, and the title bar must
        // read 3/3 at once.
        pager.setCurrentItem(2, true);
        assertEquals("3/3", ((TextView) photos.findViewById(R.id.title_bar_title_tv)).getText().toString());
        // The picture arrives asynchronously, so this waits until the shown page holds a 4:3
        // bitmap. For example, 640x480 gives 640*3 = 1920 = 480*4.
        await("the third picture", () -> {
            BitmapDrawable d = (BitmapDrawable) ((ImageView) shownPage(pager)).getDrawable();
            return d.getBitmap().getWidth() * 3 == d.getBitmap().getHeight() * 4;
        });
    }

    @Test
    public void savingAPictureDownloadsItOnce() throws Exception {
        PhotoDetailActivity photos = open(PhotoDetailActivity.class, NewsJobsTest.tapSecondOfThreeImages());
        save(photos);
        assertEquals("图片正在保存中", ShadowToast.getTextOfLatestToast());
        // The viewer opened at the second picture, so request 0 must be that picture's 640x480
        // image, saved under the Downloads folder.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) photos.getSystemService(PhotoDetailActivity.DOWNLOAD_SERVICE));
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals("http://storage.example/gen/b13-4/640x480.png", shadowOf(request).getUri().toString());
        File file = new File(shadowOf(request).getDestination().getPath());
        assertEquals(android.os.Environment.DIRECTORY_DOWNLOADS, file.getParentFile().getName());
        Files.write(file.toPath(), new byte[]{1}); // the system's download finishes
        // Id 0L matches request 0, so the app's completion receiver takes this as its own download
        // finishing.
        photos.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        idle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // After handling the completion, the app must have unregistered its receiver, leaving none
        // for this action.
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).size());
        // Saving the same picture again only shows the already-saved toast; a request count of 1
        // proves no second download was queued.
        save(photos);
        assertEquals("图片已经保存", ShadowToast.getTextOfLatestToast());
        assertEquals(1, downloads.getRequestCount());
    }

    /**
     * An empty picture array must make the activity throw IllegalArgumentException while it is
     * created.
     */
    @Test(expected = IllegalArgumentException.class)
    public void viewerWithoutPicturesRefusesToOpen() {
        open(PhotoDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), PhotoDetailActivity.class)
                .putExtra(PhotoDetailActivity.EXTRA_STRING_ARRAY, new String[0]));
    }

    /** The title bar's "more" icon, then 保存 in its menu. */
    private static void save(PhotoDetailActivity photos) {
        photos.findViewById(R.id.title_bar_right_tv).performClick();
        // Idling runs the posted work so the popup is showing before it is read.
        idle();
        ListView menu = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        View item = rowOf(menu, "保存");
        // performItemClick with the row's own position fires the list's item listener, as a tap on
        // the row would.
        menu.performItemClick(item, menu.getPositionForView(item), 0);
        idle();
    }

    /**
     * Depth-first search of the popup content for the first ListView; it gives null if the tree
     * holds none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = findList(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }
}
