// Plain stand-in for the Facebook SDK interface com.facebook.CallbackManager.
package com.facebook;

import android.content.Intent;

/**
 * Gets the activity results the caller forwards. The stand-in login answers without an
 * activity result, so onActivityResult handles nothing.
 */
public interface CallbackManager {

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {

		private Factory() {
		}

		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return false;
				}
			};
		}
	}
}
