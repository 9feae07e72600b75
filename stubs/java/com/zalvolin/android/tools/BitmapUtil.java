// Replaces the maker's base library class com.zalvolin.android.tools.BitmapUtil.
package com.zalvolin.android.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

	private BitmapUtil() {
	}

	/**
	 * Decodes the image file scaled down by a power of two until both sides are at most size.
	 */
	public static Bitmap revitionImageSize(String path, int size) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		int sample = 1;
		while ((options.outWidth / sample) > size || (options.outHeight / sample) > size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		in = new BufferedInputStream(new FileInputStream(path));
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			if (bitmap == null) {
				throw new IOException("not an image: " + path);
			}
			return bitmap;
		} finally {
			in.close();
		}
	}
}
