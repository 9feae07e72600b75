package com.zalvolin.project.base.common;

/**
 * Addresses of the app's server. The base is a setting: the Java system property "app.server" if set,
 * else http://127.0.0.1:8088; {@link #setServer(String)} re-points every address.
 */
public class Config {

	/** Base of the server, e.g. http://127.0.0.1:8088 */
	public static String SERVER;
	/** Prefix of the AppBo / UpImageBo calls: SERVER + "/api/" */
	public static String URL_API;

	public static String URL_ABOUT_US;
	public static String URL_ABOUT_US_SERVICE;
	public static String URL_ABOUT_US_PRIVACY;
	/** The user id is appended. */
	public static String URL_ROTARY_GAME;
	public static String URL_NEW_HELP_INDEX_INFO;
	public static String URL_COMMON_QUESTION;
	/** A fight id is appended; with nothing appended the page shows the rule. */
	public static String URL_CALCUL_DETAIL;
	/** The user id is appended. */
	public static String URL_INVITE;

	static {
		setServer(System.getProperty("app.server", "http://127.0.0.1:8088"));
	}

	public static void setServer(String baseUrl) {
		SERVER = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
		URL_API = SERVER + "/api/";
		URL_ABOUT_US = SERVER + "/page/about";
		URL_ABOUT_US_SERVICE = SERVER + "/page/service";
		URL_ABOUT_US_PRIVACY = SERVER + "/page/privacy";
		URL_ROTARY_GAME = SERVER + "/page/rotary?user_id=";
		URL_NEW_HELP_INDEX_INFO = SERVER + "/page/help";
		URL_COMMON_QUESTION = SERVER + "/page/question";
		URL_CALCUL_DETAIL = SERVER + "/page/calcul?fight_id=";
		URL_INVITE = SERVER + "/page/invite?user_id=";
	}
}
