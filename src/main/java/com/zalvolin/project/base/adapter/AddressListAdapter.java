/*
 * ListView adapter for a user's addresses. Each row shows name, phone, address and a default
 * marker, and wires three actions: set as default, delete after a confirm dialog, and edit by
 * opening AddAddressActivity with the entity. Both server actions go through AppBo with a new
 * StatusCallBack. StatusCallBack dismisses this adapter's own LoadingDialog, shows a result toast
 * and, on success, asks RefreshAddressListMgr to refresh. The adapter reads the caller's list
 * directly and never modifies it.
 */
package com.zalvolin.project.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.ResourceUtil;
import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.activity.tabfive.person.AddAddressActivity;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.project.base.datamgr.RefreshAddressListMgr;
import com.zalvolin.project.base.entity.AddressEntity;
import com.zalvolin.ui.tools.AlertBaseHelper;
import com.zalvolin.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class AddressListAdapter extends BaseAdapter {

    private Context mContext;
    private Activity mActivity;
    /**
     * The initial list is replaced by the constructor argument. getCount calls size on it, so it
     * must not be null.
     */
    private List<AddressEntity> data = new ArrayList<AddressEntity>();
    private LayoutInflater mInflater;


    public AddressListAdapter(Activity activity, Context context, List<AddressEntity> data) {
        this.mActivity = activity;
        this.mContext = context;
        this.data = data;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // Ids are row positions, not address ids.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Views are looked up only when a row is first inflated and kept in a Holder on the view's
        // tag. Recycled rows reuse the Holder.
        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.widget_address_list_item, null);
            holder.defaultAddress = (ImageView) convertView.findViewById(R.id.default_address_tv);
            holder.addressBg = convertView.findViewById(R.id.address_bg);
            holder.name = (TextView) convertView.findViewById(R.id.name_tv);
            holder.phone = (TextView) convertView.findViewById(R.id.phone_tv);
            holder.address = (TextView) convertView.findViewById(R.id.address_tv);
            holder.edit = (TextView) convertView.findViewById(R.id.edit_address_tv);
            holder.delet = (TextView) convertView.findViewById(R.id.delet_address_tv);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Final so that the click listeners capture this row's entity. The listeners are set again
        // on every bind, so a recycled row never keeps an earlier entity.
        final AddressEntity entity = data.get(position);

        // The current default shows the "on" image and is disabled, so tapping it sends no
        // request. Every other row stays tappable to become the default.
        if (entity.is_default.equals("y")) {
            holder.defaultAddress.setImageResource(R.drawable.select_on);
            holder.defaultAddress.setEnabled(false);
        } else {
            holder.defaultAddress.setImageResource(R.drawable.select_off);
            holder.defaultAddress.setEnabled(true);
        }
        holder.name.setText(entity.user_name);
        holder.phone.setText(entity.user_tel);
        holder.address.setText(entity.detail_address);
        holder.defaultAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opened here is closed by StatusCallBack on either a reply or a
                // network error.
                showProgressDialog(ResourceUtil.getString(R.string.common_doing));
                // The id is sent as a string by appending it to an empty string.
                AppBo.newInstance(mContext).changeDefaultAddress(new StatusCallBack(), entity.id + "");
            }
        });

        holder.delet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion starts only from the confirm button's listener.
                AlertBaseHelper.showConfirm(mActivity, ResourceUtil.getString(R.string.common_notice), ResourceUtil.getString(R.string.common_confirm_del), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProgressDialog(ResourceUtil.getString(R.string.common_deleting));
                        AppBo.newInstance(mContext).delAddress(new StatusCallBack(), entity.id + "");
                    }
                });
            }
        });

        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddAddressActivity.class);
                // NEW_TASK is set because the activity is started from mContext, which need not be
                // an Activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Type 1 together with the entity opens AddAddressActivity for editing this
                // address. Passing the entity as an extra requires it to be Serializable or
                // Parcelable.
                intent.putExtra("type_address", 1);
                intent.putExtra("data_entity", entity);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    static class Holder {
        View addressBg;
        ImageView defaultAddress;
        TextView name;
        TextView phone;
        TextView address;
        TextView edit;
        TextView delet;
    }

    /**
     * Shared by the default-change and delete requests. Only a successful reply triggers
     * RefreshAddressListMgr.
     */
    private class StatusCallBack implements HttpCallBack<BaseResp> {

        @Override
        public void call(BaseResp resp) {
            dismissProgressDialog();
            if (resp.isSuccess()) {
                ToastUtil.showShort(R.string.common_success);
                RefreshAddressListMgr.newInstance().refreshData();
            } else {
                ToastUtil.showShort(R.string.common_fail);
            }
        }

        @Override
        public void progress(Object... obj) {
        }

        @Override
        public void onNetWorkError() {
            dismissProgressDialog();
            ToastUtil.showShort(R.string.common_no_network);
        }

    }

    /**
     * Each showProgressDialog replaces this reference with the dialog from
     * LoadingDialog.getDialog, and dismissProgressDialog closes whichever dialog it last held.
     */
    protected LoadingDialog mProgress;

    public void showProgressDialog() {
        showProgressDialog("");
    }

    /**
     * 显示LoadingDialog
     *
     * @param msg 消息文本
     */
    public void showProgressDialog(String msg) {
        mProgress = LoadingDialog.getDialog(mActivity);
        // An empty message falls back to a built-in loading text.
        String message = StringUtil.isEmpty(msg) ? "数据加载中..." : msg;
        mProgress.setMessage(message);
        mProgress.show();
    }

    public void dismissProgressDialog() {
        // The null check covers a dismiss that comes before any show.
        if (mProgress != null && mProgress.isShowing())
            mProgress.dismiss();
    }
}
