/*
 * Shows the FAQ page by putting Config.URL_COMMON_QUESTION and the FAQ title into the intent for
 * WebViewActivity.
 */
package com.zalvolin.project.base.app.activity.tabone;

import android.os.Bundle;

import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.activity.common.WebViewActivity;
import com.zalvolin.project.base.common.Config;

/**
 * 常见问题: the FAQ page.
 * Shown by WebViewActivity.
 */
public class CommonQuestionActivity extends WebViewActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("url", Config.URL_COMMON_QUESTION);
		getIntent().putExtra("Title", getString(R.string.scr_common_question));
		// super.onCreate runs last, so it sees the url and Title just put in the intent.
		super.onCreate(savedInstanceState);
	}
}
