/*
 * Paged list of fight records for the user whose id arrives as the activity's "user_id" extra.
 * initData and a pull-down both go through loadMore to page 1, and a footer pull advances
 * currentPage. refresh then asks AppBo for that page, with DataCallBack handling the response.
 * DataCallBack parses the "fightRecordList" array into ShopEntity items and decides from the page
 * size whether more pages exist. It hands the items to refreshList, which replaces the list on
 * page 1 and appends otherwise.
 */
package com.zalvolin.project.base.app.fragment.common;

import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.JsonUtil;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.adapter.PersonDBJLaAdapter;
import com.zalvolin.project.base.app.base.BaseVPBFragment;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.project.base.entity.ShopEntity;
import com.zalvolin.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class PersonDBJLFragment extends BaseVPBFragment {

	private PullToRefreshListView mLsvMsgCenter;
	private PersonDBJLaAdapter adapter;
	/**
	 * Per fragment, so a profile opened on top of another keeps its own page; page 1 means replace
	 * the list, later pages append.
	 */
	private int currentPage = 1;
	private String userId;

	@Override
	public void initComponents(View view) {
		// Read here, before the adapter is built, because the adapter also receives it.
		userId = getActivity().getIntent().getStringExtra("user_id");
		mLsvMsgCenter = (PullToRefreshListView) view.findViewById(R.id.lsv_common);
		// The footer starts hidden with auto-loading off; DataCallBack turns both on only after a
		// full page arrives.
		mLsvMsgCenter.hideFooterRefresh(true);
		mLsvMsgCenter.enableAutoRefreshFooter(false);
		mLsvMsgCenter.setOnItemClickListener(mItemClickListener);
		mLsvMsgCenter.setOnRefreshListener(mRefreshListener);
		mLsvMsgCenter.setScrollingWhileRefreshingEnabled(false);
		adapter = new PersonDBJLaAdapter(getActivity(),userId);
		mLsvMsgCenter.setRefreshAdapter(adapter);
	}

	@Override
	public void initData() {
		loadMore(LOAD_MORE_FIRST);
	}

	/** 下拉刷新监听器 **/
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

	private static final int LOAD_MORE_FIRST = 1;
	private static final int LOAD_MORE_UP = 2;

	/**
	 * Any type other than the two constants leaves currentPage unchanged and reloads that page.
	 */
	private void loadMore(int type) {
		switch (type) {
		case LOAD_MORE_FIRST:
			currentPage = 1;
			break;
		case LOAD_MORE_UP:
			currentPage++;
			break;
		}
		refresh();
	}

	/** item点击监听器 **/
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ShopEntity mews = (ShopEntity) mLsvMsgCenter.getRefreshAdapter().getItem(position - mLsvMsgCenter.getRefreshableView().getHeaderViewsCount());
		}
	};

	private void refresh() {
		// getString(R.string.all) is passed as the filter argument; the page number is whatever
		// loadMore set.
		AppBo.newInstance(mContext).getFightRecordInfoList(new DataCallBack(), userId, getString(R.string.all), currentPage);
	}

	private void refreshList(List<ShopEntity> mDatas) {
		// On page 1 the adapter's items are cleared and notified before adding, so a pull-down
		// replaces rows rather than duplicating them; later pages append at the foot.
		if (currentPage == 1) {
			mLsvMsgCenter.getRefreshAdapter().getItemList().clear();
			mLsvMsgCenter.getRefreshAdapter().notifyDataSetChanged();
			mLsvMsgCenter.addItemsToHead(mDatas);
		} else {
			mLsvMsgCenter.addItemsToFoot(mDatas);
		}
	}

	@Override
	public int getMainContentViewId() {
		return R.layout.fragment_person_dbjl;
	}

	private class DataCallBack implements HttpCallBack<BaseResp> {
		public void call(BaseResp resp) {
			dismissProgressDialog();
			List<ShopEntity> mDatas = new ArrayList<ShopEntity>();
			// A response counts as failed only when isSuccess() is false and the status is not
			// "0"; in that case mDatas stays empty.
			if (!resp.isSuccess() && !resp.getStatus().equals("0")) {
				ToastUtil.showShort(R.string.common_request_fail);
			} else {
				JSONArray array = JSONArray.parseArray(JSONObject.parseObject(resp.getData()).getString("fightRecordList"));
				if (array != null && array.size() > 0) {
					for (int i = 0; i < array.size(); i++) {
						JSONObject jobj = array.getJSONObject(i);
						ShopEntity entity = JsonUtil.toObject(jobj.toString(),ShopEntity.class);
						mDatas.add(entity);
					}
					// A page shorter than 10 items is taken as the last one. For example, page 3
					// returning 7 items hides the footer and shows the at-bottom toast, while
					// exactly 10 items keeps the footer so the next pull requests page 4.
					if (array.size() < 10) {// 加载完成
						mLsvMsgCenter.hideFooterRefresh(true);
						mLsvMsgCenter.enableAutoRefreshFooter(false);
						if (currentPage != 1)// 为非第一页时吐丝
							ToastUtil.showShort(R.string.common_at_bottom);
					} else {
						mLsvMsgCenter.hideFooterRefresh(false);
						mLsvMsgCenter.enableAutoRefreshFooter(true);
					}
				} else {
					// An empty first page means there are no records at all; an empty later page
					// means the previous page was the last, so the footer is turned off.
					if (currentPage == 1)
						ToastUtil.showShort(R.string.common_no_data);
					else {// 上拉时没有下一页数据时吐丝
						ToastUtil.showShort(R.string.common_at_bottom);
						mLsvMsgCenter.hideFooterRefresh(true);
						mLsvMsgCenter.enableAutoRefreshFooter(false);
					}
				}
			}
			// 刷新列表
			refreshList(mDatas);
			// A failed footer load gives its page back, so the next one asks for it again.
			if (!resp.isSuccess() && !resp.getStatus().equals("0") && currentPage > 1) {
				// This runs after refreshList, so that call still used the failed page number and,
				// with an empty list, appended nothing.
				currentPage--;
			}
			// Both completion calls are made because the response does not record whether a header
			// pull or a footer pull started it.
			mLsvMsgCenter.onRefreshFooterComplete();
			mLsvMsgCenter.onRefreshComplete();
		}

		@Override
		public void progress(Object... obj) {
		}

		@Override
		public void onNetWorkError() {
			// Unlike call, a network error leaves the list untouched.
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
}
