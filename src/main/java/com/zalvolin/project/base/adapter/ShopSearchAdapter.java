/*
 * Binds a caller-supplied ShopEntity list into search-result rows that use the common product row
 * layout. The BaseAdapter methods read straight from that list, so the count follows it. getView
 * fills the image, title, progress and counts. It also attaches an add-to-cart handler that checks
 * MyApplication.user and either opens LoginActivity or calls AppBo.addShopCart, plus a row handler
 * that opens ShopDetailActivity with "fight_id". Both intents carry FLAG_ACTIVITY_NEW_TASK.
 */
package com.zalvolin.project.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.android.tools.ViewHolder;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.MyApplication;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.activity.common.ShopDetailActivity;
import com.zalvolin.project.base.app.activity.lg.LoginActivity;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.project.base.datamgr.RefreshCarMgr;
import com.zalvolin.project.base.entity.ShopEntity;
import com.zalvolin.project.base.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ShopSearchAdapter extends BaseAdapter {

    /**
     * The initial empty list is replaced by the constructor's argument; a null argument makes
     * getCount throw.
     */
    private List<ShopEntity> data = new ArrayList<>();
    private Context mContext;

    public ShopSearchAdapter(Context mContext, List<ShopEntity> mList) {
        this.mContext = mContext;
        // Stores the caller's reference, so changes the caller makes to the list appear after
        // notifyDataSetChanged.
        this.data = mList;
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
        // The position doubles as the id, so ids change whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_shop_common, null);
        }

        ImageView picIv = ViewHolder.get(convertView, R.id.picIv);
        TextView titleTv = ViewHolder.get(convertView, R.id.tv_title);
        ProgressBar shopBar = ViewHolder.get(convertView, R.id.shopBar);
        TextView addCarTv = ViewHolder.get(convertView, R.id.addCarTv);
        TextView totalTv = ViewHolder.get(convertView, R.id.totalTv);
        TextView enableNumTv = ViewHolder.get(convertView, R.id.enableNumTv);

        final ShopEntity entity = data.get(position);

        if (!StringUtil.isEmpty(entity.good_header)) {
            ImageLoader mImageLoadUtil = ImageLoader.getInstance();
            mImageLoadUtil.setDefaultFailImage(R.drawable.default_shop);
            mImageLoadUtil.loadUrl(picIv, entity.good_header);
        } else {
            picIv.setImageResource(R.drawable.default_shop);
        }
        // Uses the common_period_more format rather than the parenthesized format of the product
        // list.
        titleTv.setText(parent.getResources().getString(R.string.common_period_more, entity.good_period, entity.good_name));
        shopBar.setProgress(Integer.valueOf(entity.progress));

        totalTv.setText(parent.getResources().getString(R.string.common_all_need, entity.need_people));
        // need minus now, so 20 and 5 shows 15; both must be integer strings, or binding throws.
        enableNumTv.setText(String.valueOf(Integer.valueOf(entity.need_people).intValue()
                - Integer.valueOf(entity.now_people).intValue()));

        addCarTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyApplication.user == null) {
                    ToastUtil.showShort(v.getResources().getString(R.string.common_login_first));
                    Intent it = new Intent(mContext, LoginActivity.class);
                    // NEW_TASK lets startActivity work when mContext is not an Activity.
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(it);
                } else {
                    // Sends good_id with the literal "1" as the third argument; the result arrives
                    // in AddCarCallBack.
                    AppBo.newInstance(mContext).addShopCart(new AddCarCallBack(), entity.good_id, "1");
                }
            }
        });


        // Reset on each bind so a recycled row opens the detail screen of the entity it now holds.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, ShopDetailActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.putExtra("fight_id", entity.id);
                mContext.startActivity(it);
            }
        });


        return convertView;
    }

    private class AddCarCallBack implements HttpCallBack<BaseResp> {

        @Override
        public void call(BaseResp response) {
            // Both branches toast the server's description; only success also notifies
            // RefreshCarMgr.
            if (response.isSuccess()) {
                ToastUtil.showShort(response.getDesc());
                RefreshCarMgr.newInstance().notifyDataSetChanged();
            } else {
                ToastUtil.showShort(response.getDesc());
            }
        }

        @Override
        public void onNetWorkError() {

        }

        @Override
        public void progress(Object... values) {

        }
    }
}
