/*
 * Loads rotary game history records page by page into a pull-to-refresh list. Pulling the header
 * calls loadMore(1), which resets to page 1, and pulling the footer calls loadMore(2), which moves
 * to the next page; refresh then requests currentPage with a DataCallBack. DataCallBack parses the
 * records, turns footer loading on or off depending on how many rows came back, and passes them to
 * refreshList, which either replaces the list or appends to it. On a failure it moves currentPage
 * back by one page.
 */
package com.zalvolin.project.base.app.activity.tabfive;

import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.JsonUtil;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.adapter.DaZhuanPanHistoryAdapter;
import com.zalvolin.project.base.app.base.BaseVPBActivity;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.project.base.entity.DZPHEntity;
import com.zalvolin.pulltorefresh.library.PullToRefreshListView;
import com.zalvolin.ui.tools.TopUtil;

import java.util.ArrayList;
import java.util.List;

public class DaZhuanPanHistoryActivity extends BaseVPBActivity {

    private PullToRefreshListView mLsvMsgCenter;

    private DaZhuanPanHistoryAdapter adapter;
    /**
     * The page most recently requested; 1 means the next reply replaces the list. Because it is
     * static, its value carries over between instances of this screen.
     */
    private static int currentPage = 1;

    /**
     * A header pull reloads from page 1, and a footer pull asks for the next page.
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
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list's position includes header views, so the header count is subtracted to get
            // the adapter index, e.g. with one header, position 1 is item 0.
            DZPHEntity item = (DZPHEntity) mLsvMsgCenter.getRefreshAdapter().getItem(position - mLsvMsgCenter.getRefreshableView().getHeaderViewsCount());
        }
    };

    @Override
    protected void initComponents() {
        mLsvMsgCenter = (PullToRefreshListView) findViewById(R.id.lsv_common);
        // Footer loading stays off until DataCallBack sees a page with at least 10 rows.
        mLsvMsgCenter.hideFooterRefresh(true);
        mLsvMsgCenter.enableAutoRefreshFooter(false);//禁止刷新底部
        mLsvMsgCenter.setOnItemClickListener(mItemClickListener);
        mLsvMsgCenter.setOnRefreshListener(mRefreshListener);
        mLsvMsgCenter.setScrollingWhileRefreshingEnabled(false);
        adapter = new DaZhuanPanHistoryAdapter(this);
        mLsvMsgCenter.setRefreshAdapter(adapter);
    }

    @Override
    protected void initData() {
        TopUtil.updateTitle(mActivity, R.id.top_title, getString(R.string.big_award_record));
        showProgressDialog();
        // The first load goes through the same path as a header pull, and DataCallBack dismisses
        // the dialog.
        loadMore(1);
    }

    /**
     * what 1 resets to page 1 and what 2 moves to the next page; any other value re-requests the
     * current page.
     */
    private void loadMore(int what) {
        switch (what) {
            case 1://刷新
                currentPage = 1;
                break;
            case 2://加载更多
                // The page number goes up before the request is sent; a failed request takes it
                // back.
                currentPage++;
                break;
        }
        refresh();
    }

    private void refresh() {
        AppBo.newInstance(mContext).getRotaryGameHistory(new DataCallBack(), currentPage);
    }

    private void refreshList(List<DZPHEntity> list) {
        // Page 1 clears the old rows before adding the new ones, so a pull-to-refresh never shows
        // duplicates.
        if (currentPage == 1) {
            mLsvMsgCenter.getRefreshAdapter().getItemList().clear();
            mLsvMsgCenter.addItemsToHead(list);
        } else {
            mLsvMsgCenter.addItemsToFoot(list);
        }
    }

    @Override
    protected int getMainContentViewId() {
        return R.layout.act_da_zhuan_pan_history;
    }

    private class DataCallBack implements HttpCallBack<BaseResp> {
        @Override
        public void call(BaseResp response) {
            dismissProgressDialog();
            // A reply counts as usable when isSuccess is true or when its status is "0".
            if (response.isSuccess() || response.getStatus().equals("0")) {
                JSONObject json = new JSONObject();
                json = JSONObject.parseObject(response.getData());
                // Records arrive as the "rotaryGameHistoryList" array inside the data object, and
                // each element is converted into a DZPHEntity through its JSON text.
                JSONArray jdata = JSONArray.parseArray(json.getString("rotaryGameHistoryList"));
                List<DZPHEntity> records = new ArrayList<DZPHEntity>();
                if (jdata.size() > 0) {
                    for (int i = 0; i < jdata.size(); i++) {
                        json = jdata.getJSONObject(i);
                        DZPHEntity entity = JsonUtil.toObject(json.toString(), DZPHEntity.class);
                        records.add(entity);
                    }
                    //------------------------判断刷新结束没有数据，禁用刷新底部功能------------------------
                    if (jdata.size() < 10) {
                        mLsvMsgCenter.hideFooterRefresh(true);
                        mLsvMsgCenter.enableAutoRefreshFooter(false);
                        if (currentPage != 1) {
                            ToastUtil.showShort(R.string.common_at_bottom);
                        }
                    } else {
                        mLsvMsgCenter.hideFooterRefresh(false);
                        mLsvMsgCenter.enableAutoRefreshFooter(true);
                    }
                    //------------------------------------------------------------------------------
                } else { //没有最新消息
                    // An empty page 1 shows "no data". An empty later page turns the footer off,
                    // and the advanced page number is kept.
                    if (currentPage == 1) {
                        ToastUtil.showShort(R.string.common_no_data);
                    } else {
                        ToastUtil.showShort(R.string.common_at_bottom);
                        mLsvMsgCenter.hideFooterRefresh(true);
                        mLsvMsgCenter.enableAutoRefreshFooter(false);
                    }
                }
                // Runs even when the list is empty, so an empty page-1 reply clears the rows that
                // were shown before.
                refreshList(records);
            } else {
                ToastUtil.showShort(R.string.common_request_fail);
                // A failed next page is asked for again by the next footer pull.
                if (currentPage > 1) {
                    currentPage--;
                }
            }
            // Both completion calls are made whichever pull started the request, so the active
            // indicator always stops.
            mLsvMsgCenter.onRefreshFooterComplete();
            mLsvMsgCenter.onRefreshComplete();
        }

        @Override
        public void onNetWorkError() {
            dismissProgressDialog();
            ToastUtil.showShort(R.string.common_no_network);
            // Same rollback as a failed reply, so the next footer pull asks for the same page
            // again.
            if (currentPage > 1) {
                currentPage--;
            }
            mLsvMsgCenter.onRefreshFooterComplete();
            mLsvMsgCenter.onRefreshComplete();
        }

        @Override
        public void progress(Object... objects) {

        }
    }
}
