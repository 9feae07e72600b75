/*
 * Lets the user enter a new address or edit an existing one: a name, a phone number, a detail line
 * and a default flag. initComponents reads the intent extras and wires the views. initData
 * pre-fills the form when editing. The confirm button validates the input and calls
 * AppBo.saveAddress. On success, DataCallBack asks RefreshAddressListMgr to refresh and closes the
 * screen.
 */
package com.zalvolin.project.base.app.activity.tabfive.person;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.CommonUtils;
import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.base.BaseVPBActivity;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.project.base.datamgr.RefreshAddressListMgr;
import com.zalvolin.project.base.entity.AddressEntity;
import com.zalvolin.ui.tools.TopUtil;

@SuppressWarnings("deprecation")
public class AddAddressActivity extends BaseVPBActivity {
	/**
	 * idDefault holds "y" or "n", and the toggle and initData switch it between the two. An empty
	 * id is sent for a new address; initData replaces it with the entity's id when editing.
	 */
	private String name,phone,detail,idDefault = "n",id = "";

	private EditText nameEt,phoneEt,detailEt;
	private Button sureBtn;
	private ImageView switchBtn;
	private int flag;
	private AddressEntity entity;
	
	@Override
	protected void initComponents() {
		// Defaults to 0 when the extra is absent, so a plain launch opens an empty form.
		flag = this.getIntent().getIntExtra("type_address", 0);
		if (flag != 0) {
			entity = (AddressEntity) this.getIntent().getSerializableExtra("data_entity");
		}
		nameEt = (EditText) this.findViewById(R.id.name_et);
		phoneEt = (EditText) this.findViewById(R.id.phone_et);
		detailEt = (EditText) this.findViewById(R.id.address_et);
		sureBtn = (Button) this.findViewById(R.id.sure_btn);
		switchBtn = (ImageView) findViewById(R.id.switchBtn);
		
		switchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap flips the flag and swaps the icon, so the icon always matches the value
				// that will be sent.
				if (idDefault.equals("y")) {
					idDefault = "n";
					switchBtn.setImageResource(R.drawable.select_off);
				} else {
					idDefault = "y";
					switchBtn.setImageResource(R.drawable.select_on);
				}
			}
		});
		
		sureBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimming makes whitespace-only input count as empty in the checks below.
				name = nameEt.getText().toString().trim();
				phone = phoneEt.getText().toString().trim();
				detail = detailEt.getText().toString().trim();
				
				// Checks run in order, and only the first failure is toasted, so at most one
				// message shows per tap.
				if (StringUtil.isEmpty(name)) {
					ToastUtil.showShort(AddAddressActivity.this.getString(R.string.please_input_name));
				} else if (StringUtil.isEmpty(phone)) {
					ToastUtil.showShort(AddAddressActivity.this.getString(R.string.please_input_phone));
				} else if (!CommonUtils.isMobileNoValid(phone)) {
					ToastUtil.showShort(AddAddressActivity.this.getString(R.string.phone_format_error));
				} else if (StringUtil.isEmpty(detail)) {
					ToastUtil.showShort(AddAddressActivity.this.getString(R.string.please_input_address_detail));
				} else {
					showProgressDialog(AddAddressActivity.this.getString(R.string.data_submitting));
					// The two empty strings fill positions between name and detail, and the id
					// decides whether this is a new address or an edit of an existing one.
					AppBo.newInstance(mContext).saveAddress(
							new DataCallBack(), 
							id,
							phone,
							name,
							"", "", detail,idDefault);
					
				}
			}
		});
	}

	@Override
	protected void initData() {
		TopUtil.updateTitle(mActivity, R.id.top_title, this.getString(R.string.address_add));
		// Relies on entity having been read in initComponents, which only happens for a non-zero
		// flag.
		if (flag == 1) {
			nameEt.setText(entity.user_name);
			phoneEt.setText(entity.user_tel);
			detailEt.setText(entity.detail_address);
			idDefault = entity.is_default;
			// Turns the numeric id into the string that saveAddress expects, e.g. 12 becomes "12".
			id = ""+entity.id;
			if (idDefault.equals("y")) {
				switchBtn.setImageResource(R.drawable.select_on);
			} else {
				switchBtn.setImageResource(R.drawable.select_off);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected int getMainContentViewId() {
		return R.layout.act_add_address;
	}

	
	private class DataCallBack implements HttpCallBack<BaseResp> {

		@Override
		public void progress(Object... obj) {
			
		}

		@Override
		public void call(BaseResp response) {
			// Dismissed first, so the dialog closes whether the save succeeded or not.
			dismissProgressDialog();
			if (response.isSuccess()) {
				ToastUtil.showShort(AddAddressActivity.this.getString(R.string.common_submit_success));
				//更新地址列表
				RefreshAddressListMgr.newInstance().refreshData();
				AddAddressActivity.this.finish();
			} else {
				ToastUtil.showShort(AddAddressActivity.this.getString(R.string.common_submit_fail));
			}
		}

		@Override
		public void onNetWorkError() {
			dismissProgressDialog();
			ToastUtil.showShort(R.string.common_no_network);
		}
	}
}
