/*
 * Shows the shared MyApplication.user's id, nickname, avatar and whole-number balance, and opens
 * other screens when its rows are tapped. initView redraws the view on each resume, on a UI
 * refresh notification, and after either network reply. A data refresh notification instead
 * fetches the user with getUserData, and that reply replaces the user before the redraw. The
 * refresh button logs in again with the account saved in shared preferences, and that login
 * returns fresh user data. Both observers are registered in initData and unregistered in
 * onDestroyView.
 */
package com.zalvolin.project.base.app.fragment.tabfive;

import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.TextView;

import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.JsonUtil;
import com.zalvolin.android.tools.SharedPreferencesUtil;
import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.MyApplication;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.activity.setting.AppSettingMainActivity;
import com.zalvolin.project.base.app.activity.setting.SuggestionActivity;
import com.zalvolin.project.base.app.activity.tabfive.ChongZhiMainActivity;
import com.zalvolin.project.base.app.activity.tabfive.DuoBaoHistoryActivity;
import com.zalvolin.project.base.app.activity.tabfive.InviteFriendActivity;
import com.zalvolin.project.base.app.activity.tabfive.MyMessageListActivity;
import com.zalvolin.project.base.app.activity.tabfive.ShareMainActivity;
import com.zalvolin.project.base.app.activity.tabfive.WinHistoryActivity;
import com.zalvolin.project.base.app.activity.tabfive.YouHuiQuanActivity;
import com.zalvolin.project.base.app.activity.tabfive.ZiLiaoSetMainActivity;
import com.zalvolin.project.base.app.base.BaseVPBFragment;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.project.base.datamgr.RefreshUserMsgMgr;
import com.zalvolin.project.base.datamgr.RefreshUserUIMsgMgr;
import com.zalvolin.project.base.entity.UserEntity;
import com.zalvolin.project.base.utils.ImageLoader;
import com.zalvolin.project.base.widget.CircularImage;

import java.util.HashMap;
import java.util.Map;

public class TabFiveAFragment extends BaseVPBFragment implements
		View.OnClickListener {

	private CircularImage headerIv;
	private TextView tv_userid, nick_name, yue;
	/**
	 * Kept as fields so the same instances registered in initData can be unregistered in
	 * onDestroyView.
	 */
	private DataSetObserver userMsgObserver, userUIMsgObserver;

	@Override
	public void initComponents(View view) {
		view.findViewById(R.id.view11).setOnClickListener(this);
		view.findViewById(R.id.view10).setOnClickListener(this);
		view.findViewById(R.id.view7).setOnClickListener(this);
		view.findViewById(R.id.view4).setOnClickListener(this);
		view.findViewById(R.id.view3).setOnClickListener(this);
		view.findViewById(R.id.view2).setOnClickListener(this);
		view.findViewById(R.id.view1).setOnClickListener(this);
		view.findViewById(R.id.iv_msg).setOnClickListener(this);
		view.findViewById(R.id.chongzhi).setOnClickListener(this);
		view.findViewById(R.id.refresh).setOnClickListener(this);
		headerIv = (CircularImage) view.findViewById(R.id.header_iv);
		headerIv.setOnClickListener(this);
		tv_userid = (TextView) view.findViewById(R.id.tv_userid);
		nick_name = (TextView) view.findViewById(R.id.nick_name);
		yue = (TextView) view.findViewById(R.id.yue);
	}

	@Override
	public int getMainContentViewId() {
		return R.layout.fragment_tab_five_a;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws on each resume, so changes made to MyApplication.user while another screen was
		// on top show on return.
		initView();
	}

	@Override
	public void initData() {
		// Refetches the user by id when the data refresh manager notifies; DataCallBack then
		// stores the result and redraws.
		userMsgObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				// 更新用户余额
				AppBo.newInstance(mContext).getUserData(
						new DataCallBack(), MyApplication.user.id);
			}
		};
		RefreshUserMsgMgr.newInstance().registerDataSetObserver(userMsgObserver);

		// UI-only notification: redraws from the user object already in memory, with no request.
		userUIMsgObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				initView();
			}
		};
		RefreshUserUIMsgMgr.newInstance().registerDataSetObserver(userUIMsgObserver);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		RefreshUserMsgMgr.newInstance().unregisterDataSetObserver(userMsgObserver);
		RefreshUserUIMsgMgr.newInstance().unregisterDataSetObserver(userUIMsgObserver);
	}

	private void initView() {
		// Replies and notifications can arrive after the fragment is detached. isAdded guards
		// getString and the view updates against that.
		if (isAdded()) {
			if (MyApplication.user != null) {
				tv_userid.setText("ID：" + MyApplication.user.id);
				if (StringUtil.isEmpty(MyApplication.user.nick_name)) {
					nick_name.setText(R.string.not_setting);
				} else {
					nick_name.setText(MyApplication.user.nick_name);
				}
				if (!StringUtil.isEmpty(MyApplication.user.user_header)) {
					ImageLoader imageloader = ImageLoader.getInstance();
					// The SD card cache is cleared before each avatar load, and default_head is
					// set as the image to show on failure.
					imageloader.SDCardCacheCLear();
					imageloader.setDefaultFailImage(R.drawable.default_head);
					imageloader.loadUrl(headerIv,
							MyApplication.user.user_header);
				} else {
					headerIv.setImageResource(R.drawable.default_head);
				}
				// The balance is cast to int, so a fraction is cut off; 12.9 shows as 12.
				yue.setText(getString(R.string.left_money,
						String.valueOf((int) MyApplication.user.user_money)));
			} else {
				tv_userid.setText("ID：");
				nick_name.setText(R.string.not_setting);
				yue.setText(getString(R.string.left_money, "0"));
			}
		}
	}

	/**
	 * 用户数据响应类
	 */
	private class DataCallBack implements HttpCallBack<BaseResp> {
		@Override
		public void progress(Object... obj) {
		}

		@Override
		public void call(BaseResp response) {
			// The user is replaced only on status "0", but the view is redrawn either way. A
			// network error leaves the screen unchanged.
			if (response.getStatus().equals("0")) {
				MyApplication.user = JsonUtil.toObject(response.getData(),
						UserEntity.class);
			}
			initView();
		}

		@Override
		public void onNetWorkError() {
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		Intent intent;
		if (viewId == R.id.view11) {
			intent = new Intent(getActivity(), SuggestionActivity.class);
			startActivity(intent);
		} else if (viewId == R.id.view10) {
			intent = new Intent(getActivity(), AppSettingMainActivity.class);
			startActivity(intent);
		} else if (viewId == R.id.view7) {
			intent = new Intent(getActivity(), YouHuiQuanActivity.class);
			intent.putExtra("is_shop", false);
			startActivity(intent);
		} else if (viewId == R.id.view4) {
			intent = new Intent(getActivity(), InviteFriendActivity.class);
			startActivity(intent);
		} else if (viewId == R.id.view3) {
			intent = new Intent(getActivity(), ShareMainActivity.class);
			intent.putExtra("from_type", 1);
			intent.putExtra("user_id", MyApplication.user.id);
			startActivity(intent);
		} else if (viewId == R.id.view2) {
			intent = new Intent(getActivity(), WinHistoryActivity.class);
			startActivity(intent);
		} else if (viewId == R.id.view1) {
			intent = new Intent(getActivity(), DuoBaoHistoryActivity.class);
			startActivity(intent);
		} else if (viewId == R.id.iv_msg) {
			intent = new Intent(getActivity(), MyMessageListActivity.class);
			startActivity(intent);
		} else if (viewId == R.id.header_iv) {
			intent = new Intent(getActivity(), ZiLiaoSetMainActivity.class);
			startActivity(intent);
		} else if (viewId == R.id.chongzhi) {
			intent = new Intent(getActivity(), ChongZhiMainActivity.class);
			startActivity(intent);
		} else if (viewId == R.id.refresh) {
			// The dialog opened here is closed by LoginCallBack, both on a reply and on a network
			// error.
			showProgressDialog();
			refreshBalance();
		}
	}

	/**
	 * Fetches current account data by logging in again with stored credentials. Type "1" does an
	 * email login with the saved password. Any other type, including the empty default, logs in by
	 * account name with a null second argument.
	 */
	private void refreshBalance() {
		String userName = SharedPreferencesUtil.getValue(getActivity()
				.getApplicationContext(), "app_acount", "");
		String type = SharedPreferencesUtil.getValue(getActivity()
				.getApplicationContext(), "app_type", "");
		if ("1".equals(type)) {
			String pwd = SharedPreferencesUtil.getValue(getActivity()
					.getApplicationContext(), "app_pwd", "");
			Map<String, String> map = new HashMap<String, String>();
			map.put("email_login_id", userName);
			map.put("password", pwd);
			AppBo.newInstance(mContext).userEmailLogin(new LoginCallBack(), map);
		} else {
			AppBo.newInstance(mContext).userLogin(new LoginCallBack(), userName,
					null);
		}
	}

	private class LoginCallBack implements HttpCallBack<BaseResp> {
		@Override
		public void progress(Object... obj) {

		}

		@Override
		public void call(BaseResp response) {
			dismissProgressDialog();
			// On success the reply's data replaces the shared user and the view is redrawn. On
			// failure the old values stay and a toast is shown.
			if (response.isSuccess()) {
				MyApplication.user = JsonUtil.toObject(response.getData(),
						UserEntity.class);
				initView();
			} else {
				ToastUtil.showShort("Get user recharge info fail");
			}
		}

		@Override
		public void onNetWorkError() {
			dismissProgressDialog();
			ToastUtil.showShort(getString(R.string.common_no_network));
		}
	}

}
