/*
 * Lazily built singleton RefreshMgr shared by the sender and the receivers of this signal.
 */
package com.zalvolin.project.base.datamgr;

/**
 * Signal: close the standalone cart screen.
 */
public class RefreshCloseCarMgr extends RefreshMgr {
	private static RefreshCloseCarMgr instance;

	private RefreshCloseCarMgr() {
	}

	/**
	 * Returns the same object on every call.
	 */
	public static synchronized RefreshCloseCarMgr newInstance() {
		if (instance == null)
			instance = new RefreshCloseCarMgr();
		return instance;
	}
}
