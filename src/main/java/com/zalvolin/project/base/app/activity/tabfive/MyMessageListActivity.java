/*
 * Shows the user's messages in a pull-to-refresh list that loads them page by page from
 * AppBo.getMessageInfoList. initData and a header pull reload page 1, and a footer pull asks for
 * the next page. Both go through loadMore, which sets currentPage, and refresh, which sends the
 * request with a DataCallBack. The callback parses the reply, decides from the record count
 * whether more pages may follow, and hands the records to refreshList, which replaces the list on
 * page 1 or appends them otherwise. Tapping a row opens MessageDetailActivity with that message's
 * href.
 */
package com.zalvolin.project.base.app.activity.tabfive;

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
import com.zalvolin.project.base.adapter.MyMessageListAdapter;
import com.zalvolin.project.base.app.base.BaseVPBActivity;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.project.base.entity.MessageEntity;
import com.zalvolin.pulltorefresh.library.PullToRefreshListView;
import com.zalvolin.ui.tools.TopUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表
 *
 */
public class MyMessageListActivity extends BaseVPBActivity {

    private PullToRefreshListView mLsvMsgCenter;
    private MyMessageListAdapter adapter;
    /**
     * Page last requested, starting at 1. Being static, one value is shared by every instance of
     * this activity. refreshList and the callback read it to tell a first page from a later one.
     */
    private static int currentPage = 1;

    @Override
    protected void initComponents() {
        mLsvMsgCenter = (PullToRefreshListView) findViewById(R.id.lsv_common);
        // The footer stays hidden and auto-loading stays off until a reply brings a full page of
        // 10, so a short first page never offers a next one.
        mLsvMsgCenter.hideFooterRefresh(true);
        mLsvMsgCenter.enableAutoRefreshFooter(false);
        mLsvMsgCenter.setOnItemClickListener(mItemClickListener);
        mLsvMsgCenter.setOnRefreshListener(mRefreshListener);
        mLsvMsgCenter.setScrollingWhileRefreshingEnabled(false);
        adapter = new MyMessageListAdapter(this);
        mLsvMsgCenter.setRefreshAdapter(adapter);
    }

    @Override
    protected void initData() {
        TopUtil.updateTitle(mActivity, R.id.top_title, getString(R.string.message_list));
        showProgressDialog();
        // The progress dialog opened here is closed in DataCallBack, on either a reply or a
        // network error.
        loadMore(1);
    }

    @Override
    protected int getMainContentViewId() {
        return R.layout.act_my_message_list;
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
     * mode 1: reload from the first page, mode 2: load the next page
     */
    private void loadMore(int mode) {
        // Example: with currentPage 3, mode 2 asks for page 4 and mode 1 asks for page 1; any
        // other mode resends the current page.
        switch (mode) {
            case 1:
                currentPage = 1;
                break;

            case 2:
                currentPage += 1;
                break;

            default:
                break;
        }
        refresh();
    }

    private void refresh() {
        AppBo.newInstance(mContext).getMessageInfoList(new DataCallBack(), currentPage);
    }

    /**
     * Must run while currentPage still holds the page whose records are passed in. On page 1 the
     * old items are dropped before adding, so a reload replaces the list even when the new list is
     * empty; later pages are added at the end.
     */
    private void refreshList(List<MessageEntity> list) {
        if (currentPage == 1) {
            mLsvMsgCenter.getRefreshAdapter().getItemList().clear();
            mLsvMsgCenter.addItemsToHead(list);
        } else {
            mLsvMsgCenter.addItemsToFoot(list);
        }
    }

    private class DataCallBack implements HttpCallBack<BaseResp> {

        @Override
        public void call(BaseResp response) {
            dismissProgressDialog();
            // A reply counts as good if isSuccess is true or the status is the string "0". Its
            // data must be a JSON object holding a messageList array, and each element is turned
            // into a MessageEntity.
            if (response.isSuccess() || response.getStatus().equals("0")) {
                JSONObject obj = new JSONObject();
                JSONArray array = JSONArray.parseArray(JSONObject.parseObject(response.getData()).getString("messageList"));
                List<MessageEntity> records = new ArrayList<MessageEntity>();
                MessageEntity entity;
                if (array.size() > 0) {
                    for (int i =0; i < array.size(); i ++) {
                        obj = array.getJSONObject(i);
                        entity = JsonUtil.toObject(obj.toString(), MessageEntity.class);
                        records.add(entity);
                    }

                    // Fewer than 10 records means this was the last page. Example: page 2
                    // returning 4 records hides the footer, turns auto-loading off and shows the
                    // at-bottom toast; page 1 returning 4 only hides the footer.
                    if (array.size() < 10) {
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
                    // With no records, page 1 tells the user there is no data and a later page
                    // closes the footer as at the bottom. refreshList below still runs, so a
                    // reload with no records empties the list.
                    if (currentPage == 1) {
                        ToastUtil.showShort(R.string.common_no_data);
                    } else {
                        ToastUtil.showShort(R.string.common_at_bottom);
                        mLsvMsgCenter.hideFooterRefresh(true);
                        mLsvMsgCenter.enableAutoRefreshFooter(false);
                    }
                }
                refreshList(records);
            } else {
                ToastUtil.showShort(R.string.common_request_fail);
                // A failed next page is asked for again by the next footer pull.
                if (currentPage > 1) {
                    currentPage--;
                }
            }
            // Both indicators are ended because the request may have come from either the header
            // pull or the footer pull.
            mLsvMsgCenter.onRefreshFooterComplete();
            mLsvMsgCenter.onRefreshComplete();
        }

        @Override
        public void progress(Object... objects) {
        }

        @Override
        public void onNetWorkError() {
            dismissProgressDialog();
            ToastUtil.showShort(R.string.common_no_network);
            // Same rollback as for a failed reply, so the page count never runs ahead of what was
            // loaded.
            if (currentPage > 1) {
                currentPage--;
            }
            mLsvMsgCenter.onRefreshFooterComplete();
            mLsvMsgCenter.onRefreshComplete();
        }
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            //进入详情
            MessageEntity tempEntity = (MessageEntity) mLsvMsgCenter.getRefreshAdapter().getItem(position - mLsvMsgCenter.getRefreshableView().getHeaderViewsCount());
            Intent intent = new Intent(MyMessageListActivity.this, MessageDetailActivity.class);
            intent.putExtra("href", tempEntity.href);
            startActivity(intent);
        }
    };

}
