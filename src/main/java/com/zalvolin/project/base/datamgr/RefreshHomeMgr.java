/*
 * A single lazily created RefreshMgr; observers and the notifier must use newInstance() to meet on
 * it.
 */
package com.zalvolin.project.base.datamgr;

/**
 * Signal: switch to the home tab.
 */
public class RefreshHomeMgr extends RefreshMgr {
	private static RefreshHomeMgr instance;

	private RefreshHomeMgr() {
	}

	public static synchronized RefreshHomeMgr newInstance() {
		if (instance == null)
			instance = new RefreshHomeMgr();
		return instance;
	}
}
