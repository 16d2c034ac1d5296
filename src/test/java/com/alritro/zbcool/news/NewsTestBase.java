package com.alritro.zbcool.news;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.alritro.zbcool.JobTestBase;

abstract class NewsTestBase extends JobTestBase {

    static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the clickable view that shows the text (the text itself or the row holding it). */
    static void tap(View root, String text) {
        View v = viewWithText(root, text);
        assertNotNull("\"" + text + "\" on screen", v);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    /** The row of the list that shows the text. */
    static View rowOf(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) if (viewWithText(list.getChildAt(i), text) != null) return list.getChildAt(i);
        throw new AssertionError("no row shows \"" + text + "\"");
    }

    /** The page the pager shows. */
    static View shownPage(ViewPager vp) {
        for (int i = 0; i < vp.getChildCount(); i++) if (vp.getChildAt(i).getLeft() == vp.getScrollX() && vp.getWidth() > 0) return vp.getChildAt(i);
        return null;
    }
}
