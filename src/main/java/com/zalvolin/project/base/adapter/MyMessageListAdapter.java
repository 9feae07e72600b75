/*
 * Binds MessageEntity rows to a refreshable list. Each row's layout is inflated once and reused.
 * Every call to getView sets the title, creation time and content again, so a recycled row never
 * shows stale text.
 */
package com.zalvolin.project.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvolin.adapter.AbstractRefreshAdapter;
import com.zalvolin.android.tools.ViewHolder;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.entity.MessageEntity;

/**
 * 消息列表: each row shows a message's title, time and content.
 */
public class MyMessageListAdapter extends AbstractRefreshAdapter<MessageEntity> {
	private Context mContext;

	public MyMessageListAdapter(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when the list hands over no recycled row.
			convertView = View.inflate(mContext, R.layout.item_my_message, null);
		}
		TextView titleTv = ViewHolder.get(convertView, R.id.titleTv);
		TextView timeTv = ViewHolder.get(convertView, R.id.timeTv);
		TextView contentTv = ViewHolder.get(convertView, R.id.contentTv);
		// The item comes from the list kept by AbstractRefreshAdapter.
		MessageEntity entity = getItem(position);
		titleTv.setText(entity.title);
		timeTv.setText(entity.create_time);
		contentTv.setText(entity.content);
		return convertView;
	}
}
