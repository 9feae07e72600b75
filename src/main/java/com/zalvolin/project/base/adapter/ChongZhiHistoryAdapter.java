/*
 * Binds CZHEntity records into list rows showing the creation time, the type and the amount with
 * its sign. Items come from AbstractRefreshAdapter through getItem.
 */
package com.zalvolin.project.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvolin.adapter.AbstractRefreshAdapter;
import com.zalvolin.android.tools.ViewHolder;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.entity.CZHEntity;

/**
 * 充值记录
 */
public class ChongZhiHistoryAdapter extends AbstractRefreshAdapter<CZHEntity> {
    private Context mContext;

    public ChongZhiHistoryAdapter(Context mContext) {
        super(mContext);
        this.mContext = mContext;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no recycled row. The child views are then fetched through
        // ViewHolder.get on the row view.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_chong_zhi_history, null);
        }
        TextView timeTv = ViewHolder.get(convertView, R.id.timeTv);
        TextView typeTv = ViewHolder.get(convertView, R.id.typeTv);
        TextView moneyTv = ViewHolder.get(convertView, R.id.moneyTv);
        CZHEntity entity = getItem(position);
        timeTv.setText(entity.create_time);
        typeTv.setText(entity.type);
        // The sign is joined in front of the amount; for example, a sign of "+" and an amount of
        // "50" show as "+50". A null field shows as "null" through string concatenation.
        moneyTv.setText(entity.sign + entity.get_money);
        return convertView;
    }
}
