/*
 * Paged list of recharge records in a pull-to-refresh list. Pulling down calls loadMore(1), which
 * resets currentPage to 1, and a footer pull calls loadMore(2), which advances it. refresh then
 * requests that page, DataCallBack turns the reply into CZHEntity rows stamped with the reply's
 * sign, and refreshList replaces the rows on page 1 or appends them on later pages. A page of
 * fewer than 10 items turns footer loading off, and a full page turns it on. A failed later page
 * moves currentPage back by one.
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
import com.zalvolin.project.base.adapter.ChongZhiHistoryAdapter;
import com.zalvolin.project.base.app.base.BaseVPBActivity;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.project.base.entity.CZHEntity;
import com.zalvolin.pulltorefresh.library.PullToRefreshListView;
import com.zalvolin.ui.tools.TopUtil;

import java.util.ArrayList;
import java.util.List;

public class ChongZhiHistoryActivity extends BaseVPBActivity {

    private PullToRefreshListView mLsvMsgCenter;

    /** 当前页数 */
    private static int currentPage = 1;

    private ChongZhiHistoryAdapter adapter;

    private PullToRefreshListView.OnRefreshListener mRefreshListener = new PullToRefreshListView.OnRefreshListener() {
        // 上拉加载更多
        @Override
        public void onRefreshFooter() {
            loadMore(2);
        }

        // 下拉刷新
        @Override
        public void onRefresh() {
            loadMore(1);
        }
    };

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 去除header view后的position
            CZHEntity item =
                    (CZHEntity) mLsvMsgCenter.getRefreshAdapter().getItem(position
                            - mLsvMsgCenter.getRefreshableView().getHeaderViewsCount());

        }
    };

    @Override
    protected void initComponents() {
        mLsvMsgCenter = (PullToRefreshListView) findViewById(R.id.lsv_common);
        // Footer loading starts hidden and disabled; DataCallBack turns it on only after a full
        // page arrives.
        mLsvMsgCenter.hideFooterRefresh(true);
        mLsvMsgCenter.enableAutoRefreshFooter(false);
        mLsvMsgCenter.setOnItemClickListener(mItemClickListener);
        mLsvMsgCenter.setOnRefreshListener(mRefreshListener);
        mLsvMsgCenter.setScrollingWhileRefreshingEnabled(false);

        adapter = new ChongZhiHistoryAdapter(this);
        mLsvMsgCenter.setRefreshAdapter(adapter);
    }

    @Override
    protected void initData() {
        TopUtil.updateTitle(mActivity, R.id.top_title, getString(R.string.recharge_records));
        showProgressDialog();
        loadMore(1);
    }

    /**
     * Mode 1 restarts at page 1, mode 2 moves to the next page, and any other value re-requests
     * the current page.
     */
    private void loadMore(final int mode) {
        switch (mode) {
        // 下拉刷新
            case 1:
                currentPage = 1;
                break;
            // 滑动加载更多
            case 2:
                currentPage++;
                break;
            default:
                break;
        }
        refresh();
    }

    private void refresh() {
        AppBo.newInstance(mContext).getMyAlreadyPayList(new DataCallBack(), currentPage);
    }

    private void refreshList(List<CZHEntity> list) {
        // Page 1 clears the old rows before adding the new ones; later pages append, so pages 1
        // and 2 of 10 items leave 20 rows.
        if (currentPage == 1) {
            mLsvMsgCenter.getRefreshAdapter().getItemList().clear();
            mLsvMsgCenter.getRefreshAdapter().notifyDataSetChanged();
            mLsvMsgCenter.addItemsToHead(list);
        } else {
            mLsvMsgCenter.addItemsToFoot(list);
        }
    }

    @Override
    protected int getMainContentViewId() {
        return R.layout.act_chong_zhi_history;
    }

    private class DataCallBack implements HttpCallBack<BaseResp> {

        @Override
        public void call(BaseResp resp) {
            dismissProgressDialog();
            // The list starts empty, so a failed or empty response still reaches refreshList.
            // On page 1 that clears the list.
            List<CZHEntity> records = new ArrayList<CZHEntity>();
            if (resp.isSuccess() || resp.getStatus().equals("0")) {
                JSONObject data = new JSONObject();
                data = JSONObject.parseObject(resp.getData());
                // One sign comes with each reply and is copied onto every entity from that page.
                String sign = data.getString("sign");
                JSONArray json2 = JSONArray.parseArray(data.getString("alreadyPayList"));
                // Example: 10 items keep the footer enabled, while 7 items disable it, with the
                // bottom toast only beyond page 1.
                if (json2.size() > 0) {
                    for (int i = 0; i < json2.size(); i++) {
                        JSONObject json3 = json2.getJSONObject(i);
                        CZHEntity entity = JsonUtil.toObject(json3.toString(), CZHEntity.class);
                        entity.sign = sign;
                        records.add(entity);
                    }
                    // 不足一页说明已是最后一页
                    if (json2.size() < 10) {
                        mLsvMsgCenter.hideFooterRefresh(true);
                        mLsvMsgCenter.enableAutoRefreshFooter(false);
                        // “已经是最后一页了”
                        if (currentPage != 1)
                            ToastUtil.showShort(getString(R.string.common_at_bottom));
                    } else {
                        mLsvMsgCenter.hideFooterRefresh(false);
                        mLsvMsgCenter.enableAutoRefreshFooter(true);
                    }
                } else {
                    // An empty first page just reports no data; an empty later page also turns
                    // footer loading off.
                    if (currentPage == 1) {
                        // 暂无数据！
                        ToastUtil.showShort(getString(R.string.common_no_data));
                    } else {
                        // “已经是最后一页了”
                        ToastUtil.showShort(getString(R.string.common_at_bottom));
                        mLsvMsgCenter.hideFooterRefresh(true);
                        mLsvMsgCenter.enableAutoRefreshFooter(false);
                    }
                }
            } else {
                // 请求失败！
                ToastUtil.showShort(getString(R.string.common_request_fail));
            }
            refreshList(records);
            // A failed later page is asked for again by the next footer load.
            if (!resp.isSuccess() && !resp.getStatus().equals("0") && currentPage > 1) {
                currentPage--;
            }
            // Both completion calls run whichever gesture started the load, so no refresh
            // indicator is left spinning.
            mLsvMsgCenter.onRefreshFooterComplete();
            mLsvMsgCenter.onRefreshComplete();

        }

        @Override
        public void progress(Object... progress) {

        }

        @Override
        public void onNetWorkError() {
            dismissProgressDialog();
            ToastUtil.showShort(getString(R.string.common_no_network));
            // The footer load that failed is asked for again next time.
            if (currentPage > 1) {
                currentPage--;
            }
            // Both indicators are stopped here too, because no reply arrives to finish them.
            mLsvMsgCenter.onRefreshFooterComplete();
            mLsvMsgCenter.onRefreshComplete();
        }
    }
}
