package com.zalvolin.project.base.datamgr;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

/**
 * A refresh signal: screens register a DataSetObserver and another screen notifies them.
 */
public class RefreshMgr extends DataSetObservable {

	public void registerDataSetObserver(DataSetObserver observer) {
		registerObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		unregisterObserver(observer);
	}

	/** Calls onChanged() of every registered observer. */
	public void notifyDataSetChanged() {
		notifyChanged();
	}

	/** Same as notifyDataSetChanged(). */
	public void refreshData() {
		notifyChanged();
	}
}
