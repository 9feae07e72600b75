package com.zalvolin.project.base.app.activity.tabfive;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalvolin.project.base.MyApplication;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.base.BaseVPBActivity;
import com.zalvolin.project.base.common.Config;
import com.zalvolin.ui.tools.TopUtil;

/**
 * 邀请好友: shares an invitation text with the user's invite link (Config.URL_INVITE + user id)
 * through the system share chooser.
 */
public class InviteFriendActivity extends BaseVPBActivity {

	private TextView linkTv;
	private String href = "";

	@Override
	protected int getMainContentViewId() {
		return R.layout.act_invite_friend;
	}

	@Override
	protected void initComponents() {
		setReturnBtnEnable();
		linkTv = (TextView) findViewById(R.id.tv_invite_link);
		findViewById(R.id.btn_invite).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.scr_invite_friend));
				send.putExtra(Intent.EXTRA_TEXT, getString(R.string.scr_invite_text, href));
				startActivity(Intent.createChooser(send, getString(R.string.scr_invite_chooser)));
			}
		});
	}

	@Override
	protected void initData() {
		TopUtil.updateTitle(mActivity, R.id.top_title, getString(R.string.scr_invite_friend));
		// as on the rotary game page, the bare URL when nobody is logged in
		if (MyApplication.user != null) {
			href = Config.URL_INVITE + MyApplication.user.id;
		} else {
			href = Config.URL_INVITE;
		}
		linkTv.setText(href);
	}
}
