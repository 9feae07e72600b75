// Replaces the maker's base library class com.zalvolin.widget.LoadingDialog.
package com.zalvolin.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small dialog with a spinner and a message, built in code.
 */
public class LoadingDialog extends Dialog {

	private final TextView messageView;

	private LoadingDialog(Activity activity) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setOwnerActivity(activity);
		int pad = (int) (16 * activity.getResources().getDisplayMetrics().density + 0.5f);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.HORIZONTAL);
		root.setGravity(Gravity.CENTER_VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		root.addView(new ProgressBar(activity));
		messageView = new TextView(activity);
		messageView.setPadding(pad, 0, 0, 0);
		root.addView(messageView);
		setContentView(root);
	}

	/** A new dialog for the activity; call setMessage and show. */
	public static LoadingDialog getDialog(Activity activity) {
		return new LoadingDialog(activity);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}
}
