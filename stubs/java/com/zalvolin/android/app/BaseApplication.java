// Replaces the maker's base library class com.zalvolin.android.app.BaseApplication.
package com.zalvolin.android.app;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the tools (toasts, resources).
 */
public class BaseApplication extends Application {

	private static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
	}

	public static Context getAppContext() {
		return appContext;
	}
}
