package com.zalvolin.project.base.app.activity.lg;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.widget.LoadingDialog;

/**
 * Base of the email/Facebook login screens; they set their own content view.
 */
public class LoginBaseActivity extends Activity {
	protected Context context;
	/** The last progress dialog shown. */
	protected LoadingDialog mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}

	public void showProgressDialog() {
		showProgressDialog("");
	}

	/** Shows a LoadingDialog with msg (the default loading text when msg is empty). */
	public void showProgressDialog(String msg) {
		mProgress = LoadingDialog.getDialog(this);
		mProgress.setMessage(StringUtil.isEmpty(msg) ? "数据加载中..." : msg);
		mProgress.show();
	}

	public void dismissProgressDialog() {
		if (mProgress != null && mProgress.isShowing())
			mProgress.dismiss();
	}

	/** Hides the soft keyboard shown for the window of view. */
	protected void hideSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
