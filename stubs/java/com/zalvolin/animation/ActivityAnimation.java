// Replaces the maker's base library class com.zalvolin.animation.ActivityAnimation.
package com.zalvolin.animation;

import android.app.Activity;

/**
 * Fade transitions between activities, with the system's animations.
 */
public class ActivityAnimation {

	private ActivityAnimation() {
	}

	@SuppressWarnings("deprecation")
	public static void PendingTransitionIn(Activity activity) {
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@SuppressWarnings("deprecation")
	public static void PendingTransitionOut(Activity activity) {
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
