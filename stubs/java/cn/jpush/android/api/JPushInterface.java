// Plain stand-in for the JPush SDK class cn.jpush.android.api.JPushInterface.
package cn.jpush.android.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * No push service: the calls are only recorded in these public fields.
 */
public class JPushInterface {

	public static boolean debugMode;
	public static boolean initialized;
	public static boolean stopped;
	/** Notification builders by builder id. */
	public static final Map<Integer, BasicPushNotificationBuilder> builders = new HashMap<Integer, BasicPushNotificationBuilder>();

	private JPushInterface() {
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context context) {
		initialized = true;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void setPushNotificationBuilder(Integer builderId, BasicPushNotificationBuilder builder) {
		builders.put(builderId, builder);
	}
}
