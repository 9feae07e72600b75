/*
 * Lists a good's history records page by page and opens the detail screen for a tapped or searched
 * record. Pull-down and footer pulls go through loadMore, which sets currentPage and calls
 * refresh. DataCallBack then parses the page, decides from its size whether more can be loaded,
 * and hands the records to refreshList, which replaces the list on page 1 and appends on later
 * pages. The search box asks the server for the id matching the typed keywords, and SCallBack
 * opens ShopDetailActivity with it. initData shows the progress dialog and loads page 1, and the
 * callbacks dismiss it.
 */
package com.zalvolin.project.base.app.activity.common;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.JsonUtil;
import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.adapter.HistoryAnswerAdapter;
import com.zalvolin.project.base.app.base.BaseVPBActivity;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.project.base.entity.AnswerEntity;
import com.zalvolin.pulltorefresh.library.PullToRefreshListView;
import com.zalvolin.ui.tools.TopUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryAnswerActivity extends BaseVPBActivity {
	private PullToRefreshListView mLsvMsgCenter;
	private HistoryAnswerAdapter adapter;
	/**
	 * Per screen, so a past-periods list opened again on top of this one keeps its own page.
	 */
	private int currentPage = 1;
	private String goodId;
	private EditText numEt;
	private TextView lookTv;

	/**
	 * Both gestures share loadMore: the footer asks for the next page, and pull-down starts over
	 * from page 1.
	 */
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

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// List positions count header views, so those are subtracted to get the adapter index.
			// With one header, a tap at position 3 opens item 2.
			AnswerEntity itemObj = (AnswerEntity) mLsvMsgCenter.getRefreshAdapter().getItem(
					position - (mLsvMsgCenter
							.getRefreshableView().getHeaderViewsCount()));
			Intent intent = new Intent(HistoryAnswerActivity.this,
					ShopDetailActivity.class);
			// status 1 is sent only for list taps; SCallBack opens the same screen without it.
			intent.putExtra("status", 1);
			intent.putExtra("fight_id", itemObj.id);
			HistoryAnswerActivity.this.startActivity(intent);
		}
	};

	@Override
	protected void initComponents() {
		goodId = getIntent().getStringExtra("good_id");
		mLsvMsgCenter = (PullToRefreshListView) findViewById(R.id.lsv_common);
		// The footer starts hidden and switched off. DataCallBack turns it on only after a full
		// page arrives.
		mLsvMsgCenter.hideFooterRefresh(true);
		mLsvMsgCenter.enableAutoRefreshFooter(false);
		mLsvMsgCenter.setOnItemClickListener(mItemClickListener);
		mLsvMsgCenter.setOnRefreshListener(mRefreshListener);
		mLsvMsgCenter.setScrollingWhileRefreshingEnabled(false);
		adapter = new HistoryAnswerAdapter(this);
		mLsvMsgCenter.setRefreshAdapter(adapter);

		numEt = (EditText) findViewById(R.id.numEt);
		lookTv = (TextView) findViewById(R.id.lookTv);
		lookTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String keywords = numEt.getText().toString().trim();
				if (StringUtil.isEmpty(keywords)) {
					ToastUtil.showShort(getString(R.string.please_input_keywords));
					return;
				}
				// SCallBack dismisses this dialog on success, failure and network error.
				showProgressDialog(getString(R.string.searching));
				AppBo.newInstance(mContext).getGoodsFightIdByPeriod(
						new SCallBack(), goodId, keywords);
			}
		});
	}

	/**
	 * @param refreshMode
	 *            刷新模式：1刷新，２加载更多
	 */
	private void loadMore(int refreshMode) {
		// Any other mode leaves currentPage unchanged and reloads that same page.
		switch (refreshMode) {
		case 1:
			currentPage = 1;
			break;
		case 2:
			currentPage++;
			break;
		}
		refresh();
	}

	private void refresh() {
		AppBo.newInstance(mContext).getHistoryGoodsFightList(new DataCallBack(),
				goodId, currentPage);
	}

	private class DataCallBack implements HttpCallBack<BaseResp> {
		public DataCallBack() {
		}

		@Override
		public void progress(Object... obj) {
		}

		@Override
		public void call(BaseResp dataResp) {
			dismissProgressDialog();
			List<AnswerEntity> records = new ArrayList<AnswerEntity>();
			// Status 0 is handled like success, so its data is parsed as a page too.
			if (dataResp.isSuccess() || dataResp.getStatus().equals("0")) {
				JSONObject json = JSONObject.parseObject(dataResp.getData());
				JSONArray array = JSONArray.parseArray(json
						.getString("goodsFightHistoryList"));
				if (array != null && array.size() > 0) {
					for (int i = 0; i < array.size(); ++i) {
						JSONObject obj = array.getJSONObject(i);
						AnswerEntity entity = null;
						entity = JsonUtil.toObject(
								obj.toString(), AnswerEntity.class);
						records.add(entity);
					}
					// Fewer than 10 records marks the last page. On page 3 with 4 records, the
					// footer is hidden and the bottom toast shows; on page 1 the footer is hidden
					// with no toast.
					if (array.size() < 10) {
						mLsvMsgCenter.hideFooterRefresh(true);
						mLsvMsgCenter.enableAutoRefreshFooter(false);
						if (currentPage != 1) {
							ToastUtil
									.showShort(getString(R.string.common_at_bottom));
						}
					} else {
						mLsvMsgCenter.hideFooterRefresh(false);
						mLsvMsgCenter.enableAutoRefreshFooter(true);
					}
				} else {
					// An empty first page means there is no data at all. An empty later page means
					// the previous page was full and nothing follows it.
					if (currentPage == 1) {
						ToastUtil
								.showShort(getString(R.string.common_no_data));
					} else {
						ToastUtil
								.showShort(getString(R.string.common_at_bottom));
						mLsvMsgCenter.hideFooterRefresh(true);
						mLsvMsgCenter.enableAutoRefreshFooter(false);
					}
				}
			} else {
				ToastUtil.showShort(getString(R.string.common_request_fail));
			}
			// Runs on every outcome, so a failure on page 1 clears the list and a failure on a
			// later page adds nothing. It runs before the page rollback below because it chooses
			// head or foot from currentPage.
			refreshList(records);
			// A failed footer load gives its page back, so the next one asks for it again.
			if (!dataResp.isSuccess() && !dataResp.getStatus().equals("0") && currentPage > 1) {
				currentPage--;
			}
			// Both completion calls are made because the callback does not know which gesture
			// started the load.
			mLsvMsgCenter.onRefreshFooterComplete();
			mLsvMsgCenter.onRefreshComplete();
		}

		@Override
		public void onNetWorkError() {
			// The list is left as it is on a network error; only the page count is rolled back.
			dismissProgressDialog();
			ToastUtil.showShort(getString(R.string.common_no_network));
			// A failed footer load gives its page back, so the next one asks for it again.
			if (currentPage > 1) {
				currentPage--;
			}
			mLsvMsgCenter.onRefreshFooterComplete();
			mLsvMsgCenter.onRefreshComplete();
		}
	}

	private class SCallBack implements HttpCallBack<BaseResp> {
		public SCallBack() {
		}

		@Override
		public void progress(Object... obj) {
		}

		@Override
		public void call(BaseResp dataResp) {
			dismissProgressDialog();
			// Only isSuccess opens the detail screen; unlike DataCallBack, status 0 is not
			// accepted here.
			if (dataResp.isSuccess()) {
				JSONObject obj = JSONObject.parseObject(dataResp.getData());
				String id = obj.getString("goods_fight_id");
				Intent intent = new Intent(HistoryAnswerActivity.this,
						ShopDetailActivity.class);
				intent.putExtra("fight_id", id);
				startActivity(intent);
			} else {
				ToastUtil.showShort(dataResp.getDesc());
			}
		}

		@Override
		public void onNetWorkError() {
			dismissProgressDialog();
			ToastUtil.showShort(getString(R.string.common_no_network));
		}
	}

	/** 刷新列表数据 */
	private void refreshList(List<AnswerEntity> records) {
		if (currentPage == 1) {
			// Clearing the items and notifying before addItemsToHead makes page 1 replace the
			// earlier rows rather than join them.
			mLsvMsgCenter.getRefreshAdapter().getItemList().clear();
			mLsvMsgCenter.getRefreshAdapter().notifyDataSetChanged();
			mLsvMsgCenter.addItemsToHead(records);
		} else {
			mLsvMsgCenter.addItemsToFoot(records);
		}
	}

	@Override
	protected void initData() {
		TopUtil.updateTitle(mActivity, R.id.top_title,
				getString(R.string.old_period));
		// The dialog stays up until DataCallBack, through either its result or its network-error
		// path, dismisses it.
		showProgressDialog();
		loadMore(1);
	}

	@Override
	protected int getMainContentViewId() {
		return R.layout.act_history_answer;
	}

}
