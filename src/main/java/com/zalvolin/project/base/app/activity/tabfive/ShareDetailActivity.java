/*
 * Shows one share. initData shows a progress dialog and asks getBaskInfo for the share named in
 * the extra bask_id. DataCallBack closes the dialog in both outcomes. On success it parses the
 * data into a ShareEntity and passes it to showShare. showShare fills the header, texts and a
 * column of images built from the comma-separated imgs field. Every image opens
 * ImageBrowserActivity with the whole URL array and that image's index.
 */
package com.zalvolin.project.base.app.activity.tabfive;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.JsonUtil;
import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.activity.ImageBrowserActivity;
import com.zalvolin.project.base.app.base.BaseVPBActivity;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.project.base.entity.ShareEntity;
import com.zalvolin.project.base.utils.ImageLoader;
import com.zalvolin.ui.tools.TopUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 晒单详情: one share (extra bask_id) loaded with getBaskInfo. Tapping an image opens the image
 * browser at that image.
 */
public class ShareDetailActivity extends BaseVPBActivity {

	private ImageView headerIv;
	private TextView nickTv, timeTv, titleTv, shopTv, contentTv;
	private LinearLayout imgsLl;

	@Override
	protected int getMainContentViewId() {
		return R.layout.act_share_detail;
	}

	@Override
	protected void initComponents() {
		setReturnBtnEnable();
		headerIv = (ImageView) findViewById(R.id.headerIv);
		nickTv = (TextView) findViewById(R.id.nickTv);
		timeTv = (TextView) findViewById(R.id.timeTv);
		titleTv = (TextView) findViewById(R.id.titleTv);
		shopTv = (TextView) findViewById(R.id.shopTv);
		contentTv = (TextView) findViewById(R.id.contentTv);
		imgsLl = (LinearLayout) findViewById(R.id.ll_share_imgs);
	}

	@Override
	protected void initData() {
		TopUtil.updateTitle(mActivity, R.id.top_title, getString(R.string.scr_share_detail));
		showProgressDialog();
		// The request is asynchronous, and the page stays empty until DataCallBack.call runs.
		AppBo.newInstance(mContext).getBaskInfo(new DataCallBack(), getIntent().getStringExtra("bask_id"));
	}

	private void showShare(ShareEntity entity) {
		if (!StringUtil.isEmpty(entity.user_header)) {
			ImageLoader imageloader = ImageLoader.getInstance();
			// The fail image is set on the shared loader just before loading, because other
			// screens change it.
			imageloader.setDefaultFailImage(R.drawable.default_head);
			imageloader.loadUrl(headerIv, entity.user_header);
		} else {
			// No avatar URL shows the default head without a request.
			headerIv.setImageResource(R.drawable.default_head);
		}
		// the user id stands in for an empty nickname
		if (StringUtil.isEmpty(entity.nick_name)) {
			nickTv.setText(entity.user_id);
		} else {
			nickTv.setText(entity.nick_name);
		}
		timeTv.setText(entity.create_time);
		titleTv.setText(entity.title);
		// The period and the goods name fill the two arguments of common_period_parentheses.
		shopTv.setText(getString(R.string.common_period_parentheses, entity.good_period, entity.good_name));
		contentTv.setText(entity.content);

		// empty pieces of the comma list are skipped, so the browser index matches the image shown
		List<String> urls = new ArrayList<String>();
		if (!StringUtil.isEmpty(entity.imgs)) {
			for (String url : entity.imgs.split(",")) {
				if (!StringUtil.isEmpty(url)) {
					urls.add(url);
				}
			}
		}
		// For example, imgs "a.jpg,,b.jpg" gives {a.jpg, b.jpg}. The second image view then opens
		// the browser at index 1, which is b.jpg.
		final String[] imgs = urls.toArray(new String[urls.size()]);
		// Clears the images from any earlier showShare call so the column is not doubled.
		imgsLl.removeAllViews();
		ImageLoader imageloader = ImageLoader.getInstance();
		imageloader.setDefaultFailImage(R.drawable.default_shop);
		// 8dp between images
		int margin = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < imgs.length; i++) {
			// The anonymous click listener needs a final copy of the loop index.
			final int index = i;
			ImageView iv = new ImageView(mContext);
			// Used with full width and wrap_content height, so the view's height follows the
			// image's aspect ratio.
			iv.setAdjustViewBounds(true);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = margin;
			imgsLl.addView(iv, lp);
			imageloader.loadUrl(iv, imgs[i]);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ImageBrowserActivity.class);
					// The whole array is passed, so the browser can swipe to the other images of
					// this share.
					intent.putExtra("image_browser_imgs", imgs);
					intent.putExtra("iamge_browser_id", index);
					startActivity(intent);
				}
			});
		}
	}

	private class DataCallBack implements HttpCallBack<BaseResp> {

		@Override
		public void call(BaseResp resp) {
			dismissProgressDialog();
			if (resp.isSuccess()) {
				// Only a successful response is parsed. A failure leaves the views empty and shows
				// a toast.
				showShare(JsonUtil.toObject(resp.getData(), ShareEntity.class));
			} else {
				ToastUtil.showShort(R.string.common_request_fail);
			}
		}

		@Override
		public void progress(Object... obj) {
		}

		@Override
		public void onNetWorkError() {
			dismissProgressDialog();
			// The dialog is closed here too, so it does not stay open after a network failure.
			ToastUtil.showShort(R.string.common_no_network);
		}
	}
}
