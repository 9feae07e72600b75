package com.zalvolin.project.base.uis;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes local image files for the image picker, the zoom screen and the publish grid.
 */
public class ImageFileDecoder {

	/**
	 * Decodes the file scaled down by powers of two until its longer side is below twice maxSide.
	 * Null when the file cannot be decoded.
	 */
	public static Bitmap decode(String path, int maxSide) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int longSide = Math.max(opts.outWidth, opts.outHeight);
		int sample = 1;
		while (longSide / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
