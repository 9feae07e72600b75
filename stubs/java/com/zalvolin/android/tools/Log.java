// Replaces the maker's base library class com.zalvolin.android.tools.Log.
package com.zalvolin.android.tools;

/**
 * android.util.Log with a fixed tag.
 */
public class Log {

	private static final String TAG = "zalvolin";

	private Log() {
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, String.valueOf(msg));
	}
}
