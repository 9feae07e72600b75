/*
 * Shows a message page by copying the extra href into url, setting the message-detail title, and
 * letting WebViewActivity display it.
 */
package com.zalvolin.project.base.app.activity.tabfive;

import android.os.Bundle;

import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.activity.common.WebViewActivity;

/**
 * A message's page at the extra href.
 * Shown by WebViewActivity.
 */
public class MessageDetailActivity extends WebViewActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("url", getIntent().getStringExtra("href"));
		getIntent().putExtra("Title", getString(R.string.scr_message_detail));
		// The extras are written before super.onCreate, so they are already in the intent when
		// WebViewActivity's onCreate runs.
		super.onCreate(savedInstanceState);
	}
}
