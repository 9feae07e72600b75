/*
 * Changes the user's phone number with a verification code. The get-code button records the typed
 * number in phone and requests a code for it. When the server reports status "0", a 60-second
 * TimeCount starts and locks the button. The confirm button accepts the code only if the field
 * still holds that same number, then submits the number and code through
 * AppBo.otherUserFirstLogin. On success, the number is copied into MyApplication.user.
 */
package com.zalvolin.project.base.app.activity.tabfive.person;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.CommonUtils;
import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.MyApplication;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.base.BaseVPBActivity;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.ui.tools.TopUtil;

/**
 * 
 * @fileName UpdateTelActivity.java
 */
public class UpdateTelActivity extends BaseVPBActivity {
	private EditText phoneEt, signEt;
	private Button getSignBtn, sureBtn;

	private TimeCount time;
	/**
	 * Set on every tap of the get-code button, before validation. It stays null until the first
	 * tap, and afterwards it holds the number the last code request was made for.
	 */
	private String phone;

	
	@Override
	protected void initComponents() {
		phoneEt = (EditText) findViewById(R.id.phone_number);
		signEt = (EditText) findViewById(R.id.sign_number);
		getSignBtn = (Button) findViewById(R.id.get_sign);
		sureBtn = (Button) findViewById(R.id.verification);

		getSignBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Assigned before the checks, so even an invalid number is remembered here.
				phone = phoneEt.getText().toString().trim();
				if (StringUtil.isEmpty(phone)) {
					ToastUtil.showShort("请输入手机号");
				} else if (!CommonUtils.isMobileNoValid(phone)) {
					ToastUtil.showShort("手机号码格式错误");
				} else {
					showProgressDialog("验证码获取中...");
					AppBo.newInstance(mContext).getCode(new CodeCallBack(), phone, "3");
				}
			}
		});
		
		sureBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Re-read at confirm time so that it can be compared with the number the code was
				// requested for.
				String newPhone = phoneEt.getText().toString().trim();
				String sign = signEt.getText().toString().trim();
				if (StringUtil.isEmpty(newPhone)) {
					ToastUtil.showShort("请输入手机号");
				} else if (!CommonUtils.isMobileNoValid(newPhone)) {
					ToastUtil.showShort("手机号码格式错误");
				} else if (StringUtil.isEmpty(phone)) {
					ToastUtil.showShort("请先获取验证码");
				} else if (StringUtil.isEmpty(sign)) {
					ToastUtil.showShort("请输入验证码");
				} else if (!phone.equals(newPhone)){
					ToastUtil.showShort("验证码错误");
				} else {
					showProgressDialog("操作中...");
					// The server checks the code sent to this phone and binds it to the logged-in user.
					AppBo.newInstance(mContext).otherUserFirstLogin(new DataCallBack(), "", "", phone, sign);
				}
				
			}
		});
	}

	@Override
	protected void initData() {
		TopUtil.updateTitle(mActivity, R.id.top_title, "修改手机号码");
		// 60000 ms in total with 1000 ms ticks, so the button counts down from about 59 to 0.
		time = new TimeCount(60000, 1000);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelled so that pending ticks do not update the button after the screen is destroyed.
		time.cancel();
	}

	@Override
	protected int getMainContentViewId() {
		return R.layout.act_binding_account;
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			getSignBtn.setText("获取");
			// Lets the user request a new code once the countdown ends.
			getSignBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Set on every tick, so the button stays locked for the whole countdown.
			getSignBtn.setClickable(false);
			// Integer division drops the fraction, e.g. 59400 ms shows "59".
			getSignBtn.setText((millisUntilFinished / 1000) + "");
		}
	}
	
	private class DataCallBack implements HttpCallBack<BaseResp> {

		@Override
		public void progress(Object... obj) {
			
		}

		@Override
		@SuppressWarnings("deprecation")
		public void call(BaseResp response) {
			dismissProgressDialog();
			if (response.isSuccess()) {
				ToastUtil.showShort("修改成功");
				// phone is the number the code was sent to, which the confirm check made equal to
				// the field.
				MyApplication.user.user_tel = phone;
				UpdateTelActivity.this.finish();
			} else {
				ToastUtil.showShort("修改失败,请重试");
			}
		}

		@Override
		public void onNetWorkError() {
			dismissProgressDialog();
			ToastUtil.showShort(R.string.common_no_network);
		}
	}
	
	/**
	 * 获取验证码
	 */
	private class CodeCallBack implements HttpCallBack<BaseResp> {

		@Override
		public void progress(Object... obj) {

		}

		@Override
		@SuppressWarnings("deprecation")
		public void call(BaseResp response) {
			dismissProgressDialog();
			// Success is judged by the status string "0" here, not by isSuccess.
			if (response.getStatus().equals("0")) {
				ToastUtil.showShort("验证码已发送到您的手机");
				// The countdown starts only after the server confirms that the code was sent, so a
				// failed request leaves the button usable.
				time.start();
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
