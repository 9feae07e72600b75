// Replaces the maker's base library class com.zalvolin.android.tools.SharedPreferencesUtil.
package com.zalvolin.android.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values in one default preferences file.
 */
public class SharedPreferencesUtil {

	public static final String PREFS_NAME = "zalvolin_prefs";

	private SharedPreferencesUtil() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getValue(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void setValue(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	/** 0 when the key was never set. */
	public static long getLong(Context context, String key) {
		return prefs(context).getLong(key, 0L);
	}

	public static void setLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}
}
