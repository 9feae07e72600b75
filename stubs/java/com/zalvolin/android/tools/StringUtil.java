// Replaces the maker's base library class com.zalvolin.android.tools.StringUtil.
package com.zalvolin.android.tools;

import java.util.regex.Pattern;

public class StringUtil {

	private static final Pattern PWD = Pattern.compile("^[A-Za-z0-9]{6,16}$");

	private StringUtil() {
	}

	/** True for null or "". */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** A password of 6 to 16 letters or digits. */
	public static boolean isPwdValid(String pwd) {
		return pwd != null && PWD.matcher(pwd).matches();
	}
}
