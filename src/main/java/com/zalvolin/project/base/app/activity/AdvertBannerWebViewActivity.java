package com.zalvolin.project.base.app.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.base.BaseVPBActivity;
import com.zalvolin.ui.tools.TopUtil;

/**
 * Advert page of a home banner: the extra advert_href, titled with advert_title.
 */
public class AdvertBannerWebViewActivity extends BaseVPBActivity {

	private WebView webView;

	@Override
	protected int getMainContentViewId() {
		return R.layout.act_screen_web;
	}

	@Override
	protected void initComponents() {
		findViewById(R.id.top_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (newProgress == 100) {
					dismissProgressDialog();
				}
			}
		});
	}

	@Override
	protected void initData() {
		TopUtil.updateTitle(mActivity, R.id.top_title, getIntent().getStringExtra("advert_title"));
		showProgressDialog("");
		webView.loadUrl(getIntent().getStringExtra("advert_href"));
	}
}
