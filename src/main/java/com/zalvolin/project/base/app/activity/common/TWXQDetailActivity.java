package com.zalvolin.project.base.app.activity.common;

import android.os.Bundle;

import com.zalvolin.project.base.R;

/**
 * 图文详情: the goods' picture-and-text page at the extra good_href.
 * Shown by WebViewActivity.
 */
public class TWXQDetailActivity extends WebViewActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("url", getIntent().getStringExtra("good_href"));
		getIntent().putExtra("Title", getString(R.string.scr_twxq_detail));
		super.onCreate(savedInstanceState);
	}
}
