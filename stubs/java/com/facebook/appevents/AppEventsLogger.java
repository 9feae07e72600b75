// Plain stand-in for the Facebook SDK class com.facebook.appevents.AppEventsLogger.
package com.facebook.appevents;

import android.content.Context;

/**
 * App events are not logged in the stand-in.
 */
public class AppEventsLogger {

	private AppEventsLogger() {
	}

	public static void activateApp(Context context) {
	}

	public static void deactivateApp(Context context) {
	}
}
