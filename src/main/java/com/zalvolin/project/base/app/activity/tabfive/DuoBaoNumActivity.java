/*
 * Shows, in a grid, every lucky-buy number one user holds in one round. initData reads the
 * fight_id and user_id extras and calls AppBo.getMoreFightNum. DataCallBack fills the data list
 * from fightRecordList and notifies GAdapter, which draws each number in a reused single-text
 * cell. The title shows the period and goods name from goodsFightMap. The description uses self or
 * other wording depending on whether user_id is the logged-in user.
 */
package com.zalvolin.project.base.app.activity.tabfive;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.ViewHolder;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.MyApplication;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.base.BaseVPBActivity;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.ui.tools.TopUtil;
import com.zalvolin.widget.GridNoScrollView;

import java.util.ArrayList;
import java.util.List;

public class DuoBaoNumActivity extends BaseVPBActivity {

	private GridNoScrollView gridview;
	private GAdapter adapter;
	/**
	 * Backing list that GAdapter reads and DataCallBack writes; the callback only appends to it.
	 */
	private List<String> data = new ArrayList<String>();
	private TextView titleTv;
	private TextView descTv;
	private String fightId;
	private String userId;

	@Override
	protected int getMainContentViewId() {
		return R.layout.act_duo_bao_num;
	}

	@Override
	protected void initComponents() {
		gridview = (GridNoScrollView) findViewById(R.id.gridview);
		adapter = new GAdapter();
		gridview.setAdapter(adapter);
		titleTv = (TextView) findViewById(R.id.titleTv);
		descTv = (TextView) findViewById(R.id.descTv);
	}

	@Override
	protected void initData() {
		TopUtil.updateTitle(mActivity, R.id.top_title, getString(R.string.luckybuy_code_title));
		fightId = getIntent().getStringExtra("fight_id");
		userId = getIntent().getStringExtra("user_id");
		Log.e("dev", "user:" + userId + "fightId" + fightId);
		showProgressDialog();
		// DataCallBack closes the progress dialog in both its response and network-error paths.
		AppBo.newInstance(mContext).getMoreFightNum(new DataCallBack(), fightId, userId);

	}

	/**
	 * 夺宝号码Adapter
	 */
	private class GAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A cell is inflated only when there is no view to reuse; ViewHolder.get then fetches
			// tv_num from whichever view is used.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_text_signle, null);
			}
			TextView tv_num = ViewHolder.get(convertView, R.id.tv_num);
			tv_num.setText(data.get(position));
			return convertView;
		}
	}

	private class DataCallBack implements HttpCallBack<BaseResp> {

		@Override
		public void progress(Object... obj) {
		}

		@Override
		public void call(BaseResp response) {
			dismissProgressDialog();
			if (response.isSuccess()) {
				JSONObject json = JSONObject.parseObject(response.getData());
				JSONObject gfm = json.getJSONObject("goodsFightMap");
				JSONObject userM = json.getJSONObject("userMap");
				JSONArray arr = json.getJSONArray("fightRecordList");
				titleTv.setText(getString(R.string.common_period_parentheses,
						gfm.getString("good_period"), gfm.getString("good_name")));

				// When fightRecordList is missing, the title is still set but the description and
				// grid are left unchanged.
				if (arr != null) {
					// Because of the null check on MyApplication.user, a logged-out state falls to
					// the other-user wording, which uses nick_name from userMap.
					if (MyApplication.user!=null&&MyApplication.user.id.equals(userId)) {
						// The join count is the number of records; for example, 3 entries show 3
						// in either wording.
						descTv.setText(getString(R.string.self_total_join_times,
								String.valueOf(arr.size())));
					} else {
						descTv.setText(getString(R.string.other_total_join_times,
								userM.getString("nick_name"), String.valueOf(arr.size())));
					}

					for (int i = 0; i < arr.size(); i++) {
						JSONObject frl = arr.getJSONObject(i);
						data.add(frl.getString("fight_num"));
					}
				}
				adapter.notifyDataSetChanged();
			} else {
				ToastUtil.showShort(response.getDesc());
			}
		}

		@Override
		public void onNetWorkError() {
			dismissProgressDialog();
			ToastUtil.showShort(R.string.common_no_network);
		}
	}
}
