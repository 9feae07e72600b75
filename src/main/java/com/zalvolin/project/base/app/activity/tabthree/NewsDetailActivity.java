/*
 * Shows one article from the serializable NewsEntity in the extra news_entity, with no network
 * request of its own. initData fills the title, time, scores and body, and loads the header image
 * only when a URL is present.
 */
package com.zalvolin.project.base.app.activity.tabthree;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.base.BaseVPBActivity;
import com.zalvolin.project.base.entity.NewsEntity;
import com.zalvolin.project.base.utils.ImageLoader;
import com.zalvolin.ui.tools.TopUtil;

/**
 * 资讯详情: the article passed in the extra news_entity (title, time, scores, header image, body).
 */
public class NewsDetailActivity extends BaseVPBActivity {

	private TextView titleTv, timeTv, scoreTv, contentTv;
	private ImageView picIv;

	@Override
	protected int getMainContentViewId() {
		return R.layout.act_news_detail;
	}

	@Override
	protected void initComponents() {
		setReturnBtnEnable();
		titleTv = (TextView) findViewById(R.id.tv_title);
		timeTv = (TextView) findViewById(R.id.tv_time);
		scoreTv = (TextView) findViewById(R.id.tv_score);
		contentTv = (TextView) findViewById(R.id.contentTv);
		picIv = (ImageView) findViewById(R.id.iv_pic);
	}

	@Override
	protected void initData() {
		TopUtil.updateTitle(mActivity, R.id.top_title, getString(R.string.scr_news_detail));
		// The whole entity arrives through the intent, so the screen shows exactly what the caller
		// passed.
		NewsEntity entity = (NewsEntity) getIntent().getSerializableExtra("news_entity");
		titleTv.setText(entity.title);
		timeTv.setText(entity.create_time);
		// The share score and the other-read score fill the two arguments of news_read_num.
		scoreTv.setText(getString(R.string.news_read_num, entity.share_score, entity.other_read_score));
		contentTv.setText(entity.content);
		// no header image: the image view is hidden
		if (!StringUtil.isEmpty(entity.header)) {
			ImageLoader imageloader = ImageLoader.getInstance();
			// The fail image is set again on the shared loader before this load.
			imageloader.setDefaultFailImage(R.drawable.default_shop);
			imageloader.loadUrl(picIv, entity.header);
		} else {
			picIv.setVisibility(View.GONE);
		}
	}
}
