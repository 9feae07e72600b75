package com.zalvolin.project.base.datamgr;

/**
 * Signal: reload the user's data from the server.
 */
public class RefreshUserMsgMgr extends RefreshMgr {
	private static RefreshUserMsgMgr instance;

	private RefreshUserMsgMgr() {
	}

	public static synchronized RefreshUserMsgMgr newInstance() {
		if (instance == null)
			instance = new RefreshUserMsgMgr();
		return instance;
	}
}
