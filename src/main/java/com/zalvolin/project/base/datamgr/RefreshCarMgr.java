/*
 * One process-wide RefreshMgr for cart changes, created on the first request.
 */
package com.zalvolin.project.base.datamgr;

/**
 * Signal: the shopping cart changed.
 */
public class RefreshCarMgr extends RefreshMgr {
	private static RefreshCarMgr instance;

	private RefreshCarMgr() {
	}

	/**
	 * Synchronized, so concurrent first calls get one instance.
	 */
	public static synchronized RefreshCarMgr newInstance() {
		if (instance == null)
			instance = new RefreshCarMgr();
		return instance;
	}
}
