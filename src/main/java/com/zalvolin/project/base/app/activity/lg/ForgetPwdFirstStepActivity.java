/*
 * Sets a new password for a phone number after SMS verification. It runs in a forget-password mode
 * or a binding mode, chosen by the "act_type" extra. The get-code button calls getCode with "2". A
 * status "0" reply starts a 60-second countdown on that button. The next button checks the inputs
 * in order and calls updateUserPassword with phone, password and code. A status "0" reply shows a
 * mode-specific message and closes the screen.
 */
package com.zalvolin.project.base.app.activity.lg;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.CommonUtils;
import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.base.BaseVPBActivity;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.ui.tools.TopUtil;

public class ForgetPwdFirstStepActivity extends BaseVPBActivity {
	private EditText phoneEt;
	private EditText signEt;
	private EditText pwdEt;
	private EditText pwdConfirEt;
	private Button getSignBtn, nextBtn;

	private TimeCount time;

	private String regCode = "-0";
	private String phone;
	// 0是忘记密码,其他为绑定
	private int type;

	/**
	 * Countdown on the get-code button: each tick disables the button and shows the whole seconds
	 * left (30,500 ms shows "30"), and onFinish restores the label and clickability.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			getSignBtn.setText("获取");
			getSignBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			getSignBtn.setClickable(false);
			getSignBtn.setText((millisUntilFinished / 1000) + "");
		}
	}

	@Override
	protected void initComponents() {
		// A missing extra defaults to 0, the forget-password mode.
		type = getIntent().getIntExtra("act_type", 0);
		phoneEt = (EditText) findViewById(R.id.phone_number);
		signEt = (EditText) findViewById(R.id.sign_number);
		getSignBtn = (Button) findViewById(R.id.get_sign);
		nextBtn = (Button) findViewById(R.id.verification);
		pwdEt = (EditText) findViewById(R.id.update_new_pwd1);
		pwdConfirEt = (EditText) findViewById(R.id.update_new_pwd2);

		pwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only runs when focus leaves the field and it is not empty, and it only shows a
				// warning: nothing is blocked until the next button runs the same checks.
				if (!hasFocus) {
					String pwdStr = pwdEt.getText().toString().trim();
					if (!StringUtil.isEmpty(pwdStr)) {
						// Length is checked before format, so "abc" reports "密码过于简单" whatever
						// isPwdValid would say about it.
						if (pwdStr.length() < 6) {
							ToastUtil.showShort("密码过于简单");
						} else if (!StringUtil.isPwdValid(pwdStr)) {
							ToastUtil.showShort("密码格式错误");
						}
					}
				}
			}
		});

		// 获取验证码
		getSignBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				phone = phoneEt.getText().toString().trim();

				if (StringUtil.isEmpty(phone)) {
					ToastUtil.showShort("请输入手机号");
				} else if (!CommonUtils.isMobileNoValid(phone)) {
					ToastUtil.showShort("手机号码格式错误");
				} else {

					showProgressDialog("验证码获取中...");
					AppBo.newInstance(mContext).getCode(new CodeCallBack(),
							phone, "2");
				}
			}
		});

		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String lastPhone = phoneEt.getText().toString().trim();
				String signStr = signEt.getText().toString().trim();
				String pwdStr = pwdEt.getText().toString().trim();
				String pwdConfirStr = pwdConfirEt.getText().toString().trim();
				// The first rule that fails shows its message and stops. For example, a matching
				// 5-character password and confirmation stop at "密码过于简单" before the match is
				// checked.
				if (StringUtil.isEmpty(lastPhone)) {
					ToastUtil.showShort("请输入手机号");
				} else if (!CommonUtils.isMobileNoValid(lastPhone)) {
					ToastUtil.showShort("手机号码格式错误");
				} else if (StringUtil.isEmpty(signStr)) {
					ToastUtil.showShort("请输入验证码");
				}

				else if (StringUtil.isEmpty(pwdStr)) {
					ToastUtil.showShort("请设置密码");
				} else if (pwdStr.length() < 6) {
					ToastUtil.showShort("密码过于简单");
				} else if (!StringUtil.isPwdValid(pwdStr)) {
					ToastUtil.showShort("密码格式错误");
				} else if (StringUtil.isEmpty(pwdConfirStr)) {
					ToastUtil.showShort("请再次输入密码");
				} else if (!pwdStr.equals(pwdConfirStr)) {
					ToastUtil.showShort("两次密码不一致");
				} else {
					// The mode changes only the dialog text: both modes send the same request.
					if (type == 0) {
						showProgressDialog("密码修改中...");
					} else {
						showProgressDialog("绑定中...");
					}

					// The arguments go in the order phone, new password, code.
					AppBo.newInstance(mContext).updateUserPassword(
							new DataCallBack(), lastPhone, pwdStr, signStr);
				}
			}
		});
	}

	@Override
	protected void initData() {

		if (type == 0) {
			TopUtil.updateTitle(mActivity, R.id.top_title, "忘记密码");
		} else {
			TopUtil.updateTitle(mActivity, R.id.top_title, "绑定微信");

		}

		time = new TimeCount(60000, 1000);
	}

	private class CodeCallBack implements HttpCallBack<BaseResp> {
		@Override
		public void call(BaseResp response) {
			dismissProgressDialog();

			if (response.getStatus().equals("0")) {
				ToastUtil.showShort("验证码已发送到您的手机");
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

		@Override
		public void progress(Object... obj) {

		}
	}

	private class DataCallBack implements HttpCallBack<BaseResp> {
		@Override
		public void call(BaseResp response) {

			dismissProgressDialog();
			// Only status "0" counts as success. Any other status shows the server's description
			// and keeps the screen open.
			if (response.getStatus().equals("0")) {
				if (type == 0) {
					ToastUtil.showShort("密码修改成功");
				} else {
					ToastUtil.showShort("绑定成功");
				}
				// Finishes without setting a result.
				finish();
			} else {
				ToastUtil.showShort(response.getDesc());
			}
		}

		@Override
		public void onNetWorkError() {
			dismissProgressDialog();
			ToastUtil.showShort(R.string.common_no_network);
		}

		@Override
		public void progress(Object... obj) {

		}
	}

	@Override
	protected int getMainContentViewId() {
		return R.layout.act_forget_pwd_first_step;
	}
}
