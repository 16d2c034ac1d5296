package com.alritro.belt.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers for share thumbnails.
 */
public class Util {

	/**
	 * Decodes the image file scaled to fit in width x height or, with crop, to cover it and cut to
	 * exactly width x height around the centre. Null when the file is no image.
	 */
	public static Bitmap extractThumbNail(String path, int height, int width, boolean crop) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int srcWidth = options.outWidth;
		int srcHeight = options.outHeight;
		if (srcWidth <= 0 || srcHeight <= 0) {
			return null;
		}
		float scaleX = (float) width / srcWidth;
		float scaleY = (float) height / srcHeight;
		float scale = crop ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
		options.inJustDecodeBounds = false;
		options.inSampleSize = Math.max(1, (int) (1 / scale));
		Bitmap decoded = BitmapFactory.decodeFile(path, options);
		if (decoded == null) {
			return null;
		}
		int scaledWidth = Math.max(1, Math.round(srcWidth * scale));
		int scaledHeight = Math.max(1, Math.round(srcHeight * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(decoded, scaledWidth, scaledHeight, true);
		if (scaled != decoded) {
			decoded.recycle();
		}
		if (!crop) {
			return scaled;
		}
		int cropWidth = Math.min(width, scaledWidth);
		int cropHeight = Math.min(height, scaledHeight);
		Bitmap cropped = Bitmap.createBitmap(scaled, (scaledWidth - cropWidth) / 2, (scaledHeight - cropHeight) / 2, cropWidth, cropHeight);
		if (cropped != scaled) {
			scaled.recycle();
		}
		return cropped;
	}

	/**
	 * JPEG bytes of the bitmap (WeChat refuses thumbnails over 32 KB).
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
