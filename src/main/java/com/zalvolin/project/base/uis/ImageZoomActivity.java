package com.zalvolin.project.base.uis;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvolin.android.tools.BitmapUtil;
import com.zalvolin.project.base.MyApplication;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.base.BaseVPBActivity;
import com.zalvolin.ui.tools.TopUtil;

import java.io.IOException;

/**
 * Pages through the images chosen for a share (MyApplication.mDataList), starting at the extra
 * current_img_position. The top-right delete removes the shown image from the list; the screen
 * closes when none is left.
 */
public class ImageZoomActivity extends BaseVPBActivity {

	private ViewPager mPager;
	private TextView topRight;
	private int currentPosition;

	@Override
	protected int getMainContentViewId() {
		return R.layout.act_image_zoom;
	}

	@Override
	protected void initComponents() {
		setReturnBtnEnable();
		topRight = (TextView) findViewById(R.id.top_right_title);
		topRight.setVisibility(View.VISIBLE);
		topRight.setText(R.string.delete);
		topRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteCurrent();
			}
		});
		mPager = (ViewPager) findViewById(R.id.vp_images);
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				updateIndex();
			}
		});
	}

	@Override
	protected void initData() {
		currentPosition = getIntent().getIntExtra("current_img_position", 0);
		mPager.setAdapter(new ZoomAdapter());
		mPager.setCurrentItem(currentPosition);
		updateIndex();
	}

	private void updateIndex() {
		TopUtil.updateTitle(mActivity, R.id.top_title,
				getString(R.string.scr_image_index, currentPosition + 1, MyApplication.mDataList.size()));
	}

	private void deleteCurrent() {
		MyApplication.mDataList.remove(currentPosition);
		if (MyApplication.mDataList.size() == 0) {
			finish();
			return;
		}
		// the last image was removed: show the one before it
		if (currentPosition >= MyApplication.mDataList.size()) {
			currentPosition = MyApplication.mDataList.size() - 1;
		}
		int position = currentPosition;
		mPager.setAdapter(new ZoomAdapter());
		mPager.setCurrentItem(position);
		currentPosition = position;
		updateIndex();
	}

	private class ZoomAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return MyApplication.mDataList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(mContext);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			int screenSide = Math.max(getResources().getDisplayMetrics().widthPixels,
					getResources().getDisplayMetrics().heightPixels);
			try {
				iv.setImageBitmap(BitmapUtil.revitionImageSize(MyApplication.mDataList.get(position).sourcePath, screenSide));
			} catch (IOException e) {
				// Not readable as an image: the page stays empty.
			}
			container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
