/*
 * Binds NewsEntity items to rows showing a picture, title, creation time and a read line built
 * from two score fields. The shared ImageLoader gets the default shop drawable as its failure
 * image on every bind, before the picture is chosen.
 */
package com.zalvolin.project.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvolin.adapter.AbstractRefreshAdapter;
import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.android.tools.ViewHolder;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.entity.NewsEntity;
import com.zalvolin.project.base.utils.ImageLoader;

public class NewsAdapter extends AbstractRefreshAdapter<NewsEntity>{
	private Context mContext;

	public NewsAdapter(Context context) {
		super(context);
		this.mContext = context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_fragment_news, null);
		}
		ImageView picIv = ViewHolder.get(convertView, R.id.iv_pic);
		TextView titleTv = ViewHolder.get(convertView, R.id.tv_title);
		TextView timeTv = ViewHolder.get(convertView, R.id.tv_time);
		TextView scoreTv = ViewHolder.get(convertView, R.id.tv_score);
		// The failure image is set on each bind, even when the row has no URL and the loader is
		// not used.
		ImageLoader imageloader = ImageLoader.getInstance();
		imageloader.setDefaultFailImage(R.drawable.default_shop);
		NewsEntity entity = getItem(position);
		// With no header URL the default drawable is set directly, so a reused row never shows an
		// older picture.
		if(!StringUtil.isEmpty(entity.header)){
			imageloader.loadUrl(picIv, entity.header);
		}else{
			picIv.setImageResource(R.drawable.default_shop);
		}
		titleTv.setText(entity.title);
		timeTv.setText(entity.create_time);
		// The format string receives share_score first, then other_read_score, in that order.
		scoreTv.setText(parent.getResources().getString(R.string.news_read_num,entity.share_score,entity.other_read_score));
		return convertView;
	}

}
