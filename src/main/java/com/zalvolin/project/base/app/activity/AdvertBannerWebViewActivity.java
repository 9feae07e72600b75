package com.zalvolin.project.base.app.activity;

import android.os.Bundle;

import com.zalvolin.project.base.app.activity.common.WebViewActivity;

/**
 * Advert page of a home banner: the extra advert_href, titled with advert_title.
 * Shown by WebViewActivity.
 */
public class AdvertBannerWebViewActivity extends WebViewActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("url", getIntent().getStringExtra("advert_href"));
		getIntent().putExtra("Title", getIntent().getStringExtra("advert_title"));
		super.onCreate(savedInstanceState);
	}
}
