/*
 * Lists the cities of one province and hands the tapped city back to the caller. The province id
 * comes from the "province" intent extra and is sent to AppBo.getCityByProvince. The callback
 * parses "cityList" into the shared data list that the adapter displays. A tap returns the chosen
 * Province under "selectedCity" with RESULT_OK and closes the screen.
 */
package com.zalvolin.project.base.app.activity.tabfive.person;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.JsonUtil;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.adapter.ProviceCommonAdapter;
import com.zalvolin.project.base.app.base.BaseVPBActivity;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.project.base.entity.Province;
import com.zalvolin.ui.tools.TopUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件名称：ChooseCityActivity.java
 * 
 */
public class ChooseCityActivity extends BaseVPBActivity {
	private ListView listView;
	/**
	 * The adapter gets this same list instance, so the callback refills it in place.
	 */
	private List<Province> data = new ArrayList<Province>();
	private ProviceCommonAdapter adapter;
	private Province selectedCity;
	private String curProvinceId,curProvinceName;

	@Override
	protected void initComponents() {
		listView = (ListView) findViewById(R.id.listview);
		adapter = new ProviceCommonAdapter(mContext, data);
		listView.setAdapter(adapter);
	}

	@Override
	protected void initData() {
		TopUtil.updateTitle(mActivity, R.id.top_title, "选择城市");
		// The int extra is turned into a string, e.g. 5 becomes "5". When the extra is missing,
		// the id becomes "0".
		curProvinceId = ""+this.getIntent().getIntExtra("province", 0);
		curProvinceName = this.getIntent().getStringExtra("province_name");
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// ListView positions include any header rows, so the header count is subtracted to
				// get the adapter index. With one header, position 3 maps to item 2.
				Province adr = (Province) adapter.getItem(position - listView.getHeaderViewsCount());
				selectedCity = adr;
				// This local Intent hides the data list field inside this listener.
				Intent data = new Intent();
				data.putExtra("selectedCity", selectedCity);
				setResult(Activity.RESULT_OK,data);
				finish();
			}
		});
		// Called after the click listener is attached, so rows are tappable as soon as they load.
		getCitys();
	}

	/**
	 * 获取城市列表
	 */
	private void getCitys() {
		showProgressDialog();
		AppBo.newInstance(mActivity).getCityByProvince(new HttpCallBack<BaseResp>() {
			
			@Override
			public void progress(Object... obj) {
				
			}
			
			@Override
			public void onNetWorkError() {
				dismissProgressDialog();
				ToastUtil.showShort(R.string.common_no_network);
			}
			
			@Override
			@SuppressWarnings("deprecation")
			public void call(BaseResp response) {
				dismissProgressDialog();
				if (response.isSuccess()) {
					// Cleared only on success, so a failed request keeps any earlier rows.
					data.clear();
					JSONObject js = new JSONObject();
					js = JSONObject.parseObject(response.getData());
					JSONArray arJson= new JSONArray();
					arJson = JSONArray.parseArray(js.getString("cityList"));

					 // A missing "cityList" key gives a null array, which is handled the same as
					 // an empty list.
					 if (arJson!= null && arJson.size() > 0) {
					        for (int i = 0; i < arJson.size(); i++) {
					            JSONObject json = arJson.getJSONObject(i);
					            Province entity = JsonUtil.toObject(json.toString(), Province.class);
					            data.add(entity);
					        }
					    }
					 if (data.size() == 0) {
						 ToastUtil.showShort("暂无数据");
					 }

				} else {
					ToastUtil.showShort("获取城市列表失败");
				}
				// Runs after both branches, so the list redraws even after a failure.
				adapter.notifyDataSetChanged();
			}
		},curProvinceId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected int getMainContentViewId() {
		return R.layout.act_choose_city;
	}

}
