/*
 * Shows one news category as a paged pull-to-refresh list, or, for one category, a help page in a
 * WebView instead. The argument "type" plus one picks the category. initData chooses which view is
 * visible and requests page 1. Pull gestures and RefreshUserUIMsgMgr notifications both go through
 * loadMore, which sets currentPage before refresh sends the request to AppBo. DataCallBack parses
 * the reply, decides whether the footer may load more, and hands the rows to refreshNewsList; the
 * observer registered in initData is removed in onDestroyView.
 */
package com.zalvolin.project.base.app.fragment.tabthree;

import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.JsonUtil;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.adapter.NewsAdapter;
import com.zalvolin.project.base.app.activity.tabthree.NewsDetailActivity;
import com.zalvolin.project.base.app.base.BaseVPBFragment;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.project.base.common.Config;
import com.zalvolin.project.base.datamgr.RefreshUserUIMsgMgr;
import com.zalvolin.project.base.entity.NewsEntity;
import com.zalvolin.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends BaseVPBFragment {

	private PullToRefreshListView mLsvMsgCenter;


	/**
	 * Page number sent with each request; loadMore resets or advances it, and onNetWorkError steps
	 * it back.
	 */
	private int currentPage = 1;

	private NewsAdapter newsAdapter;
	
	private WebView webView;
	/**
	 * Category code, the fragment argument "type" plus one, so type 0 gives 1 and type 3 gives 4;
	 * value 4 selects the WebView instead of the list.
	 */
	private int flag;
	/**
	 * Kept so onDestroyView can unregister the same observer instance that initData registered.
	 */
	private DataSetObserver refreshObserver;
	
	@Override
	public void initComponents(View view) {
		flag = getArguments().getInt("type") + 1;
		mLsvMsgCenter = ((PullToRefreshListView) view
				.findViewById(R.id.lsv_common));
		// The footer starts hidden and only a reply with ten or more items turns it on.
		mLsvMsgCenter.hideFooterRefresh(true);
		mLsvMsgCenter.enableAutoRefreshFooter(false);
		mLsvMsgCenter.setOnItemClickListener(mItemClickListener);
		mLsvMsgCenter.setOnRefreshListener(mRefreshListener);
		mLsvMsgCenter.setScrollingWhileRefreshingEnabled(false);
		newsAdapter = new NewsAdapter(getActivity());
		mLsvMsgCenter.setRefreshAdapter(newsAdapter);
		
		webView = (WebView) view.findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.setWebViewClient(new WebViewClient());
		// The progress dialog shown for the WebView category is dismissed once the page reports
		// 100 percent loaded.
		webView.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if(newProgress == 100){
					dismissProgressDialog();
				}
			}
			
		});
	}

	@Override
	public void initData() {
		// Category 1 shows a progress dialog for its first list load; the other list categories
		// load without one.
		if(flag == 1){
			showProgressDialog();
		}
		if(flag!=4){
			mLsvMsgCenter.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			loadMore(1);
		}else{
			showProgressDialog();
			mLsvMsgCenter.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			webView.loadUrl(Config.URL_NEW_HELP_INDEX_INFO);
			
		}
		
		// Each change notification reloads page 1 for list categories; the WebView category
		// ignores it.
		RefreshUserUIMsgMgr.newInstance().registerDataSetObserver(
				refreshObserver = new DataSetObserver() {

					@Override
					public void onChanged() {
						if (flag != 4) {
							loadMore(1);
						}
					}
				});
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

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// List positions count header views, so the header count is subtracted; with one
			// header, position 1 maps to adapter item 0.
			NewsEntity entity = (NewsEntity) mLsvMsgCenter.getRefreshAdapter()
					.getItem(position - mLsvMsgCenter.getRefreshableView().getHeaderViewsCount());
			Intent intent = new Intent(getActivity(),
					NewsDetailActivity.class);
			intent.putExtra("news_entity", entity);
			startActivity(intent);

		}
	};

	// mode 1 reloads from the first page, mode 2 loads the next page
	private void loadMore(int mode) {
		// Any other mode leaves currentPage unchanged and requests that page again. Example: on
		// page 3, mode 2 requests page 4.
		switch (mode) {
		case 2:
			currentPage++;
			break;
		case 1:
			currentPage = 1;
			break;
		default:
			break;
		}
		refresh();
	}

	private void refresh() {
		AppBo.newInstance(mContext).getNewsList(new DataCallBack(),
				flag + "", currentPage);
	}

	/**
	 * Page 1 replaces the adapter's items and later pages append, so an empty or failed reply on
	 * page 1 leaves the list empty.
	 */
	private void refreshNewsList(List<NewsEntity> list) {
		if (currentPage == 1) {
			mLsvMsgCenter.getRefreshAdapter().getItemList().clear();
			mLsvMsgCenter.addItemsToHead(list);
		} else {
			mLsvMsgCenter.addItemsToFoot(list);
		}
	}

	private class DataCallBack implements HttpCallBack<BaseResp> {

		@Override
		public void progress(Object... obj) {
		}

		@Override
		public void call(BaseResp response) {
			dismissProgressDialog();
			List<NewsEntity> newsData = new ArrayList<NewsEntity>();
			// The failure toast appears only when isSuccess is false and the status is not "0"; a
			// reply with status "0" is parsed like a success.
			if (!response.isSuccess()
					&& !response.getStatus().equals("0")) {
				ToastUtil
						.showShort(R.string.common_request_fail);
			} else {
				JSONObject json = new JSONObject();
				String data = response.getData();
				json = JSONObject.parseObject(data);
				JSONArray arr = JSONArray.parseArray(json
						.getString("newsList"));
				if (arr.size() > 0) {
					for (int i = 0; i < arr.size(); i++) {
						JSONObject jsonObj = arr.getJSONObject(i);
						NewsEntity newsModel = JsonUtil.toObject(
								jsonObj.toString(),
								NewsEntity.class);
						newsData.add(newsModel);
					}
					// A full page keeps the footer visible and auto-loading. A short page 1 ends
					// quietly, while a short later page also shows the at-bottom toast.
					if (arr.size() < 10) {
						// 不满10条，就说明已经到了底部
						mLsvMsgCenter
								.hideFooterRefresh(true);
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
						ToastUtil.showShort(R.string.common_no_data);
					} else {
						ToastUtil.showShort(R.string.common_at_bottom);
						mLsvMsgCenter.hideFooterRefresh(true);
						mLsvMsgCenter.enableAutoRefreshFooter(false);
					}
				}

			}
			refreshNewsList(newsData);
			// Both completion calls run after every reply, so the header and footer indicators
			// stop whichever branch ran.
			mLsvMsgCenter.onRefreshFooterComplete();
			mLsvMsgCenter.onRefreshComplete();
		}

		@Override
		public void onNetWorkError() {
			dismissProgressDialog();
			ToastUtil.showShort(R.string.common_no_network);
			// A failed footer load gives back the page it advanced to.
			if (currentPage > 1) {
				// Example: a footer load from page 3 to 4 that fails sets currentPage back to 3,
				// so the next pull asks for page 4 again.
				currentPage--;
			}
			mLsvMsgCenter.onRefreshFooterComplete();
			mLsvMsgCenter.onRefreshComplete();
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistering stops notifications from triggering reloads after the view is gone.
		RefreshUserUIMsgMgr.newInstance().unregisterDataSetObserver(refreshObserver);
	}

	@Override
	public int getMainContentViewId() {
		return R.layout.fragment_news;
	}

}
