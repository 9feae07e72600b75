/*
 * Offers a search box and a list of hot keywords; both lead to ProductsSearchResultActivity with
 * the chosen text in the key extra. initData requests the hot keywords. KeyCallBack then rebuilds
 * the shared keys list with a fixed heading at index 0 followed by the keywords, and KeyAdapter
 * draws that list. Row 0 is treated as a heading, with larger text and no click action.
 */
package com.zalvolin.project.base.app.activity.tabone;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.android.tools.ViewHolder;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.base.BaseVPBActivity;
import com.zalvolin.project.base.bo.AppBo;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description: 商品搜索
 */
public class ProductsSearchActivity extends BaseVPBActivity{

	private EditText searchEt;
	private ImageView btn;
	private ListView klsv;
	private KeyAdapter kadapter;
	private List<String> keys = new ArrayList<String>();
	@Override
	protected void initComponents() {
		klsv = (ListView) findViewById(R.id.lsv_common_key);
		kadapter = new KeyAdapter();
		klsv.setAdapter(kadapter);
		
		searchEt = (EditText) findViewById(R.id.et_search);
		btn = (ImageView) findViewById(R.id.top_right);
		
		btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The input is trimmed, so text made only of spaces counts as empty and is
				// rejected with a message.
				String key = searchEt.getText().toString().trim();
				if(StringUtil.isEmpty(key)){
					ToastUtil.showShort(getString(R.string.search_key_not_empty));
					return;
				}
				
				Intent intent = new Intent(ProductsSearchActivity.this, ProductsSearchResultActivity.class);
				intent.putExtra("key", key);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initData() {
		AppBo.newInstance(mContext).getHotSearchData(new KeyCallBack());
	}

	
	@Override
	protected int getMainContentViewId() {
		return R.layout.act_products_search;
	}
	
	private class KeyCallBack implements HttpCallBack<BaseResp>{

		@Override
		public void progress(Object... obj) {
			
		}

		@Override
		public void onNetWorkError() {
			
		}

		@Override
		public void call(BaseResp response) {
			// The list is cleared and refilled on each reply. The heading is added even when the
			// request fails, in which case the list shows only the heading.
			keys.clear();
			keys.add(getString(R.string.hot_search));
			if(response.isSuccess()){
				JSONObject obj = new JSONObject();
				obj = JSONObject.parseObject(response.getData());
				JSONArray arr = new JSONArray();
				// The data must be an object with a hotSearchList array whose elements each carry
				// search_key. If the array is missing, only the heading remains.
				arr = JSONArray.parseArray(obj.getString("hotSearchList"));
				if(arr != null){
					for(int i=0;i<arr.size();i++){
						JSONObject json = arr.getJSONObject(i);
						keys.add(json.getString("search_key"));
					}
				}
			}
			kadapter.notifyDataSetChanged();
		}
		
	}
	
	private class KeyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return keys.size();
		}

		@Override
		public Object getItem(int position) {
			return keys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = View.inflate(mContext,R.layout.item_text_left_signle,null);
			}
			TextView key = ViewHolder.get(convertView, R.id.tv_key);
			// Text size is set in both branches because rows are recycled. Without this, a view
			// first used for the heading would keep size 16 when reused for a keyword.
			if(position == 0){
				key.setTextSize(16f);
			}else{
				key.setTextSize(14f);
			}
			key.setText(keys.get(position));
			
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// position is captured as final for each bind, so row 0 ignores taps and every
					// other row searches for its own keyword.
					if(position != 0){
						Intent intent = new Intent(ProductsSearchActivity.this, ProductsSearchResultActivity.class);
						intent.putExtra("key", keys.get(position));
						startActivity(intent);
					}
				}
			});
			
			return convertView;
		}
		
	}
	
}
