/*
 * Runs a goods search for the key extra and shows the matches through a ShopSearchAdapter over the
 * data list. The adapter is built once, in initComponents, on that list object. For that reason
 * DataCallBack clears and refills data in place rather than replacing it, and then notifies the
 * adapter.
 */
package com.zalvolin.project.base.app.activity.tabone;

import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.JsonUtil;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.adapter.ShopSearchAdapter;
import com.zalvolin.project.base.app.base.BaseVPBActivity;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.project.base.entity.ShopEntity;
import com.zalvolin.ui.tools.TopUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description: 商品搜索结果
 */
public class ProductsSearchResultActivity extends BaseVPBActivity{

	private ListView lsv;
	private ShopSearchAdapter adapter;
	/**
	 * Handed to the adapter at construction, so it must remain the same object for later changes
	 * to appear on screen.
	 */
	private List<ShopEntity> data = new ArrayList<ShopEntity>();
	private String key;
	@Override
	protected void initComponents() {
		lsv = (ListView) findViewById(R.id.lsv_common);
		adapter = new ShopSearchAdapter(mContext, data);
		lsv.setAdapter(adapter);
	}

	@Override
	protected void initData() {
		TopUtil.updateTitle(mActivity, R.id.top_title, getString(R.string.search_result));
		key = getIntent().getStringExtra("key");
		showProgressDialog(getString(R.string.searching));
		AppBo.newInstance(mContext).getGoodsSearchList(new DataCallBack(), key);
	}
	
	@Override
	protected int getMainContentViewId() {
		return R.layout.act_products_search_result;
	}
	
	private class DataCallBack implements HttpCallBack<BaseResp>{

		@Override
		public void progress(Object... obj) {
			
		}

		@Override
		public void onNetWorkError() {
			dismissProgressDialog();
			ToastUtil.showShort(R.string.common_no_network);
		}

		@Override
		public void call(BaseResp response) {
			dismissProgressDialog();
			if(response.isSuccess()){
				// Cleared only on success, so a failed search keeps whatever was listed before.
				// The data must hold a goodsSearchList array, and each element becomes a
				// ShopEntity.
				data.clear();
				JSONObject json = new JSONObject();
				json =JSONObject.parseObject(response.getData());
				JSONArray array = JSONArray.parseArray(json.getString("goodsSearchList"));
				
				if (array != null && array.size() > 0) {
					for (int i = 0; i < array.size(); i++) {
						JSONObject singleRow = array.getJSONObject(i);
						ShopEntity entity = JsonUtil.toObject(singleRow.toString(), ShopEntity.class);
						data.add(entity);
					}
				}else{
					ToastUtil.showShort(R.string.common_no_data);
				}
				
			}else{
				
				ToastUtil.showShort(getString(R.string.search_fail));
			}
			// Called after every reply, including failures, in which case the list is redrawn
			// unchanged.
			adapter.notifyDataSetChanged();
		}
	
	}
}
