package com.zalvolin.project.base.app.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.project.base.R;
import com.zalvolin.widget.LoadingDialog;

/**
 * Base screen: onCreate sets the content view getMainContentViewId(), then calls initComponents() and initData().
 */
public abstract class BaseVPBActivity extends Activity {
	protected Context mContext;
	protected Activity mActivity;
	protected LayoutInflater mInflater;
	/** The last progress dialog shown. */
	protected LoadingDialog mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mActivity = this;
		mInflater = LayoutInflater.from(this);
		setContentView(getMainContentViewId());
		initComponents();
		initData();
	}

	public void showProgressDialog() {
		showProgressDialog("");
	}

	/** Shows a LoadingDialog with msg (the default loading text when msg is empty). */
	public void showProgressDialog(String msg) {
		mProgress = LoadingDialog.getDialog(mActivity);
		mProgress.setMessage(StringUtil.isEmpty(msg) ? "数据加载中..." : msg);
		mProgress.show();
	}

	public void dismissProgressDialog() {
		if (mProgress != null && mProgress.isShowing())
			mProgress.dismiss();
	}

	/** Makes the title bar's back button (id btn_top_return) close this screen. */
	protected void setReturnBtnEnable() {
		findViewById(R.id.btn_top_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** Same as findViewById(id). */
	protected View findView(int id) {
		return findViewById(id);
	}

	protected abstract int getMainContentViewId();

	protected abstract void initComponents();

	protected abstract void initData();
}
