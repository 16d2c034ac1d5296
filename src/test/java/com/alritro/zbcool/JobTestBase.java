package com.alritro.zbcool;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alritro.zbcool.app.AppCache;
import com.alritro.zbcool.app.SignAnt;
import com.obtalio.lib.airport.Airport;
import com.squareup.okhttp.OkHttpClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.Backend;

/**
 * Runs a job against the backend stand-in: the app starts as its manifest says (ZBCoolApplication),
 * its requests go through the JVM's proxy settings to the stand-in, and the main looper is idled
 * until what the user waits for shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    @Before
    public void startBackend() {
        Backend.start();
        Backend.reset();
        SignAnt.getInstance(RuntimeEnvironment.getApplication()).clearUser();
        AppCache.clearAll();
    }

    /** Signs the app in as the seed's user with this id, with a token that the stand-in knows. */
    @SuppressWarnings("unchecked")
    protected static void signInAs(long userId) {
        String token = "test-token-" + userId;
        ((Map<String, Object>) Backend.state().get("tokens")).put(token, userId);
        SignAnt.getInstance(null).setUser(token, String.valueOf(userId));
    }

    /** Makes the stand-in answer this path as a failing server: a status as a JSON error, a text as a 502 page. */
    @SuppressWarnings("unchecked")
    protected static void down(String path, Object answer) {
        synchronized (Backend.state()) {
            ((Map<String, Object>) Backend.state().computeIfAbsent("down", k -> new HashMap<String, Object>())).put(path, answer);
        }
    }

    /** Pulls the list's SwipeRefreshLayout down, as a user does: its refresh listener runs. */
    protected static void pullToRefresh(View srl) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Idles the main looper until the condition holds, while the network threads answer. */
    protected static void await(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) return;
            } catch (Exception ignored) {
            }
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Idles the main looper until every request the app sent has answered and its callback has run. */
    protected static void awaitNetworkIdle() {
        await("the app's requests to answer", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Field f = Airport.class.getDeclaredField("mInstance");
                f.setAccessible(true);
                Object dispatcher = ((OkHttpClient) field(field(f.get(null), "mPlane"), "mClient")).getDispatcher();
                synchronized (dispatcher) {
                    return ((Collection<?>) field(dispatcher, "runningCalls")).isEmpty()
                            && ((Collection<?>) field(dispatcher, "readyCalls")).isEmpty();
                }
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Waits until the screen under root shows the text. */
    protected static void awaitText(final View root, final String text) {
        await("\"" + text + "\" on screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screenText(root).contains(text);
            }
        });
    }

    /** The texts of the visible TextViews under root, one a line. */
    protected static String screenText(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** The first visible view under root whose text is the given one. */
    protected static View viewWithText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
