/*
 * Binds a phone number to the account through an SMS verification code. The get-code button
 * validates the number and calls getCode. A status "0" reply starts a 60-second countdown that
 * keeps the button unclickable. The confirm button validates phone and code and calls
 * otherUserFirstLogin. On success the response data replaces the global MyApplication.user and the
 * screen closes. The top back button, the system back key and a successful bind all finish with
 * RESULT_OK.
 */
package com.zalvolin.project.base.app.activity.lg;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.CommonUtils;
import com.zalvolin.android.tools.JsonUtil;
import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.MyApplication;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.base.BaseVPBActivity;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.project.base.entity.UserEntity;
import com.zalvolin.ui.tools.TopUtil;

public class BindingAccountActivity extends BaseVPBActivity {
	private EditText phoneEt;
	private EditText signEt;
	private Button getSignBtn, sureBtn;
	private TextView backBtn;// 返回

	/**
	 * Created in initData and started only by CodeCallBack, so initData must have run before a
	 * code reply arrives.
	 */
	private TimeCount time;
	private String phone;
	private String regCode = "-0";

	/**
	 * Countdown on the get-code button: each tick disables the button and shows the whole seconds
	 * left, and onFinish restores the "获取" label and clickability.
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
			// Integer division floors the value, so 59,999 ms left shows "59" and 999 ms shows
			// "0".
			getSignBtn.setText(millisUntilFinished / 1000 + "");
		}
	}

	@Override
	protected void initComponents() {
		phoneEt = (EditText) findViewById(R.id.phone_number);
		signEt = (EditText) findViewById(R.id.sign_number);
		getSignBtn = (Button) findViewById(R.id.get_sign);
		sureBtn = (Button) findViewById(R.id.verification);
		backBtn = (TextView) findViewById(R.id.backBtn);

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});

		// 获取验证码
		getSignBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The number is stored in the field here, and the confirm button reads the input
				// box again on its own.
				phone = phoneEt.getText().toString().trim();
				if (StringUtil.isEmpty(phone)) {
					ToastUtil.showShort("请输入手机号");
				}else if(!CommonUtils.isMobileNoValid(phone)){
					ToastUtil.showShort("手机号码格式错误");
				} else {//网络请求
					showProgressDialog("验证码获取中...");
					// The request passes "3" as its last argument, where
					// ForgetPwdFirstStepActivity passes "2".
					AppBo.newInstance(mContext).getCode(new CodeCallBack(),
							phone, "3");
				}
			}
		});

		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newPhone = phoneEt.getText().toString().trim();
				String sign = signEt.getText().toString().trim();
				if (StringUtil.isEmpty(newPhone)) {
					ToastUtil.showShort("请输入手机号");
				}else if(!CommonUtils.isMobileNoValid(newPhone)){
					ToastUtil.showShort("手机号码格式错误");
				}else if (StringUtil.isEmpty(sign)) {
					ToastUtil.showShort("请输入验证码");
				} else {
					// 执行上传新手机号
					showProgressDialog("绑定中...");

					// Two empty strings are sent ahead of the phone number and the code.
					AppBo.newInstance(mContext).otherUserFirstLogin(
							new DataCallBack(), "", "", newPhone, sign);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Matches the top back button, so leaving by the back key also reports RESULT_OK.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	protected void initData() {
		TopUtil.updateTitle(mActivity, R.id.top_title, "绑定账号");
		// 60,000 ms in total with a 1,000 ms tick gives about 60 visible steps.
		time = new TimeCount(60000, 1000);
	}

	private class CodeCallBack implements HttpCallBack<BaseResp> {
		@Override
		public void call(BaseResp response) {
			dismissProgressDialog();

			// Success here means status "0", while DataCallBack checks isSuccess() instead.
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
			if (response.isSuccess()) {
				ToastUtil.showShort("绑定成功");
				// The response data is parsed into a UserEntity and becomes the global
				// MyApplication.user before the screen finishes.
				UserEntity user = JsonUtil.toObject(response.getData(),
						UserEntity.class);
				MyApplication.user = user;
				setResult(RESULT_OK);
				finish();
			} else {
				ToastUtil.showShort("绑定失败,请重试");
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
		return R.layout.act_binding_account;
	}

}
