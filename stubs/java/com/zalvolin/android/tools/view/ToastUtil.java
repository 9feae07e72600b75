// Replaces the maker's base library class com.zalvolin.android.tools.view.ToastUtil.
package com.zalvolin.android.tools.view;

import android.widget.Toast;

import com.zalvolin.android.app.BaseApplication;

/**
 * Short toasts on the application context.
 */
public class ToastUtil {

	private ToastUtil() {
	}

	public static void showShort(String msg) {
		Toast.makeText(BaseApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
	}

	public static void showShort(int resId) {
		Toast.makeText(BaseApplication.getAppContext(), resId, Toast.LENGTH_SHORT).show();
	}
}
