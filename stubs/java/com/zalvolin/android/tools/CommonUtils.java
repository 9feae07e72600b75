// Replaces the maker's base library class com.zalvolin.android.tools.CommonUtils.
package com.zalvolin.android.tools;

import java.util.regex.Pattern;

public class CommonUtils {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	private CommonUtils() {
	}

	/** A mainland China mobile number: 11 digits starting with 13-19. */
	public static boolean isMobileNoValid(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}
}
