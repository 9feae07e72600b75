package com.zalvolin.project.base.adapter.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvolin.project.base.utils.ImageLoader;

/**
 * The view holder of one MyBaseAdapter row: finds the row's views once and sets their content.
 */
public class BaseAdapterHelper {
	private final SparseArray<View> views = new SparseArray<View>();
	private final View convertView;

	private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId) {
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		convertView.setTag(this);
	}

	/** The helper of convertView, or of a newly inflated row when convertView is null. */
	public static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null)
			return new BaseAdapterHelper(context, parent, layoutId);
		return (BaseAdapterHelper) convertView.getTag();
	}

	public View getView() {
		return convertView;
	}

	/** The row's view with the id viewId. */
	public View getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return view;
	}

	public BaseAdapterHelper setText(int viewId, String text) {
		((TextView) getView(viewId)).setText(text);
		return this;
	}

	public BaseAdapterHelper setImageResource(int viewId, int resId) {
		((ImageView) getView(viewId)).setImageResource(resId);
		return this;
	}

	/** Loads url into the ImageView through ImageLoader. */
	public BaseAdapterHelper setImageUrl(int viewId, String url) {
		ImageLoader.getInstance().loadUrl((ImageView) getView(viewId), url);
		return this;
	}
}
