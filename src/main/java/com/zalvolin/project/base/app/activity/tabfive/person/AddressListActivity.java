/*
 * Shows the user's addresses in a list and reloads them whenever RefreshAddressListMgr reports a
 * change. The top-right button opens AddAddressActivity, and a successful save there triggers that
 * change. AddressCallBack parses the response into the shared data list and then tells the adapter
 * to redraw.
 */
package com.zalvolin.project.base.app.activity.tabfive.person;

import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.JsonUtil;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.adapter.AddressListAdapter;
import com.zalvolin.project.base.app.base.BaseVPBActivity;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.project.base.datamgr.RefreshAddressListMgr;
import com.zalvolin.project.base.entity.AddressEntity;
import com.zalvolin.ui.tools.TopUtil;

import java.util.ArrayList;
import java.util.List;

public class AddressListActivity extends BaseVPBActivity {
	private ListView listView;
	/**
	 * The same list instance is handed to the adapter, so it is cleared and refilled in place
	 * rather than replaced.
	 */
	private List<AddressEntity> data = new ArrayList<AddressEntity>();
	private AddressListAdapter adapter;
	private TextView topRight;
	private int flag = 0;
	private DataSetObserver addressObserver;
	@Override
	protected void initComponents() {
		
		topRight = (TextView) findViewById(R.id.top_right_title);
		topRight.setVisibility(View.VISIBLE);
		topRight.setText(R.string.common_add);
		listView = (ListView) findViewById(R.id.listview);
		adapter = new AddressListAdapter(mActivity, mContext, data);
		listView.setAdapter(adapter);
	}

	@Override
	protected void initData() {
		TopUtil.updateTitle(mActivity, com.zalvolin.project.base.R.id.top_title, this.getString(R.string.address_management));
		
		topRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddressListActivity.this, AddAddressActivity.class);
				mActivity.startActivity(intent);
				
			}
		});
		
		// A reload triggered by the manager shows no progress dialog. Only the first load shows
		// one.
		addressObserver = new DataSetObserver() {
			
			@Override
			public void onChanged() {
				AppBo.newInstance(mContext).getUserAddressListData(new AddressCallBack());
			}
		};
		// Registered here and removed in onDestroy. While registered, a successful save elsewhere
		// refetches this list.
		RefreshAddressListMgr.newInstance().registerDataSetObserver(addressObserver);
		
		showProgressDialog();
		AppBo.newInstance(mContext).getUserAddressListData(new AddressCallBack());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the manager from holding this observer and starting fetches for a
		// destroyed screen.
		RefreshAddressListMgr.newInstance().unregisterDataSetObserver(addressObserver);
	}

	@Override
	protected int getMainContentViewId() {
		return R.layout.act_address_list;
	}

	private class AddressCallBack implements HttpCallBack<BaseResp> {

		@Override
		public void progress(Object... obj) {

		}

		@Override
		public void call(BaseResp response) {

			dismissProgressDialog();
			if (response.isSuccess()) {
				// The list is cleared only on success, so a failed request leaves the old rows on
				// screen.
				data.clear();
				JSONObject js = new JSONObject();
				js = JSONObject.parseObject(response.getData());
				JSONArray arJson= new JSONArray();
				// A missing "addressList" key gives a null array, which the check below treats as
				// an empty result.
				arJson = JSONArray.parseArray(js.getString("addressList"));

				 if (arJson!= null && arJson.size() > 0) {
				        for (int i = 0; i < arJson.size(); i++) {
				            JSONObject json = arJson.getJSONObject(i);
				            AddressEntity entity = JsonUtil.toObject(json.toString(), AddressEntity.class);
				            data.add(entity);
				        }
				    }
				 // flag is 0 in every path shown, so this toast fires whenever the result is
				 // empty.
				 if (data.size() <= 0 && flag == 0) {
					 ToastUtil.showShort(R.string.common_no_data);
				 }

			} else {
				ToastUtil.showShort(R.string.common_request_fail);
			}
			flag = 0;
			// Runs on both the success and the failure branch, so the list always redraws after a
			// response.
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onNetWorkError() {
			dismissProgressDialog();
			ToastUtil.showShort(R.string.common_no_network);
		}
	}
}
