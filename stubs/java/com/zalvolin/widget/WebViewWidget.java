// Replaces the maker's base library class com.zalvolin.widget.WebViewWidget.
package com.zalvolin.widget;

import android.content.Context;
import android.webkit.WebView;

/**
 * The WebView that WebViewActivity builds in code.
 */
public class WebViewWidget extends WebView {

	public WebViewWidget(Context context) {
		super(context);
	}
}
