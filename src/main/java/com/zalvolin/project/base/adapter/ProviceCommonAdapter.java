package com.zalvolin.project.base.adapter;

import android.content.Context;

import com.zalvolin.project.base.adapter.base.BaseAdapterHelper;
import com.zalvolin.project.base.adapter.base.MyBaseAdapter;
import com.zalvolin.project.base.entity.Province;

import java.util.List;

/**
 * One row per province/city showing its name. The caller's list is kept, not copied.
 */
public class ProviceCommonAdapter extends MyBaseAdapter<Province> {

	public ProviceCommonAdapter(Context context, List<Province> data) {
		super(context, android.R.layout.simple_list_item_1, data);
	}

	@Override
	protected void convert(BaseAdapterHelper helper, Province item) {
		helper.setText(android.R.id.text1, item.name);
	}
}
