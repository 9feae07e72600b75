/*
 * Shows the current user's lucky-buy records in a pull-to-refresh list, filtered by three tabs.
 * Each tab sends its status string, the user id and the page number to
 * AppBo.getFightRecordInfoList. A tab click recolors the labels and underlines, sets status and
 * calls loadMore(1); a pull-down also calls loadMore(1), and a footer pull calls loadMore(2).
 * loadMore moves the static currentPage before refresh sends the request. DataCallBack parses
 * fightRecordList into ShopEntity items, shows or hides the footer by page size, and passes the
 * items to refreshList. refreshList replaces the list on page 1 and appends on later pages.
 */
package com.zalvolin.project.base.app.activity.tabfive;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.JsonUtil;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.MyApplication;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.adapter.DuoBaoHistoryAdapter;
import com.zalvolin.project.base.app.base.BaseVPBActivity;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.project.base.entity.ShopEntity;
import com.zalvolin.pulltorefresh.library.PullToRefreshListView;
import com.zalvolin.ui.tools.TopUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 夺宝记录
 */
public class DuoBaoHistoryActivity extends BaseVPBActivity {

    private View view1;
    private TextView news1;
    private View line1;
    private View view2;
    private TextView news2;
    private View line2;
    private View view3;
    private TextView news3;
    private View line3;

    private PullToRefreshListView mLsvMsgCenter;
    private DuoBaoHistoryAdapter adapter;
    /**
     * Filter string sent with each request; it starts on the all-records tab, and each tab click
     * sets it before reloading.
     */
    private String status = "全部";
    /**
     * This field is static, so every instance of this activity shares it for the life of the
     * process. Each tab click or pull-down resets it to 1 before it is used.
     */
    private static int currentPage = 1;

    @Override
    protected int getMainContentViewId() {
        return R.layout.act_duo_bao_history;
    }

    @Override
    protected void initComponents() {
        view1 = findViewById(R.id.view1);
        news1 = (TextView) findViewById(R.id.new1);
        line1 = findViewById(R.id.line1);
        view2 = findViewById(R.id.view2);
        news2 = (TextView) findViewById(R.id.new2);
        line2 = findViewById(R.id.line2);
        view3 = findViewById(R.id.view3);
        news3 = (TextView) findViewById(R.id.new3);
        line3 = findViewById(R.id.line3);
        mLsvMsgCenter = (PullToRefreshListView) findViewById(R.id.lsv_common);
        // The footer starts hidden with auto-loading off. DataCallBack turns both on only when a
        // page returns at least 10 items.
        mLsvMsgCenter.hideFooterRefresh(true);
        mLsvMsgCenter.enableAutoRefreshFooter(false);
        mLsvMsgCenter.setOnItemClickListener(mItemClickListener);// 添加item点击事件
        mLsvMsgCenter.setOnRefreshListener(mRefreshListener);// 添加上下拉事件
        mLsvMsgCenter.setScrollingWhileRefreshingEnabled(false);
        adapter = new DuoBaoHistoryAdapter(this);
        mLsvMsgCenter.setRefreshAdapter(adapter);
    }

    @Override
    protected void initData() {
        TopUtil.updateTitle(mActivity, R.id.top_title, getString(R.string.luckybuy_record));
        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                news1.setTextColor(mContext.getResources().getColor(R.color.tab_text_on));
                line1.setBackgroundColor(mContext.getResources().getColor(R.color.tab_text_on));

                news2.setTextColor(mContext.getResources().getColor(R.color.tab_text_off));
                line2.setBackgroundColor(mContext.getResources().getColor(R.color.gray_b4b4b4));

                news3.setTextColor(mContext.getResources().getColor(R.color.tab_text_off));
                line3.setBackgroundColor(mContext.getResources().getColor(R.color.gray_b4b4b4));

                status = "全部";
                loadMore(1);
            }
        });
        view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                news1.setTextColor(mContext.getResources().getColor(R.color.tab_text_off));
                line1.setBackgroundColor(mContext.getResources().getColor(R.color.gray_b4b4b4));

                news2.setTextColor(mContext.getResources().getColor(R.color.tab_text_on));
                line2.setBackgroundColor(mContext.getResources().getColor(R.color.tab_text_on));

                news3.setTextColor(mContext.getResources().getColor(R.color.tab_text_off));
                line3.setBackgroundColor(mContext.getResources().getColor(R.color.gray_b4b4b4));

                status = "进行";
                loadMore(1);
            }
        });
        view3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                news1.setTextColor(mContext.getResources().getColor(R.color.tab_text_off));
                line1.setBackgroundColor(mContext.getResources().getColor(R.color.gray_b4b4b4));

                news2.setTextColor(mContext.getResources().getColor(R.color.tab_text_off));
                line2.setBackgroundColor(mContext.getResources().getColor(R.color.gray_b4b4b4));

                news3.setTextColor(mContext.getResources().getColor(R.color.tab_text_on));
                line3.setBackgroundColor(mContext.getResources().getColor(R.color.tab_text_on));

                status = "已揭晓";
                loadMore(1);
            }
        });
        // performClick runs the first tab's listener, so the first load goes through the same path
        // as a tab tap. DataCallBack dismisses this dialog.
        showProgressDialog();
        view1.performClick();
    }

    /**
     * Mode 1 restarts at page 1, mode 2 moves forward one page, and any other value asks for the
     * current page again. The request follows in every case. For example, on page 3 a footer pull
     * asks for page 4, while a pull-down asks for page 1.
     */
    private void loadMore(int mode) {
        switch (mode) {
            case 1:
                currentPage = 1;
                break;
            case 2:
                currentPage = currentPage + 1;
                break;
            default:
                break;
        }
        refresh();
    }

    private class DataCallBack implements HttpCallBack<BaseResp> {

        @Override
        public void progress(Object... obj) {
        }

        @Override
        public void call(BaseResp response) {
            dismissProgressDialog();
            JSONArray json;
            List<ShopEntity> records = new ArrayList<ShopEntity>();
            // A status of "0" is also parsed as a result, not only a response where isSuccess is
            // true.
            if ((response.isSuccess()) || response.getStatus().equals("0")) {

                JSONObject obj = JSONObject.parseObject(response.getData());
                // If this array is missing or empty, records stays empty.
                json = JSONArray.parseArray(obj.getString("fightRecordList"));
                if (json != null && json.size() > 0) {
                    for (int i = 0; i < json.size(); i++) {
                        JSONObject item = json.getJSONObject(i);
                        ShopEntity entity = JsonUtil.toObject(item.toString(), ShopEntity.class);
                        records.add(entity);
                    }
                    // Fewer than 10 items is taken as the last page. For example, 7 items on page
                    // 2 hide the footer and show the at-bottom toast, while 7 items on page 1 hide
                    // it without a toast.
                    if (json.size() < 10) {
                        mLsvMsgCenter.hideFooterRefresh(true);
                        mLsvMsgCenter.enableAutoRefreshFooter(false);
                        if ((currentPage != 1)) {
                            ToastUtil.showShort(R.string.common_at_bottom);
                        }
                    } else {
                        mLsvMsgCenter.hideFooterRefresh(false);
                        mLsvMsgCenter.enableAutoRefreshFooter(true);
                    }
                } else {
                    // An empty first page means there are no records for this tab. An empty later
                    // page means the previous page was the last one, so the footer is turned off.
                    if (currentPage == 1) {
                        ToastUtil.showShort(R.string.common_no_data);
                    } else {
                        ToastUtil.showShort(R.string.common_at_bottom);
                        mLsvMsgCenter.hideFooterRefresh(true);
                        mLsvMsgCenter.enableAutoRefreshFooter(false);
                    }
                }
            } else {
                ToastUtil.showShort(R.string.common_request_fail);
            }
            // This runs on every response, including failures, with records possibly empty, so a
            // failed page-1 response leaves the list cleared.
            refreshList(records);
            // A failed next page is asked for again by the next footer pull.
            if (!response.isSuccess() && !response.getStatus().equals("0") && currentPage > 1) {
                // For example, a failed request for page 4 steps currentPage back to 3, so the
                // next loadMore(2) asks for page 4 again.
                currentPage--;
            }
            // Both completion calls run every time, so whichever spinner, header or footer,
            // started the request is stopped.
            mLsvMsgCenter.onRefreshFooterComplete();
            mLsvMsgCenter.onRefreshComplete();
        }

        @Override
        public void onNetWorkError() {
            dismissProgressDialog();
            ToastUtil.showShort(R.string.common_no_network);
            // Same rollback as for a failed response, but refreshList is not called here, so the
            // list keeps what it showed.
            if (currentPage > 1) {
                currentPage--;
            }
            mLsvMsgCenter.onRefreshFooterComplete();
            mLsvMsgCenter.onRefreshComplete();
        }
    }

    private void refreshList(List<ShopEntity> list) {
        // On page 1 the adapter's items are cleared and notified before the new ones are added, so
        // the new page replaces the old list instead of extending it.
        if (currentPage == 1) {
            mLsvMsgCenter.getRefreshAdapter().getItemList().clear();
            mLsvMsgCenter.getRefreshAdapter().notifyDataSetChanged();
            mLsvMsgCenter.addItemsToHead(list);
        } else {
            mLsvMsgCenter.addItemsToFoot(list);
        }
    }

    private void refresh() {
        // Sends status and currentPage as they are at call time, so loadMore must set currentPage
        // first.
        AppBo.newInstance(mContext).getFightRecordInfoList(new DataCallBack(), MyApplication.user.id, status, currentPage);
    }

    /**
     * 上下拉的监听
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
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list's header views are subtracted from position to get the adapter index. For
            // example, with one header, tapping position 1 reads item 0.
            ShopEntity entity = (ShopEntity) mLsvMsgCenter.getRefreshAdapter().getItem(position - mLsvMsgCenter.getRefreshableView().getHeaderViewsCount());
        }
    };
}
