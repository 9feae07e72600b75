// Plain stand-in for the JPush SDK class cn.jpush.android.api.BasicPushNotificationBuilder.
package cn.jpush.android.api;

import android.content.Context;

/**
 * How push notifications would look: small icon, Notification flags and defaults.
 */
public class BasicPushNotificationBuilder {

	public int statusBarDrawable;
	public int notificationFlags;
	public int notificationDefaults;

	public BasicPushNotificationBuilder(Context context) {
	}
}
