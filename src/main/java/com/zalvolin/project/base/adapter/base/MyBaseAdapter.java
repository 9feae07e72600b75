package com.zalvolin.project.base.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over the caller's list (kept, not copied) whose rows use one layout; convert
 * binds an item to its row.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
	private final Context context;
	private final int layoutId;
	private final List<T> data;

	public MyBaseAdapter(Context context, int layoutId, List<T> data) {
		this.context = context;
		this.layoutId = layoutId;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseAdapterHelper helper = BaseAdapterHelper.get(context, convertView, parent, layoutId);
		convert(helper, getItem(position));
		return helper.getView();
	}

	/** Binds item to the row of helper. */
	protected abstract void convert(BaseAdapterHelper helper, T item);
}
