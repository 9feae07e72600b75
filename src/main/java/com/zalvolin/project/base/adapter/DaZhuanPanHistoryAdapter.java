/*
 * Binds DZPHEntity records into list rows showing the creation time, the nickname and a score
 * line. Items come from AbstractRefreshAdapter through getItem.
 */
package com.zalvolin.project.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvolin.adapter.AbstractRefreshAdapter;
import com.zalvolin.android.tools.ViewHolder;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.entity.DZPHEntity;

public class DaZhuanPanHistoryAdapter extends AbstractRefreshAdapter<DZPHEntity> {
    private Context mContext;

    public DaZhuanPanHistoryAdapter(Context mContext) {
        super(mContext);
        this.mContext = mContext;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no recycled row, and the child views come from
        // ViewHolder.get.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_da_zhuan_pan_history, null);
        }
        TextView timeTv = ViewHolder.get(convertView, R.id.timeTv);
        TextView nickTv = ViewHolder.get(convertView, R.id.nickTv);
        TextView scoreTv = ViewHolder.get(convertView, R.id.scoreTv);
        DZPHEntity entity = getItem(position);
        timeTv.setText(entity.create_time);
        nickTv.setText(entity.nick_name);
        // operate_value followed by value_unit fills the placeholder of the zhuan_pan_get string.
        // The resources are taken from the parent view, so no activity reference is needed.
        scoreTv.setText(parent.getResources().getString(R.string.zhuan_pan_get, entity.operate_value + entity.value_unit));
        return convertView;
    }
}
