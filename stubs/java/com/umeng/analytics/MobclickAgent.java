// Plain stand-in for the Umeng analytics class com.umeng.analytics.MobclickAgent.
package com.umeng.analytics;

import android.content.Context;

/**
 * Nothing is reported in the stand-in.
 */
public class MobclickAgent {

	private MobclickAgent() {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
