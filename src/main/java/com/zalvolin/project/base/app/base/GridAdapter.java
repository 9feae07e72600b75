package com.zalvolin.project.base.app.base;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the items of a wrapped adapter in a ListView, numColumns side by side per row. The cells
 * are the wrapped adapter's own views, so their click listeners keep working; a change notified on
 * the wrapped adapter is passed on.
 */
public class GridAdapter<T> extends BaseAdapter {
	private final Context mContext;
	private final BaseAdapter adapter;
	private int numColumns = 1;

	public GridAdapter(Context context, BaseAdapter adapter) {
		mContext = context;
		this.adapter = adapter;
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	public void setNumColumns(int numColumns) {
		this.numColumns = numColumns;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (adapter.getCount() + numColumns - 1) / numColumns;
	}

	/** The wrapped items shown in row position. */
	@Override
	@SuppressWarnings("unchecked")
	public List<T> getItem(int position) {
		List<T> items = new ArrayList<T>();
		int end = Math.min((position + 1) * numColumns, adapter.getCount());
		for (int i = position * numColumns; i < end; i++)
			items.add((T) adapter.getItem(i));
		return items;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row;
		if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == numColumns) {
			row = (LinearLayout) convertView;
		} else {
			row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.HORIZONTAL);
			for (int c = 0; c < numColumns; c++)
				row.addView(new View(mContext), cellParams());
		}
		int count = adapter.getCount();
		for (int c = 0; c < numColumns; c++) {
			View old = row.getChildAt(c);
			int item = position * numColumns + c;
			if (item < count) {
				// an empty filler cell is not handed to the wrapped adapter for reuse
				View cell = adapter.getView(item, old.getClass() == View.class ? null : old, row);
				if (cell != old) {
					row.removeViewAt(c);
					row.addView(cell, c, cellParams());
				}
				cell.setVisibility(View.VISIBLE);
			} else {
				old.setVisibility(View.INVISIBLE);
			}
		}
		return row;
	}

	private LinearLayout.LayoutParams cellParams() {
		return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
	}
}
