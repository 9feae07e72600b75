/*
 * Binds each ShareEntity to a row showing the author's picture and name, time, title, period with
 * item name, text and a grid of attached images. The entity's comma-separated image string is
 * split into ImgEntity items, which feed a new inner GAdapter on each bind. That grid adapter also
 * keeps the original string, so a tap on any image opens ImageBrowserActivity with the whole list
 * and the tapped position. Tapping the row elsewhere opens ShareDetailActivity by the share id.
 */
package com.zalvolin.project.base.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvolin.adapter.AbstractRefreshAdapter;
import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.android.tools.ViewHolder;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.activity.ImageBrowserActivity;
import com.zalvolin.project.base.app.activity.tabfive.ShareDetailActivity;
import com.zalvolin.project.base.entity.ImgEntity;
import com.zalvolin.project.base.entity.ShareEntity;
import com.zalvolin.project.base.utils.ImageLoader;
import com.zalvolin.widget.GridNoScrollView;

import java.util.ArrayList;
import java.util.List;

public class MyShareAdapter extends AbstractRefreshAdapter<ShareEntity> {
	private Context mContext;

	public MyShareAdapter(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_my_share, null);
		}
		ImageView headerIv = ViewHolder.get(convertView, R.id.headerIv);
		GridNoScrollView gridView = ViewHolder
				.get(convertView, R.id.gridview);
		TextView nickTv = ViewHolder.get(convertView, R.id.nickTv);
		TextView timeTv = ViewHolder.get(convertView, R.id.timeTv);
		TextView titleTv = ViewHolder.get(convertView, R.id.titleTv);
		TextView shopTv = ViewHolder.get(convertView, R.id.shopTv);
		TextView contentTv = ViewHolder.get(convertView, R.id.contentTv);
		final ShareEntity entity = getItem(position);
		// A fresh list on each bind keeps one row's images out of another row's grid.
		List<ImgEntity> mDataList = new ArrayList<ImgEntity>();
		if(!StringUtil.isEmpty(entity.imgs)){
			// Empty segments are dropped: "a,,b," splits to "a", "", "b" (split discards trailing
			// empties), and the empty one is skipped, leaving two grid cells.
			String[] picS = entity.imgs.split(",");
			for (int i = 0; i < picS.length; i++) {
				if(!StringUtil.isEmpty(picS[i])){
					ImgEntity ie = new ImgEntity(picS[i]);
					mDataList.add(ie);
				}
			}
			// The grid adapter is rebuilt on every bind instead of updated, and it gets the raw
			// string for the image browser.
			GAdapter gAdapter = new GAdapter(mContext, mDataList, entity.imgs);
			gridView.setAdapter(gAdapter);
		}else{
			// a recycled row must not keep the previous item's images
			gridView.setAdapter(null);
		}
		if (!StringUtil.isEmpty(entity.user_header)) {
			ImageLoader imageloader = ImageLoader.getInstance();
			imageloader.setDefaultFailImage(R.drawable.default_head);
			imageloader.loadUrl(headerIv, entity.user_header);
		} else {
			headerIv.setImageResource(R.drawable.default_head);
		}
		// A null or empty nickname falls back to the user id, so the name view is never left blank
		// by a missing nickname alone.
		if(StringUtil.isEmpty(entity.nick_name)){
			nickTv.setText(entity.user_id);
		}else{
			nickTv.setText(entity.nick_name);
		}
		timeTv.setText(entity.create_time);
		titleTv.setText(entity.title);
		shopTv.setText(parent.getResources().getString(R.string.common_period_parentheses,entity.good_period,entity.good_name));
		contentTv.setText(entity.content);
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, ShareDetailActivity.class);
				i.putExtra("bask_id", entity.id);
				mContext.startActivity(i);
			}
		});
		return convertView;
	}
	/**
	 * Serves one row's images to the inner grid; it only reads the list and raw string passed by
	 * the outer adapter.
	 */
	private class GAdapter extends BaseAdapter{
		private Context mContext;
		private List<ImgEntity> mDataList = new ArrayList<ImgEntity>();
		private String imgs;

		public GAdapter(Context context, List<ImgEntity> dataList, String imgs) {
			this.mContext = context;
			this.mDataList = dataList;
			this.imgs = imgs;
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_my_share_g, null);
			}
			ImageView imageIv = ViewHolder.get(convertView, R.id.item_grid_image);
			ImgEntity ie = mDataList.get(position);
			// An empty URL sets the default picture directly, so a reused cell does not keep an
			// older image.
			if (!StringUtil.isEmpty(ie.imgUrl)) {
				ImageLoader imageloader = ImageLoader.getInstance();
				imageloader.setDefaultFailImage(R.drawable.default_shop);
				imageloader.loadUrl(imageIv, ie.imgUrl);
			} else {
				imageIv.setImageResource(R.drawable.default_shop);
			}
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(mContext, ImageBrowserActivity.class);
					// Each tap splits the raw string again, so the browser receives every segment
					// in order, and the tapped cell's position is passed as its start index.
					i.putExtra("image_browser_imgs", imgs.split(","));
					i.putExtra("iamge_browser_id", position);
					mContext.startActivity(i);
				}
			});
			return convertView;
		}
	}
}
