/*
 * Shows one user's profile (avatar, nickname, ID and level) above three tabs, each of which shows
 * one of three fragments declared in the layout and hides the other two. initComponents looks up
 * the views and fragments and starts with the first fragment shown. initData reads the user id
 * from the intent, attaches the tab click handlers and starts the profile request. DataCallBack
 * fills the header when the response arrives. The click handlers and the callback use the fields
 * that initComponents fills, so it must run before them.
 */
package com.zalvolin.project.base.app.activity.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.base.BaseVPBFragmentActivity;
import com.zalvolin.project.base.app.fragment.common.PersonDBJLFragment;
import com.zalvolin.project.base.app.fragment.common.PersonSDFXFragment;
import com.zalvolin.project.base.app.fragment.common.PersonZJJLFragment;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.project.base.utils.ImageLoader;
import com.zalvolin.ui.tools.TopUtil;

public class PersonCenterActivity extends BaseVPBFragmentActivity{
	private TextView news1,news2,news3,tv_id,tv_name,tv_level;
	private View view1,view2,view3,line1,line2,line3;
	private ImageView headerIv;
	private PersonDBJLFragment fragOne;
	private PersonZJJLFragment fragTwo;
	private PersonSDFXFragment fragThree;
	private String userId;
	@Override
	protected int getMainContentViewId() {
		return R.layout.act_person_center;
	}

	@Override
	protected void initComponents() {
		setReturnBtnEnable();
		view1 = (View) findViewById(R.id.view1);
		news1 = (TextView) findViewById(R.id.new1);
		line1 = (View) findViewById(R.id.line1);
		
		view2 = (View) findViewById(R.id.view2);
		news2 = (TextView) findViewById(R.id.new2);
		line2 = (View) findViewById(R.id.line2);
		
		view3 = (View) findViewById(R.id.view3);
		news3 = (TextView) findViewById(R.id.new3);
		line3 = (View) findViewById(R.id.line3);
		
		headerIv = (ImageView) findViewById(R.id.header_iv);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_id = (TextView) findViewById(R.id.tv_id);
		tv_level = (TextView) findViewById(R.id.tv_level);
		
		// The fragments are declared in the layout, so they are looked up by id, not created here;
		// the casts depend on the layout holding these fragment types.
		fragOne = (PersonDBJLFragment) getSupportFragmentManager().findFragmentById(R.id.frag_dbjl);
		fragTwo = (PersonZJJLFragment) getSupportFragmentManager().findFragmentById(R.id.frag_zjjl);
		fragThree = (PersonSDFXFragment) getSupportFragmentManager().findFragmentById(R.id.frag_sdfx);
		// The first tab is shown at start, matching the state the first click handler sets.
		fragOne.getView().setVisibility(View.VISIBLE);
		fragTwo.getView().setVisibility(View.GONE);
		fragThree.getView().setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		TopUtil.updateTitle(mActivity, R.id.top_title,getString(R.string.personal_center));
		// The id is passed to getUserData exactly as read; a missing "user_id" extra arrives as
		// null.
		userId = getIntent().getStringExtra("user_id");
		// Each of the three handlers colours its own tab text and underline with tab_text_on,
		// resets the other two to tab_text_off and gray_b4b4b4, and shows only its own fragment.
		// They mirror each other, so a new tab has to be added to every handler.
		view1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				news1.setTextColor(mContext.getResources().getColor(R.color.tab_text_on));
				line1.setBackgroundColor(mContext.getResources().getColor(R.color.tab_text_on));
				news2.setTextColor(mContext.getResources().getColor(R.color.tab_text_off));
				line2.setBackgroundColor(mContext.getResources().getColor(R.color.gray_b4b4b4));
				news3.setTextColor(mContext.getResources().getColor(R.color.tab_text_off));
				line3.setBackgroundColor(mContext.getResources().getColor(R.color.gray_b4b4b4));
				fragOne.getView().setVisibility(View.VISIBLE);
				fragTwo.getView().setVisibility(View.GONE);
				fragThree.getView().setVisibility(View.GONE);
			}
		});
		
		view2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				news1.setTextColor(mContext.getResources().getColor(R.color.tab_text_off));
				line1.setBackgroundColor(mContext.getResources().getColor(R.color.gray_b4b4b4));
				news2.setTextColor(mContext.getResources().getColor(R.color.tab_text_on));
				line2.setBackgroundColor(mContext.getResources().getColor(R.color.tab_text_on));
				news3.setTextColor(mContext.getResources().getColor(R.color.tab_text_off));
				line3.setBackgroundColor(mContext.getResources().getColor(R.color.gray_b4b4b4));
				fragOne.getView().setVisibility(View.GONE);
				fragTwo.getView().setVisibility(View.VISIBLE);
				fragThree.getView().setVisibility(View.GONE);
			}
		});
		
		view3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				news1.setTextColor(mContext.getResources().getColor(R.color.tab_text_off));
				line1.setBackgroundColor(mContext.getResources().getColor(R.color.gray_b4b4b4));
				news2.setTextColor(mContext.getResources().getColor(R.color.tab_text_off));
				line2.setBackgroundColor(mContext.getResources().getColor(R.color.gray_b4b4b4));
				news3.setTextColor(mContext.getResources().getColor(R.color.tab_text_on));
				line3.setBackgroundColor(mContext.getResources().getColor(R.color.tab_text_on));
				fragOne.getView().setVisibility(View.GONE);
				fragTwo.getView().setVisibility(View.GONE);
				fragThree.getView().setVisibility(View.VISIBLE);
			}
		});
		// Both callback paths dismiss this dialog, whether the network fails or the response
		// arrives.
		showProgressDialog();
		AppBo.newInstance(mContext).getUserData(new DataCallBack(), userId);
	}

	private class DataCallBack implements HttpCallBack<BaseResp>{

		@Override
		public void onNetWorkError() {
			dismissProgressDialog();
			ToastUtil.showShort(R.string.common_no_network);
		}

		@Override
		public void call(BaseResp resp) {
			dismissProgressDialog();
			// If the response is not a success, the header keeps whatever the layout shows by
			// default.
			if (resp.isSuccess()) {
				JSONObject data = JSONObject.parseObject(resp.getData());
				// An empty or missing avatar URL shows default_head directly. The same image is
				// also set as the fail image, so a URL that fails to load ends up showing it too.
				if (!StringUtil.isEmpty(data.getString("user_header"))) {
					ImageLoader iloader = ImageLoader.getInstance();
					iloader.setDefaultFailImage(R.drawable.default_head);
					iloader.loadUrl(headerIv, data.getString("user_header"));
				}else {
					headerIv.setImageResource(R.drawable.default_head);
				}
				tv_name.setText(data.getString("nick_name"));
				// The server id gets a label, so an id of 1024 is shown as "ID: 1024".
				tv_id.setText("ID: "+data.getString("id"));
				tv_level.setText(data.getString("level_name"));
			}
		}

		/**
		 * Progress updates are ignored.
		 */
		@Override
		public void progress(Object... arg0) {
			
		}
		
	}
}
