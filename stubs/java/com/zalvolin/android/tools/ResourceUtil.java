// Replaces the maker's base library class com.zalvolin.android.tools.ResourceUtil.
package com.zalvolin.android.tools;

import com.zalvolin.android.app.BaseApplication;

public class ResourceUtil {

	private ResourceUtil() {
	}

	public static String getString(int resId) {
		return BaseApplication.getAppContext().getString(resId);
	}
}
