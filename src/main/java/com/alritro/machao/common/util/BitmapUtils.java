package com.alritro.machao.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    private static final int MIN_SIDE = 1600;

    /** The image's size, read from its header only. */
    public static Rect getImageFileSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new Rect(0, 0, options.outWidth, options.outHeight);
    }

    /** Decodes a large image subsampled by a power of two, keeping its long side >= 1600. */
    public static Bitmap createBitmap(String path) {
        Rect size = getImageFileSize(path);
        int longSide = Math.max(size.width(), size.height());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (longSide / (options.inSampleSize * 2) >= MIN_SIDE) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    /** Scales to fit maxWidth x maxHeight keeping the aspect ratio; CENTER_INSIDE never enlarges. */
    public static Bitmap scale(Bitmap src, int maxWidth, int maxHeight, ImageView.ScaleType scaleType, boolean recycleSrc) {
        float ratio = Math.min((float) maxWidth / src.getWidth(), (float) maxHeight / src.getHeight());
        if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            ratio = Math.min(ratio, 1f);
        }
        Bitmap dst = Bitmap.createScaledBitmap(src, Math.round(src.getWidth() * ratio),
                Math.round(src.getHeight() * ratio), true);
        if (recycleSrc && dst != src) {
            src.recycle();
        }
        return dst;
    }

    /** Writes the bitmap as a JPEG of the given quality. */
    public static void compressAndWriteToFile(Bitmap bitmap, String path, int quality, boolean recycle) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (recycle) {
            bitmap.recycle();
        }
    }
}
