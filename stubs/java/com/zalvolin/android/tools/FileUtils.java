// Replaces the maker's base library class com.zalvolin.android.tools.FileUtils.
package com.zalvolin.android.tools;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	/** File name used by save when none is given. */
	public static final String DEFAULT_NAME = "head.jpg";

	private FileUtils() {
	}

	/** The external storage root, without a trailing separator. */
	public static String getSdcardDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * Writes the bitmap as JPEG into the directory dir (made if missing) as fileName,
	 * or as DEFAULT_NAME when fileName is null. Returns the file, or null when writing failed.
	 */
	public static File save(Bitmap bitmap, String dir, String fileName) {
		File folder = new File(dir);
		folder.mkdirs();
		File file = new File(folder, fileName == null ? DEFAULT_NAME : fileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			return file;
		} catch (IOException e) {
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// nothing left to do
				}
			}
		}
	}
}
