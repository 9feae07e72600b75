/*
 * Binds each WinEntity to a row showing the item's image, period-and-name title, total needed,
 * winning number, participant count and draw time. getView reuses or inflates the row and then
 * fills every field from the entity; rows get no click handling here.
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
import com.zalvolin.project.base.entity.WinEntity;
import com.zalvolin.project.base.utils.ImageLoader;

public class PersonZJJLAdapter extends AbstractRefreshAdapter<WinEntity> {

    private Context mContext;

    public PersonZJJLAdapter(Context mContext) {
       super(mContext);
        this.mContext = mContext;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered; otherwise the old one is
        // overwritten field by field.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_person_zjjl, null);
        }

        ImageView headerIv = ViewHolder.get(convertView, R.id.headerIv);
        TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
        TextView totalTv = ViewHolder.get(convertView, R.id.totalTv);
        TextView luckyNumTv = ViewHolder.get(convertView, R.id.luckyTv);
        TextView joinTv = ViewHolder.get(convertView, R.id.joinTv);
        TextView jxsjTv = ViewHolder.get(convertView, R.id.jxsjTv);


        WinEntity entity = getItem(position);
        // An empty header shows the default picture without a load. Otherwise the shared loader is
        // given that same picture as its fail image before fetching.
        if (!StringUtil.isEmpty(entity.good_header)) {
            ImageLoader mImageLoadUtil = ImageLoader.getInstance();
            mImageLoadUtil.setDefaultFailImage(R.drawable.default_shop);
            mImageLoadUtil.loadUrl(headerIv, entity.good_header);
        } else {
            headerIv.setImageResource(R.drawable.default_shop);
        }
        tv_title.setText(parent.getResources().getString(R.string.common_period_parentheses, entity.good_period, entity.good_name));
        // need_people and win_num are set as raw strings, unlike the formatted title and
        // participant line.
        totalTv.setText(entity.need_people);
        luckyNumTv.setText(entity.win_num);
        joinTv.setText(parent.getResources().getString(R.string.common_participants, entity.count_num));
        jxsjTv.setText(entity.lottery_time);
        return convertView;
    }

}
