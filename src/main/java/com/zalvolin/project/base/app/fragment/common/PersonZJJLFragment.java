/*
 * Shows a paged, pull-to-refresh list of win records for the user whose id comes in the host
 * activity's "user_id" extra, and opens a detail screen for a tapped record. Pull-down and footer
 * loads both go through loadMore, which sets currentPage before refresh sends the request.
 * DataCallBack parses the reply, uses the row count to decide whether the footer stays active,
 * hands the rows to refreshList and ends both refresh indicators. The callbacks read currentPage
 * to tell a first page from a later one.
 */
package com.zalvolin.project.base.app.fragment.common;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.JsonUtil;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.adapter.PersonZJJLAdapter;
import com.zalvolin.project.base.app.activity.common.ShopDetailActivity;
import com.zalvolin.project.base.app.base.BaseVPBFragment;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.project.base.entity.WinEntity;
import com.zalvolin.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class PersonZJJLFragment extends BaseVPBFragment {

	private PullToRefreshListView mLsvMsgCenter;
	private PersonZJJLAdapter adapter;
	/**
	 * 1-based page of the last request. Page 1 means the list is replaced rather than extended.
	 */
	private int currentPage = 1;
	private String userId;
	/**
	 * Counts finished replies. While it is still 0, an empty first page shows no "no data" toast,
	 * so the initial load stays silent but a later pull-down on an empty list shows it.
	 */
	private int flag = 0;

	@Override
	public void initComponents(View view) {
		mLsvMsgCenter = (PullToRefreshListView) view
				.findViewById(R.id.lsv_common);
		mLsvMsgCenter.hideFooterRefresh(true);
		mLsvMsgCenter.enableAutoRefreshFooter(false);
		mLsvMsgCenter.setOnItemClickListener(mItemClickListener);
		mLsvMsgCenter.setOnRefreshListener(mRefreshListener);
		mLsvMsgCenter.setScrollingWhileRefreshingEnabled(false);// 是否允许滚动
		adapter = new PersonZJJLAdapter(getActivity());
		mLsvMsgCenter.setRefreshAdapter(adapter);
	}

	@Override
	public void initData() {
		userId = getActivity().getIntent().getStringExtra("user_id");
		loadMore(1);
	}

	@Override
	public int getMainContentViewId() {
		return R.layout.fragment_person_zjjl;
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

	/**
	 * Type 1 restarts at page 1 and type 2 moves to the next page. Any other value resends the
	 * current page unchanged.
	 */
	private void loadMore(int refresh_type) {
		switch (refresh_type) {
		case 1:
			currentPage = 1;
			break;
		case 2:
			currentPage++;
			break;
		default:
			break;
		}
		refresh();
	}

	private void refresh() {
		AppBo.newInstance(mContext).getFightWinRecordList(new DataCallBack(),
				userId, currentPage);
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The list position also counts header views, so they are subtracted to get the
			// adapter index; with one header, position 3 maps to item 2.
			WinEntity entity = (WinEntity) mLsvMsgCenter.getRefreshAdapter()
					.getItem(
							position
									- mLsvMsgCenter
											.getRefreshableView()
											.getHeaderViewsCount());
			Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
			intent.putExtra("fight_id", entity.id);
			startActivity(intent);
		}
	};

	/**
	 * 数据响应类
	 */
	private class DataCallBack implements HttpCallBack<BaseResp> {

		@Override
		public void progress(Object... obj) {
		}

		@Override
		public void call(BaseResp response) {
			dismissProgressDialog();
			List<WinEntity> records = new ArrayList<WinEntity>();
			// Success is taken from either the isSuccess flag or a status of "0". Rows are read
			// from the "fightWinRecordList" key of the data object.
			if (response.isSuccess() || response.getStatus().equals("0")) {
				JSONArray json = JSONArray.parseArray(JSONObject
						.parseObject(response.getData()).getString(
								"fightWinRecordList"));
				if (json != null && json.size() > 0) {
					for (int i = 0; i < json.size(); i++) {
						JSONObject singleRow = json.getJSONObject(i);
						WinEntity entity = JsonUtil.toObject(
								singleRow.toString(), WinEntity.class);
						records.add(entity);
					}
					// Fewer than 10 rows is treated as the last page, so the footer is turned off.
					// The "at bottom" toast appears only for pages after the first.
					if (json.size() < 10) {
						mLsvMsgCenter.hideFooterRefresh(true);
						mLsvMsgCenter.enableAutoRefreshFooter(false);
						if (currentPage != 1) {
							ToastUtil.showShort(R.string.common_at_bottom);
						}
					} else {
						mLsvMsgCenter.hideFooterRefresh(false);
						mLsvMsgCenter.enableAutoRefreshFooter(true);
					}
				} else {
					if (currentPage == 1) {
						if (flag != 0) {
							ToastUtil.showShort(R.string.common_no_data);
						}
					} else {
						ToastUtil.showShort(R.string.common_at_bottom);
						mLsvMsgCenter.hideFooterRefresh(true);
						mLsvMsgCenter.enableAutoRefreshFooter(false);
					}
				}
			} else {
				ToastUtil.showShort(R.string.common_request_fail);
			}
			flag++;
			refreshList(records);
			// A failed footer load gives its page back, so the next one asks for it again.
			if (!response.isSuccess() && !response.getStatus().equals("0") && currentPage > 1) {
				currentPage--;
			}
			mLsvMsgCenter.onRefreshFooterComplete();
			mLsvMsgCenter.onRefreshComplete();
		}

		@Override
		public void onNetWorkError() {
			dismissProgressDialog();
			ToastUtil.showShort(R.string.common_no_network);
			// A failed footer load gives its page back, so the next one asks for it again.
			if (currentPage > 1) {
				currentPage--;
			}
			mLsvMsgCenter.onRefreshFooterComplete();
			mLsvMsgCenter.onRefreshComplete();
		}
	}

	/**
	 * Page 1 clears the adapter's items first, so a pull-down replaces the list; later pages
	 * append at the foot.
	 */
	private void refreshList(List<WinEntity> list) {
		if (currentPage == 1) {
			mLsvMsgCenter.getRefreshAdapter().getItemList().clear();
			mLsvMsgCenter.addItemsToHead(list);
		} else {
			mLsvMsgCenter.addItemsToFoot(list);
		}
	}
}
