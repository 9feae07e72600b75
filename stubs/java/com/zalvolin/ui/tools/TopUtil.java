// Replaces the maker's base library class com.zalvolin.ui.tools.TopUtil.
package com.zalvolin.ui.tools;

import android.app.Activity;
import android.widget.TextView;

/**
 * Title bar helper.
 */
public class TopUtil {

	private TopUtil() {
	}

	/** Shows title in the activity's TextView viewId. */
	public static void updateTitle(Activity activity, int viewId, String title) {
		TextView tv = (TextView) activity.findViewById(viewId);
		tv.setText(title);
	}
}
