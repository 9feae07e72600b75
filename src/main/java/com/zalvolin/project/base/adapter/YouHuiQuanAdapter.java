/*
 * Lists CardEntity records as coupon rows showing value, name, usage condition and validity date.
 * A flag set through setFlag picks one of two row backgrounds for every row bound after the
 * change.
 */
package com.zalvolin.project.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvolin.android.tools.ViewHolder;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.entity.CardEntity;

import java.util.ArrayList;
import java.util.List;

public class YouHuiQuanAdapter extends BaseAdapter {
    private List<CardEntity> data = new ArrayList<>();
    private Context mContext;
    /**
     * 0 selects the cont_youhui_wei background and any other value selects cont_youhui. Rows
     * already drawn keep their old background until they are bound again.
     */
    private int flag = 0;

    public YouHuiQuanAdapter(Context context, List<CardEntity> data) {
        this.mContext = context;
        // The caller's list is kept as is, so getCount and getView see the caller's later changes.
        this.data = data;
    }

    public void setFlag(int flag) {
        this.flag = flag;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled row is passed in; a reused row gets its background
            // and every text overwritten below.
            convertView = View.inflate(mContext, R.layout.item_you_hui_quan, null);
        }

        View bgView = ViewHolder.get(convertView, R.id.ll_item);
        TextView priceTv = ViewHolder.get(convertView, R.id.tv_price);
        TextView titleTv = ViewHolder.get(convertView, R.id.tv_title);
        TextView descTv = ViewHolder.get(convertView, R.id.tv_desc);
        TextView timeTv = ViewHolder.get(convertView, R.id.tv_time);
        if (flag == 0) {
            bgView.setBackgroundResource(R.drawable.cont_youhui_wei);
        } else {
            bgView.setBackgroundResource(R.drawable.cont_youhui);
        }
        CardEntity entity = data.get(position);

        // Each text goes through a format string resource, for example common_price with
        // ticket_value, so its wording is set in resources rather than here.
        priceTv.setText(parent.getResources().getString(R.string.common_price,entity.ticket_value));
        titleTv.setText(entity.ticket_name);
        descTv.setText(parent.getResources().getString(R.string.up_to_use,entity.ticket_condition));
        timeTv.setText(parent.getResources().getString(R.string.up_to_finish,entity.valid_date));

        return convertView;
    }
}
