// Replaces the maker's base library class com.zalvolin.pulltorefresh.library.PullToRefreshListView.
package com.zalvolin.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvolin.adapter.AbstractRefreshAdapter;

import java.util.List;

/**
 * A ListView with a pull-down refresh header and an auto-loading footer, both built in code.
 * Pulling the top of the list down past the header's height and letting go calls
 * OnRefreshListener.onRefresh until onRefreshComplete. When auto-loading is on and the shown
 * footer scrolls into view, OnRefreshListener.onRefreshFooter is called once until
 * onRefreshFooterComplete.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		/** The list was pulled down and released. */
		void onRefresh();

		/** The loading footer came into view. */
		void onRefreshFooter();
	}

	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private static final String TEXT_PULL = "下拉刷新";
	private static final String TEXT_RELEASE = "松开刷新";
	private static final String TEXT_REFRESHING = "正在刷新...";
	private static final String TEXT_LOADING = "加载中...";

	private LinearLayout header;
	private TextView headerText;
	private ProgressBar headerProgress;
	private int headerHeight;
	private LinearLayout footerContent;

	private OnRefreshListener refreshListener;
	@SuppressWarnings("rawtypes")
	private AbstractRefreshAdapter refreshAdapter;
	private PullToRefreshBase.Mode mode = PullToRefreshBase.Mode.PULL_FROM_START;
	private boolean scrollingWhileRefreshing = true;
	private boolean footerHidden;
	private boolean autoFooter;
	private boolean footerLoading;

	private int state = STATE_DONE;
	private boolean tracking;
	private float startY;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		headerHeight = dp(56);

		header = new LinearLayout(context);
		header.setOrientation(LinearLayout.HORIZONTAL);
		header.setGravity(Gravity.CENTER);
		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerProgress.setVisibility(View.GONE);
		header.addView(headerProgress);
		headerText = new TextView(context);
		headerText.setText(TEXT_PULL);
		headerText.setPadding(dp(8), 0, 0, 0);
		header.addView(headerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, headerHeight));
		header.setPadding(0, -headerHeight, 0, 0);
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		footerContent = new LinearLayout(context);
		footerContent.setOrientation(LinearLayout.HORIZONTAL);
		footerContent.setGravity(Gravity.CENTER);
		footerContent.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView footerText = new TextView(context);
		footerText.setText(TEXT_LOADING);
		footerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		footerText.setPadding(dp(8), 0, 0, 0);
		footerContent.addView(footerText);
		footer.addView(footerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(48)));
		addFooterView(footer, null, false);

		super.setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	/** Shows the adapter in the list; its item list then takes the pages added here. */
	@SuppressWarnings("rawtypes")
	public void setRefreshAdapter(AbstractRefreshAdapter adapter) {
		this.refreshAdapter = adapter;
		setAdapter(adapter);
	}

	@SuppressWarnings("rawtypes")
	public AbstractRefreshAdapter getRefreshAdapter() {
		return refreshAdapter;
	}

	/** Puts the items before the refresh adapter's current items. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void addItemsToHead(List items) {
		refreshAdapter.getItemList().addAll(0, items);
		refreshAdapter.notifyDataSetChanged();
	}

	/** Puts the items after the refresh adapter's current items. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void addItemsToFoot(List items) {
		refreshAdapter.getItemList().addAll(items);
		refreshAdapter.notifyDataSetChanged();
	}

	/** The list itself. */
	public ListView getRefreshableView() {
		return this;
	}

	public void setMode(PullToRefreshBase.Mode mode) {
		this.mode = mode;
		if (mode == PullToRefreshBase.Mode.DISABLED && state != STATE_REFRESHING) {
			resetHeader();
		}
	}

	/** false: touches are ignored while a pull refresh runs. */
	public void setScrollingWhileRefreshingEnabled(boolean enabled) {
		this.scrollingWhileRefreshing = enabled;
	}

	/** Hides (true) or shows (false) the loading footer. */
	public void hideFooterRefresh(boolean hide) {
		footerHidden = hide;
		footerContent.setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	/** Turns calling onRefreshFooter when the footer comes into view on or off. */
	public void enableAutoRefreshFooter(boolean enable) {
		autoFooter = enable;
	}

	/** Ends a pull refresh and hides the header. */
	public void onRefreshComplete() {
		resetHeader();
	}

	/** Ends a footer load, so the footer can ask for the next page. */
	public void onRefreshFooterComplete() {
		footerLoading = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (state == STATE_REFRESHING && !scrollingWhileRefreshing) {
			return true;
		}
		if (mode == PullToRefreshBase.Mode.PULL_FROM_START && state != STATE_REFRESHING) {
			trackPull(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	private void trackPull(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			tracking = atTop();
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!tracking && atTop()) {
				tracking = true;
				startY = ev.getY();
			}
			if (tracking) {
				int pulled = (int) ((ev.getY() - startY) / 2);
				if (pulled > 0) {
					setHeaderPadding(pulled - headerHeight);
					setState(pulled >= headerHeight ? STATE_RELEASE : STATE_PULL);
				} else if (state != STATE_DONE) {
					resetHeader();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (state == STATE_RELEASE) {
				startRefresh();
			} else if (state == STATE_PULL) {
				resetHeader();
			}
			tracking = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (state != STATE_DONE) {
				resetHeader();
			}
			tracking = false;
			break;
		default:
			break;
		}
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private void startRefresh() {
		setState(STATE_REFRESHING);
		setHeaderPadding(0);
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	private void resetHeader() {
		setState(STATE_DONE);
		setHeaderPadding(-headerHeight);
	}

	private void setHeaderPadding(int top) {
		header.setPadding(0, top, 0, 0);
	}

	private void setState(int newState) {
		if (state == newState) {
			return;
		}
		state = newState;
		headerProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		if (state == STATE_RELEASE) {
			headerText.setText(TEXT_RELEASE);
		} else if (state == STATE_REFRESHING) {
			headerText.setText(TEXT_REFRESHING);
		} else {
			headerText.setText(TEXT_PULL);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (!autoFooter || footerHidden || footerLoading || refreshListener == null) {
			return;
		}
		boolean hasRows = totalItemCount > getHeaderViewsCount() + getFooterViewsCount();
		boolean footerShown = visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		if (hasRows && footerShown) {
			footerLoading = true;
			refreshListener.onRefreshFooter();
		}
	}

	private int dp(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}
}
