// Plain stand-in for the Facebook SDK class com.facebook.FacebookSdk.
package com.facebook;

import android.content.Context;

/**
 * Nothing to set up in the stand-in.
 */
public final class FacebookSdk {

	private FacebookSdk() {
	}

	public static void sdkInitialize(Context context) {
	}
}
