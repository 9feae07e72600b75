/*
 * Shows the signed-in user's avatar, id and nickname, and opens avatar picking, nickname editing
 * or the address list. onResume redraws these fields from MyApplication.user every time, so
 * changes made on the other screens show on return. A picked photo returns through
 * onActivityResult and is uploaded by UpImageBo on a background thread, which reports to
 * photoHandler. On success, photoHandler keeps the returned URL in headerStr and sends it to
 * AppBo.updateUser. UpdateCallBack then stores the URL in the user, reloads the avatar and calls
 * RefreshUserUIMsgMgr.
 */
package com.zalvolin.project.base.app.activity.tabfive;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.MyApplication;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.activity.lg.AlbumSelectActivity;
import com.zalvolin.project.base.app.activity.tabfive.person.AddressListActivity;
import com.zalvolin.project.base.app.activity.tabfive.person.UpdateNickNameActivity;
import com.zalvolin.project.base.app.base.BaseVPBActivity;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.project.base.bo.UpImageBo;
import com.zalvolin.project.base.datamgr.RefreshUserUIMsgMgr;
import com.zalvolin.project.base.utils.ImageLoader;
import com.zalvolin.ui.tools.TopUtil;

public class ZiLiaoSetMainActivity extends BaseVPBActivity implements View.OnClickListener {
	private ImageView share_icon;
	private TextView userId;
	private TextView nickTv;
	
	@Override
	protected void initComponents () {
		share_icon = (ImageView) findViewById(R.id.share_icon);
		findViewById(R.id.shareBtn).setOnClickListener(this);
		userId = (TextView) findViewById(R.id.userId);
		findViewById(R.id.nickView).setOnClickListener(this);
		nickTv = (TextView) findViewById(R.id.nickTv);
		findViewById(R.id.addressView).setOnClickListener(this);
	}
	
	@Override
	protected void initData () {
		TopUtil.updateTitle(mActivity, R.id.top_title, getString(R.string.personal_profile));
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the nickname changed in UpdateNickNameActivity appears once
		// that screen closes.
		initView();
	}
	private void initView() {
		// An empty header URL shows the default image without touching the loader.
		if (!StringUtil.isEmpty(MyApplication.user.user_header)) {
			ImageLoader imageloader = ImageLoader.getInstance();
			imageloader.SDCardCacheCLear();
			imageloader.setDefaultFailImage(R.drawable.default_head);
			imageloader.loadUrl(share_icon, MyApplication.user.user_header);
		} else {
			share_icon.setImageResource(R.drawable.default_head);
		}
		
		userId.setText(MyApplication.user.id);
		nickTv.setText(MyApplication.user.nick_name);
	}
	
	@Override
	protected int getMainContentViewId () {
		return R.layout.act_zi_liao_set_main;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shareBtn:
			Intent intent = new Intent(this,AlbumSelectActivity.class);
			// Started through mActivity with request code 12345, which onActivityResult checks;
			// the album screen has to return the chosen Bitmap under the "data" extra.
			mActivity.startActivityForResult(intent, 12345);
			break;
		case R.id.nickView:
			intent = new Intent(this, UpdateNickNameActivity.class);
			startActivity(intent);
			break;
		case R.id.addressView:
			intent = new Intent(this, AddressListActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * Carries the uploaded avatar URL from photoHandler to UpdateCallBack, which copies it into
	 * the user.
	 */
	private String headerStr;
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code, or a pick that did not return RESULT_OK, is ignored.
		if (requestCode == 12345 &&resultCode == Activity.RESULT_OK) {
			final Bitmap photo = data.getParcelableExtra("data");
			showProgressDialog("头像上传中...");
			// The upload runs off the main thread; its result is posted to photoHandler, which was
			// created with the activity and handles messages on that thread's looper.
			new Thread(){
				public void run() {
					UpImageBo.newInstance(mContext).uploadImg(MyApplication.user.id, photoHandler, photo);
				}
			}.start();
			
		}
	}
	
	// msg.what > 0 表示头像上传成功
	Handler photoHandler = new Handler(){  
        public void handleMessage(Message msg) {   
             if (msg.what > 0) {
                 	dismissProgressDialog();
                 	JSONObject json = new JSONObject();
     				// msg.obj is the response body as a string, and its "data" field is taken as
     				// the new avatar URL.
     				json = JSONObject.parseObject((String)msg.obj);
     				headerStr = json.getString("data");
 				Log.e("upload", "header_url:"+headerStr);
 				// Saves the URL under the "user_header" field; UpdateCallBack handles the server's
 				// answer.
 				AppBo.newInstance(mContext).updateUser(new UpdateCallBack(), "user_header",headerStr,"1");
             } else {
             		dismissProgressDialog();
             		Toast.makeText(mContext, R.string.avatar_upload_fail, Toast.LENGTH_LONG).show();
			}
		};
	};	
	
	
	 private class UpdateCallBack implements HttpCallBack<BaseResp>{

		@Override
		public void call(BaseResp resp) {
			dismissProgressDialog();
			// Success here depends only on the status being "0".
			if(resp.getStatus().equals("0")){
				ToastUtil.showShort(getString(R.string.common_upload_success));
				
				// If headerStr is empty the stored avatar stays as it was, though the success
				// toast and the refresh below still run.
				if (!StringUtil.isEmpty(headerStr)) {
					MyApplication.user.user_header = headerStr;
					if (!StringUtil.isEmpty(MyApplication.user.user_header)) {
						ImageLoader imageloader = ImageLoader.getInstance();
						imageloader.SDCardCacheCLear();
						imageloader.setDefaultFailImage(R.drawable.default_head);
						imageloader.loadUrl(share_icon, MyApplication.user.user_header);
					} else {
						share_icon.setImageResource(R.drawable.default_head);
					}
				}
				// Runs only after the user object holds the new header, so anything refreshed from
				// it sees the new URL.
				RefreshUserUIMsgMgr.newInstance().refreshData();
			}else{
				ToastUtil.showShort(getString(R.string.common_upload_fail));
			}
			
		}
		
		@Override
		public void progress(final Object... obj) {
		}
		
		@Override
		public void onNetWorkError() {
			
		}
	 }
	
}
