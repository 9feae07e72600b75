/*
 * Lists the goods of one category in a pull-to-refresh list, taking the category from the title
 * and tab_id extras. It also lets a logged-in user add every listed item to the cart at once.
 * initData and both refresh gestures go through loadMore, which sets the page counter and then
 * calls refresh to send the request. DataCallBack parses the reply, and refreshList either
 * replaces or extends the list depending on that counter. The top-right action stays hidden until
 * a reply brings at least one item.
 */
package com.zalvolin.project.base.app.activity.tabone;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.JsonUtil;
import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.MyApplication;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.adapter.ProductsListAdapter;
import com.zalvolin.project.base.app.activity.lg.LoginActivity;
import com.zalvolin.project.base.app.base.BaseVPBActivity;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.project.base.datamgr.RefreshCarMgr;
import com.zalvolin.project.base.entity.ShopEntity;
import com.zalvolin.pulltorefresh.library.PullToRefreshListView;
import com.zalvolin.pulltorefresh.library.PullToRefreshListView.OnRefreshListener;
import com.zalvolin.ui.tools.TopUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description: 商品列表
 */
public class ProductsListActivity extends BaseVPBActivity{

	private PullToRefreshListView mLsvMsgCenter;
	private ProductsListAdapter adapter;
	/**
	 * Static, so its value is shared by every instance of this screen and outlives any single one.
	 * A value of 1 means the next result replaces the list; any higher value means it is appended.
	 */
	private static int currentPage = 1;
	private String title = "";
	private String tabId = "";
	private TextView topRight;
	@Override
	protected void initComponents() {
		topRight = (TextView) findViewById(R.id.top_right_title);
		// Kept hidden until DataCallBack receives a non-empty list, so the add-all action cannot
		// be tapped while nothing is listed.
		topRight.setVisibility(View.GONE);
		topRight.setText(R.string.save_all_to_list);
		
		mLsvMsgCenter = (PullToRefreshListView) this.findViewById(R.id.lsv_common);
		mLsvMsgCenter.hideFooterRefresh(true);
		mLsvMsgCenter.enableAutoRefreshFooter(false);
		mLsvMsgCenter.setOnItemClickListener(mItemClickListener);
		mLsvMsgCenter.setOnRefreshListener(mRefreshListener);
		mLsvMsgCenter.setScrollingWhileRefreshingEnabled(false);
		
		adapter = new ProductsListAdapter(this);
		mLsvMsgCenter.setRefreshAdapter(adapter);
		
		topRight.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no logged-in user, the action only shows a message and opens the login
				// screen; no cart request is sent.
				if(MyApplication.user == null){
					ToastUtil.showShort(R.string.common_login_first);
					Intent intent = new Intent(ProductsListActivity.this, LoginActivity.class);
					startActivity(intent);
					return;
				}
				
				List<ShopEntity> data = mLsvMsgCenter.getRefreshAdapter().getItemList();
				if(data != null && data.size() > 0){
					
					String goodS = "";
					String numS = "";
					// Builds two parallel comma-separated lists: one good id and a quantity of 1
					// for each listed item. For ids 7 and 9, the loop produces "7,9," and "1,1,"
					// before trimming.
					for(int i=0;i< data.size();i++){
						ShopEntity entity = data.get(i);
						goodS += entity.good_id +",";
						numS += "1,";
					}
					
					// goodS is never empty once data has items, since each pass appends at least a
					// comma. The substring calls drop the trailing comma from both strings, giving
					// "7,9" and "1,1".
					if(!StringUtil.isEmpty(goodS)){
						goodS = goodS.substring(0, goodS.length()-1);
						numS = numS.substring(0, numS.length()-1);
						AppBo.newInstance(mContext).addShopCart(new AddCarCallBack(), goodS, numS);
					}
				}
				
			}
		});
	}

	@Override
	protected void initData() {
		title = getIntent().getStringExtra("title");
		tabId = getIntent().getStringExtra("tab_id");
		TopUtil.updateTitle(mActivity, R.id.top_title, title);
		showProgressDialog();
		loadMore(1);
	}

	
	private void loadMore(int mode) {
		// Mode 1 resets the counter to the first page and mode 2 advances it by one. Any other
		// value leaves the counter unchanged but still sends the request.
		switch (mode) {
		/** 下拉刷新 */
		case 1:
			currentPage = 1;
			break;
		/** 上拉加载更多 */
		case 2:
			currentPage++;
			break;
		}
		refresh();
	}

	private void refresh() {
		// The request carries only the tab id. The page counter is read afterwards by refreshList
		// to choose between replacing and appending.
		AppBo.newInstance(mContext).getGoodsTypeList(new DataCallBack(), tabId);
	}
	
	private void refreshList(List<ShopEntity> list) {
		// On page 1, the adapter's list is cleared and redrawn before the new items are added at
		// the head, so a pull-down shows only the latest result. Later pages are added at the
		// foot.
		if (currentPage == 1) {
			mLsvMsgCenter.getRefreshAdapter().getItemList().clear();
			mLsvMsgCenter.getRefreshAdapter().notifyDataSetChanged();
			mLsvMsgCenter.addItemsToHead(list);
		} else {
			mLsvMsgCenter.addItemsToFoot(list);
		}

	}
	
	private class DataCallBack implements HttpCallBack<BaseResp>{

		@Override
		public void progress(Object... obj) {
			
		}

		@Override
		public void onNetWorkError() {
			dismissProgressDialog();
			ToastUtil.showShort(R.string.common_no_network);
			// Footer and header refresh states are both ended here and in call, so the list leaves
			// its loading state whichever gesture started the request.
			mLsvMsgCenter.onRefreshFooterComplete();
			mLsvMsgCenter.onRefreshComplete();
		}

		@Override
		public void call(BaseResp response) {
			dismissProgressDialog();
			List<ShopEntity> goods = new ArrayList<ShopEntity>();
			// A reply counts as success when isSuccess is true or its status is the string "0".
			// Its data must hold a goodsTypeList array, and each element is converted to a
			// ShopEntity.
			if(response.isSuccess() || response.getStatus().equals("0")){
				JSONObject json = new JSONObject();
				json =JSONObject.parseObject(response.getData());
				JSONArray array = JSONArray.parseArray(json.getString("goodsTypeList"));
				
				if (array.size() > 0) {
					for (int i = 0; i < array.size(); i++) {
						JSONObject singleRow = array.getJSONObject(i);
						ShopEntity entity = JsonUtil.toObject(singleRow.toString(), ShopEntity.class);
						goods.add(entity);
					}
					// The title shows the number of items in this reply only; for example, twelve
					// items under the title "Drinks" display as "Drinks(12)".
					TopUtil.updateTitle(mActivity, R.id.top_title, title+"("+goods.size()+")");
					topRight.setVisibility(View.VISIBLE);
				}else{
					ToastUtil.showShort(R.string.common_no_data);
				}
				
			}else{
				
				ToastUtil.showShort(R.string.common_request_fail);
			}
			// Runs on failure and on empty replies too, with an empty list. On page 1, that clears
			// whatever was shown before.
			refreshList(goods);
			mLsvMsgCenter.onRefreshFooterComplete();
			mLsvMsgCenter.onRefreshComplete();
		}
	
	}
	
	private OnItemClickListener mItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListView lsv = mLsvMsgCenter.getRefreshableView();
			// The position reported by the ListView counts header rows, so the header count is
			// subtracted to get the adapter index.
			ShopEntity item = (ShopEntity) mLsvMsgCenter.getRefreshAdapter().getItem(position - lsv.getHeaderViewsCount());
		}
	};

	private OnRefreshListener mRefreshListener = new OnRefreshListener() {
		@Override
		public void onRefreshFooter() {
			loadMore(2);
		}

		@Override
		public void onRefresh() {
			loadMore(1);
		}
	};

	private class AddCarCallBack implements HttpCallBack<BaseResp>{

		@Override
		public void progress(Object... obj) {
			
		}

		@Override
		public void onNetWorkError() {
			
		}

		@Override
		public void call(BaseResp response) {
			if(response.isSuccess()){
				ToastUtil.showShort(response.getDesc());
				// On success, the cart manager is told to refresh so that cart views pick up the
				// added goods. In both outcomes, the server's description is shown.
				RefreshCarMgr.newInstance().notifyDataSetChanged();
			}else{
				ToastUtil.showShort(response.getDesc());
			}
		}
	}
	
	
	@Override
	protected int getMainContentViewId() {
		return R.layout.act_products_list;
	}

}
