/*
 * PagerAdapter for an advert banner. It inflates one page view per advert up front, and
 * instantiateItem fills a page with the advert's header image or a default image. A tap does
 * nothing when the advert's url is empty. Otherwise, is_jump "y" opens AdvertBannerWebViewActivity
 * with the advert's fields, and any other value opens ImageBrowserActivity on the single header
 * image. Each page's view is its own key, as isViewFromObject compares identity.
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
import com.zalvolin.project.base.app.activity.AdvertBannerWebViewActivity;
import com.zalvolin.project.base.app.activity.ImageBrowserActivity;
import com.zalvolin.project.base.entity.AdvertEntity;
import com.zalvolin.project.base.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends PagerAdapter {

    private Context mContext;
    private final LayoutInflater mInflater;
    private List<View> mViewList = new ArrayList<>();
    private List<AdvertEntity> mList;
    private Activity mActivity;

    //总的页数
    private int count = 0;

    public BannerAdapter(Activity activity, List<AdvertEntity> list) {
        mActivity = activity;
        // Only the application context is used to start activities, which is why both launches set
        // NEW_TASK.
        mContext = activity.getApplicationContext();
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mList = list;

        // A null or empty list is replaced by an empty one so later get calls don't hit null, and
        // no views are inflated.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                View view = mInflater.inflate(R.layout.tourism_viewpager_item, null);
                mViewList.add(view);
            }
            count = list.size();
        } else {
            mList = new ArrayList<AdvertEntity>();
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        int p = position;
        // Positions at or past the view count wrap around. For example, with 3 views, position 4
        // gives 4 % 3 = 1. The size check avoids a modulo by zero.
        if (position >= mViewList.size() && mViewList.size() != 0) {
            p = position % mViewList.size();
        }
        // Any exception while filling or attaching the page is swallowed, and the method still
        // returns the view at the computed index.
        try {
            View view = mViewList.get(p);
            final AdvertEntity entity = mList.get(p);
            String url = entity.header;
            ImageView im = (ImageView) view.findViewById(R.id.glo_city_banner_img);

            if (!StringUtil.isEmpty(url)) {
                ImageLoader imageloader = ImageLoader.getInstance();
                imageloader.setDefaultFailImage(R.drawable.banner_default);
                imageloader.loadUrl(im, url);
            } else {
                im.setImageResource(R.drawable.banner_default);
            }
            im.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!StringUtil.isEmpty(entity.url)) {
                        // is_jump is null-checked first, and any value other than "y" falls
                        // through to the image browser.
                        if (entity.is_jump != null && entity.is_jump.equals("y")) {
                            Intent intent = new Intent(mActivity, AdvertBannerWebViewActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("advert_href", entity.url);
                            intent.putExtra("advert_desc", entity.desc);
                            intent.putExtra("advert_img", entity.header);
                            intent.putExtra("advert_title", entity.title);
                            mContext.startActivity(intent);
                        } else {
                            Intent intent = new Intent(mActivity, ImageBrowserActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            String[] imgs = new String[1];
                            imgs[0] = entity.header;
                            intent.putExtra("image_browser_imgs", imgs);
                            intent.putExtra("iamge_browser_id", 0);
                            mContext.startActivity(intent);
                        }
                    }
                }
            });


            ((ViewPager) container).addView(mViewList.get(p), 0);
        } catch (Exception e) {
        }
        // The returned view is the page key compared in isViewFromObject. It is null when there
        // are no views.
        return mViewList.size() > 0 ? mViewList.get(p) : null;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        int p = position;
        if (position >= mViewList.size() && mViewList.size() != 0) {
            p = position % mViewList.size();
        }
        if (p < 0) {
            p = -p;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Keeps the PagerAdapter default, which reports existing pages as unchanged, so
        // notifyDataSetChanged does not rebuild them.
        return super.getItemPosition(object);
    }
}
