/*
 * Lazily creates one shared RefreshMgr that the senders and receivers of this signal meet on.
 */
package com.zalvolin.project.base.datamgr;

/**
 * Signal: the address list changed.
 */
public class RefreshAddressListMgr extends RefreshMgr {
	private static RefreshAddressListMgr instance;

	private RefreshAddressListMgr() {
	}

	/**
	 * synchronized keeps two threads from creating separate instances.
	 */
	public static synchronized RefreshAddressListMgr newInstance() {
		if (instance == null)
			instance = new RefreshAddressListMgr();
		return instance;
	}
}
