// Replaces the maker's base library class com.zalvolin.adapter.AbstractRefreshAdapter.
package com.zalvolin.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a modifiable item list; PullToRefreshListView adds pages to it.
 * Subclasses supply getView.
 */
public abstract class AbstractRefreshAdapter<T> extends BaseAdapter {

	private final List<T> itemList = new ArrayList<T>();

	/**
	 * @param context kept by the subclasses themselves
	 */
	public AbstractRefreshAdapter(Context context) {
	}

	/** The live item list; change it, then call notifyDataSetChanged. */
	public List<T> getItemList() {
		return itemList;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public T getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
