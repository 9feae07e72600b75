/*
 * Lists the participants of one round from a list supplied by the caller. Each row shows the
 * participant's picture, a name line with location and IP, and participation counts. The round id
 * given to the constructor is the same for every row. The look link passes that id, together with
 * the row's user id, to DuoBaoNumActivity, and tapping the picture opens PersonCenterActivity for
 * that user. Count and item lookups read the list directly.
 */
package com.zalvolin.project.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.android.tools.ViewHolder;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.activity.common.PersonCenterActivity;
import com.zalvolin.project.base.app.activity.tabfive.DuoBaoNumActivity;
import com.zalvolin.project.base.entity.JoinerEntity;
import com.zalvolin.project.base.utils.ImageLoader;
import com.zalvolin.project.base.widget.CircularImage;

import java.util.ArrayList;
import java.util.List;

public class JoinerAdapter extends BaseAdapter {
	private Context mContext;
	private List<JoinerEntity> data;
	private String fightId;

	public JoinerAdapter(Context context, List<JoinerEntity> data, String fightId) {
		mContext = context;
		this.data = new ArrayList<JoinerEntity>();
		// The caller's list is kept as is, not copied, so edits made to it later change what the
		// adapter shows once it is notified; it must be non-null because getCount calls size on
		// it.
		this.data = data;
		this.fightId = fightId;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot, not the participant, when the
		// list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_joiner, null);
		}
		TextView lookTv = ViewHolder.get(convertView, R.id.tv_look);
		CircularImage userIv = ViewHolder.get(convertView, R.id.header_iv);
		TextView titleTv = ViewHolder.get(convertView, R.id.tv_title);
		TextView joinTimeTv = ViewHolder.get(convertView, R.id.tv_join_time);
		final JoinerEntity entity = data.get(position);
		// An empty URL sets the default head directly, so a reused row does not keep another
		// user's picture.
		if (!StringUtil.isEmpty(entity.user_header)) {
			ImageLoader imageloader = ImageLoader.getInstance();
			imageloader.setDefaultFailImage(R.drawable.default_head);
			imageloader.loadUrl(userIv, entity.user_header);
		} else {
			userIv.setImageResource(R.drawable.default_head);
		}
		titleTv.setText(entity.nick_name+"("+entity.user_ip_address+" ip:"+entity.user_ip+")");
		joinTimeTv.setText(parent.getResources().getString(R.string.joiner_chips,entity.count_num,entity.fight_time_all));
		lookTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, DuoBaoNumActivity.class);
				// The round id comes from the constructor, not the entity; only the user id
				// differs per row.
				i.putExtra("fight_id", fightId);
				i.putExtra("user_id", entity.user_id);
				mContext.startActivity(i);
			}
		});
		userIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, PersonCenterActivity.class);
				i.putExtra("user_id", entity.user_id);
				mContext.startActivity(i);
			}
		});
		return convertView;
	}
}
