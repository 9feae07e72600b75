// Replaces the maker's base library class com.zalvolin.pulltorefresh.library.PullToRefreshBase.
package com.zalvolin.pulltorefresh.library;

/**
 * Holds the pull modes of PullToRefreshListView.
 */
public final class PullToRefreshBase {

	/** DISABLED: no pull-down refresh. PULL_FROM_START: pull down from the top to refresh. */
	public enum Mode {
		DISABLED, PULL_FROM_START
	}

	private PullToRefreshBase() {
	}
}
