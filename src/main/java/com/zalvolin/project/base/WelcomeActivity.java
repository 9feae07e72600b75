/*
 * Splash screen that moves to ModelA2MainActivity three seconds after its timer starts. When an
 * account is saved, it first tries a silent login. Saved type "1" logs in by email with the saved
 * password, and any other type logs in by user name alone. The login result only decides whether
 * MyApplication.user gets filled, because a failure or a network error still starts the timer.
 * onDestroy cancels the timer, so a destroyed splash never opens the main screen.
 */
package com.zalvolin.project.base;

import android.content.Intent;
import android.os.CountDownTimer;
import android.widget.ImageView;

import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.JsonUtil;
import com.zalvolin.android.tools.SharedPreferencesUtil;
import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.project.base.app.base.BaseVPBActivity;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.project.base.entity.UserEntity;

import java.util.HashMap;
import java.util.Map;

public class WelcomeActivity extends BaseVPBActivity {
	private ImageView bgIv;

	@Override
	protected void initComponents() {
		bgIv = (ImageView) findViewById(R.id.welcome_bg_iv);
	}

	private TimeCount timeCount;

	@Override
	protected void initData() {
		
		// 3000 ms in total with a tick every 1000 ms. onTick does nothing, so only onFinish
		// matters.
		timeCount = new TimeCount(3*1000, 1*1000);
		
		// The empty default means no account has been saved.
		String userName = SharedPreferencesUtil.getValue(getApplicationContext(), "app_acount", "");
		
		// With no saved account the timer starts at once. Otherwise it is started only from
		// LoginCallBack, once the login reply arrives or the server can't be reached.
		if (!StringUtil.isEmpty(userName)) {
			String type = SharedPreferencesUtil.getValue(getApplicationContext(), "app_type", "");
			// Any other stored type, including the empty default, takes the user-name login below.
			if ("1".equals(type)) {
				String pwd = SharedPreferencesUtil.getValue(getApplicationContext(), "app_pwd", "");
				Map<String, String> map = new HashMap<String, String>();
				map.put("email_login_id", userName);
				map.put("password", pwd);
				AppBo.newInstance(mContext).userEmailLogin(new LoginCallBack(), map);
				
			}else {
				AppBo.newInstance(mContext).userLogin(new LoginCallBack(),userName,null);
			}
		}else {
			timeCount.start();
		}
	}

	/**
	 * Finishes the splash after starting the main screen, so back from there does not return here.
	 */
	public void autoLogin() {
		Intent intent=new Intent(mActivity, ModelA2MainActivity.class);
		startActivity(intent);
		finish();
	}

	private class LoginCallBack implements HttpCallBack<BaseResp> {
		@Override
		public void call(BaseResp resp) {
			dismissProgressDialog();
			if (resp.isSuccess()) {
				// Parses the reply data into a UserEntity and stores it statically for the other
				// screens.
				MyApplication.user = JsonUtil.toObject(resp.getData(), UserEntity.class);
				timeCount.start();
			}else{
				timeCount.start();
			}
		}

		@Override
		public void progress(Object... obj) {
		}

		@Override
		public void onNetWorkError() {
			timeCount.start();
		}
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			autoLogin();
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
		}
	}

	@Override
	protected void onDestroy() {
		// Stops onFinish from firing after the splash is gone. timeCount is assigned in initData,
		// so that must have run before this.
		timeCount.cancel();
		super.onDestroy();
	}

	@Override
	protected int getMainContentViewId() {
		return R.layout.act_welcome;
	}
}
