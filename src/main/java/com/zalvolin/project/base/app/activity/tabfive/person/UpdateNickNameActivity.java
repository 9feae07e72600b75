/*
 * Changes the user's nickname. The button rejects an empty trimmed value, then sends the
 * "nick_name" field through AppBo.updateUser. On success, DataCallBack writes the new name into
 * MyApplication.user and closes the screen. On failure, it shows the server's description.
 */
package com.zalvolin.project.base.app.activity.tabfive.person;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
 * 
 * @fileName UpdateNickNameActivity.java
 */
public class UpdateNickNameActivity extends BaseVPBActivity {
	
	private EditText nickEt;
	private Button btn;
	/**
	 * Holds the value read at click time, so the callback stores exactly what was sent, not later
	 * edits to the field.
	 */
	private String nickName;

	@Override
	protected void initComponents() {
		nickEt = (EditText) findView(R.id.nickEt);
		btn = (Button) findView(R.id.btn);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nickName = nickEt.getText().toString().trim(); 
				if (StringUtil.isEmpty(nickName)) {
					ToastUtil.showShort(UpdateNickNameActivity.this.getString(R.string.please_input_new_name));
				} else {
					showProgressDialog(UpdateNickNameActivity.this.getString(R.string.uploading));
					// The field name and the single value go as separate arguments, with "1" as
					// the last one.
					AppBo.newInstance(mContext).updateUser(new DataCallBack(), "nick_name", nickName, "1");
				}
			}
		});
	}

	@Override
	protected void initData() {
		TopUtil.updateTitle(mActivity, R.id.top_title, this.getString(R.string.nickname_modify));
	}

	@Override
	protected int getMainContentViewId() {
		return R.layout.act_update_nick_name;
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
				ToastUtil.showShort(UpdateNickNameActivity.this.getString(R.string.common_modify_success));
				// The cached user changes only after the server accepts the update.
				MyApplication.user.nick_name = nickName;
				UpdateNickNameActivity.this.finish();
				
			} else {
				// Shows the server-supplied text rather than a fixed message.
				ToastUtil.showShort(response.getDesc());
			}
		}

		@Override
		public void onNetWorkError() {
			
		}
	}
}
