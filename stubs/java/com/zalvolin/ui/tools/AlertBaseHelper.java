// Replaces the maker's base library class com.zalvolin.ui.tools.AlertBaseHelper.
package com.zalvolin.ui.tools;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A confirm dialog built in code. A button closes the dialog, then calls its listener.
 * One dialog is kept; dismissAlert closes it.
 */
public class AlertBaseHelper {

	private static Dialog alert;

	private AlertBaseHelper() {
	}

	/** Confirm/cancel dialog with the system's OK and Cancel texts; cancel only closes it. */
	public static void showConfirm(Activity activity, String title, String msg, View.OnClickListener confirmListener) {
		showConfirm(activity, title, msg, activity.getString(android.R.string.ok),
				activity.getString(android.R.string.cancel), confirmListener, null);
	}

	/** Confirm/cancel dialog with the given button texts; a null listener only closes it. */
	public static void showConfirm(Activity activity, String title, String msg, String confirmText, String cancelText,
			View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
		dismissAlert(activity);
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setOwnerActivity(activity);

		int pad = dp(activity, 16);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad / 2);

		TextView titleView = new TextView(activity);
		titleView.setText(title);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		root.addView(titleView);

		TextView msgView = new TextView(activity);
		msgView.setText(msg);
		msgView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		msgView.setPadding(0, pad, 0, pad);
		root.addView(msgView);

		LinearLayout buttons = new LinearLayout(activity);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button cancel = new Button(activity);
		cancel.setText(cancelText);
		cancel.setOnClickListener(new Closer(dialog, cancelListener));
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button confirm = new Button(activity);
		confirm.setText(confirmText);
		confirm.setOnClickListener(new Closer(dialog, confirmListener));
		buttons.addView(confirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);

		dialog.setContentView(root);
		alert = dialog;
		dialog.show();
	}

	/** Closes the dialog shown for this activity, if any. */
	public static void dismissAlert(Activity activity) {
		if (alert != null && alert.getOwnerActivity() == activity) {
			if (alert.isShowing()) {
				alert.dismiss();
			}
			alert = null;
		}
	}

	private static int dp(Activity activity, int dp) {
		return (int) (dp * activity.getResources().getDisplayMetrics().density + 0.5f);
	}

	private static class Closer implements View.OnClickListener {
		private final Dialog dialog;
		private final View.OnClickListener listener;

		Closer(Dialog dialog, View.OnClickListener listener) {
			this.dialog = dialog;
			this.listener = listener;
		}

		@Override
		public void onClick(View v) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (alert == dialog) {
				alert = null;
			}
			if (listener != null) {
				listener.onClick(v);
			}
		}
	}
}
