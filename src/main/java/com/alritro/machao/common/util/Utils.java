/*
 * Screen-size helpers plus a renderer that turns a laid-out View into a JPEG file in the external
 * cache.
 */
package com.alritro.machao.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public class Utils {

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which
     * becomes 5.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Draws the view into a JPEG in the external cache dir (readable by the share SDKs) and
     * returns its absolute path, or "" on failure.
     */
    public static String convertViewToFile(View view) {
        // This is null when external storage is unavailable, and that case gives "".
        File dir = view.getContext().getExternalCacheDir();
        if (dir == null) {
            return "";
        }
        try {
            // A view not yet laid out has zero size; createBitmap then throws, and the catch below
            // returns "".
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // JPEG keeps no alpha, so the canvas is filled white first and transparent parts of
            // the view come out white.
            canvas.drawColor(Color.WHITE);
            view.draw(canvas);
            // The file name is fixed, so each call overwrites the previous image.
            File file = new File(dir, "share_image.jpg");
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
                // The bitmap is recycled even if compression or close fails.
                bitmap.recycle();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
