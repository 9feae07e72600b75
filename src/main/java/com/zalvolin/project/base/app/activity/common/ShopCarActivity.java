package com.zalvolin.project.base.app.activity.common;

import android.database.DataSetObserver;

import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.base.BaseVPBFragmentActivity;
import com.zalvolin.project.base.datamgr.RefreshCloseCarMgr;

/**
 * 购物车: a stand-alone host for TabFourAFragment (a fragment tag in the layout). The fragment's
 * back arrow notifies RefreshCloseCarMgr, which closes this screen.
 */
public class ShopCarActivity extends BaseVPBFragmentActivity {

	private DataSetObserver closeObserver;

	@Override
	protected int getMainContentViewId() {
		return R.layout.act_shop_car;
	}

	@Override
	protected void initComponents() {
	}

	@Override
	protected void initData() {
		closeObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				finish();
			}
		};
		RefreshCloseCarMgr.newInstance().registerDataSetObserver(closeObserver);
	}

	@Override
	protected void onDestroy() {
		RefreshCloseCarMgr.newInstance().unregisterDataSetObserver(closeObserver);
		super.onDestroy();
	}
}
