/*
 * Lets the user change the count of one cart entry and saves it on the server. initComponents
 * finds the views and wires cancel. initData reads the entry id, the limit leave_num and the
 * current count text from the intent, fills the field with that text, and wires the stepper and
 * confirm. Confirm accepts only 1..leave_num and sends the count through AppBo.updateShopCart. On
 * success it calls RefreshCarMgr's notifyDataSetChanged and then closes.
 */
package com.zalvolin.project.base.app.activity.common;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.base.BaseVPBActivity;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.project.base.datamgr.RefreshCarMgr;

public class EditNumActivity extends BaseVPBActivity {
	private ImageView reduse;
	private ImageView add;
	private EditText numTv;
	private TextView sureTv;
	private String good_id;
	/**
	 * Upper limit for the count. A missing leave_num extra gives 0, so plus never steps and
	 * confirm rejects every count.
	 */
	private int leave_num;
	private int single_price;
	private int already_buy;
	private String text_num;
	private TextView cancle;

	@Override
	protected void initComponents() {
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		reduse = (ImageView) findViewById(R.id.iv_reduse);
		add = (ImageView) findViewById(R.id.iv_add);
		numTv = (EditText) findViewById(R.id.input_num);
		cancle = (TextView) findViewById(R.id.cancleTv);
		sureTv = (TextView) findViewById(R.id.sureTv);

		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		good_id = intent.getStringExtra("good_id");
		leave_num = intent.getIntExtra("leave_num", 0);
		single_price = intent.getIntExtra("single_price", 0);
		already_buy = intent.getIntExtra("already_buy", 0);
		text_num = intent.getStringExtra("text_num");
		// The field starts from the caller's text rather than 1, so the user edits the entry's
		// existing count.
		numTv.setText(text_num);

		reduse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nowText = numTv.getText().toString().trim();
				// An empty field counts as 0; minus leaves it empty.
				int nowInt = StringUtil.isEmpty(nowText) ? 0 : Integer.valueOf(nowText);
				if (nowInt > 1) {
					numTv.setText(String.valueOf(nowInt - 1));
				}
			}
		});
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nowText = numTv.getText().toString().trim();
				// An empty field counts as 0, so plus brings it to 1.
				int nowInt = StringUtil.isEmpty(nowText) ? 0 : Integer.valueOf(nowText);
				// With leave_num 4, a shown 4 stays 4, since 5 would exceed the limit.
				if (nowInt + 1 <= leave_num) {
					numTv.setText(nowInt + 1 + "");
				}

			}
		});
		sureTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String num = numTv.getText().toString().trim();
				if (StringUtil.isEmpty(num)) {
					ToastUtil.showShort(getString(R.string.common_input_chips));
				} else {
					// Parsed once and reused for both bounds and for the request.
					int numInt = Integer.valueOf(num);
					if (numInt > leave_num) {
						ToastUtil.showShort(getString(
								R.string.common_max_chips, leave_num));
					} else if (numInt < 1) {
						ToastUtil.showShort(getString(R.string.common_input_chips));
					} else {
						// The screen stays open until the server answers. Only a successful update
						// closes it; a failure shows the server's description.
						AppBo.newInstance(mContext).updateShopCart(
								new HttpCallBack<BaseResp>() {

									@Override
									public void progress(Object... obj) {

									}

									@Override
									public void call(BaseResp dataResp) {
										if (dataResp.isSuccess()) {
											RefreshCarMgr.newInstance()
													.notifyDataSetChanged();
											// Closes only after notifying, so the refresh is
											// already requested before this screen goes away.
											finish();
										} else {
											ToastUtil.showShort(dataResp
													.getDesc());
										}
									}

									// A network error does nothing: no toast is shown and the
									// screen stays open for another try.
									@Override
									public void onNetWorkError() {

									}
								}, good_id, numInt + "");
					}
				}
			}
		});
	}

	@Override
	protected int getMainContentViewId() {
		return R.layout.act_edit_num;
	}

}
