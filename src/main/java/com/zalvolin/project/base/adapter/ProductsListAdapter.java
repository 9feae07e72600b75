/*
 * Shows a product list where each row has an image, title, progress bar, total and remaining
 * counts, and an add-to-cart control. getView binds a ShopEntity and attaches two listeners. The
 * cart control checks MyApplication.user and either opens LoginActivity or calls AppBo.addShopCart
 * with an AddCarCallBack. The row opens ShopDetailActivity with the entity's id as "fight_id". The
 * callback toasts the server's description and, on success, also notifies RefreshCarMgr.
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

public class ProductsListAdapter extends AbstractRefreshAdapter<ShopEntity> {

    private Context mContext;

    public ProductsListAdapter(Context mContext) {
        super(mContext);
        this.mContext = mContext;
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

        final ShopEntity entity = getItem(position);
        if (!StringUtil.isEmpty(entity.good_header)) {
            ImageLoader mImageLoadUtil = ImageLoader.getInstance();
            mImageLoadUtil.setDefaultFailImage(R.drawable.default_shop);
            mImageLoadUtil.loadUrl(picIv, entity.good_header);
        } else {
            picIv.setImageResource(R.drawable.default_shop);
        }
        titleTv.setText(parent.getResources().getString(R.string.common_period_parentheses, entity.good_period, entity.good_name));
        // progress must be an integer string; the bar takes the parsed value as it is.
        shopBar.setProgress(Integer.valueOf(entity.progress));

        totalTv.setText(parent.getResources().getString(R.string.common_all_need, entity.need_people));
        // Remaining is need_people minus now_people, both parsed as ints, so 50 and 48 shows 2. A
        // non-numeric value throws NumberFormatException while the row is bound.
        enableNumTv.setText(String.valueOf(Integer.valueOf(entity.need_people).intValue()
                - Integer.valueOf(entity.now_people).intValue()));

        addCarTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null user is the logged-out case; the tap then opens LoginActivity instead of
                // calling the server.
                if (MyApplication.user==null){
                    ToastUtil.showShort(v.getResources().getString(R.string.common_login_first));
                    Intent it=new Intent(mContext,LoginActivity.class);
                    mContext.startActivity(it);
                }else{
                    // The id sent is good_id, not the id used for the detail screen, and the third
                    // argument is the fixed string "1".
                    AppBo.newInstance(mContext).addShopCart(new AddCarCallBack(), entity.good_id, "1");
                }
            }
        });

        // Set again on each bind so the captured entity matches the row's current position.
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

    /**
     * A new instance is created per request; it reads no adapter state.
     */
    private class AddCarCallBack implements HttpCallBack<BaseResp> {

        @Override
        public void call(BaseResp response) {
            // Either outcome shows response.getDesc(); only success also triggers RefreshCarMgr's
            // notifyDataSetChanged.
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
