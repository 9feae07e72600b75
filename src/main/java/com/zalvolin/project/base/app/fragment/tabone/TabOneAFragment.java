/*
 * Drives a home tab screen: a pull-to-refresh list of goods shown two per row, under a header with
 * an auto-rotating banner, a scrolling notice, four shortcut entries and four sort tabs. initData
 * requests index data, and SetCallBack fills the banner, the first goods type entry and the
 * notice, then calls loadMore(1). loadMore resets or advances paging and calls refresh, which
 * requests one goods page that DataCallBack appends to data. Sort tabs change orderName and
 * orderRule before reloading page 1, and footer pulls fetch the next page. The banner cycles
 * through mRun, uiHandler and BannerPageListener, which share selectIndex and advs.
 */
package com.zalvolin.project.base.app.fragment.tabone;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.JsonUtil;
import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.adapter.BannerAdapter;
import com.zalvolin.project.base.adapter.TabOneAdapter;
import com.zalvolin.project.base.app.activity.tabfive.ShareMainActivity;
import com.zalvolin.project.base.app.activity.tabone.CommonQuestionActivity;
import com.zalvolin.project.base.app.activity.tabone.FenLeiMainActivity;
import com.zalvolin.project.base.app.activity.tabone.ProductsListActivity;
import com.zalvolin.project.base.app.activity.tabone.ProductsSearchActivity;
import com.zalvolin.project.base.app.base.BaseVPBFragment;
import com.zalvolin.project.base.app.base.GridAdapter;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.project.base.datamgr.RefreshMainInfoMgr;
import com.zalvolin.project.base.entity.AdvertEntity;
import com.zalvolin.project.base.entity.RadioEntity;
import com.zalvolin.project.base.entity.ShopEntity;
import com.zalvolin.project.base.entity.TabEntity;
import com.zalvolin.project.base.utils.ImageLoader;
import com.zalvolin.project.base.widget.WheelViewPager;
import com.zalvolin.pulltorefresh.library.PullToRefreshListView;
import com.zalvolin.widget.AutoMarqueeTextView;

import java.util.ArrayList;
import java.util.List;

public class TabOneAFragment extends BaseVPBFragment implements View.OnClickListener {
	private TextView mBannerTitle;
	private LinearLayout mBannerIndicatorGroupLayout;
	private WheelViewPager mBannerViewPager;
	
	private ImageView[] bannerIndicatorViews;
	private ImageView bannerIndicator = null;
	private BannerAdapter mViewPagerAdapter;
	/**
	 * Used both for the first auto-scroll after initBanner and for each repost after a page
	 * change.
	 */
	private int mDelayTime = 3000;// 自动轮播间隔3000毫秒
	/**
	 * Pager index the next auto-scroll message moves to; mRun increments it and onPageSelected
	 * resets it to the page actually shown.
	 */
	private int selectIndex = 0;
	private AutoMarqueeTextView tvNotice;
	private ImageView peiZhiIv;
	private TextView peiZhiTv;
	/**
	 * view1 to view4 are the sort tab containers (R.id.view11 to view41), not the R.id.view1 to
	 * view4 shortcuts handled in onClick.
	 */
	private View view1, view2, view3, view4,line1,line2,line3,line4,tabView;
	private TextView news1, news2, news3, news4;
	private ImageView jinDu3, jinDu4;
	private PullToRefreshListView mLsvMsgCenter;// 商品列表
	private TabOneAdapter adapter;// 消息列表适配器
	private GridAdapter gadapter;

	private List<AdvertEntity> advs = new ArrayList<AdvertEntity>();
	private List<RadioEntity> radioData = new ArrayList<RadioEntity>();
	private List<TabEntity> tabData = new ArrayList<TabEntity>();
	private List<ShopEntity> data = new ArrayList<ShopEntity>();// 消息列表数据
	private View topSearchView;
	
	/**
	 * orderName and orderRule go with every goods page request; pnp and pnp2 hold the last
	 * direction picked on the progress and need-people tabs, and an empty value means the next
	 * click on that tab starts with desc.
	 */
	private String orderName="now_people",orderRule="desc",pnp="",pnp2="";
	/**
	 * True while an observer-triggered index request is pending.
	 */
	private boolean isRefresh = false;
	/**
	 * Kept in a field so onDestroyView can unregister the same instance it registered.
	 */
	private DataSetObserver refreshObserver;

	@Override
	public void initComponents(View container) {
		topSearchView = container.findViewById(R.id.tab_one_search_ll);
		topSearchView.setOnClickListener(this);
		mLsvMsgCenter = (PullToRefreshListView) container.findViewById(R.id.lsv_common);
		// The footer stays hidden until DataCallBack receives a page of at least 10 items.
		mLsvMsgCenter.hideFooterRefresh(true);// 隐藏页脚
		mLsvMsgCenter.enableAutoRefreshFooter(false);
		mLsvMsgCenter.setOnRefreshListener(mRefreshListener);
		mLsvMsgCenter.setScrollingWhileRefreshingEnabled(false);
		// adapter and the grid wrapper both read the shared data list, so items added to data
		// appear after notifyDataSetChanged.
		adapter = new TabOneAdapter(getActivity(),data);
		gadapter =new  GridAdapter<ShopEntity>(mContext,adapter);
		// The wrapper lays the item adapter out two per row. refreshList notifies the inner
		// adapter.
		gadapter.setNumColumns(2);
		mLsvMsgCenter.setAdapter(gadapter);
		// 头部 轮播图和疯抢
		initHeaderView();
	}

	private void initHeaderView() {
		View view = mInflater.inflate(R.layout.widget_tab_one_header, null);
		mBannerViewPager = (WheelViewPager) view.findViewById(R.id.home_bannerviewpager);
		mBannerIndicatorGroupLayout = (LinearLayout) view.findViewById(R.id.home_banner_indicator_group);
		mBannerTitle = (TextView) view.findViewById(R.id.banner_banner_title);
		// The header scrolls with the list, so the banner and tabs sit above the goods grid.
		mLsvMsgCenter.addHeaderView(view);
		tvNotice = (AutoMarqueeTextView) view.findViewById(R.id.tv_notice);
		peiZhiIv =  (ImageView) view.findViewById(R.id.pzIcon);
		peiZhiTv = (TextView) view.findViewById(R.id.pzName); 
		view1 =  view.findViewById(R.id.view11);
		news1 = (TextView) view.findViewById(R.id.new1);
		line1 = view.findViewById(R.id.line1);
		view2 = view.findViewById(R.id.view21);
		news2 = (TextView) view.findViewById(R.id.new2);
		line2 = view.findViewById(R.id.line2);
		view3 = view.findViewById(R.id.view31);
		news3 = (TextView) view.findViewById(R.id.new3);
		line3 = view.findViewById(R.id.line3);
		view4 =  view.findViewById(R.id.view41);
		news4 = (TextView) view.findViewById(R.id.new4);
		line4 = view.findViewById(R.id.line4);
		jinDu3 = (ImageView) view.findViewById(R.id.jindu1);
		jinDu4 = (ImageView) view.findViewById(R.id.jindu2);
		view.findViewById(R.id.view1).setOnClickListener(this);
		tabView = view.findViewById(R.id.view2);
		tabView.setOnClickListener(this);
		view.findViewById(R.id.view3).setOnClickListener(this);
		view.findViewById(R.id.view4).setOnClickListener(this);
		initListener();
	}
	private void initListener(){
		//全部
		view1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				news1.setTextColor(mContext.getResources().getColor(R.color.tab_text_on));
				line1.setBackgroundColor(mContext.getResources().getColor(R.color.tab_text_on));
				news2.setTextColor(mContext.getResources().getColor(R.color.tab_text_off));
				line2.setBackgroundColor(mContext.getResources().getColor(R.color.gray_f4f4f4));
				news3.setTextColor(mContext.getResources().getColor(R.color.tab_text_off));
				line3.setBackgroundColor(mContext.getResources().getColor(R.color.gray_f4f4f4));
				news4.setTextColor(mContext.getResources().getColor(R.color.tab_text_off));
				line4.setBackgroundColor(mContext.getResources().getColor(R.color.gray_f4f4f4));
				jinDu3.setImageResource(R.drawable.cont_updown);
				jinDu4.setImageResource(R.drawable.cont_updown);
				// Returns to the default order and clears both remembered directions, so the next
				// progress or need-people click starts at desc again.
				orderName="now_people";
				orderRule="desc";
				pnp="";
				pnp2="";
				loadMore(1);
			}
		});
		//最新
		view2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				news1.setTextColor(mContext.getResources().getColor(R.color.tab_text_off));
				line1.setBackgroundColor(mContext.getResources().getColor(R.color.gray_f4f4f4));
				news2.setTextColor(mContext.getResources().getColor(R.color.tab_text_on));
				line2.setBackgroundColor(mContext.getResources().getColor(R.color.tab_text_on));
				news3.setTextColor(mContext.getResources().getColor(R.color.tab_text_off));
				line3.setBackgroundColor(mContext.getResources().getColor(R.color.gray_f4f4f4));
				news4.setTextColor(mContext.getResources().getColor(R.color.tab_text_off));
				line4.setBackgroundColor(mContext.getResources().getColor(R.color.gray_f4f4f4));
				jinDu3.setImageResource(R.drawable.cont_updown);
				jinDu4.setImageResource(R.drawable.cont_updown);
				// Only the sort field differs from the all tab; pnp and pnp2 are cleared the same
				// way.
				orderName="create_time";
				orderRule="desc";
				pnp="";
				pnp2="";
				loadMore(1);
			}
		});
		//进度
		view3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				news1.setTextColor(mContext.getResources().getColor(R.color.tab_text_off));
				line1.setBackgroundColor(mContext.getResources().getColor(R.color.gray_f4f4f4));
				news2.setTextColor(mContext.getResources().getColor(R.color.tab_text_off));
				line2.setBackgroundColor(mContext.getResources().getColor(R.color.gray_f4f4f4));
				news3.setTextColor(mContext.getResources().getColor(R.color.tab_text_on));
				line3.setBackgroundColor(mContext.getResources().getColor(R.color.tab_text_on));
				news4.setTextColor(mContext.getResources().getColor(R.color.tab_text_off));
				line4.setBackgroundColor(mContext.getResources().getColor(R.color.gray_f4f4f4));
				jinDu4.setImageResource(R.drawable.cont_updown);
				orderName="progress";
				pnp2="";
				// Alternates direction per click: pnp "" gives desc, a second click on "desc"
				// gives asc, a third on "asc" gives desc again; clicking another tab clears pnp
				// and restarts at desc.
				if(!StringUtil.isEmpty(pnp)&&!pnp.equals("asc")){//升序
					pnp="asc";
					jinDu3.setImageResource(R.drawable.cont_updown_1);
				}else{
					pnp="desc";
					jinDu3.setImageResource(R.drawable.cont_updown_2);
				}
				orderRule=pnp;
				loadMore(1);
			}
		});
		//差几人
		view4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				news1.setTextColor(mContext.getResources().getColor(R.color.tab_text_off));
				line1.setBackgroundColor(mContext.getResources().getColor(R.color.gray_f4f4f4));
				news2.setTextColor(mContext.getResources().getColor(R.color.tab_text_off));
				line2.setBackgroundColor(mContext.getResources().getColor(R.color.gray_f4f4f4));
				news3.setTextColor(mContext.getResources().getColor(R.color.tab_text_off));
				line3.setBackgroundColor(mContext.getResources().getColor(R.color.gray_f4f4f4));
				news4.setTextColor(mContext.getResources().getColor(R.color.tab_text_on));
				line4.setBackgroundColor(mContext.getResources().getColor(R.color.tab_text_on));
				jinDu3.setImageResource(R.drawable.cont_updown);
				orderName="need_people";
				pnp="";
				// Tested against orderRule, which after a click here equals pnp2: first click pnp2
				// "" gives desc, second sees pnp2 and orderRule "desc" and gives asc, third sees
				// "asc" and gives desc.
				if(!StringUtil.isEmpty(pnp2)&&!orderRule.equals("asc")){//升序
					pnp2="asc";
					jinDu4.setImageResource(R.drawable.cont_updown_1);
				}else{
					pnp2="desc";
					jinDu4.setImageResource(R.drawable.cont_updown_2);
				}
				orderRule=pnp2;
				loadMore(1);
			}
		});
		
	}
	
	@Override
	public void initData() {
		// First index request; its reply triggers the first goods page through loadMore(1).
		AppBo.newInstance(mContext).getIndexData(new SetCallBack());
		RefreshMainInfoMgr.newInstance().registerDataSetObserver(refreshObserver = new DataSetObserver() {
			@Override
            public void onChanged() {
                // isRefresh stops a second index request while one is in flight. Only this
                // observer sets it, and SetCallBack clears it on a reply or a network error.
                if (!isRefresh) {
                    isRefresh = true;
                    AppBo.newInstance(mContext).getIndexData(new SetCallBack());
                }
            }
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in initData so the manager stops calling back into a
		// destroyed view.
		RefreshMainInfoMgr.newInstance().unregisterDataSetObserver(refreshObserver);
	}

	@Override
	public int getMainContentViewId() {
		return R.layout.fragment_tab_one_a;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tab_one_search_ll) {
			Intent intent = new Intent(getActivity(),ProductsSearchActivity.class);
			startActivity(intent);
		}else if (id == R.id.view1) {//分类
				Intent intent = new Intent(getActivity(),FenLeiMainActivity.class);
				startActivity(intent);
		}else if (id == R.id.view2) {//tab切换
				Intent intent = new Intent(getActivity(),ProductsListActivity.class);
				// Reads the first goods type; SetCallBack hides tabView when goodsTypeList is
				// empty.
				intent.putExtra("title", tabData.get(0).goods_type_name);
				intent.putExtra("tab_id", tabData.get(0).id);
				startActivity(intent);
		}else if (id == R.id.view3){//分享
				Intent intent = new Intent(getActivity(),ShareMainActivity.class);
				intent.putExtra("from_type", 0);
				startActivity(intent);
		}else if (id == R.id.view4){//常见问题
			Intent intent = new Intent(getActivity(),CommonQuestionActivity.class);
			startActivity(intent);
     }
	}

	/**
	 * Static, so one page number is shared by every instance of this class and outlives view
	 * recreation.
	 */
	private static int currentPage = 1;



	private PullToRefreshListView.OnRefreshListener mRefreshListener = new PullToRefreshListView.OnRefreshListener() {
		@Override
		public void onRefreshFooter() {
			// Footer pull asks for the next page with the current sort.
			loadMore(2);
		}

		@Override
		public void onRefresh() {
			// Pull-down reloads index data, whose reply clears the list and reloads page 1.
			AppBo.newInstance(mContext).getIndexData(new SetCallBack());
		}
	};

	/**
	 * Mode 1 starts over at page 1 with an emptied list, mode 2 advances one page, and any other
	 * mode re-requests the current page.
	 */
	private void loadMore(int mode) {
		// 消息列表分页数据
		switch (mode) {
		case 1:
			currentPage = 1;
			// Clearing and notifying at once empties the grid while the new first page is loading.
			data.clear();
			adapter.notifyDataSetChanged();
			break;
		case 2:
			currentPage += 1;
			break;
		default:
			break;
		}
		refresh();
	}

	private class DataCallBack implements HttpCallBack<BaseResp> {
		@Override
		public void call(BaseResp response) {
			dismissProgressDialog();
			// A response counts as usable when isSuccess is true or the status string is "0".
			if (response.isSuccess() || response.getStatus().equals("0")) {
				JSONObject jsonObj = new JSONObject();
				jsonObj = JSONObject.parseObject(response.getData());
				JSONArray requestInfoList = JSONArray.parseArray(jsonObj.getString("goodsList"));
				if (requestInfoList.size() > 0) {// 有新数据
					for (int j = 0; j < requestInfoList.size(); j++) {
						JSONObject jsonObject = requestInfoList.getJSONObject(j);
						ShopEntity shopentity = JsonUtil.toObject(jsonObject.toString(), ShopEntity.class);
						data.add(shopentity);
					}
					// Fewer than 10 items marks the last page, for example 7 items on page 3 hide
					// the footer and show the at-bottom toast; on page 1 the toast is skipped.
					if (requestInfoList.size() < 10) {// 没有更多
						mLsvMsgCenter.hideFooterRefresh(true);
						mLsvMsgCenter.enableAutoRefreshFooter(false);
						if(currentPage!=1){
							ToastUtil.showShort(R.string.common_at_bottom);// 已到底部
						}
					} else {// 显示footer
						mLsvMsgCenter.hideFooterRefresh(false);
						mLsvMsgCenter.enableAutoRefreshFooter(true);
					}
				} else {// 无更多数据
					// An empty first page means no goods at all, so only the no-data toast is
					// shown.
					if (currentPage == 1) {// 没有任何数据
						ToastUtil.showShort(R.string.common_no_data);
					} else {
						ToastUtil.showShort(R.string.common_at_bottom);// 已到底部
						mLsvMsgCenter.hideFooterRefresh(true);// 隐藏footer
						mLsvMsgCenter.enableAutoRefreshFooter(false);
					}
				}

			} else {
				ToastUtil.showShort(R.string.common_request_fail);
			}
			// Runs after success and failure alike so the grid matches data and both refresh
			// indicators stop.
			refreshList();
			mLsvMsgCenter.onRefreshFooterComplete();
			mLsvMsgCenter.onRefreshComplete();
		}

		@Override
		public void progress(Object... obj) {

		}

		@Override
		public void onNetWorkError() {
			dismissProgressDialog();
			ToastUtil.showShort(R.string.common_no_network);
			// A failed footer load gives back the page it advanced to.
			if (currentPage > 1) {
				// For example, a footer load that moved the page from 2 to 3 and then failed sets
				// it back to 2, so the next pull retries page 3.
				currentPage--;
			}
			mLsvMsgCenter.onRefreshFooterComplete();
			mLsvMsgCenter.onRefreshComplete();
		}
	}

	private void refresh() {
		// Sends the current sort field, direction and page; DataCallBack handles the reply.
		AppBo.newInstance(mContext).getIndexGoodsList(new DataCallBack(),orderName,orderRule,currentPage);

	}

	/**
	 * 刷新商品列表
	 */
	private void refreshList() {
		adapter.notifyDataSetChanged();
	}

	private class SetCallBack implements HttpCallBack<BaseResp> {
		@Override
		public void call(BaseResp response) {
			// Cleared on any reply, success or not, so the next observer change can request again.
			isRefresh = false;
			if (response.isSuccess()) {
				JSONObject jsonObj = new JSONObject();
				jsonObj = JSONObject.parseObject(response.getData());
				// Replaces advs with the new list; the banner listener and uiHandler read this
				// field.
				advs = JsonUtil.jsonToArray(jsonObj.getString("advertisementList"), AdvertEntity[].class);
				initBanner(advs);
				tabData =JsonUtil.jsonToArray(jsonObj.getString("goodsTypeList"), TabEntity[].class);
				// Shows the goods type shortcut only when at least one type came back, using its
				// header image or a default icon.
				if(tabData.size()>0){
				     tabView.setVisibility(View.VISIBLE);
				     if(!StringUtil.isEmpty(tabData.get(0).goods_type_header)){
						ImageLoader imageLoader = ImageLoader.getInstance();
						imageLoader.setDefaultFailImage(R.drawable.cont_ten);
						imageLoader.loadUrl(peiZhiIv, tabData.get(0).goods_type_header);
				     }else{
				    	 peiZhiIv.setImageResource(R.drawable.cont_ten);
				     }
				     peiZhiTv.setText(tabData.get(0).goods_type_name);
				}else{
					tabView.setVisibility(View.GONE);
				}
				radioData = JsonUtil.jsonToArray(jsonObj.getString("radiolist"), RadioEntity[].class);
				String text = "";
				// Joins one formatted line per entry into a single marquee text; an empty list
				// leaves the notice blank.
				for(int  i=0;i<radioData.size();i++){
					RadioEntity r=radioData.get(i);
					text+=getString(R.string.congratulation_for_goods, r.nick_name,r.good_period,r.good_name);
				}
				tvNotice.setText(text);
				data.clear();
				// Chains the goods list request after index data, resetting to page 1 with the
				// current sort.
				loadMore(1);// 加载第一页商品
			} else {
				// Failure stops both refresh indicators without touching the existing goods list.
				dismissProgressDialog();
				// 数据请求失败
				ToastUtil.showShort(getString(R.string.data_load_fail));
				mLsvMsgCenter.onRefreshFooterComplete();
				mLsvMsgCenter.onRefreshComplete();
			}

		}

		@Override
		public void progress(Object... obj) {

		}

		@Override
		public void onNetWorkError() {
			isRefresh = false;
			dismissProgressDialog();
			ToastUtil.showShort(R.string.common_no_network);
			mLsvMsgCenter.onRefreshFooterComplete();
			mLsvMsgCenter.onRefreshComplete();
		}
	}

	private Runnable mRunnable;

	/**
	 * banner 数据加载
	 */
	private void initBanner(List<AdvertEntity> list) {
		mBannerIndicatorGroupLayout.removeAllViews();
		mBannerTitle.setText("");
		// Starts at 1 so an empty or null list still gets one indicator dot.
		int length=1;
		if (list != null && list.size() > 0) {
			length=list.size();
			AdvertEntity advItem = list.get(0);
			if (advItem != null) {
				mBannerTitle.setText(advItem.title);
			}
		}
		// One dot per advert, the first marked selected.
		bannerIndicatorViews = new ImageView[length];// 根据banner的数目制作相应的竖点
		for (int i = 0; i < length; i++) {
			bannerIndicator = new ImageView(mContext);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
			layoutParams.setMargins(0, 0, 10, 0);
			bannerIndicator.setLayoutParams(layoutParams);
			bannerIndicatorViews[i] = bannerIndicator;
			if (i == 0) {// 默认第一个开始的地方
				bannerIndicatorViews[i].setBackgroundResource(R.drawable.scroll_select);
			} else {
				bannerIndicatorViews[i].setBackgroundResource(R.drawable.scroll_normal);
			}
			// 添加点
			mBannerIndicatorGroupLayout.addView(bannerIndicatorViews[i]);
		}

		mViewPagerAdapter = new BannerAdapter(mActivity,list);
		mBannerViewPager.setAdapter(mViewPagerAdapter);
		mBannerViewPager.setOnPageChangeListener(new BannerPageListener());
		// 3秒后自动播放
		if (length > 1) {
			mRunnable = mRun;
			uiHandler.postDelayed(mRunnable, mDelayTime);
		}
	}

	/**
	 * Sends the move message, then increments selectIndex; the handler runs later and reads the
	 * new value. With 3 adverts from index 2, selectIndex becomes 3, the handler wraps to page 0,
	 * and onPageSelected resets selectIndex to 0.
	 */
	private Runnable mRun = new Runnable() {
		@Override
		public void run() {
			uiHandler.sendEmptyMessage(1);
			selectIndex++;
		}
	};

	class BannerPageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(final int position) {
			int nextPosition = position;
			// Pager positions past the advert count map back by modulo, so with 3 adverts position
			// 4 shows advert 1.
			if (nextPosition >= advs.size()) {
				nextPosition = position % advs.size();
			}
			AdvertEntity adv = advs.get(nextPosition);
			if (adv != null) {
				mBannerTitle.setText(adv.title);
			}
			selectIndex = nextPosition;
			// Removing before reposting keeps a single pending runnable and makes a manual swipe
			// wait the full delay before the next auto-scroll.
			uiHandler.removeCallbacks(mRunnable);
			uiHandler.postDelayed(mRunnable, mDelayTime);
			// Marks the current dot and clears all others so exactly one stays selected.
			bannerIndicatorViews[nextPosition].setBackgroundResource(R.drawable.scroll_select);
			for (int ii = 0; ii < bannerIndicatorViews.length; ii++) {
				if (nextPosition != ii) {
					bannerIndicatorViews[ii].setBackgroundResource(R.drawable.scroll_normal);
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}
	}

	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Wraps to the first page once the index runs past the last advert.
			if (selectIndex >= advs.size()) {
				mBannerViewPager.setCurrentItem(0);
			} else {
				mBannerViewPager.setCurrentItem(selectIndex);
			}
		}
	};

}
