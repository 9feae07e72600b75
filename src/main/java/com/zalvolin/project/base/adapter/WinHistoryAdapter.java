/*
 * Binds WinEntity records, read through the base class's getItem, to rows of a win history list.
 * Each row shows the product picture, title, needed and actual participant counts, winning number,
 * draw time, order status and courier details. The order status decides which action is offered:
 * an address edit button that opens UpdateAddressActivity with the consignee data, or a share
 * button that opens PublishShareActivity unless the record is already marked as shared.
 */
package com.zalvolin.project.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvolin.adapter.AbstractRefreshAdapter;
import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.android.tools.ViewHolder;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.activity.tabfive.PublishShareActivity;
import com.zalvolin.project.base.app.activity.tabfive.UpdateAddressActivity;
import com.zalvolin.project.base.entity.WinEntity;
import com.zalvolin.project.base.utils.ImageLoader;

public class WinHistoryAdapter extends AbstractRefreshAdapter<WinEntity> {
    private Context mContext;

    public WinHistoryAdapter(Context context) {
        // The base class receives the context too; this class keeps its own reference for
        // inflating rows and starting activities.
        super(context);
        this.mContext = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A null convertView means no recycled row is available, so a new one is inflated;
        // otherwise every field below is overwritten on the reused row.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_win_history, null);
        }

        TextView shaiDan = ViewHolder.get(convertView, R.id.shaidan);
        ImageView headerIv = ViewHolder.get(convertView, R.id.headerIv);
        TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
        TextView totalTv = ViewHolder.get(convertView, R.id.totalTv);
        TextView luckyNumTv = ViewHolder.get(convertView, R.id.luckyTv);
        TextView joinTv = ViewHolder.get(convertView, R.id.joinTv);
        TextView jxsjTv = ViewHolder.get(convertView, R.id.jxsjTv);
        TextView updateAdr = ViewHolder.get(convertView, R.id.updateAdr);
        TextView statusTv = ViewHolder.get(convertView, R.id.statusTv);
        View wlView = ViewHolder.get(convertView, R.id.wlView);//物流view
        TextView wlgsTv = ViewHolder.get(convertView, R.id.wlgsTv);
        TextView orderNumTv = ViewHolder.get(convertView, R.id.orderNumTv);

        final WinEntity entity = getItem(position);

        // Only an exact match with this status literal shows the address button, hiding the share
        // button and the courier block; any other status hides the address button and shows the
        // other two.
        if(entity.order_status.equals("待发货")){
            updateAdr.setVisibility(View.VISIBLE);
            shaiDan.setVisibility(View.GONE);
            wlView.setVisibility(View.GONE);
        } else {
            updateAdr.setVisibility(View.GONE);
            shaiDan.setVisibility(View.VISIBLE);
            wlView.setVisibility(View.VISIBLE);
            // An empty or "n" is_bask means not yet shared: the button is enabled with the main
            // colour and the show_order text. Any other value disables it, turns it gray and uses
            // show_order_already.
            if (StringUtil.isEmpty(entity.is_bask) || entity.is_bask.equals("n")) {
                shaiDan.setBackgroundResource(R.drawable.shape_bg_corner_5dp_maincolor);
                shaiDan.setEnabled(true);
                shaiDan.setText(parent.getResources().getString(R.string.show_order));
            } else {
                shaiDan.setBackgroundResource(R.drawable.shape_bg_corner_5dp_graycolor);
                shaiDan.setEnabled(false);
                shaiDan.setText(parent.getResources().getString(R.string.show_order_already));
            }
        }




        // With no picture URL the default image is set directly; with one, the loader also gets
        // default_shop to show if loading fails.
        if (!StringUtil.isEmpty(entity.good_header)) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.setDefaultFailImage(R.drawable.default_shop);
            imageLoader.loadUrl(headerIv, entity.good_header);
        } else {
            headerIv.setImageResource(R.drawable.default_shop);
        }

        tv_title.setText(parent.getResources().getString(R.string.common_period_parentheses,entity.good_period,entity.good_name));
        // need_people fills the total count and count_num the participant count, each through its
        // own format string.
        totalTv.setText(parent.getResources().getString(R.string.common_chips,entity.need_people));
        luckyNumTv.setText(entity.win_num);
        joinTv.setText(parent.getResources().getString(R.string.common_participants,entity.count_num));
        jxsjTv.setText(entity.lottery_time);
        statusTv.setText(entity.order_status);
        // Courier fields are written even when wlView is hidden, so a recycled row never keeps
        // another order's values.
        wlgsTv.setText(entity.courier_name);
        orderNumTv.setText(entity.courier_id);

        //晒单
        shaiDan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeats the is_bask check made while binding, so a tap launches
                // PublishShareActivity only for records not yet shared.
                if (StringUtil.isEmpty(entity.is_bask) || entity.is_bask.equals("n")) {
                    Intent intent = new Intent(mContext, PublishShareActivity.class);
                    intent.putExtra("share_id", entity.id);
                    mContext.startActivity(intent);
                }
            }
        });
        //修改地址
        updateAdr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the consignee address, name and phone plus the order id as extras under
                // fixed keys.
                Intent intent = new Intent(mContext, UpdateAddressActivity.class);
                intent.putExtra("address", entity.consignee_address);
                intent.putExtra("name", entity.consignee_name);
                intent.putExtra("phone", entity.consignee_tel);
                intent.putExtra("order_id", entity.order_id);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }
}
