/*
 * Supplies a ViewPager with one image page per AdvertEntity. The constructor inflates one page
 * view per entry up front and fixes the count at the list size. instantiateItem loads the entity's
 * header into that page, sets a click handler and adds the page to the pager; destroyItem removes
 * it. Tapping an image opens ImageBrowserActivity with every header and the tapped index.
 */
package com.zalvolin.project.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.activity.ImageBrowserActivity;
import com.zalvolin.project.base.entity.AdvertEntity;
import com.zalvolin.project.base.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ShopDetailBannerAdapter extends PagerAdapter {

    private Activity mActivity;
    /**
     * Application context, used both for the inflater and for starting the browser activity.
     */
    private Context mContext;
    private List<AdvertEntity> mList;
    /**
     * Page views are created once and reused across instantiate and destroy cycles, indexed the
     * same way as mList.
     */
    private List<View> mViewList = new ArrayList<View>();
    /**
     * Stays 0 when the list is null or empty, so the pager then shows no pages.
     */
    private int count = 0;
    private final LayoutInflater mInflater;

    public ShopDetailBannerAdapter(Activity activity, List<AdvertEntity> list) {
        this.mActivity = activity;
        this.mContext = activity.getApplicationContext();
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mList = list;
        if (mList != null && mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                View view = mInflater.inflate(R.layout.shop_detail_viewpager_item, null);
                mViewList.add(view);
            }
            count = mList.size();
        } else {
            ArrayList<String> imgList = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // Folds an out-of-range position back into range with modulo, so position 5 with 3 views
        // becomes 2. With no views the position is left as it is. Because getCount returns the
        // list size, pager positions are normally already in range.
        position = position >= mViewList.size() && mViewList.size() != 0 ? position % mViewList.size() : position;
        try {
            final View view = mViewList.get(position);
            final AdvertEntity entity = mList.get(position);
            String url = entity.header;
            ImageView img = (ImageView) view.findViewById(R.id.glo_city_banner_img);
            // An empty header leaves the image view untouched, and the click handler below then
            // does nothing.
            if (!StringUtil.isEmpty(url)) {
                ImageLoader mImageLoadUtil = ImageLoader.getInstance();
                mImageLoadUtil.loadUrl(img, url);
            }

            final int currentPosition = position;
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (!StringUtil.isEmpty(entity.header)) {
                        String str = "";
                        // Joins every header with a trailing comma, drops the last comma and
                        // splits again. Headers "a" and "b" become "a,b," then "a,b" then the
                        // array [a, b]. A header that contains a comma would be split into two
                        // entries.
                        for (int i = 0; i < mList.size(); i++) {
                            AdvertEntity entity1 = mList.get(i);
                            str += entity1.header + ",";
                        }
                        str = str.substring(0, str.length() - 1);
                        Intent it = new Intent(mActivity, ImageBrowserActivity.class);
                        // Needed because the activity is started from the application context, not
                        // from an Activity.
                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        it.putExtra("image_browser_imgs", str.split(","));
                        // The extra key is spelled as it stands here, and the receiving activity
                        // must read the same key.
                        it.putExtra("iamge_browser_id", currentPosition);
                        mContext.startActivity(it);
                    }
                }
            });

            ((ViewPager) container).addView(mViewList.get(position), 0);
        } catch (Exception e) {
        }
        // Returns the page view itself as the item key, which isViewFromObject compares by
        // identity. It is null only when no views exist.
        return mViewList.size() > 0 ? mViewList.get(position) : null;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The identity check works because instantiateItem returns the page view as its object.
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        position = position >= mViewList.size() && mViewList.size() != 0 ? position % mViewList.size() : position;
        if (position < 0) {
            position = -position;
        }
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

}
