/*
 * Shows image URLs in a ViewPager with one page per URL and keeps the title bar in step with the
 * page. The base screen calls initComponents before initData, so the pager exists before initData
 * attaches the adapter and the page listener, jumps to the start index and writes the first title.
 * Pages are ImageViews that BrowserAdapter creates on demand and removes when the pager drops
 * them. Swiping triggers onPageSelected, which calls updateIndex again.
 */
package com.zalvolin.project.base.app.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.base.BaseVPBActivity;
import com.zalvolin.project.base.utils.ImageLoader;
import com.zalvolin.ui.tools.TopUtil;

/**
 * Full-screen, swipeable viewer of the image URLs in the extra image_browser_imgs, starting at the
 * index in the extra iamge_browser_id (spelled so by every caller). The title shows "n/total".
 */
public class ImageBrowserActivity extends BaseVPBActivity {

	private ViewPager mPager;
	/**
	 * Read in initData. Both the adapter's page count and the title total come from this array.
	 */
	private String[] imgs;

	@Override
	protected int getMainContentViewId() {
		return R.layout.act_image_browser;
	}

	@Override
	protected void initComponents() {
		setReturnBtnEnable();
		mPager = (ViewPager) findViewById(R.id.vp_images);
	}

	@Override
	protected void initData() {
		imgs = getIntent().getStringArrayExtra("image_browser_imgs");
		int start = getIntent().getIntExtra("iamge_browser_id", 0);
		mPager.setAdapter(new BrowserAdapter());
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndex(position);
			}
		});
		// onPageSelected does not fire when the pager is already on the start page, for example at
		// index 0. The next line therefore sets the first title directly.
		mPager.setCurrentItem(start);
		updateIndex(start);
	}

	private void updateIndex(int position) {
		// The title format gets the one-based position and the total. For example, page index 2 of
		// 5 images passes 3 and 5.
		TopUtil.updateTitle(mActivity, R.id.top_title, getString(R.string.scr_image_index, position + 1, imgs.length));
	}

	/** One ImageView per URL, made when the page is needed. */
	private class BrowserAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imgs.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own ImageView, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(mContext);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			if (!StringUtil.isEmpty(imgs[position])) {
				ImageLoader imageloader = ImageLoader.getInstance();
				// ImageLoader is a single shared instance that other screens also set, so the fail
				// image is set again before each load.
				imageloader.setDefaultFailImage(R.drawable.default_shop);
				imageloader.loadUrl(iv, imgs[position]);
			} else {
				// An empty URL shows the default picture without making a request.
				iv.setImageResource(R.drawable.default_shop);
			}
			container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the ImageView that instantiateItem added for this page.
			container.removeView((View) object);
		}
	}
}
