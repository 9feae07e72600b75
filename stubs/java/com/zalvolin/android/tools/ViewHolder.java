// Replaces the maker's base library class com.zalvolin.android.tools.ViewHolder.
package com.zalvolin.android.tools;

import android.util.SparseArray;
import android.view.View;

/**
 * Caches a row's child views in the row's tag: ViewHolder.get(convertView, R.id.x).
 */
public class ViewHolder {

	private ViewHolder() {
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			convertView.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = convertView.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}
}
