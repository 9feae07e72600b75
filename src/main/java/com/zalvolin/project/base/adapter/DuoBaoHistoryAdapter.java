/*
 * Binds each ShopEntity in the refreshable list to a reused row. The entity's status string picks
 * one of three panels, and the row also shows shared fields: image, title, quota counts, winner,
 * lucky number and draw time. getView inflates the row once and looks up its child views through
 * ViewHolder. It then switches panels, fills text from string resources and attaches two click
 * handlers. One opens DuoBaoNumActivity for this entity and the current user, and the other opens
 * ShopDetailActivity for the whole row.
 */
package com.zalvolin.project.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvolin.adapter.AbstractRefreshAdapter;
import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.android.tools.ViewHolder;
import com.zalvolin.project.base.MyApplication;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.activity.common.ShopDetailActivity;
import com.zalvolin.project.base.app.activity.tabfive.DuoBaoNumActivity;
import com.zalvolin.project.base.entity.ShopEntity;
import com.zalvolin.project.base.utils.ImageLoader;

public class DuoBaoHistoryAdapter extends AbstractRefreshAdapter<ShopEntity> {
	private Context mContext;

	public DuoBaoHistoryAdapter(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Inflation happens only when there is no view to reuse; a reused row still carries the
		// last item's visibility and text, so each status branch below sets all four toggled
		// views.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_duo_bao_history,
					null);
		}
		View partView1 = ViewHolder.get(convertView, R.id.ll_part1);
		View partView2 = ViewHolder.get(convertView, R.id.ll_part2);
		View partView3 = ViewHolder.get(convertView, R.id.ll_part3);
		TextView tvLookNum = ViewHolder.get(convertView, R.id.tv_look_num);
		ImageView headerIv = ViewHolder.get(convertView, R.id.headerIv);
		TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
		ProgressBar firstBar = ViewHolder.get(convertView, R.id.firstBar);
		TextView allNeedTv = ViewHolder.get(convertView, R.id.allNeedTv);
		TextView lastNeedTv = ViewHolder.get(convertView, R.id.lastNeedTv);
		TextView bccyTv = ViewHolder.get(convertView, R.id.bccyTv);
		TextView winnerTv = ViewHolder.get(convertView, R.id.winnerTv);
		TextView luckyNumTv = ViewHolder.get(convertView, R.id.luckyNumTv);
		TextView bccyTv2 = ViewHolder.get(convertView, R.id.bccyTv2);
		TextView jxsjTv = ViewHolder.get(convertView, R.id.jxsjTv);
		View canBuyView = ViewHolder.get(convertView, R.id.canBuyView);
		final ShopEntity entity = getItem(position);
		// Exactly one of the three panels is shown: the first literal shows panel 1 and the buy
		// view, the second shows panel 2, and any other value, null included, falls to panel 3;
		// the literal is the receiver of equals, so a null status does not throw.
		if("进行中".equals(entity.status)){
			partView1.setVisibility(View.VISIBLE);
			partView2.setVisibility(View.GONE);
			partView3.setVisibility(View.GONE);
			canBuyView.setVisibility(View.VISIBLE);
			// progress must parse as an int: "45" sets the bar to 45, while null or non-digit text
			// throws.
			firstBar.setProgress(Integer.valueOf(entity.progress));
		}else if("倒计时".equals(entity.status)){
			partView2.setVisibility(View.VISIBLE);
			partView1.setVisibility(View.GONE);
			partView3.setVisibility(View.GONE);
			canBuyView.setVisibility(View.GONE);
		}else{
			partView3.setVisibility(View.VISIBLE);
			partView2.setVisibility(View.GONE);
			partView1.setVisibility(View.GONE);
			canBuyView.setVisibility(View.GONE);
		}
		// With no header URL the default drawable is set directly, so a reused row never keeps the
		// previous item's picture; otherwise the shared loader uses the same drawable as its
		// failure image.
		if(!StringUtil.isEmpty(entity.good_header)){
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.setDefaultFailImage(R.drawable.default_shop);
			imageLoader.loadUrl(headerIv, entity.good_header);
		}else{
			headerIv.setImageResource(R.drawable.default_shop);
		}
		tv_title.setText(parent.getResources().getString(R.string.common_period_parentheses,entity.good_period,entity.good_name));
		// Missing counts are written back as "0" on the entity itself, so the subtraction below
		// can parse both values and later binds of the same item see the filled value.
		if(entity.need_people==null){
			entity.need_people = "0";
		}
		if(entity.now_people==null){
			entity.now_people = "0";
		}
		allNeedTv.setText(parent.getResources().getString(R.string.common_all_need_more,entity.need_people));
		// Remaining slots are need minus now: need_people "100" and now_people "37" give "63";
		// both must hold plain integers.
		lastNeedTv.setText(String.valueOf(Integer.valueOf(entity.need_people)-Integer.valueOf(entity.now_people)));
		bccyTv.setText(parent.getResources().getString(R.string.common_chips,entity.count_num));
		winnerTv.setText(entity.nick_name);
		luckyNumTv.setText(entity.win_num);
		bccyTv2.setText(parent.getResources().getString(R.string.common_chips,entity.win_fight_time));
		jxsjTv.setText(entity.lottery_time);
		tvLookNum.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The user id is read from MyApplication.user when the link is tapped, so a user
				// object must be set by then.
				Intent i = new Intent(mContext, DuoBaoNumActivity.class);
				i.putExtra("fight_id", entity.id);
				i.putExtra("user_id", MyApplication.user.id);
				mContext.startActivity(i);
			}
		});
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The small link has its own listener, so a tap on it is handled there and does
				// not also open the detail page.
				Intent i = new Intent(mContext, ShopDetailActivity.class);
				i.putExtra("fight_id", entity.id);
				mContext.startActivity(i);
			}
		});
		return convertView;
	}
}
