/*
 * Fills the rows of a list of WinKonwEntity records, each showing a product picture, a title built
 * from period and name, the winner, the winning number, the participant count and the draw time.
 * getView picks one of three panels per row from the record's status and is_show_daojishi fields.
 * For countdown rows it starts the row's CountdownView and records it in a map keyed by position.
 * When a countdown ends, its listener stops the other recorded timers, empties the map and asks
 * RefreshMainInfoMgr to notify a data change. Tapping a row opens ShopDetailActivity for that
 * record's id.
 */
package com.zalvolin.project.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.android.tools.ViewHolder;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.activity.common.ShopDetailActivity;
import com.zalvolin.project.base.datamgr.RefreshMainInfoMgr;
import com.zalvolin.project.base.entity.WinKonwEntity;
import com.zalvolin.project.base.utils.ImageLoader;
import com.zalvolin.project.base.widget.CountdownView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabTwoAdapter extends BaseAdapter {
    /**
     * Replaced by the constructor argument, so the adapter holds the caller's list itself and
     * shows the caller's later edits once the list view is told the data changed.
     */
    private List<WinKonwEntity> data = new ArrayList<>();
    private Context mContext;
    /**
     * CountdownView of each row that started a countdown, keyed by list position; filled in
     * getView and emptied in the countdown end listener.
     */
    private Map<Integer, CountdownView> mCustomCountDownTimers;

    public TabTwoAdapter(Context context, List<WinKonwEntity> data) {
        this.mContext = context;
        this.data = data;
        mCustomCountDownTimers = new HashMap<Integer, CountdownView>();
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
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A null convertView means no recycled row is available, so a new one is inflated;
        // otherwise the old row is reused and every field below is overwritten.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_tab_two, null);
        }

        View view1 = ViewHolder.get(convertView, R.id.ll_view1);
        View view2 = ViewHolder.get(convertView, R.id.ll_view2);
        View view3 = ViewHolder.get(convertView, R.id.ll_view3);
        ImageView picIv = ViewHolder.get(convertView, R.id.iv_pic);
        CountdownView timerTv = ViewHolder.get(convertView, R.id.timerTv);
        TextView titleTv = ViewHolder.get(convertView, R.id.tv_title);
        TextView winnerTv = ViewHolder.get(convertView, R.id.winnerTv);
        TextView toastTv = ViewHolder.get(convertView, R.id.toastTv);
        TextView winNumTv = ViewHolder.get(convertView, R.id.winNumTv);//中奖号码
        TextView joinNumTv = ViewHolder.get(convertView, R.id.joinNumTv);//参与人次
        TextView openTimeTv = ViewHolder.get(convertView, R.id.openTimeTv);//开奖时间

        final WinKonwEntity entity = data.get(position);

        //图片
        if (!StringUtil.isEmpty(entity.good_header)) {
            ImageLoader imageloader = ImageLoader.getInstance();
            imageloader.setDefaultFailImage(R.drawable.default_shop);
            imageloader.loadUrl(picIv, entity.good_header);
        } else {
            picIv.setImageResource(R.drawable.default_shop);
        }

        // Three panels share a row: view1 when status lacks the literal checked here, view2 with a
        // running timer when is_show_daojishi is exactly "y", otherwise view3 with
        // daojishi_message. Each branch sets all three visibilities because a recycled row may
        // still show another panel.
        if (entity.status.contains("倒计时")) {
            view1.setVisibility(View.GONE);
            if (!StringUtil.isEmpty(entity.is_show_daojishi) && entity.is_show_daojishi.equals("y")) {
                view2.setVisibility(View.VISIBLE);
                view3.setVisibility(View.GONE);
                mCustomCountDownTimers.put(position, timerTv);

                // The timer is restarted from daojishi_time on every bind, so a row scrolled back
                // into view starts again from the entity's stored value.
                timerTv.start(Long.valueOf(entity.daojishi_time));
                timerTv.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {

                    @Override
                    public void onEnd(CountdownView cv) {
                        // The finished row is removed first so that only the other rows' timers
                        // are stopped; each of those is halted and its entry set to null before
                        // the whole map is cleared.
                        if (mCustomCountDownTimers != null && mCustomCountDownTimers.size() > 0) {
                            mCustomCountDownTimers.remove(position);
                            for (Map.Entry<Integer, CountdownView> ccd : mCustomCountDownTimers.entrySet()) {
                                ccd.getValue().stop();
                                ccd.setValue(null);
                            }
                        }
                        mCustomCountDownTimers.clear();
                        // After the timers are cleared, the refresh is requested through
                        // RefreshMainInfoMgr; this adapter does not call notifyDataSetChanged
                        // itself here.
                        RefreshMainInfoMgr.newInstance().notifyDataSetChanged();
                    }
                });
            } else {
                view2.setVisibility(View.GONE);
                view3.setVisibility(View.VISIBLE);
                toastTv.setText(entity.daojishi_message);
            }
        } else {
            view3.setVisibility(View.GONE);
            view2.setVisibility(View.GONE);
            view1.setVisibility(View.VISIBLE);
        }


        //标题
        titleTv.setText(parent.getResources().getString(R.string.common_period_parentheses,entity.good_period,entity.good_name));

        //中奖会员id or nickname
        if (StringUtil.isEmpty(entity.nick_name)) {
            // Falls back to the user id when no nickname is set.
            winnerTv.setText(entity.win_user_id);
        } else {
            winnerTv.setText(entity.nick_name);
        }

        if (!StringUtil.isEmpty(entity.win_num)) {
            winNumTv.setText(entity.win_num);
        } else {
            winNumTv.setText("");
        }

        if(StringUtil.isEmpty(entity.play_num+"")) {
            joinNumTv.setText(parent.getResources().getString(R.string.tab_two_one_chip));
        } else {
            joinNumTv.setText(parent.getResources().getString(R.string.common_chips,entity.play_num));
        }

        if (!StringUtil.isEmpty(entity.lottery_time)) {
            openTimeTv.setText(entity.lottery_time);
        } else {
            openTimeTv.setText("");
        }

        // A new listener is set on every bind so a recycled row opens the record it now shows, not
        // the one it held before; entity is final so the listener can capture it.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext, ShopDetailActivity.class);
                intent.putExtra("fight_id", entity.id);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

}
