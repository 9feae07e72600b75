/*
 * Shows the signed-in user's win records as a paged pull-to-refresh list, and opens a detail
 * screen when a record is tapped. loadMore sets the static currentPage and then calls refresh,
 * which requests that page from AppBo. DataCallBack.call parses the "fightWinRecordList" array
 * into WinEntity objects and passes them to refreshList. Page 1 replaces the list and later pages
 * are appended. A page shorter than ten items turns footer loading off, and a failed later page
 * steps the counter back so the next footer pull requests the same page again.
 */
package com.zalvolin.project.base.app.activity.tabfive;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.JsonUtil;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.MyApplication;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.adapter.WinHistoryAdapter;
import com.zalvolin.project.base.app.activity.common.ShopDetailActivity;
import com.zalvolin.project.base.app.base.BaseVPBActivity;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.project.base.entity.WinEntity;
import com.zalvolin.pulltorefresh.library.PullToRefreshListView;
import com.zalvolin.ui.tools.TopUtil;

import java.util.ArrayList;
import java.util.List;

//获奖纪录
public class WinHistoryActivity extends BaseVPBActivity{

	private WinHistoryAdapter adapter;
	private PullToRefreshListView mLsvMsgCenter;
	/**
	 * Static, so every instance of this activity shares one page number and it outlives the
	 * activity; loadMore(1) resets it to 1 before each first-page request.
	 */
	private static int currentPage = 1;
	@Override
	protected void initComponents () {
		mLsvMsgCenter = (PullToRefreshListView) findViewById(R.id.lsv_common);
		// Footer loading starts off and is switched on only after DataCallBack receives a full
		// page of ten records.
		mLsvMsgCenter.hideFooterRefresh(true);
    	mLsvMsgCenter.enableAutoRefreshFooter(false);
		mLsvMsgCenter.setOnItemClickListener(mItemClickListener);
		mLsvMsgCenter.setOnRefreshListener(mRefreshListener);
		mLsvMsgCenter.setScrollingWhileRefreshingEnabled(false);
		
		
		adapter = new WinHistoryAdapter(this);
		mLsvMsgCenter.setRefreshAdapter(adapter);
	}
	
	@Override
	protected void initData () {
		TopUtil.updateTitle(mActivity, R.id.top_title, getString(R.string.win_records));
		// DataCallBack.call or onNetWorkError dismisses this dialog once the loadMore(1) issued
		// from onResume gets an answer.
		showProgressDialog();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the list is rebuilt from page 1 each time,
		// including after coming back from ShopDetailActivity.
		loadMore(1);
	}
	
//	加载更多动作（1：重新加载第一页，2：加载下一页）
	private void loadMore(int  mode){
		
		// A mode other than 1 or 2 leaves currentPage unchanged and simply requests the same page
		// again.
		switch(mode){
		case 1:
			currentPage  = 1;
	    	break;
     	case 2:  
    		currentPage++;
	    	break;
		}
		
		refresh();
	}
//	请求中奖记录列表
	private void refresh(){
		// A fresh DataCallBack receives the answer; MyApplication.user must already be set,
		// because its id is read here.
		AppBo.newInstance(mContext).getFightWinRecordList(new DataCallBack(), MyApplication.user.id,currentPage);
	}
	
	private void refreshList(List<WinEntity> data) {
		// Uses currentPage as it stands when the answer arrives: page 1 clears the adapter's items
		// and inserts the new ones at the head, and any later page appends at the foot.
		if(currentPage==1){
			mLsvMsgCenter.getRefreshAdapter().getItemList().clear();
			mLsvMsgCenter.addItemsToHead(data);
		} else {
			mLsvMsgCenter.addItemsToFoot(data);
		}
		
		
	}
	
//	回调处理
	 private class DataCallBack implements HttpCallBack<BaseResp>{

		@Override
		public void call(BaseResp resp) {
			dismissProgressDialog();
			List<WinEntity> records = new ArrayList<WinEntity>();
			JSONArray array;
			// The error branch runs only when isSuccess is false and the status is also not "0"; a
			// response that is not successful but has status "0" still goes on to parsing.
			if(!resp.isSuccess() && !resp.getStatus().equals("0")){
				ToastUtil.showShort(R.string.common_request_fail);
			}else{
				// resp.getData() is read as a JSON object whose "fightWinRecordList" field holds
				// the array of records.
				array = JSONArray.parseArray(JSONObject.parseObject(resp.getData()).getString("fightWinRecordList"));
				if(array != null && array.size() > 0) {
					for (int i = 0; i < array.size(); i++) {
						JSONObject jo = array.getJSONObject(i);    
						WinEntity item = JsonUtil.toObject(jo.toString(), WinEntity.class);
						records.add(item);
					}
					// Ten is treated as a full page. For example, 7 records on page 3 are
					// appended, the at-bottom toast shows and footer loading stops; exactly 10
					// records keep the footer on so page 4 can be requested.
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
					// An empty page 1 only shows the no-data toast, whereas an empty later page
					// also turns footer loading off.
					if(currentPage == 1){
						ToastUtil.showShort(R.string.common_no_data);
					}else{
						ToastUtil.showShort(R.string.common_at_bottom);
						mLsvMsgCenter.hideFooterRefresh(true);
				    	mLsvMsgCenter.enableAutoRefreshFooter(false);
					}
					
					
				}
			}
			// Also runs after a failure, with an empty list; on page 1 that clears the records
			// already shown.
			refreshList(records);
			// A failed next page is asked for again by the next footer pull.
			if (!resp.isSuccess() && !resp.getStatus().equals("0") && currentPage > 1) {
				currentPage--;
			}
			// Both indicators are closed, whichever pull started the request.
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
			// Steps the counter back after a failed next-page request so the next footer pull asks
			// for the same page; page 1 stays at 1.
			if (currentPage > 1) {
				currentPage--;
			}
			mLsvMsgCenter.onRefreshFooterComplete();
			mLsvMsgCenter.onRefreshComplete();
		}
	}
	 
	@Override
	protected int getMainContentViewId () {
		return R.layout.act_win_history;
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
			// ListView positions include its header views, so their count is subtracted to get the
			// index into the adapter's items.
			WinEntity entity = (WinEntity) mLsvMsgCenter.getRefreshAdapter()
					.getItem(position - mLsvMsgCenter.getRefreshableView().getHeaderViewsCount());
			Intent intent = new Intent(WinHistoryActivity.this, ShopDetailActivity.class);
			// ShopDetailActivity receives the record's id under the "fight_id" extra.
			intent.putExtra("fight_id", entity.id);
			startActivity(intent);
			
		}
	};
}
