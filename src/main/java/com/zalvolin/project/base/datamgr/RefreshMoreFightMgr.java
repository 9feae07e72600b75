/*
 * Shared RefreshMgr singleton; every caller of newInstance() gets the same observer list.
 */
package com.zalvolin.project.base.datamgr;

/**
 * Signal: switch to the latest-reveal tab.
 */
public class RefreshMoreFightMgr extends RefreshMgr {
	private static RefreshMoreFightMgr instance;

	private RefreshMoreFightMgr() {
	}

	/**
	 * Created lazily under the class lock.
	 */
	public static synchronized RefreshMoreFightMgr newInstance() {
		if (instance == null)
			instance = new RefreshMoreFightMgr();
		return instance;
	}
}
