/*
 * Lists shares one page at a time in a pull-to-refresh list. initData reads from_type, picks the
 * filter and title, and loads page 1. Pulling down calls loadMore with LOAD_MORE_FIRST and pulling
 * up calls it with LOAD_MORE_UP. loadMore sets currentPage and refresh sends getBaskList with both
 * filters and that page. DataCallBack parses baskList, shows or hides the footer depending on how
 * many rows came back, and hands the rows to refreshShareList. refreshShareList reads the same
 * currentPage to replace or append the rows, then both refresh indicators are stopped.
 */
package com.zalvolin.project.base.app.activity.tabfive;


import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.JsonUtil;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.adapter.MyShareAdapter;
import com.zalvolin.project.base.app.base.BaseVPBActivity;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.project.base.entity.ShareEntity;
import com.zalvolin.pulltorefresh.library.PullToRefreshListView;
import com.zalvolin.ui.tools.TopUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 晒单列表. Extra from_type: 0 all shares, 1 one user's shares (user_id), 2 one period's shares
 * (goods_fight_id). A row opens the share itself (MyShareAdapter).
 */
public class ShareMainActivity extends BaseVPBActivity {

	private PullToRefreshListView mLsvShare;
	private MyShareAdapter shareAdapter;
	/**
	 * Shared between the request and its callback. The callback reads it to decide between
	 * replacing and appending.
	 */
	private int currentPage = 1;
	private int fromType;
	/**
	 * A filter that from_type doesn't select stays empty, and both filters are always sent. For
	 * from_type 0, both are empty.
	 */
	private String userId = "";
	private String goodsFightId = "";

	private static final int LOAD_MORE_FIRST = 1;
	private static final int LOAD_MORE_UP = 2;

	@Override
	protected int getMainContentViewId() {
		return R.layout.act_share_main;
	}

	@Override
	protected void initComponents() {
		setReturnBtnEnable();
		mLsvShare = (PullToRefreshListView) findViewById(R.id.lsv_common);
		// The footer stays hidden until a full page arrives.
		mLsvShare.hideFooterRefresh(true);
		mLsvShare.enableAutoRefreshFooter(false);
		mLsvShare.setOnRefreshListener(mRefreshListener);
		mLsvShare.setScrollingWhileRefreshingEnabled(false);
		shareAdapter = new MyShareAdapter(this);
		mLsvShare.setRefreshAdapter(shareAdapter);
	}

	@Override
	protected void initData() {
		fromType = getIntent().getIntExtra("from_type", 0);
		if (fromType == 1) {
			userId = getIntent().getStringExtra("user_id");
			TopUtil.updateTitle(mActivity, R.id.top_title, getString(R.string.scr_share_mine));
		} else if (fromType == 2) {
			goodsFightId = getIntent().getStringExtra("goods_fight_id");
			TopUtil.updateTitle(mActivity, R.id.top_title, getString(R.string.scr_share_period));
		} else {
			TopUtil.updateTitle(mActivity, R.id.top_title, getString(R.string.scr_share_all));
		}
		showProgressDialog();
		loadMore(LOAD_MORE_FIRST);
	}

	/** 下拉刷新第一页，上拉加载下一页 **/
	private PullToRefreshListView.OnRefreshListener mRefreshListener = new PullToRefreshListView.OnRefreshListener() {
		@Override
		public void onRefreshFooter() {
			loadMore(LOAD_MORE_UP);
		}

		@Override
		public void onRefresh() {
			loadMore(LOAD_MORE_FIRST);
		}
	};

	private void loadMore(int type) {
		switch (type) {
		case LOAD_MORE_FIRST:
			currentPage = 1;
			break;
		case LOAD_MORE_UP:
			// For example, after page 1 has loaded, a pull-up asks for page 2.
			currentPage++;
			break;
		}
		refresh();
	}

	private void refresh() {
		AppBo.newInstance(mContext).getBaskList(new DataCallBack(), goodsFightId, userId, currentPage);
	}

	/** Page 1 replaces the list, later pages are appended. */
	private void refreshShareList(List<ShareEntity> mDatas) {
		if (currentPage == 1) {
			// The old rows are cleared and the list is notified before the first page is added at
			// the head.
			mLsvShare.getRefreshAdapter().getItemList().clear();
			mLsvShare.getRefreshAdapter().notifyDataSetChanged();
			mLsvShare.addItemsToHead(mDatas);
		} else {
			mLsvShare.addItemsToFoot(mDatas);
		}
	}

	private class DataCallBack implements HttpCallBack<BaseResp> {

		@Override
		public void call(BaseResp resp) {
			dismissProgressDialog();
			List<ShareEntity> mDatas = new ArrayList<ShareEntity>();
			// A response counts as failed only if it is not a success and its status is not "0". A
			// status of "0" still goes on to parse the list.
			if (!resp.isSuccess() && !resp.getStatus().equals("0")) {
				ToastUtil.showShort(R.string.common_request_fail);
			} else {
				// The rows come from the baskList field inside the response data.
				JSONArray array = JSONArray.parseArray(JSONObject.parseObject(resp.getData()).getString("baskList"));
				if (array != null && array.size() > 0) {
					for (int i = 0; i < array.size(); i++) {
						JSONObject jobj = array.getJSONObject(i);
						mDatas.add(JsonUtil.toObject(jobj.toString(), ShareEntity.class));
					}
					// fewer than 10 rows: last page
					if (array.size() < 10) {
						mLsvShare.hideFooterRefresh(true);
						mLsvShare.enableAutoRefreshFooter(false);
						// The at-bottom toast appears only on later pages. A short first page just
						// hides the footer.
						if (currentPage != 1) {
							ToastUtil.showShort(R.string.common_at_bottom);
						}
					} else {
						// A full page of 10 rows or more turns the footer back on, so the next
						// page can be requested.
						mLsvShare.hideFooterRefresh(false);
						mLsvShare.enableAutoRefreshFooter(true);
					}
				} else {
					// An empty first page shows "no data". An empty later page shows "at bottom"
					// and turns the footer off.
					if (currentPage == 1) {
						ToastUtil.showShort(R.string.common_no_data);
					} else {
						ToastUtil.showShort(R.string.common_at_bottom);
						mLsvShare.hideFooterRefresh(true);
						mLsvShare.enableAutoRefreshFooter(false);
					}
				}
			}
			// This runs for every response. On page 1, even an empty or failed result clears the
			// list.
			refreshShareList(mDatas);
			// Both indicators are stopped because either a pull-down or a pull-up may have started
			// this request.
			mLsvShare.onRefreshFooterComplete();
			mLsvShare.onRefreshComplete();
		}

		@Override
		public void progress(Object... obj) {
		}

		@Override
		public void onNetWorkError() {
			dismissProgressDialog();
			ToastUtil.showShort(R.string.common_no_network);
			mLsvShare.onRefreshFooterComplete();
			mLsvShare.onRefreshComplete();
		}
	}
}
