/*
 * Lazily created singleton RefreshMgr shared by the sender of the payment result and its
 * listeners.
 */
package com.zalvolin.project.base.datamgr;

/**
 * Signal: a WeChat payment finished.
 */
public class RefreshWXPayMgr extends RefreshMgr {
	private static RefreshWXPayMgr instance;

	private RefreshWXPayMgr() {
	}

	public static synchronized RefreshWXPayMgr newInstance() {
		if (instance == null)
			instance = new RefreshWXPayMgr();
		return instance;
	}
}
