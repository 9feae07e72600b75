package com.zalvolin.project.base.app.activity.common;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.base.BaseVPBActivity;
import com.zalvolin.project.base.common.Config;
import com.zalvolin.ui.tools.TopUtil;

/**
 * 计算详情: how a period's winning number is computed, Config.URL_CALCUL_DETAIL plus the extra
 * fight_id. Without the extra the bare URL shows the rule.
 */
public class CalculDetailActivity extends BaseVPBActivity {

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
		TopUtil.updateTitle(mActivity, R.id.top_title, getString(R.string.scr_calcul_detail));
		String fightId = getIntent().getStringExtra("fight_id");
		String href = Config.URL_CALCUL_DETAIL;
		if (fightId != null) {
			href = href + fightId;
		}
		showProgressDialog("");
		webView.loadUrl(href);
	}
}
