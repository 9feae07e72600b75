/*
 * Paged list of shared posts for the user in the activity's "user_id" extra, built the same way as
 * the fight-record list. loadMore sets the page, refresh requests it from AppBo.getBaskList, and
 * DataCallBack parses "baskList" into ShareEntity rows that refreshList either replaces or
 * appends. It differs in three ways: userId is read in initData instead of initComponents, the
 * adapter gets no user id, and the flag counter suppresses the no-data toast when the very first
 * response is empty.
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
import com.zalvolin.project.base.adapter.MyShareAdapter;
import com.zalvolin.project.base.app.base.BaseVPBFragment;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.project.base.entity.ShareEntity;
import com.zalvolin.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class PersonSDFXFragment extends BaseVPBFragment {

	private PullToRefreshListView mLsvMsgCenter;
	private MyShareAdapter adapter;
	/**
	 * Per fragment, so a profile opened on top of another keeps its own page; page 1 replaces the
	 * list, later pages append.
	 */
	private int currentPage = 1;
	private String userId;
	/** 已完成的请求次数，首次加载为空时不提示 **/
	private int flag = 0;

	@Override
	public void initComponents(View view) {
		mLsvMsgCenter = (PullToRefreshListView) view.findViewById(R.id.lsv_common);
		mLsvMsgCenter.hideFooterRefresh(true);
		mLsvMsgCenter.enableAutoRefreshFooter(false);
		mLsvMsgCenter.setOnItemClickListener(mItemClickListener);
		mLsvMsgCenter.setOnRefreshListener(mRefreshListener);
		mLsvMsgCenter.setScrollingWhileRefreshingEnabled(false);
		adapter = new MyShareAdapter(getActivity());
		mLsvMsgCenter.setRefreshAdapter(adapter);
	}

	@Override
	public void initData() {
		// Read before loadMore, since refresh passes userId to the request.
		userId = getActivity().getIntent().getStringExtra("user_id");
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

	/** item点击监听器 **/
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ShareEntity mews = (ShareEntity) mLsvMsgCenter.getRefreshAdapter().getItem(position - mLsvMsgCenter.getRefreshableView().getHeaderViewsCount());
		}
	};

	private static final int LOAD_MORE_FIRST = 1;
	private static final int LOAD_MORE_UP = 2;

	/**
	 * LOAD_MORE_FIRST resets to page 1 and LOAD_MORE_UP advances by one; any other value reloads
	 * the current page.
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

	private void refresh() {
		// The first argument is always an empty string; only userId and currentPage vary between
		// requests.
		AppBo.newInstance(mContext).getBaskList(new DataCallBack(), "", userId, currentPage);
	}

	private void refreshList(List<ShareEntity> mDatas) {
		// Page 1 clears and notifies the adapter before adding, so a refresh does not stack
		// duplicate rows; later pages go to the foot.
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
		return R.layout.fragment_person_sdfx;
	}

	private class DataCallBack implements HttpCallBack<BaseResp> {

		public void call(BaseResp resp) {
			dismissProgressDialog();
			List<ShareEntity> mDatas = new ArrayList<>();
			// mDatas stays empty on failure, so refreshList still runs but adds no rows.
			if (!resp.isSuccess() && !resp.getStatus().equals("0")) {
				ToastUtil.showShort(R.string.common_request_fail);
			} else {
				JSONArray array = JSONArray.parseArray(JSONObject.parseObject(resp.getData()).getString("baskList"));
				if (array != null && array.size() > 0) {
					for (int i = 0; i < array.size(); i++) {
						JSONObject jobj = array.getJSONObject(i);
						ShareEntity entity = JsonUtil.toObject(jobj.toString(),ShareEntity.class);
						mDatas.add(entity);
					}
					// Fewer than 10 rows marks the last page. For example, page 2 with 4 rows
					// hides the footer and shows the at-bottom toast, while a full 10 rows
					// re-enables the footer so the next pull requests page 3.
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
					if (currentPage == 1) {
						// flag is 0 only while the first response is being handled.
						if(flag != 0){
							ToastUtil.showShort(R.string.common_no_data);
						}
					}else {// 上拉时没有下一页数据时吐丝
						ToastUtil.showShort(R.string.common_at_bottom);
						mLsvMsgCenter.hideFooterRefresh(true);
						mLsvMsgCenter.enableAutoRefreshFooter(false);
					}
				}
			}
			// Counted before refreshList, so every later response, including failed ones, allows
			// the no-data toast.
			flag++;
			// 刷新列表
			refreshList(mDatas);
			// A failed footer load gives its page back, so the next one asks for it again.
			if (!resp.isSuccess() && !resp.getStatus().equals("0") && currentPage > 1) {
				currentPage--;
			}
			// Both indicators are ended, since either a header pull or a footer pull may have
			// started this request.
			mLsvMsgCenter.onRefreshFooterComplete();
			mLsvMsgCenter.onRefreshComplete();
		}

		@Override
		public void progress(Object... obj) {
		}

		@Override
		public void onNetWorkError() {
			// A network error leaves both the list and flag unchanged.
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
