/*
 * Shows a list of goods categories below a header row that holds a search entry and an all-goods
 * entry. initComponents must run before initData, because initData attaches click handlers to the
 * header views that initComponents finds. initData requests the categories, and DataCallBack swaps
 * the result into the shared data list and tells LVAdapter to redraw. Each category row opens
 * ProductsListActivity with that category's name and id. The header entries open the search
 * screen, or the same list screen with an empty id.
 */
package com.zalvolin.project.base.app.activity.tabone;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.JsonUtil;
import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.android.tools.ViewHolder;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.base.BaseVPBActivity;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.project.base.entity.TabEntity;
import com.zalvolin.project.base.utils.ImageLoader;
import com.zalvolin.ui.tools.TopUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description: 信息分类
 */
public class FenLeiMainActivity extends BaseVPBActivity{

	private ListView listView;
	private LVAdapter adapter;
	/**
	 * Starts empty, so the adapter reports zero rows until the category request succeeds. The
	 * callback then replaces this list with a new one rather than filling it.
	 */
	private List<TabEntity> data = new ArrayList<TabEntity>();
	private View searchView;
	private View allView;
	@Override
	protected void initComponents() {
		listView = (ListView) findViewById(R.id.listview);
		
		View headerView = View.inflate(mContext, R.layout.item_fenlei_header, null);
		// The header is added before setAdapter, which older ListView versions require for header
		// views.
		listView.addHeaderView(headerView);
		
		adapter = new LVAdapter();
		listView.setAdapter(adapter);
		searchView = headerView.findViewById(R.id.ll_search);
		allView = headerView.findViewById(R.id.ll_all);
	}

	@Override
	protected void initData() {
		TopUtil.updateTitle(mActivity, R.id.top_title, getString(R.string.category_view));
		
		searchView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FenLeiMainActivity.this, ProductsSearchActivity.class);
				startActivity(intent);
			}
		});
		
		allView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FenLeiMainActivity.this, ProductsListActivity.class);
				intent.putExtra("title", getString(R.string.all_goods));
				// An empty tab_id marks the all-goods view. ProductsListActivity passes it
				// unchanged to its goods request.
				intent.putExtra("tab_id", "");
				startActivity(intent);
			}
		});
		
		// Both the success path and the network-error path of DataCallBack dismiss this dialog.
		showProgressDialog();
		AppBo.newInstance(mContext).getGoodsTypeData(new DataCallBack());
	}

	@Override
	protected int getMainContentViewId() {
		return R.layout.act_fen_lei_main;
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
				JSONObject json = new JSONObject();
				json =JSONObject.parseObject(response.getData());
				// The response data must be a JSON object with a goodsTypeList array. The parsed
				// array replaces data, which every LVAdapter method reads on each call.
				data = JsonUtil.jsonToArray(json.getString("goodsTypeList"),TabEntity[].class);
				adapter.notifyDataSetChanged();
			}else{
				ToastUtil.showShort(R.string.common_request_fail);
			}
		}
	
	}

	private class LVAdapter extends BaseAdapter{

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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = View.inflate(mContext, R.layout.item_fen_lei, null);
			}
			ImageView iv = ViewHolder.get(convertView, R.id.iv_icon);
			TextView tv = ViewHolder.get(convertView, R.id.tv_name);
			
			final TabEntity entity = data.get(position);
			
			// A row with no header image URL shows the default drawable directly. When a URL is
			// present, the same drawable is set as the loader's failure image before loading.
			if(!StringUtil.isEmpty(entity.goods_type_header)){
				ImageLoader imageloader = ImageLoader.getInstance();
				imageloader.setDefaultFailImage(R.drawable.cont_ten);
				imageloader.loadUrl(iv, entity.goods_type_header);
			}else{
				iv.setImageResource(R.drawable.cont_ten);
			}
			tv.setText(entity.goods_type_name);
			
			// A fresh listener is set on each bind, so a recycled row opens the category it
			// currently shows rather than the one it first held.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FenLeiMainActivity.this, ProductsListActivity.class);
					intent.putExtra("title", entity.goods_type_name);
					intent.putExtra("tab_id", entity.id);
					startActivity(intent);
				}
			});
			
			return convertView;
		}
		
	}
}
