/*
 * Bottom bar of four tabs that highlights the tapped tab and passes its view id to the hosting
 * activity, which onAttach requires to implement TabChangeListener. Tab 4 can only be selected
 * while MyApplication.user is set; otherwise tapping it opens LoginActivity. initData registers
 * three DataSetObservers so other screens can act on the bar: a home change selects tab 1, a
 * more-fight change selects tab 2, and a cart change refetches the tab 3 cart badge. onDestroyView
 * removes the observers again. The badge count comes from an AppBo user-data request whose
 * DataCallBack shows or hides tab3Tip.
 */
package com.zalvolin.project.base.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.JsonUtil;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.MyApplication;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.activity.lg.LoginActivity;
import com.zalvolin.project.base.app.base.BaseVPBFragment;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.project.base.datamgr.RefreshCarMgr;
import com.zalvolin.project.base.datamgr.RefreshHomeMgr;
import com.zalvolin.project.base.datamgr.RefreshMoreFightMgr;
import com.zalvolin.project.base.entity.UserEntity;
import com.zalvolin.project.base.interfaces.TabChangeListener;

/**
 * 模块A的底部tab页
 * 
 */
public class ModelA2BottomFragment extends BaseVPBFragment {

	/**
	 * Each tab is a clickable container holding an icon and a label; only the container gets
	 * clicks, while the click listener restyles the icon and label.
	 */
	private View tab1View, tab2View, tab3View, tab4View;
	private ImageView tab1Iv, tab2Iv, tab3Iv, tab4Iv;
	private TextView tab1Tv, tab2Tv, tab3Tv, tab4Tv;
	/**
	 * Badge on tab 3 showing the cart count; only DataCallBack sets it.
	 */
	private TextView tab3Tip;

	/**
	 * The attached activity, cast in onAttach; changeTab forwards tab selections to it.
	 */
	private TabChangeListener tabChangeListener;

	/**
	 * Kept as fields so onDestroyView can unregister the same instances that initData registered.
	 */
	private DataSetObserver moreFightObserver, homeObserver, carObserver;

	@Override
	public void initComponents(View view) {
		tab1View = view.findViewById(R.id.tab_bottom_one_btn);
		tab2View = view.findViewById(R.id.tab_bottom_two_btn);
		tab3View = view.findViewById(R.id.tab_bottom_three_btn);
		tab4View = view.findViewById(R.id.tab_bottom_four_btn);
		tab1Iv = (ImageView) view.findViewById(R.id.tab_bottom_one_iv);
		tab2Iv = (ImageView) view.findViewById(R.id.tab_bottom_two_iv);
		tab3Iv = (ImageView) view.findViewById(R.id.tab_bottom_three_iv);
		tab4Iv = (ImageView) view.findViewById(R.id.tab_bottom_four_iv);
		tab1Tv = (TextView) view.findViewById(R.id.tab_bottom_one_tv);
		tab2Tv = (TextView) view.findViewById(R.id.tab_bottom_two_tv);
		tab3Tv = (TextView) view.findViewById(R.id.tab_bottom_three_tv);
		tab4Tv = (TextView) view.findViewById(R.id.tab_bottom_four_tv);
		tab3Tip = (TextView) view.findViewById(R.id.tab_bottom_three_tip);

		// oclListener is a field initializer, so it is already set when this runs; the four
		// containers share it, and it tells them apart by reference.
		tab1View.setOnClickListener(oclListener);
		tab2View.setOnClickListener(oclListener);
		tab3View.setOnClickListener(oclListener);
		tab4View.setOnClickListener(oclListener);
	}

	/**
	 * Highlights tab 1 only. The other tabs keep their current styling and no TabChangeListener
	 * call is made, unlike a real tab 1 click.
	 */
	public void onMenuRecordBtn() {
		tab1Iv.setImageResource(R.drawable.tab_bottom_one_on);
		tab1Tv.setTextColor(getResources().getColor(R.color.tab_text_on));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			tabChangeListener = (TabChangeListener) activity;
		}
		catch (ClassCastException e) {
			// Rethrown with the activity name so that a host lacking the interface fails at attach
			// time rather than on the first tab click.
			throw new ClassCastException(activity.toString() + " must implement TabChangeListener");
		}
	}

	private View.OnClickListener oclListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// changeTab passes on the clicked container's view id, so the host has to map these
			// R.id values to its pages.
			int id = v.getId();
			// Each branch sets the chosen tab to its on drawable and tab_text_on colour and every
			// other tab to off, so afterwards one tab looks selected.
			if (v == tab1View) {
				tab1Iv.setImageResource(R.drawable.tab_bottom_one_on);
				tab1Tv.setTextColor(getResources().getColor(R.color.tab_text_on));
				tab2Iv.setImageResource(R.drawable.tab_bottom_two_off);
				tab2Tv.setTextColor(getResources().getColor(R.color.tab_text_off));
				tab3Iv.setImageResource(R.drawable.tab_bottom_four_off);
				tab3Tv.setTextColor(getResources().getColor(R.color.tab_text_off));
				tab4Iv.setImageResource(R.drawable.tab_bottom_five_off);
				tab4Tv.setTextColor(getResources().getColor(R.color.tab_text_off));
				changeTab(id);
			}
			else if (v == tab2View) {
				tab1Iv.setImageResource(R.drawable.tab_bottom_one_off);
				tab1Tv.setTextColor(getResources().getColor(R.color.tab_text_off));
				tab2Iv.setImageResource(R.drawable.tab_bottom_two_on);
				tab2Tv.setTextColor(getResources().getColor(R.color.tab_text_on));
				tab3Iv.setImageResource(R.drawable.tab_bottom_four_off);
				tab3Tv.setTextColor(getResources().getColor(R.color.tab_text_off));
				tab4Iv.setImageResource(R.drawable.tab_bottom_five_off);
				tab4Tv.setTextColor(getResources().getColor(R.color.tab_text_off));
				changeTab(id);
			}
			else if (v == tab3View) {
				tab1Iv.setImageResource(R.drawable.tab_bottom_one_off);
				tab1Tv.setTextColor(getResources().getColor(R.color.tab_text_off));
				tab2Iv.setImageResource(R.drawable.tab_bottom_two_off);
				tab2Tv.setTextColor(getResources().getColor(R.color.tab_text_off));
				tab3Iv.setImageResource(R.drawable.tab_bottom_four_on);
				tab3Tv.setTextColor(getResources().getColor(R.color.tab_text_on));
				tab4Iv.setImageResource(R.drawable.tab_bottom_five_off);
				tab4Tv.setTextColor(getResources().getColor(R.color.tab_text_off));
				changeTab(id);
			}
			else if (v == tab4View) {
				// Without a logged-in user, tab 4 shows a toast and opens LoginActivity; the icons
				// and the current tab stay as they were.
				if (MyApplication.user == null) {
					ToastUtil.showShort(R.string.common_login_first);
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivity().startActivity(intent);
				}
				else {
					tab1Iv.setImageResource(R.drawable.tab_bottom_one_off);
					tab1Tv.setTextColor(getResources().getColor(R.color.tab_text_off));
					tab2Iv.setImageResource(R.drawable.tab_bottom_two_off);
					tab2Tv.setTextColor(getResources().getColor(R.color.tab_text_off));
					tab3Iv.setImageResource(R.drawable.tab_bottom_four_off);
					tab3Tv.setTextColor(getResources().getColor(R.color.tab_text_off));
					tab4Iv.setImageResource(R.drawable.tab_bottom_five_on);
					tab4Tv.setTextColor(getResources().getColor(R.color.tab_text_on));
					changeTab(id);
				}
			}
		}
	};

	/**
	 * Does nothing if no listener has been attached.
	 */
	public void changeTab(int tabId) {
		if (tabChangeListener != null) {
			tabChangeListener.onTabChange(tabId);
		}
	}

	@Override
	public void initData() {
        // performClick runs oclListener, so a change notified through RefreshMoreFightMgr restyles
        // the bar and calls changeTab just as a tap on tab 2 would.
        moreFightObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                tab2View.performClick();
            }
        };
        RefreshMoreFightMgr.newInstance().registerDataSetObserver(moreFightObserver);
        // Same pattern for RefreshHomeMgr, which selects tab 1.
        homeObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                tab1View.performClick();
            }
        };
        RefreshHomeMgr.newInstance().registerDataSetObserver(homeObserver);
		// A cart change refetches the user data to update the tab 3 badge; this is skipped while
		// logged out.
		carObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				if(MyApplication.user!=null) {
					AppBo.newInstance(mContext).getUserData(new DataCallBack(), MyApplication.user.id);
				}
			}
		};
		RefreshCarMgr.newInstance().registerDataSetObserver(carObserver);

		// First badge load, made only when a user is logged in; otherwise the badge keeps its
		// inflated state.
		if(MyApplication.user!=null) {
			AppBo.newInstance(mContext).getUserData(new DataCallBack(), MyApplication.user.id);
		}
	}

	private class DataCallBack implements HttpCallBack<BaseResp> {
		@Override
		public void call(BaseResp resp) {
			// Any status other than "0" leaves the badge as it was.
			if (resp.getStatus().equals("0")) {
				UserEntity userInfo = JsonUtil.toObject(resp.getData(),UserEntity.class);
				// shoppCartNum is a numeric string. For example, "3" shows the badge with text 3,
				// while "0" or a null parse result hides the badge and clears its text.
				if(userInfo!=null && Integer.parseInt(userInfo.shoppCartNum) > 0){
					tab3Tip.setVisibility(View.VISIBLE);
					tab3Tip.setText(userInfo.shoppCartNum);
				}
				else{
                    tab3Tip.setVisibility(View.GONE);
                    tab3Tip.setText("");
				}
			}
		}

		@Override
		public void progress(Object... obj) {
		}

		@Override
		public void onNetWorkError() {
		}
	}

	@Override
	public void onDestroyView() {
		// Unregistered before super.onDestroyView so the managers stop calling into tab views that
		// are being torn down.
		RefreshMoreFightMgr.newInstance().unregisterDataSetObserver(moreFightObserver);
		RefreshHomeMgr.newInstance().unregisterDataSetObserver(homeObserver);
		RefreshCarMgr.newInstance().unregisterDataSetObserver(carObserver);
		super.onDestroyView();
	}

	@Override
	public int getMainContentViewId() {
		return R.layout.fragment_model_a2_bottom;
	}

}
