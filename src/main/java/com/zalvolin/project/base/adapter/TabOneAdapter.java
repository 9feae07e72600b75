/*
 * Binds a caller-supplied ShopEntity list into home-tab rows showing an image, the name, a
 * percentage label with a progress bar, and an add-to-cart icon. The icon handler sends logged-out
 * users to LoginActivity. Otherwise it calls AppBo.addShopCart with the item's good_id and
 * good_single_price and reports the result through AddCarCallBack. Tapping the row opens
 * ShopDetailActivity with the entity id as "fight_id".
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

public class TabOneAdapter extends BaseAdapter {

    private List<ShopEntity> data = new ArrayList<>();
    private Context mContext;

    public TabOneAdapter(Context mContext, List<ShopEntity> mList) {
        this.mContext = mContext;
        // Keeps the caller's list by reference. getCount, getItem and getView all read it, so it
        // must not be null.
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
        // Ids are just positions, so they shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_tab_one, null);
        }

        ImageView picIv = ViewHolder.get(convertView, R.id.iv_pic);
        TextView titleTv = ViewHolder.get(convertView, R.id.tv_title);
        TextView kjjdTv = ViewHolder.get(convertView, R.id.kjjdTv);
        ProgressBar shopBar = ViewHolder.get(convertView, R.id.shopBar);
        ImageView addCartIv = ViewHolder.get(convertView, R.id.addCartIv);

        final ShopEntity entity = data.get(position);

        if (!StringUtil.isEmpty(entity.good_header)) {
            ImageLoader mImageLoadUtil = ImageLoader.getInstance();
            mImageLoadUtil.setDefaultFailImage(R.drawable.default_shop);
            mImageLoadUtil.loadUrl(picIv, entity.good_header);
        } else {
            picIv.setImageResource(R.drawable.default_shop);
        }
        // Only the bare name is shown here, with no period prefix.
        titleTv.setText(entity.good_name);
        // The same progress string feeds both the label and the bar, so "42" gives "42%" and a bar
        // at 42. A non-integer string throws on the bar line.
        kjjdTv.setText(entity.progress + "%");
        shopBar.setProgress(Integer.valueOf(entity.progress));

        addCartIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null MyApplication.user is the logged-out case, and the tap opens login
                // instead of calling the server.
                if (MyApplication.user==null){
                    ToastUtil.showShort(v.getResources().getString(R.string.common_login_first));
                    // No NEW_TASK flag is set here, so mContext must be able to start activities
                    // directly, as an Activity can.
                    Intent it=new Intent(mContext,LoginActivity.class);
                    mContext.startActivity(it);
                }else{
                    // The third argument is good_single_price, where the other product adapters
                    // pass "1".
                    AppBo.newInstance(mContext).addShopCart(new AddCarCallBack(), entity.good_id, entity.good_single_price);
                }
            }
        });


        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, ShopDetailActivity.class);
                it.putExtra("fight_id",entity.id);
                mContext.startActivity(it);
            }
        });


        return convertView;
    }

    private class AddCarCallBack implements HttpCallBack<BaseResp> {

        @Override
        public void call(BaseResp response) {
            // The server description is toasted either way; a successful add also notifies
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
