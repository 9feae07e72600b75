/*
 * Edits the delivery details of one order. initData fills the three fields from the extras and
 * keeps order_id. The confirm button trims and checks the name, phone and address in that order.
 * When all are present, it shows a submitting dialog and calls updateOrderAddress. DataCallBack
 * closes the dialog. On success it shows a toast and closes the screen. On failure the screen
 * stays open with the entered values.
 */
package com.zalvolin.project.base.app.activity.tabfive;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.base.BaseVPBActivity;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.ui.tools.TopUtil;

/**
 * 修改收货地址: edits the consignee name, phone and address (extras name, phone, address) of the
 * won order order_id, saved with updateOrderAddress.
 */
public class UpdateAddressActivity extends BaseVPBActivity {

	private EditText nameEt, phoneEt, addressEt;
	private Button sureBtn;
	/**
	 * Set in initData from the extra order_id and sent with each submit.
	 */
	private String orderId;

	@Override
	protected int getMainContentViewId() {
		return R.layout.act_update_address;
	}

	@Override
	protected void initComponents() {
		setReturnBtnEnable();
		nameEt = (EditText) findViewById(R.id.name_et);
		phoneEt = (EditText) findViewById(R.id.phone_et);
		addressEt = (EditText) findViewById(R.id.address_et);
		sureBtn = (Button) findViewById(R.id.sure_btn);
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Values are trimmed, so a field holding only spaces counts as empty.
				String name = nameEt.getText().toString().trim();
				String phone = phoneEt.getText().toString().trim();
				String address = addressEt.getText().toString().trim();
				// Only the first empty field gets a toast, and nothing is sent until all three
				// have text.
				if (StringUtil.isEmpty(name)) {
					ToastUtil.showShort(getString(R.string.please_input_name));
				} else if (StringUtil.isEmpty(phone)) {
					ToastUtil.showShort(getString(R.string.please_input_phone));
				} else if (StringUtil.isEmpty(address)) {
					ToastUtil.showShort(getString(R.string.please_input_address_detail));
				} else {
					showProgressDialog(getString(R.string.data_submitting));
					// A new DataCallBack is made for each submit.
					AppBo.newInstance(mContext).updateOrderAddress(new DataCallBack(), orderId, name, phone, address);
				}
			}
		});
	}

	@Override
	protected void initData() {
		TopUtil.updateTitle(mActivity, R.id.top_title, getString(R.string.scr_update_address));
		orderId = getIntent().getStringExtra("order_id");
		nameEt.setText(getIntent().getStringExtra("name"));
		phoneEt.setText(getIntent().getStringExtra("phone"));
		addressEt.setText(getIntent().getStringExtra("address"));
	}

	private class DataCallBack implements HttpCallBack<BaseResp> {

		@Override
		public void call(BaseResp resp) {
			dismissProgressDialog();
			// the prize list reloads on resume, so finishing is enough
			if (resp.isSuccess()) {
				ToastUtil.showShort(getString(R.string.common_modify_success));
				finish();
			} else {
				// On failure the screen stays open, so the user can try again without retyping.
				ToastUtil.showShort(getString(R.string.common_submit_fail));
			}
		}

		@Override
		public void progress(Object... obj) {
		}

		@Override
		public void onNetWorkError() {
			// The dialog is closed here as well, so a network failure doesn't leave it on screen.
			dismissProgressDialog();
			ToastUtil.showShort(R.string.common_no_network);
		}
	}
}
