/*
 * Shows a paged list of WinKonwEntity items from AppBo's getWillDoGoodsList, refreshed by pull
 * gestures or by RefreshMainInfoMgr notifications. The data list is owned here and shared with
 * TabTwoAdapter, which gadapter wraps with two columns for the list. loadMore clears the list or
 * advances the page, then refresh sends the request. DataCallBack appends parsed rows to data and
 * notifies the adapter. The observer registered in initData is removed in onDestroyView.
 */
package com.zalvolin.project.base.app.fragment.tabtwo;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.JsonUtil;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.adapter.TabTwoAdapter;
import com.zalvolin.project.base.app.base.BaseVPBFragment;
import com.zalvolin.project.base.app.base.GridAdapter;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.project.base.datamgr.RefreshMainInfoMgr;
import com.zalvolin.project.base.entity.WinKonwEntity;
import com.zalvolin.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class TabTwoAFragment extends BaseVPBFragment {

	private PullToRefreshListView mLsvMsgCenter;
	private TabTwoAdapter adapter;
	/**
	 * Backing list handed to TabTwoAdapter; loadMore(1) empties it and DataCallBack appends to it,
	 * so rows build up across pages.
	 */
	List<WinKonwEntity> data = new ArrayList<WinKonwEntity>();
	/**
	 * Static, so every instance of this fragment shares one page counter.
	 */
	private static int currentPage = 1;
	private TextView topTitle;
	private GridAdapter gadapter;
	/**
	 * Set while a reload started by RefreshMainInfoMgr is pending, so repeated notifications send
	 * only one request. DataCallBack clears it on a reply or a network error.
	 */
	private boolean isRefresh = false;
	private DataSetObserver refreshObserver;
	@Override
	public void initComponents(View view) {
		topTitle=(TextView) view.findViewById(R.id.main_top_title);
		topTitle.setText(R.string.latest_reveal);
		
		mLsvMsgCenter = (PullToRefreshListView) view
				.findViewById(R.id.lsv_common);
		mLsvMsgCenter.hideFooterRefresh(true);
		mLsvMsgCenter.enableAutoRefreshFooter(false);
		mLsvMsgCenter.setOnRefreshListener(mRefreshListener);
		mLsvMsgCenter.setScrollingWhileRefreshingEnabled(false);
		adapter = new TabTwoAdapter(getActivity(), data);
		// gadapter wraps the item adapter with setNumColumns(2) and is what the list actually
		// shows.
		gadapter = new GridAdapter<WinKonwEntity>(mContext, adapter);
		gadapter.setNumColumns(2);
		mLsvMsgCenter.setAdapter(gadapter);
		
	}

	@Override
	public void initData() {
		// isRefresh is set only by this observer, not by the initial load below or by pull
		// gestures.
		RefreshMainInfoMgr.newInstance().registerDataSetObserver(refreshObserver = new DataSetObserver(){

			@Override
			public void onChanged() {
				if(!isRefresh){
					isRefresh = true;
					loadMore(1);
				}
			}
			
		});
		showProgressDialog();
		loadMore(1);
	}

	private PullToRefreshListView.OnRefreshListener mRefreshListener = new PullToRefreshListView.OnRefreshListener() {

		@Override
		public void onRefreshFooter() {
			loadMore(2);

		}

		@Override
		public void onRefresh() {
			loadMore(1);

		}
	};

	// mode 1 clears and reloads from the first page, mode 2 loads the next page
	private void loadMore(int mode) {
		switch (mode) {
		// Example: after page 2 a footer pull requests page 3; if it fails, onNetWorkError steps
		// back to 2.
		case 2:
			currentPage++;
			break;
		case 1:
			// The list is emptied before the request, and the adapter is told at once.
			data.clear();
			adapter.notifyDataSetChanged();
			currentPage = 1;
			break;
		default:
			break;
		}
		refresh();
	}

	private void refresh() {
		AppBo.newInstance(mContext).getWillDoGoodsList(new DataCallBack(),
				currentPage);
	}

	private void refreshList() {
		adapter.notifyDataSetChanged();
	}

	private class DataCallBack implements HttpCallBack<BaseResp> {

		@Override
		public void progress(Object... obj) {

		}

		@Override
		public void call(BaseResp response) {
			// Cleared before anything else so a later notification can start a new reload.
			isRefresh = false;
			dismissProgressDialog();
			// The failure toast appears only when isSuccess is false and the status is not "0"; a
			// reply with status "0" is parsed like a success.
			if (!response.isSuccess()
					&& !response.getStatus().equals("0")) {
				ToastUtil
						.showShort(R.string.common_request_fail);
			} else {
				JSONObject json = new JSONObject();
				String msg = response.getData();
				json = JSONObject.parseObject(msg);
				JSONArray arr = JSONArray.parseArray(json
						.getString("willKnowFightList"));
				
				
				
				if (arr.size() > 0) {
					for(int i=0;i<arr.size();i++){
						JSONObject  jsonObj = arr.getJSONObject(i);
						
						WinKonwEntity winKonwEntity = JsonUtil.toObject(
								jsonObj.toString(),
								WinKonwEntity.class);
						// Rows go straight into the shared list; page 1 starts from the list that
						// loadMore(1) emptied.
						data.add(winKonwEntity);
					}
					
					if (arr.size() < 10) {
						// 不满10条，就说明已经到了底部
						mLsvMsgCenter
								.hideFooterRefresh(true);
						mLsvMsgCenter.enableAutoRefreshFooter(false);
						if (currentPage != 1) {
							ToastUtil.showShort(R.string.common_at_bottom);
						}
					}else{
						mLsvMsgCenter
						.hideFooterRefresh(false);
						mLsvMsgCenter.enableAutoRefreshFooter(true);
					}
				} else {
					// An empty page 1 shows no toast and leaves the footer as it was; an empty
					// later page shows the at-bottom toast and turns the footer off.
					if (currentPage != 1) {
						ToastUtil.showShort(R.string.common_at_bottom);
						mLsvMsgCenter
								.hideFooterRefresh(true);
						mLsvMsgCenter.enableAutoRefreshFooter(false);
					}
				}

			}
			// Runs on every response, including failures, so the adapter sees the rows added.
			refreshList();
			mLsvMsgCenter.onRefreshFooterComplete();
			mLsvMsgCenter.onRefreshComplete();
		}

		@Override
		public void onNetWorkError() {
			isRefresh = false;
			dismissProgressDialog();
			ToastUtil.showShort(R.string.common_no_network);
			// A failed footer load gives back the page it advanced to.
			if (currentPage > 1) {
				currentPage--;
			}
			mLsvMsgCenter.onRefreshFooterComplete();
			mLsvMsgCenter.onRefreshComplete();
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the observer registered in initData so notifications no longer reload this
		// fragment.
		RefreshMainInfoMgr.newInstance().unregisterDataSetObserver(refreshObserver);
	}

	@Override
	public int getMainContentViewId() {
		return R.layout.fragment_tab_two_a;
	}

}
