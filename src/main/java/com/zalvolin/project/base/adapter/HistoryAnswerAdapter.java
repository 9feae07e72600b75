/*
 * Binds AnswerEntity records to rows of a results history, switching by status between a revealed
 * panel and a pending panel. In the revealed case the row shows period, draw time and winning
 * number. If a winner object is present, it also shows the winner's picture, nickname, location,
 * id and participation count; without one it resets those views. Tapping any row opens
 * ShopDetailActivity for the entity's id.
 */
package com.zalvolin.project.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvolin.adapter.AbstractRefreshAdapter;
import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.android.tools.ViewHolder;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.activity.common.ShopDetailActivity;
import com.zalvolin.project.base.entity.AnswerEntity;
import com.zalvolin.project.base.utils.ImageLoader;
import com.zalvolin.project.base.widget.CircularImage;

public class HistoryAnswerAdapter extends AbstractRefreshAdapter<AnswerEntity> {
	private Context mContext;

	public HistoryAnswerAdapter(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_history_answer,
					null);
		}
		TextView qiShuTv = ViewHolder.get(convertView, R.id.qiShuTv);
		TextView openTimeTv = ViewHolder.get(convertView, R.id.openTimeTv);
		CircularImage headerIv = ViewHolder.get(convertView, R.id.header_iv);
		TextView nickTv = ViewHolder.get(convertView, R.id.nickTv);
		TextView addressTv = ViewHolder.get(convertView, R.id.addressTv);
		TextView winIdTv = ViewHolder.get(convertView, R.id.winIdTv);
		TextView luckyNumTv = ViewHolder.get(convertView, R.id.luckyNumTv);
		TextView joinNumTv = ViewHolder.get(convertView, R.id.joinNumTv);
		View llView = ViewHolder.get(convertView, R.id.llView);
		TextView qiShuTv2 = ViewHolder.get(convertView, R.id.qiShuTv2);
		View llView1 = ViewHolder.get(convertView, R.id.llView1);
		final AnswerEntity entity = getItem(position);
		// status is the receiver of equals here, so it must be non-null; any value other than this
		// literal shows only the pending panel.
		if(entity.status.equals("已揭晓")){
			llView1.setVisibility(View.VISIBLE);
			llView.setVisibility(View.GONE);
			qiShuTv.setText(parent.getResources().getString(R.string.common_period,entity.good_period));
			openTimeTv.setText(entity.lottery_time);
			// A revealed item may still lack a winner object; the winning number comes from the
			// entity, so it is shown in both branches.
			if(entity.win_user != null){
				if (!StringUtil.isEmpty(entity.win_user.user_header)) {
					ImageLoader imageLoader = ImageLoader.getInstance();
					imageLoader.setDefaultFailImage(R.drawable.default_head);
					imageLoader.loadUrl(headerIv, entity.win_user.user_header);
				} else {
					headerIv.setImageResource(R.drawable.default_head);
				}
				nickTv.setText(entity.win_user.nick_name);
				// The location is wrapped by string concatenation, so a null location prints as
				// "(null)".
				addressTv.setText("(" + entity.win_user.user_ip_address + ")");
				winIdTv.setText(parent.getResources().getString(R.string.history_only_id,entity.win_user.id));
				luckyNumTv.setText(entity.win_num);
				joinNumTv.setText(parent.getResources().getString(R.string.common_chips,entity.win_user.fight_time));
			} else {
				// Clears what a recycled row showed of an earlier winner.
				headerIv.setImageResource(R.drawable.default_head);
				nickTv.setText("");
				addressTv.setText("");
				winIdTv.setText("");
				luckyNumTv.setText(entity.win_num);
				joinNumTv.setText("");
			}
		}else{
			llView.setVisibility(View.VISIBLE);
			llView1.setVisibility(View.GONE);
			// The pending panel has its own period view, so only qiShuTv2 is written in this
			// branch.
			qiShuTv2.setText(parent.getResources().getString(R.string.common_period,entity.good_period));
		}
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, ShopDetailActivity.class);
				// entity is captured as final, so the listener opens the item bound at this
				// moment; each new bind replaces the listener.
				i.putExtra("fight_id", entity.id);
				mContext.startActivity(i);
			}
		});
		return convertView;
	}

}
