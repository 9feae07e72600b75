/*
 * Singleton RefreshMgr: the first newInstance() creates it, and later calls return that same
 * object.
 */
package com.zalvolin.project.base.datamgr;

/**
 * Signal: the logged-in user changed: redraw.
 */
public class RefreshUserUIMsgMgr extends RefreshMgr {
	/**
	 * Static, so registered observers stay until they are unregistered.
	 */
	private static RefreshUserUIMsgMgr instance;

	private RefreshUserUIMsgMgr() {
	}

	public static synchronized RefreshUserUIMsgMgr newInstance() {
		if (instance == null)
			instance = new RefreshUserUIMsgMgr();
		return instance;
	}
}
