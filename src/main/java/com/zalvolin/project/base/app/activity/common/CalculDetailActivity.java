package com.zalvolin.project.base.app.activity.common;

import android.os.Bundle;

import com.zalvolin.project.base.R;
import com.zalvolin.project.base.common.Config;

/**
 * 计算详情: how the winning number of the period in the extra fight_id was computed; without it, the rule.
 * Shown by WebViewActivity.
 */
public class CalculDetailActivity extends WebViewActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		String fightId = getIntent().getStringExtra("fight_id");
		getIntent().putExtra("url", fightId == null ? Config.URL_CALCUL_DETAIL : Config.URL_CALCUL_DETAIL + fightId);
		getIntent().putExtra("Title", getString(R.string.scr_calcul_detail));
		super.onCreate(savedInstanceState);
	}
}
