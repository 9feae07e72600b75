/*
 * Process-wide RefreshMgr for this reload signal, created on the first newInstance() call.
 */
package com.zalvolin.project.base.datamgr;

/**
 * Signal: reload the home and latest-reveal lists.
 */
public class RefreshMainInfoMgr extends RefreshMgr {
	private static RefreshMainInfoMgr instance;

	private RefreshMainInfoMgr() {
	}

	/**
	 * The lock makes the null check and the creation atomic.
	 */
	public static synchronized RefreshMainInfoMgr newInstance() {
		if (instance == null)
			instance = new RefreshMainInfoMgr();
		return instance;
	}
}
