/*
 * Lists the user's coupons under two tabs, pages through them with pull-to-refresh, and opens
 * DuiHuanActivity from the top-right button. Each tab click sets the adapter flag, status and
 * type, then reloads page 1. initData triggers the first load by clicking the first tab in code.
 * DataCallBack appends each parsed "ticketList" page into the same data list the adapter holds,
 * and refreshList only notifies the adapter. When the screen is opened with "is_shop", tapping a
 * coupon on the first tab whose condition does not exceed payMoney returns that coupon to the
 * caller and closes the screen.
 */
package com.zalvolin.project.base.app.activity.tabfive;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.JsonUtil;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.adapter.YouHuiQuanAdapter;
import com.zalvolin.project.base.app.base.BaseVPBActivity;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.project.base.entity.CardEntity;
import com.zalvolin.pulltorefresh.library.PullToRefreshListView;
import com.zalvolin.ui.tools.TopUtil;

import java.util.ArrayList;
import java.util.List;

public class YouHuiQuanActivity extends BaseVPBActivity {
	/**
	 * This list is handed straight to the adapter; the callback appends into it, and
	 * refreshList only notifies the adapter.
	 */
	List<CardEntity> data = new ArrayList<CardEntity>();
	private View view1;
	private TextView news1;
	private View line1;
	private View view2;
	private TextView news2;
	private View line2;
	private YouHuiQuanAdapter adapter;
	private PullToRefreshListView mLsvMsgCenter;
	private TextView topRight;
	/**
	 * 0 while the first tab is selected and 1 for the second; only 0 allows a tap to pick a
	 * coupon.
	 */
	private int status;
	/**
	 * Read from the "is_shop" extra in initData; payMoney is read only when this is true.
	 */
	private boolean isShop = false;
	/**
	 * Kept as a string; the click handler parses it as an integer to compare against each coupon's
	 * condition.
	 */
	private String payMoney;
	/**
	 * Ticket type sent with every request: "1" for the first tab and "2" for the second.
	 */
	private String type = "1";
	@Override
	protected void initComponents () {
		mLsvMsgCenter = (PullToRefreshListView) findViewById(R.id.lsv_common);
		mLsvMsgCenter.hideFooterRefresh(true);
    	mLsvMsgCenter.enableAutoRefreshFooter(false);
		mLsvMsgCenter.setOnRefreshListener(mRefreshListener);
		mLsvMsgCenter.setOnItemClickListener(mItemClickListener);
		mLsvMsgCenter.setScrollingWhileRefreshingEnabled(false);
		adapter = new YouHuiQuanAdapter(this, data);
		mLsvMsgCenter.setAdapter(adapter);
		
		view1 = findViewById(R.id.view1);
		news1 = (TextView) findViewById(R.id.new1);
		line1 = findViewById(R.id.line1);
		view2 = findViewById(R.id.view2);
		news2 = (TextView) findViewById(R.id.new2);
		line2 = findViewById(R.id.line2);
		
		topRight = (TextView) findViewById(R.id.top_right_title);
		topRight.setVisibility(View.VISIBLE);
		topRight.setText(R.string.exchange);
		topRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(YouHuiQuanActivity.this, DuiHuanActivity.class);
				startActivity(intent);
			}
		});
		
	}
	
	/**
	 * Static, so all instances share it; loadMore(1) resets it to 1 whenever a tab is chosen or
	 * the list is pulled down.
	 */
	private static int currentPage = 1;
	@Override
	protected void initData () {
		
		TopUtil.updateTitle(mActivity, R.id.top_title, getString(R.string.coupon));
		isShop = getIntent().getBooleanExtra("is_shop", false);
		if(isShop){
			payMoney = getIntent().getStringExtra("payMoney");
		}
		view1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Highlights the first tab's text and underline and greys out the second; view2's
				// handler does the reverse.
				news1.setTextColor(mContext.getResources().getColor(R.color.tab_text_on));
				line1.setBackgroundColor(mContext.getResources().getColor(R.color.tab_text_on));
				news2.setTextColor(mContext.getResources().getColor(R.color.tab_text_off));
				line2.setBackgroundColor(mContext.getResources().getColor(R.color.gray_b4b4b4));
				// Flag, status and type are all switched before the reload, so the adapter, the
				// click rule and the request all follow the chosen tab.
				adapter.setFlag(0);
				status = 0;
				type = "1";
				data.clear();
				loadMore(1);
			}
		});
		
		view2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				news1.setTextColor(mContext.getResources().getColor(R.color.tab_text_off));
				line1.setBackgroundColor(mContext.getResources().getColor(R.color.gray_b4b4b4));
				news2.setTextColor(mContext.getResources().getColor(R.color.tab_text_on));
				line2.setBackgroundColor(mContext.getResources().getColor(R.color.tab_text_on));
				adapter.setFlag(1);
				status = 1;
				type = "2";
				data.clear();
				loadMore(1);
			}
		});
		
		showProgressDialog();
		// Clicking the first tab in code sends the initial page-1 request, and its callback
		// dismisses the dialog shown just above.
		view1.performClick();
	}
// 1：重新加载第一页，2：加载下一页
private void loadMore(int  mode){
		
		switch(mode){
		case 1:
				// After this clear the list stays empty until the callback appends the new page
				// into it and calls refreshList.
				data.clear();
			currentPage  = 1;
	    	break;
     	case 2:  
    		currentPage++;
	    	break;
		}
		
		refresh();
	}
	
//	请求优惠券列表
	private void refresh(){
		// Sends the current type and page; a new DataCallBack receives the answer.
		AppBo.newInstance(mContext).getMyTicketList(new DataCallBack(), type,currentPage);
	}
	
	private void refreshList() {
		adapter.notifyDataSetChanged();
	}
	
	private class DataCallBack  implements HttpCallBack<BaseResp>{
		@Override
		public void call(BaseResp resp) {
			dismissProgressDialog();
			
			JSONArray array;
			// The failure branch runs only when isSuccess is false and the status is also not "0";
			// otherwise the response is parsed.
			if(!resp.isSuccess() && !resp.getStatus().equals("0")){
				ToastUtil.showShort(R.string.common_request_fail);
				// A failed later page is asked for again by the next footer load.
				if (currentPage > 1) {
					currentPage--;
				}
			}else{
				// resp.getData() is read as a JSON object whose "ticketList" field holds the array
				// of coupons.
				array = JSONArray.parseArray(JSONObject.parseObject(resp.getData()).getString("ticketList"));
				if(array != null && array.size() > 0) {
					for (int i = 0; i < array.size(); i++) {
						JSONObject jo = array.getJSONObject(i);    
						CardEntity item = JsonUtil.toObject(jo.toString(), CardEntity.class);
						// Each item is added to the very list the adapter holds, so every page is
						// appended after what data already contains; page 1 starts empty only
						// because loadMore(1) cleared it.
						data.add(item);
					}
					// Ten counts as a full page. For example, 4 coupons on page 2 are appended,
					// the at-bottom toast shows and footer loading stops; 10 coupons keep the
					// footer on so the next page can be requested.
					if(array.size()<10){
						mLsvMsgCenter.hideFooterRefresh(true);
				    	mLsvMsgCenter.enableAutoRefreshFooter(false);
				    	if(currentPage != 1){
							ToastUtil.showShort(R.string.common_at_bottom);
						}
					}else{
						mLsvMsgCenter.hideFooterRefresh(false);
				    	mLsvMsgCenter.enableAutoRefreshFooter(true);
					}
					
				}
				else {
					if(currentPage == 1){
						ToastUtil.showShort(R.string.common_no_data);
					}else{
						ToastUtil.showShort(R.string.common_at_bottom);
						mLsvMsgCenter.hideFooterRefresh(true);
				    	mLsvMsgCenter.enableAutoRefreshFooter(false);
					}
					
					
				}
			}
			// Called on every path, failures included, so the adapter redraws from data as it
			// stands.
			refreshList();
			mLsvMsgCenter.onRefreshFooterComplete();
			mLsvMsgCenter.onRefreshComplete();
		}

		@Override
		public void progress(final Object... obj) {
		}
		
		@Override
		public void onNetWorkError() {
			dismissProgressDialog();
			ToastUtil.showShort(R.string.common_no_network);
			// The footer load that failed is asked for again next time.
			if (currentPage > 1) {
				currentPage--;
			}
			mLsvMsgCenter.onRefreshFooterComplete();
			mLsvMsgCenter.onRefreshComplete();
		}
	}
	 
	@Override
	protected int getMainContentViewId () {
		return R.layout.act_you_hui_quan;
	}

	
	
	private  PullToRefreshListView.OnRefreshListener mRefreshListener = new PullToRefreshListView.OnRefreshListener() {

		@Override
		public void onRefreshFooter() {
			loadMore(2);
		}

		@Override
		public void onRefresh() {
			loadMore(1);
		}
	};
	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The header view count is subtracted from the ListView position to index into data;
			// further down, the local Intent also named data shadows this field.
			CardEntity entity = data.get(position - mLsvMsgCenter.getRefreshableView().getHeaderViewsCount());
			// 购物时只能选择满足使用条件的未使用优惠券
			if (status == 0 && isShop) {
				// Both strings are parsed as integers. For example, condition "50" with payMoney
				// "80" picks the coupon, while "100" shows the not-met toast; a value that is not
				// a number throws NumberFormatException.
				if(Integer.valueOf(entity.ticket_condition).intValue()<=Integer.valueOf(payMoney).intValue()){
					Intent data = new Intent();
					data.putExtra("yhq_name", entity.ticket_name);
					data.putExtra("yhq_id", entity.id);
					data.putExtra("yhq_value", entity.ticket_value);
					data.putExtra("yhq_condition", entity.ticket_condition);
					// The caller gets the coupon's name, id, value and condition under the "yhq_"
					// keys, and then this screen closes.
					setResult(Activity.RESULT_OK, data);
					finish();
				}else{
					ToastUtil.showShort(getString(R.string.coupon_not_meet_requirement));
				}
				
			}
			
			
		}
	};
}
