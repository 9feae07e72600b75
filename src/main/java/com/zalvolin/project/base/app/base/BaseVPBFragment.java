/*
 * Gives subclasses a fixed setup order and a shared progress dialog: the three abstract hooks
 * supply the layout and fill it, while showProgressDialog and dismissProgressDialog share
 * mProgress, so a later dismiss closes only the dialog shown last.
 */
package com.zalvolin.project.base.app.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.widget.LoadingDialog;

/**
 * Base fragment: onCreateView inflates getMainContentViewId(), then calls initComponents(View) and initData().
 */
public abstract class BaseVPBFragment extends Fragment {
	protected Context mContext;
	protected Activity mActivity;
	protected LayoutInflater mInflater;
	/** The last progress dialog shown. */
	protected LoadingDialog mProgress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// These fields stay null until onCreateView first runs; showProgressDialog passes
		// mActivity to LoadingDialog.getDialog.
		mActivity = getActivity();
		mContext = mActivity;
		mInflater = inflater;
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View view = inflater.inflate(getMainContentViewId(), container, false);
		initComponents(view);
		initData();
		return view;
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

	public abstract int getMainContentViewId();

	public abstract void initComponents(View view);

	public abstract void initData();
}
