/*
 * Binds one row per ShopEntity in a per-user record list, and the entity's status text picks which
 * of three sections is visible. getView reuses or inflates the row, looks up its views, switches
 * the sections, and fills the image, title and winner fields. It then attaches three click
 * listeners. The look-number view opens DuoBaoNumActivity with the entity id and the constructor's
 * userId; the buy button and the row itself open ShopDetailActivity with the entity id as
 * "fight_id".
 */
package com.zalvolin.project.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvolin.adapter.AbstractRefreshAdapter;
import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.android.tools.ViewHolder;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.activity.common.ShopDetailActivity;
import com.zalvolin.project.base.app.activity.tabfive.DuoBaoNumActivity;
import com.zalvolin.project.base.entity.ShopEntity;
import com.zalvolin.project.base.utils.ImageLoader;

public class PersonDBJLaAdapter extends AbstractRefreshAdapter<ShopEntity> {

    /**
     * Kept separately so rows can be inflated and click handlers can start activities.
     */
    private Context mContext;
    /**
     * Used only as the "user_id" extra for DuoBaoNumActivity; binding never reads it.
     */
    private String userId;

    public PersonDBJLaAdapter(Context mContext, String userId) {
        super(mContext);
        this.mContext = mContext;
        this.userId = userId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means no recycled row is offered, so a fresh one is inflated;
        // otherwise the old row is rebound in place.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_person_dbjl, null);
        }
        View partView1 = ViewHolder.get(convertView, R.id.ll_part1);
        View partView2 = ViewHolder.get(convertView, R.id.ll_part2);
        View partView3 = ViewHolder.get(convertView, R.id.ll_part3);
        TextView tvLookNum = ViewHolder.get(convertView, R.id.tv_look_num);
        ImageView headerIv = ViewHolder.get(convertView, R.id.headerIv);
        TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
        TextView bccyTv1 = ViewHolder.get(convertView, R.id.bccyTv1);
        TextView winerTv = ViewHolder.get(convertView, R.id.winerTv);
        TextView luckyNumTv = ViewHolder.get(convertView, R.id.luckyNumTv);
        TextView bccyTv2 = ViewHolder.get(convertView, R.id.bccyTv2);
        TextView jxsjTv = ViewHolder.get(convertView, R.id.jxsjTv);


        ProgressBar firstBar = ViewHolder.get(convertView, R.id.firstBar);
        TextView needNumTv = ViewHolder.get(convertView, R.id.needNumTv);
        TextView lastNumTv = ViewHolder.get(convertView, R.id.lastNumTv);

        TextView buyTv = ViewHolder.get(convertView, R.id.buyTv);

        final ShopEntity entity = getItem(position);
        // equals is called on the status, so it must be non-null. Only this first status shows
        // section 1, which is the only section where the progress bar and the two counts are set.
        if (entity.status.equals("进行中")) {
            partView1.setVisibility(View.VISIBLE);
            partView2.setVisibility(View.GONE);
            partView3.setVisibility(View.GONE);
            // progress, need_people and now_people must parse as ints, or Integer.valueOf throws
            // NumberFormatException during binding. The remaining count is need minus now, so need
            // 100 and now 37 shows 63.
            firstBar.setProgress(Integer.valueOf(entity.progress));
            needNumTv.setText(parent.getResources().getString(R.string.common_all_need_more, entity.need_people));
            lastNumTv.setText(parent.getResources().getString(R.string.common_rest_need_more, String.valueOf(Integer.valueOf(entity.need_people).intValue()
                    - Integer.valueOf(entity.now_people).intValue())));
        } else if (entity.status.equals("已揭晓")) {
            partView1.setVisibility(View.GONE);
            partView2.setVisibility(View.GONE);
            partView3.setVisibility(View.VISIBLE);
        } else if (entity.status.equals("倒计时")) {
            partView1.setVisibility(View.GONE);
            partView2.setVisibility(View.VISIBLE);
            partView3.setVisibility(View.GONE);
        }

        // The loader is a shared instance, so the fail image is set again before each load. An
        // empty header skips the load and shows the default picture directly.
        if (!StringUtil.isEmpty(entity.good_header)) {
            ImageLoader mImageLoadUtil = ImageLoader.getInstance();
            mImageLoadUtil.setDefaultFailImage(R.drawable.default_shop);
            mImageLoadUtil.loadUrl(headerIv, entity.good_header);
        } else {
            headerIv.setImageResource(R.drawable.default_shop);
        }
        tv_title.setText(parent.getResources().getString(R.string.common_period_parentheses, entity.good_period, entity.good_name));
        bccyTv1.setText(parent.getResources().getString(R.string.common_chips, entity.count_num));
        // Winner and draw fields are filled for every status, even when only section 1 is visible.
        winerTv.setText(entity.nick_name);
        luckyNumTv.setText(entity.win_num);
        bccyTv2.setText(parent.getResources().getString(R.string.common_participants, entity.win_fight_time));
        jxsjTv.setText(entity.lottery_time);

        // Listeners are replaced on every bind, so a recycled row acts on the entity it now holds,
        // captured through the final local, and not on the one it showed before.
        tvLookNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, DuoBaoNumActivity.class);
                it.putExtra("fight_id", entity.id);
                it.putExtra("user_id", userId);
                mContext.startActivity(it);
            }
        });

        buyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, ShopDetailActivity.class);
                it.putExtra("fight_id", entity.id);
                mContext.startActivity(it);
            }
        });

        // Tapping anywhere else on the row does the same as the buy button.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, ShopDetailActivity.class);
                it.putExtra("fight_id", entity.id);
                mContext.startActivity(it);
            }
        });

        return convertView;
    }

}
