/*
 * Edits the payment account and account holder name stored on the global user record. initData
 * pre-fills both fields from MyApplication.user. The confirm button requires both fields to be
 * non-empty, then sends them through AppBo.updateUser. Only after the server accepts the change
 * does DataCallBack copy the values into MyApplication.user and close the screen.
 */
package com.zalvolin.project.base.app.activity.tabfive.person;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.MyApplication;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.base.BaseVPBActivity;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.ui.tools.TopUtil;

/**
 * 设置支付宝
 * @fileName BindAlipayActivity.java
 */
public class BindAlipayActivity extends BaseVPBActivity {

	private EditText account;
	private EditText name;
	private TextView sureBtn;
	
	private String accountText,nameText;
	
	@Override
	protected void initComponents() {
		account = (EditText) findViewById(R.id.account);
		name = (EditText) findViewById(R.id.name);
		sureBtn = (TextView) findViewById(R.id.sureBtn);
		
		sureBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				accountText = account.getText().toString().trim();
				nameText = name.getText().toString().trim();
				// The account is checked before the name, so only the first empty field is
				// reported.
				if (StringUtil.isEmpty(accountText)) {
					ToastUtil.showShort("请输入账户");
				} else if (StringUtil.isEmpty(nameText)) {

					ToastUtil.showShort("请输入姓名");
				} else {
					showProgressDialog("设置中...");
					// The field names and the values are parallel comma-joined lists in the same
					// order. For example, account "a1" and name "Li" are sent as "a1,Li" against
					// "payment_id,payment_name".
					AppBo.newInstance(mContext).updateUser(new DataCallBack(), 
							"payment_id,payment_name", accountText+","+nameText, "2");
				}
			}
		});
	}

	@Override
	protected void initData() {
		TopUtil.updateTitle(mActivity, R.id.top_title, "支付宝设置");
		account.setText(MyApplication.user.payment_id);
		name.setText(MyApplication.user.payment_name);
	}

	@Override
	protected int getMainContentViewId() {
		return R.layout.act_bind_alipay;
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
				ToastUtil.showShort("设置成功");
				// The cached user is updated only after the server confirms, so it does not drift
				// from what was saved. accountText and nameText still hold the values read at
				// click time.
				MyApplication.user.payment_id = accountText;
				MyApplication.user.payment_name = nameText;
				BindAlipayActivity.this.finish();
				
			} else {
				ToastUtil.showShort("设置失败");
			}
		}

		@Override
		public void onNetWorkError() {
			dismissProgressDialog();
			ToastUtil.showShort(R.string.common_no_network);
		}
	}
}
