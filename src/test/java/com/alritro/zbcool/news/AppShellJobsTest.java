/*
 * Tests app-wide behaviour of MainActivity: the startup version check and its update dialog, the
 * double-press back exit, and the Me tab's unread badge. serverVersion edits the backend's version
 * record before the activity opens, so the check at startup sees the new values. pressBack
 * installs a SecurityManager that turns System.exit into an exception, so a test can see an exit
 * request and keep running.
 */
package com.alritro.zbcool.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alritro.zbcool.R;
import com.alritro.zbcool.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.Map;

import standin.Backend;

public class AppShellJobsTest extends NewsTestBase {

    @Test
    public void upToDateAppShowsNoUpdatePrompt() {
        // With the default version record no dialog may appear, even after every request has
        // finished.
        open(MainActivity.class);
        awaitNetworkIdle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void newerVersionOffersAnUpdateThatOpensTheDownload() {
        // With latest 1.1.0 and deprecated 1.0.0 the app is expected to offer an optional update
        // whose message ends with the latest version number.
        serverVersion("1.1.0", "1.0.0");
        MainActivity activity = open(MainActivity.class);
        AlertDialog dialog = awaitDialog();
        assertEquals("更新提示", shadowOf(dialog).getTitle().toString());
        assertEquals("修复了一些问题，体验更流畅\n最新版本号1.1.0", shadowOf(dialog).getMessage().toString());
        // Confirming must start a VIEW intent on the download URL and finish the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent download = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://api-host.example/download/zbcool.apk", download.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tooOldVersionMustUpdateAndCancelClosesTheApp() {
        // Raising deprecated to 1.1.0 adds the forced-update warning to the message. Cancelling
        // then finishes the activity without starting any activity.
        serverVersion("1.2.0", "1.1.0");
        MainActivity activity = open(MainActivity.class);
        AlertDialog dialog = awaitDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("由于您的版本过旧，如不升级将会影响您的正常使用，请及时更新！"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // nextStarted gives null here because cancelling starts nothing.
        assertNull(nextStarted(activity));
    }

    @Test
    public void backTwiceQuicklyLeavesTheApp() {
        MainActivity activity = open(MainActivity.class);
        // The first press only shows the toast; a second press within the window is what asks the
        // JVM to exit.
        assertFalse(pressBack(activity));
        assertEquals("再按一次退出装备酷", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(pressBack(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAgainAfterTwoSecondsOnlyWarnsAgain() throws InterruptedException {
        MainActivity activity = open(MainActivity.class);
        pressBack(activity);
        // A real sleep is needed because the app compares wall-clock times. 2100 ms passes the
        // two-second window with margin, so the next press only warns again, giving a second
        // toast.
        Thread.sleep(2100); // the app reads the wall clock
        assertFalse(pressBack(activity));
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void meTabShowsTheUnreadNotificationCount() {
        signInAs(2);
        final TextView hint = meTabHint(open(MainActivity.class));
        // The badge is filled in after a request, so the test polls until it shows user 2's count
        // of two unread notifications.
        await("the badge", () -> "2".equals(hint.getText().toString()));
    }

    @Test
    public void signedOutMeTabShowsNoCount() {
        TextView hint = meTabHint(open(MainActivity.class));
        awaitNetworkIdle();
        // Signed out, the hint must be an empty string, not "0", even after all requests have
        // finished.
        assertEquals("", hint.getText().toString());
    }

    /**
     * Reads the hint label of the tab at index 3, the Me tab; the host must have at least four
     * tabs.
     */
    private static TextView meTabHint(MainActivity activity) {
        FragmentTabHost host = activity.findViewById(R.id.main_tab_host);
        return host.getTabWidget().getChildTabViewAt(3).findViewById(R.id.tab_indicator_hint_tv);
    }

    @SuppressWarnings("unchecked")
    private static void serverVersion(String latest, String deprecated) {
        // The version map is shared backend state, so it is changed under the same lock the
        // backend uses. The cast is unchecked because the state holds plain Objects.
        synchronized (Backend.state()) {
            Map<String, Object> v = (Map<String, Object>) Backend.state().get("version");
            v.put("latest", latest);
            v.put("deprecated", deprecated);
        }
    }

    private static AlertDialog awaitDialog() {
        // Polls until Robolectric has recorded any alert dialog, then returns that latest dialog.
        await("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses back; returns whether the app then asked the JVM to exit (stopped, so the test goes on). */
    private static boolean pressBack(MainActivity activity) {
        // checkPermission is overridden to allow everything, so installing this manager and later
        // removing it are not refused; only checkExit throws.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            return false;
        } catch (SecurityException e) {
            return true;
        } finally {
            // Restored in finally, so the manager is removed even when dispatch throws something
            // other than the exit exception.
            System.setSecurityManager(null);
        }
    }
}
