package com.zalvolin.project.base.interfaces;

/**
 * Told which bottom tab (the id of its view) was chosen.
 */
public interface TabChangeListener {
	void onTabChange(int tabId);
}
