/*
 * Shows one fight's goods detail, picked by the intent's "fight_id" extra: a list header with an
 * image banner, panels that depend on status, and a paged pull-to-refresh list of participation
 * records beneath it. initData asks for the detail, and for the cart list when a user is signed
 * in. InfoCallBack stores the reply in entity, lays out the header through initView, then starts
 * page one of the records through loadMore and DataCallBack. Observers on three refresh buses
 * repeat these requests when user or cart data changes, until onDestroy unregisters them. The
 * banner rotates through mRun and uiHandler, and clicks stay disabled until enableClick is set.
 */
package com.zalvolin.project.base.app.activity.common;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.JsonUtil;
import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.MyApplication;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.adapter.JoinerAdapter;
import com.zalvolin.project.base.adapter.ShopDetailBannerAdapter;
import com.zalvolin.project.base.app.activity.lg.LoginActivity;
import com.zalvolin.project.base.app.activity.tabfive.DuoBaoNumActivity;
import com.zalvolin.project.base.app.activity.tabfive.ShareMainActivity;
import com.zalvolin.project.base.app.base.BaseVPBActivity;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.project.base.datamgr.RefreshCarMgr;
import com.zalvolin.project.base.datamgr.RefreshMainInfoMgr;
import com.zalvolin.project.base.datamgr.RefreshUserMsgMgr;
import com.zalvolin.project.base.datamgr.RefreshUserUIMsgMgr;
import com.zalvolin.project.base.entity.AdvertEntity;
import com.zalvolin.project.base.entity.DetailEntity;
import com.zalvolin.project.base.entity.JoinerEntity;
import com.zalvolin.project.base.entity.ShopCarEntity;
import com.zalvolin.project.base.utils.ImageLoader;
import com.zalvolin.project.base.widget.CircularImage;
import com.zalvolin.project.base.widget.CountdownView;
import com.zalvolin.project.base.widget.WheelViewPager;
import com.zalvolin.pulltorefresh.library.PullToRefreshListView;
import com.zalvolin.ui.tools.TopUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * mContext, mActivity and the progress dialog helpers used throughout are inherited from
 * BaseVPBActivity, since this class declares none of them.
 */
public class ShopDetailActivity extends BaseVPBActivity implements View.OnClickListener {
    private PullToRefreshListView mLsvMsgCenter;
    /**
     * Per screen, so a goods detail opened from "next period" (another instance of this same
     * activity) keeps its own page counter.
     */
    private int currentPage = 1;
    /**
     * The adapter is built over the same data list that DataCallBack appends to, so refreshList
     * only has to notify it.
     */
    private JoinerAdapter adapter;
    List<JoinerEntity> data = new ArrayList<JoinerEntity>();
    private TextView statuIv;
    private TextView reloadTv;
    private TextView titleTv;
    private TextView needNumTv;
    private TextView lastNumTv;
    private CircularImage userHeader;
    private TextView winnerTv;
    private TextView addressTv;
    private TextView winnerIdTv;
    private TextView bccyTv;
    private TextView noJoinIv;
    /**
     * At most one of the three bottom bars is made visible by each status branch in initView.
     */
    private View bottomShop;
    private View bottomJoin;
    private View bottomFinish;
    private ProgressBar firstBar;
    private TextView jxsjTv;
    private CountdownView daoJiShiTv;
    private TextView daoJiShiTvT;
    private TextView timeBeginTv;
    private ImageView headerIv;
    /**
     * Read from the intent in initComponents and sent with every detail and record request;
     * getStringExtra yields null when the extra is missing.
     */
    private String fightId;
    private TextView nextGoodsTv;
    private TextView goNextIv;
    private TextView JSXQing;
    private TextView JSXQFinish;
    private TextView shopCarNumTv;
    /**
     * Null until the first successful detail reply, and replaced by each later one; most click
     * branches and both next-period listeners read it.
     */
    private DetailEntity entity;
    private TextView toastTv;
    private View shopCarView;
    private View headerBottomLayout;
    private LinearLayout mBannerIndicatorGroupLayout;
    private TextView mBannerTitle;
    private ShopDetailBannerAdapter mViewPagerAdapter;
    private WheelViewPager mBannerViewPager;//轮播图
    /**
     * Rebuilt in initBanner with one dot per banner image; onPageSelected indexes into it with the
     * wrapped page number.
     */
    private ImageView bannerIndicator = null;
    private ImageView[] bannerIndicatorViews;
    /**
     * The banner's image list; initBanner hands it to the adapter, and BannerPageListener and
     * uiHandler read its size to wrap the page index.
     */
    private List<AdvertEntity> advs = new ArrayList<AdvertEntity>();
    private View ll_joiner;
    private TextView tv_xyhm;
    private TextView tv_bccy1;
    private View errorView;
    private View llRuning;
    private View llFinish;
    private View llTimer;
    /**
     * Kept as fields so onDestroy can unregister the exact instances that initData registered.
     */
    private DataSetObserver userUIObserver;
    private DataSetObserver userObserver;
    private DataSetObserver carObserver;


    @Override
    protected int getMainContentViewId() {
        return R.layout.act_shop_detail;
    }

    @Override
    protected void initComponents() {
        // Must be read before the adapter is created, because JoinerAdapter receives fightId.
        fightId = getIntent().getStringExtra("fight_id");
        mLsvMsgCenter = (PullToRefreshListView) findViewById(R.id.lsv_common);
        // The footer starts hidden with auto-load off; DataCallBack turns it on only after a page
        // of 10 or more rows arrives.
        mLsvMsgCenter.hideFooterRefresh(true);
        mLsvMsgCenter.enableAutoRefreshFooter(false);
        // Pull-down reloads the detail, which reloads page one; the footer asks for the next page.
        mLsvMsgCenter.setOnRefreshListener(mRefreshListener);
        mLsvMsgCenter.setScrollingWhileRefreshingEnabled(false);
        adapter = new JoinerAdapter(this, data, fightId);
        mLsvMsgCenter.setAdapter(adapter);
        bottomShop = findViewById(R.id.bottom_shop);
        bottomJoin = findViewById(R.id.bottom_join);
        bottomFinish = findViewById(R.id.bottom_finish);
        nextGoodsTv = (TextView) findViewById(R.id.tv_token);
        goNextIv = (TextView) findViewById(R.id.goNextIv);
        shopCarNumTv = (TextView) findViewById(R.id.shopCarNumTv);
        // The cart badge stays hidden until CarCallBack reports a non-empty cart, so guests never
        // see it.
        shopCarNumTv.setVisibility(View.GONE);
        shopCarView = findViewById(R.id.shopCarView);
        shopCarView.setOnClickListener(this);
        findViewById(R.id.iv_now_join).setOnClickListener(this);
        findViewById(R.id.iv_join_list).setOnClickListener(this);
        errorView = findViewById(R.id.network_error_view);
        reloadTv = (TextView) findViewById(R.id.tv_try_again);
        reloadTv.setOnClickListener(this);

        // The header views must exist before any reply arrives, since initView and initBanner
        // write into them.
        initHeaderView();

    }

    private void initHeaderView() {
        // Inflated without a parent, so the list assigns the header's layout params when it is
        // added below.
        View view = View.inflate(mContext, R.layout.item_shop_detail_header, null);
        headerBottomLayout = view.findViewById(R.id.shop_detail_bottom_layout);
        mBannerViewPager = (WheelViewPager) view.findViewById(R.id.home_bannerviewpager);
        mBannerIndicatorGroupLayout = (LinearLayout) view.findViewById(R.id.home_banner_indicator_group);
        mBannerTitle = (TextView) view.findViewById(R.id.banner_banner_title);
        mLsvMsgCenter.addHeaderView(view);
        llRuning = view.findViewById(R.id.ll_runing);
        llFinish = view.findViewById(R.id.ll_finish);
        llTimer = view.findViewById(R.id.ll_timer);
        statuIv = (TextView) view.findViewById(R.id.iv_statu);
        JSXQing = (TextView) view.findViewById(R.id.jsxq_ing);
        JSXQing.setOnClickListener(this);
        JSXQFinish = (TextView) view.findViewById(R.id.jsxq_finish);
        JSXQFinish.setOnClickListener(this);
        view.findViewById(R.id.ll_twxq).setOnClickListener(this);
        view.findViewById(R.id.ll_wqjx).setOnClickListener(this);
        view.findViewById(R.id.ll_sdfx).setOnClickListener(this);
        // userHeader and headerIv are looked up by the same id, header_iv, so both fields refer to
        // one view, which is clickable and also shows the winner's avatar.
        userHeader = (CircularImage) view.findViewById(R.id.header_iv);
        userHeader.setOnClickListener(this);
        titleTv = (TextView) view.findViewById(R.id.titleTv);
        firstBar = (ProgressBar) view.findViewById(R.id.firstBar);
        needNumTv = (TextView) view.findViewById(R.id.tv_need_sum);
        lastNumTv = (TextView) view.findViewById(R.id.tv_leave_sum);
        headerIv = (ImageView) view.findViewById(R.id.header_iv);
        winnerTv = (TextView) view.findViewById(R.id.winnerTv);
        addressTv = (TextView) view.findViewById(R.id.addressTv);
        winnerIdTv = (TextView) view.findViewById(R.id.winnerIdTv);
        bccyTv = (TextView) view.findViewById(R.id.bccyTv);
        tv_xyhm = (TextView) view.findViewById(R.id.tv_xyhm);
        ll_joiner = view.findViewById(R.id.ll_joiner);
        noJoinIv = (TextView) view.findViewById(R.id.noJoinIv);
        jxsjTv = (TextView) view.findViewById(R.id.jxsjTv);
        daoJiShiTvT = (TextView) view.findViewById(R.id.tv_jxdjs_lo);
        daoJiShiTv = (CountdownView) view.findViewById(R.id.tv_jxdjs);
        tv_bccy1 = (TextView) view.findViewById(R.id.tv_bccy1);
        view.findViewById(R.id.tv_ckxq).setOnClickListener(this);
        timeBeginTv = (TextView) view.findViewById(R.id.timeBeginTv);
        toastTv = (TextView) view.findViewById(R.id.tv_toast);

    }

    /**
     * Requires a non-null entity. It switches panels on the status string across three known
     * values; any other status leaves the panels as the layout set them, and the banner, title,
     * participation and start-time parts are still filled in.
     */
    private void initView() {
        headerBottomLayout.setVisibility(View.VISIBLE);
        if (entity.goodsFightMap.status.equals("进行中")) {
            llFinish.setVisibility(View.GONE);
            llTimer.setVisibility(View.GONE);
            statuIv.setText(R.string.common_ongoing);
            bottomShop.setVisibility(View.VISIBLE);
            bottomJoin.setVisibility(View.GONE);
            // progress and the people counts are parsed with Integer.valueOf, which throws
            // NumberFormatException on empty or non-numeric strings.
            firstBar.setProgress(Integer.valueOf(entity.goodsFightMap.progress));
            needNumTv.setText(getString(R.string.common_all_need_more, entity.goodsFightMap.need_people));
            // Remaining = need_people − now_people; for example, need 100 and now 37 shows 63.
            lastNumTv.setText(getString(R.string.common_rest_need_more, String.valueOf(Integer.valueOf(entity.goodsFightMap.need_people) - Integer.valueOf(entity.goodsFightMap.now_people))));
            toastTv.setText(getString(R.string.corn_to_chips, entity.goodsFightMap.good_single_price));
        } else if (entity.goodsFightMap.status.equals("已揭晓")) {
            llRuning.setVisibility(View.GONE);
            llTimer.setVisibility(View.GONE);
            llFinish.setVisibility(View.VISIBLE);
            statuIv.setText(R.string.revealed);
            bottomShop.setVisibility(View.GONE);
            // is_next "y" shows the join-next bar, labelled with the next period when next_fight
            // is present, or with a generic text otherwise; any other value shows the finished
            // bar.
            if (entity.goodsFightMap.is_next.equals("y")) {
                bottomJoin.setVisibility(View.VISIBLE);
                bottomFinish.setVisibility(View.GONE);
                if (entity.goodsFightMap.next_fight != null) {
                    nextGoodsTv.setText(getString(R.string.period_ongoing, entity.goodsFightMap.next_fight.good_period));
                } else {
                    nextGoodsTv.setText(getString(R.string.period_n_ongoing));
                }
            } else {
                bottomFinish.setVisibility(View.VISIBLE);
                bottomJoin.setVisibility(View.GONE);
            }
            statuIv.setText(R.string.revealed);
            // The winner's avatar is loaded only when a winner exists and has a non-empty image
            // URL; otherwise the default head drawable is shown directly.
            if (entity.goodsFightMap.win_user != null && !StringUtil.isEmpty(entity.goodsFightMap.win_user.user_header)) {
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.setDefaultFailImage(R.drawable.default_head);
                imageLoader.loadUrl(headerIv, entity.goodsFightMap.win_user.user_header);
            } else {
                headerIv.setImageResource(R.drawable.default_head);
            }
            // The winner's text fields are left untouched when win_user is null.
            if (entity.goodsFightMap.win_user != null) {
                winnerTv.setText(entity.goodsFightMap.win_user.nick_name);
                addressTv.setText("(" + entity.goodsFightMap.win_user.user_ip_address + ")");
                winnerIdTv.setText(getString(R.string.history_only_id, entity.goodsFightMap.win_user.id));
                bccyTv.setText(getString(R.string.common_chips, entity.goodsFightMap.win_user.fight_time));
            }
            jxsjTv.setText(entity.goodsFightMap.lottery_time);
            tv_xyhm.setText(entity.goodsFightMap.win_num);
            // next_fight.id is read when the button is clicked, not when the listener is set, so
            // the latest entity is used. Without next_fight the tap does nothing.
            goNextIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (entity.goodsFightMap.next_fight == null) {
                        return;
                    }
                    Intent intent = new Intent(ShopDetailActivity.this, ShopDetailActivity.class);
                    intent.putExtra("fight_id", entity.goodsFightMap.next_fight.id);
                    startActivity(intent);
                }
            });
        } else if (entity.goodsFightMap.status.equals("倒计时")) {
            llFinish.setVisibility(View.GONE);
            llRuning.setVisibility(View.GONE);
            statuIv.setText(R.string.common_ongoing);
            bottomShop.setVisibility(View.GONE);
            bottomJoin.setVisibility(View.VISIBLE);
            llTimer.setVisibility(View.VISIBLE);
            // A version of "cheat" hides the jsxq_ing link; any other value shows it.
            if (entity.version.equals("cheat")) {
                JSXQing.setVisibility(View.GONE);
            } else {
                JSXQing.setVisibility(View.VISIBLE);
            }
            // The live countdown appears only when is_show_daojishi is exactly "y"; otherwise the
            // timer view is hidden and the server's message takes the label.
            if (StringUtil.isEmpty(entity.goodsFightMap.is_show_daojishi) || !entity.goodsFightMap.is_show_daojishi.equals("y")) {
                daoJiShiTv.setVisibility(View.GONE);
                daoJiShiTvT.setText(entity.goodsFightMap.daojishi_message);
            } else {
                daoJiShiTv.setVisibility(View.VISIBLE);
                daoJiShiTvT.setText(getString(R.string.countdown_reveal));
                // daojishi_time is parsed with Long.valueOf, so an empty or non-numeric value
                // throws here.
                daoJiShiTv.start(Long.valueOf(entity.goodsFightMap.daojishi_time));
                // When the countdown ends, only RefreshMainInfoMgr is notified. This screen
                // observes only the user, user-UI and cart buses, so it does not reload itself at
                // that point.
                daoJiShiTv.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                    @Override
                    public void onEnd(CountdownView cv) {
                        daoJiShiTv.stop();
                        RefreshMainInfoMgr.newInstance().notifyDataSetChanged();
                    }
                });
            }
            // Same bottom-bar choice as the revealed branch, keyed on is_next.
            if (entity.goodsFightMap.is_next.equals("y")) {
                bottomJoin.setVisibility(View.VISIBLE);
                bottomFinish.setVisibility(View.GONE);
                if (entity.goodsFightMap.next_fight != null) {
                    nextGoodsTv.setText(getString(R.string.period_ongoing, entity.goodsFightMap.next_fight.good_period));
                } else {
                    nextGoodsTv.setText(getString(R.string.period_n_ongoing));
                }
            } else {
                bottomFinish.setVisibility(View.VISIBLE);
                bottomJoin.setVisibility(View.GONE);
            }
            // Same lazy read of next_fight as in the revealed branch, so it opens another instance
            // of this activity for the next period.
            goNextIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (entity.goodsFightMap.next_fight == null) {
                        return;
                    }
                    Intent intent = new Intent(ShopDetailActivity.this, ShopDetailActivity.class);
                    intent.putExtra("fight_id", entity.goodsFightMap.next_fight.id);
                    startActivity(intent);
                }
            });
        }
        // Cleared first so a reload rebuilds the banner instead of appending to the old images.
        advs.clear();
        // Pieces left empty by the split are skipped; for example "a.jpg,,b.jpg," splits into
        // a.jpg, "" and b.jpg (Java drops the trailing empty piece), which yields two banner
        // entries.
        String[] goodImgs = entity.goodsFightMap.good_imgs.split(",");
        if (goodImgs != null) {
            for (int i = 0; i < goodImgs.length; i++) {
                if (StringUtil.isEmpty(goodImgs[i])) {
                    continue;
                }
                AdvertEntity ad = new AdvertEntity();
                ad.header = goodImgs[i];
                advs.add(ad);
            }
            // Called with advs, the same list that BannerPageListener and uiHandler read.
            initBanner(advs);
        }

        titleTv.setText(getString(R.string.common_period_parentheses, entity.goodsFightMap.good_period, entity.goodsFightMap.good_name));
        // The number shown is the count of the user's records in myFightList; an empty or missing
        // list shows the no-join view.
        if (entity.myFightList != null && entity.myFightList.size() > 0) {
            ll_joiner.setVisibility(View.VISIBLE);
            noJoinIv.setVisibility(View.GONE);
            tv_bccy1.setText(getString(R.string.current_join_chips, String.valueOf(entity.myFightList.size())));
        } else {
            ll_joiner.setVisibility(View.GONE);
            noJoinIv.setVisibility(View.VISIBLE);
        }
        // The start time comes from the first entry of firstFightList. Without it the view turns
        // INVISIBLE and keeps its space.
        if (entity.firstFightList != null && entity.firstFightList.size() > 0) {
            timeBeginTv.setText(getString(R.string.start_from, entity.firstFightList.get(0).fight_time));
        } else {
            timeBeginTv.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected void initData() {
        // The dialog shown next is dismissed by InfoCallBack on either outcome.
        TopUtil.updateTitle(mActivity, R.id.top_title, getString(R.string.goods_detail));
        showProgressDialog();
        // A signed-in user sends their id and also requests the cart count; a guest sends an empty
        // id and makes no cart request.
        if (MyApplication.user != null) {
            AppBo.newInstance(mContext).getGoodsInfoData(new InfoCallBack(), fightId, MyApplication.user.id);
            AppBo.newInstance(mContext).getShopCartList(new CarCallBack());
        } else {
            AppBo.newInstance(mContext).getGoodsInfoData(new InfoCallBack(), fightId, "");
        }

        // Repeats the initial request pair without a progress dialog, so a user change reloads the
        // detail and, through InfoCallBack, the first record page.
        userUIObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                if (MyApplication.user != null) {
                    AppBo.newInstance(mContext).getGoodsInfoData(new InfoCallBack(), fightId, MyApplication.user.id);
                    AppBo.newInstance(mContext).getShopCartList(new CarCallBack());
                } else {
                    AppBo.newInstance(mContext).getGoodsInfoData(new InfoCallBack(), fightId, "");
                }

            }
        };
        RefreshUserUIMsgMgr.newInstance().registerDataSetObserver(userUIObserver);
        userObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                if (MyApplication.user != null) {
                    AppBo.newInstance(mContext).getGoodsInfoData(new InfoCallBack(), fightId, MyApplication.user.id);
                    AppBo.newInstance(mContext).getShopCartList(new CarCallBack());
                } else {
                    AppBo.newInstance(mContext).getGoodsInfoData(new InfoCallBack(), fightId, "");
                }

            }
        };
        RefreshUserMsgMgr.newInstance().registerDataSetObserver(userObserver);
        // Only the cart badge is refreshed when the cart bus fires.
        carObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                AppBo.newInstance(mContext).getShopCartList(new CarCallBack());
            }
        };
        RefreshCarMgr.newInstance().registerDataSetObserver(carObserver);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // All clicks, including retry, login prompts and cart, are ignored until the first detail
        // response. Without a loaded detail only retry works.
        if (enableClick && (entity != null || id == R.id.tv_try_again)) {
            // jsxq_ing opens the calculation screen with no fight id; jsxq_finish passes this
            // fight's id.
            if (id == R.id.jsxq_ing) {
                Intent intent = new Intent(this, CalculDetailActivity.class);
                startActivity(intent);
            } else if (id == R.id.jsxq_finish) {
                Intent intent = new Intent(this, CalculDetailActivity.class);
                intent.putExtra("fight_id", entity.goodsFightMap.id);
                startActivity(intent);
            } else if (id == R.id.ll_twxq) {
                Intent intent = new Intent(this, TWXQDetailActivity.class);
                intent.putExtra("good_href", entity.goodsFightMap.good_href);
                startActivity(intent);
            } else if (id == R.id.ll_wqjx) {
                Intent intent = new Intent(this, HistoryAnswerActivity.class);
                intent.putExtra("good_id", entity.goodsFightMap.good_id);
                startActivity(intent);
            } else if (id == R.id.ll_sdfx) {
                Intent intent = new Intent(this, ShareMainActivity.class);
                intent.putExtra("from_type", 2);
                intent.putExtra("goods_fight_id", entity.goodsFightMap.id);
                startActivity(intent);
            } else if (id == R.id.header_iv && entity.goodsFightMap.win_user != null) {
                Intent intent = new Intent(this, PersonCenterActivity.class);
                intent.putExtra("user_id", entity.goodsFightMap.win_user.id);
                startActivity(intent);
            } else if (id == R.id.tv_ckxq) {
                Intent intent = new Intent(this, DuoBaoNumActivity.class);
                intent.putExtra("fight_id", entity.goodsFightMap.id);
                // This branch reads MyApplication.user.id without the null check that the cart and
                // join branches make.
                intent.putExtra("user_id", MyApplication.user.id);
                startActivity(intent);
            } else if (id == R.id.shopCarView) {
                if (MyApplication.user == null) {
                    ToastUtil.showShort(getString(R.string.common_login_first));
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, ShopCarActivity.class);
                    startActivity(intent);
                }
            } else if (id == R.id.iv_now_join) {
                if (MyApplication.user == null) {
                    ToastUtil.showShort(getString(R.string.common_login_first));
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, BuyNowActivity.class);
                    intent.putExtra("good_id", entity.goodsFightMap.id);
                    // Passes the already-formatted period-and-name title text, not the raw
                    // good_name.
                    intent.putExtra("goods_name", titleTv.getText());
                    intent.putExtra("last_num", Integer.valueOf(entity.goodsFightMap.need_people) - Integer.valueOf(entity.goodsFightMap.now_people));
                    intent.putExtra("single_price", entity.goodsFightMap.good_single_price);
                    startActivity(intent);
                }
            } else if (id == R.id.iv_join_list) {
                if (MyApplication.user == null) {
                    ToastUtil.showShort(getString(R.string.common_login_first));
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    showProgressDialog(getString(R.string.shop_detail_add_to_cart));
                    // Adding to the cart uses good_id (not the fight id) with a quantity string of
                    // "1"; AddCarCallBack dismisses the dialog.
                    AppBo.newInstance(mContext).addShopCart(new AddCarCallBack(), entity.goodsFightMap.good_id, "1");
                }
            } else if (id == R.id.tv_try_again) {
                showProgressDialog();
                if (MyApplication.user != null) {
                    AppBo.newInstance(mContext).getGoodsInfoData(new InfoCallBack(), fightId, MyApplication.user.id);
                    AppBo.newInstance(mContext).getShopCartList(new CarCallBack());
                } else {
                    AppBo.newInstance(mContext).getGoodsInfoData(new InfoCallBack(), fightId, "");
                }
            }
        }
    }

    /**
     * The footer loads the next record page; pull-down reloads the detail, and InfoCallBack then
     * calls loadMore(1).
     */
    private PullToRefreshListView.OnRefreshListener mRefreshListener = new PullToRefreshListView.OnRefreshListener() {

        @Override
        public void onRefreshFooter() {
            loadMore(2);
        }

        @Override
        public void onRefresh() {
            // No progress dialog and no cart request here. The list's refresh indicator is
            // completed by DataCallBack once the record page arrives.
            if (MyApplication.user != null) {
                AppBo.newInstance(mContext).getGoodsInfoData(new InfoCallBack(), fightId, MyApplication.user.id);
            } else {
                AppBo.newInstance(mContext).getGoodsInfoData(new InfoCallBack(), fightId, "");
            }

        }
    };

    /**
     * Mode 1 empties the list and restarts at page 1; mode 2 moves to the next page; any other
     * value refetches the current page.
     */
    private void loadMore(int mode) {
        switch (mode) {
            case 1:
                // The list is emptied at once, but the adapter is notified only when DataCallBack
                // runs, after the reply.
                data.clear();
                currentPage = 1;
                break;

            case 2:
                currentPage++;
                break;
        }
        refresh();
    }

    private void refresh() {
        // Each request carries fightId and the current page number; DataCallBack appends the rows
        // it returns.
        AppBo.newInstance(mContext).getFightRecordList(new DataCallBack(), fightId, currentPage);
    }

    private void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * size starts at 1, so an empty or null list still gets one indicator dot. The title is taken
     * from the first item when there is one.
     */
    private void initBanner(List<AdvertEntity> list) {
        int size = 1;
        mBannerIndicatorGroupLayout.removeAllViews();
        mBannerTitle.setText("");
        if (list != null && list.size() > 0) {
            size = list.size();
            final AdvertEntity entity = list.get(0);
            if (entity != null) {
                mBannerTitle.setText(entity.title);
            }
        }
        bannerIndicatorViews = new ImageView[size];
        for (int i = 0; i < size; i++) {
            bannerIndicator = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
            // setMargins takes pixels, so the dots are 10 px apart whatever the screen density.
            params.setMargins(0, 0, 10, 0);
            bannerIndicator.setLayoutParams(params);
            bannerIndicatorViews[i] = bannerIndicator;
            if (i == 0) {
                bannerIndicatorViews[i]
                        .setBackgroundResource(R.drawable.scroll_select);
            } else {
                bannerIndicatorViews[i]
                        .setBackgroundResource(R.drawable.scroll_normal);
            }
            mBannerIndicatorGroupLayout.addView(bannerIndicatorViews[i]);
        }
        // A new adapter is created on every call, so each reload replaces the pager's content.
        mViewPagerAdapter = new ShopDetailBannerAdapter(this, list);
        mBannerViewPager.setAdapter(mViewPagerAdapter);
        mBannerViewPager.setOnPageChangeListener(new BannerPageListener());
        // Auto-rotation is started only when there is more than one image. A single image never
        // schedules mRun. A reload first stops the rotation it started before.
        uiHandler.removeCallbacks(mRun);
        if (size > 1) {
            // mRunnable is assigned only here, and onPageSelected reposts that same runnable.
            mRunnable = mRun;
            uiHandler.postDelayed(mRunnable, mDelayTime);
        }
    }

    /**
     * Keeps the title, the dots and the rotation timer in step with the visible page.
     */
    class BannerPageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int index) {
            // Wraps pager indices past the image count; for example, index 5 with 3 images selects
            // image 2.
            if (index >= advs.size()) {
                index = index % advs.size();
            }

            final AdvertEntity entity = advs.get(index);
            if (entity != null) {
                mBannerTitle.setText(entity.title);
            }
            // Syncing selectIndex lets mRun advance from the page now visible. Reposting the
            // runnable gives a manual swipe a full mDelayTime before the next automatic move.
            selectIndex = index;
            uiHandler.removeCallbacks(mRunnable);
            uiHandler.postDelayed(mRunnable, mDelayTime);
            // 描绘分页点
            bannerIndicatorViews[index]
                    .setBackgroundResource(R.drawable.scroll_select);
            // 取消圆点选中
            for (int j = 0; j < bannerIndicatorViews.length; j++) {
                if (index != j) {
                    bannerIndicatorViews[j]
                            .setBackgroundResource(R.drawable.scroll_normal);
                }
            }
        }
    }

    /**
     * Milliseconds between automatic banner moves; onPageSelected also uses it to reschedule.
     */
    private int mDelayTime = 3000;
    /**
     * Index of the banner page to show next; mRun advances it and onPageSelected resets it to the
     * visible page.
     */
    private int selectIndex = 0;
    private Runnable mRunnable;
    /**
     * Stays false until the first goods-detail response or network error arrives, so every click
     * before then is ignored. Most click branches read entity.
     */
    private boolean enableClick = false;
    /**
     * It queues message 1 and increments selectIndex before the message is handled on this thread,
     * so the handler sees the new value. mRun never reposts itself: the next move comes from
     * onPageSelected. With 3 images, selectIndex 2 becomes 3, the handler jumps to page 0, and
     * onPageSelected(0) resets the index.
     */
    private Runnable mRun = new Runnable() {
        public void run() {
            uiHandler.sendEmptyMessage(1);
            selectIndex++;
        }
    };
    /**
     * Ignores msg.what and just shows page selectIndex, or page 0 once the index has run past the
     * last image.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (selectIndex >= advs.size()) {
                mBannerViewPager.setCurrentItem(0);
            } else {
                mBannerViewPager.setCurrentItem(selectIndex);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown is stopped so it cannot fire its end listener after the screen is gone.
        if (daoJiShiTv != null){
            daoJiShiTv.stop();
        }
        // Stops the banner rotation and lets the buses drop this screen.
        uiHandler.removeCallbacksAndMessages(null);
        RefreshUserUIMsgMgr.newInstance().unregisterDataSetObserver(userUIObserver);
        RefreshUserMsgMgr.newInstance().unregisterDataSetObserver(userObserver);
        RefreshCarMgr.newInstance().unregisterDataSetObserver(carObserver);

    }

    /**
     * Handles one page of participation records: it appends rows to data, updates the footer state
     * and completes both refresh indicators.
     */
    private class DataCallBack implements HttpCallBack<BaseResp> {
        @Override
        public void progress(Object... arg0) {
        }

        @Override
        public void onNetWorkError() {
            dismissProgressDialog();
            ToastUtil.showShort(getString(R.string.common_no_network));
            // A failed footer load gives its page back, so the next one asks for it again.
            if (currentPage > 1) {
                currentPage--;
            }
            mLsvMsgCenter.onRefreshFooterComplete();
            mLsvMsgCenter.onRefreshComplete();
        }

        @Override
        public void call(BaseResp resp) {
            dismissProgressDialog();
            // A reply counts as good when isSuccess is true or its status string is "0".
            if (resp.isSuccess() || resp.getStatus().equals("0")) {
                JSONObject myObject = JSONObject.parseObject(resp.getData());
                // Rows are read from the "fightRecordList" array inside the data object and
                // converted one by one into JoinerEntity.
                com.alibaba.fastjson.JSONArray json = JSONArray.parseArray(myObject.getString("fightRecordList"));
                if (json != null && json.size() > 0) {
                    for (int i = 0; i < json.size(); i++) {
                        JSONObject object = json.getJSONObject(i);
                        JoinerEntity category = JsonUtil.toObject(object.toString(), JoinerEntity.class);
                        data.add(category);
                    }
                    // A page with fewer than 10 rows is treated as the last one, so the footer is
                    // hidden; the bottom toast shows only after page 1. With 10 or more rows the
                    // footer and auto-load turn on.
                    if (json.size() < 10) {
                        mLsvMsgCenter.hideFooterRefresh(true);
                        mLsvMsgCenter.enableAutoRefreshFooter(false);
                        if (currentPage != 1) {
                            ToastUtil.showShort(getString(R.string.common_at_bottom));
                        }
                    } else {
                        mLsvMsgCenter.hideFooterRefresh(false);
                        mLsvMsgCenter.enableAutoRefreshFooter(true);
                    }
                } else if (currentPage != 1) {
                    ToastUtil.showShort(getString(R.string.common_at_bottom));
                    mLsvMsgCenter.hideFooterRefresh(true);
                    mLsvMsgCenter.enableAutoRefreshFooter(false);
                }
            } else if (currentPage > 1) {
                // A failed footer load gives its page back, so the next one asks for it again.
                currentPage--;
            }
            // The list is notified on every path, so a list emptied by loadMore(1) redraws even
            // when the reply failed.
            refreshList();
            mLsvMsgCenter.onRefreshFooterComplete();
            mLsvMsgCenter.onRefreshComplete();
        }
    }


    /**
     * Handles the goods-detail reply. Either outcome re-enables clicks; success hides the error
     * view and chains into the first record page.
     */
    private class InfoCallBack implements HttpCallBack<BaseResp> {
        @Override
        public void progress(Object... arg0) {
        }

        @Override
        public void onNetWorkError() {
            // As a failed reply: the error view's retry button repeats the initial requests.
            dismissProgressDialog();
            ToastUtil.showShort(getString(R.string.common_no_network));
            // Clicks are enabled here too, so the retry button in the error view works; other
            // clicks still need a non-null entity.
            enableClick = true;
            errorView.setVisibility(View.VISIBLE);
        }

        @Override
        public void call(BaseResp resp) {
            dismissProgressDialog();
            enableClick = true;
            if (resp.isSuccess()) {
                errorView.setVisibility(View.GONE);
                // entity is overwritten even when parsing yields null. In that case initView is
                // skipped, clicks other than retry are ignored, and the record list still reloads.
                entity = JsonUtil.toObject(resp.getData(), DetailEntity.class);
                if (entity != null) {
                    initView();
                }
                // Page one of the records is requested on every successful detail reply, including
                // pull-down and observer reloads.
                loadMore(1);
            } else {
                dismissProgressDialog();
                errorView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The badge shows the number of entries in "shopCartList"; for example 3 entries show "3". An
     * empty, unparsable or failed reply hides it, and a network error leaves it unchanged.
     */
    private class CarCallBack implements HttpCallBack<BaseResp> {
        @Override
        public void progress(Object... arg0) {
        }

        @Override
        public void onNetWorkError() {
        }

        @Override
        public void call(BaseResp resp) {
            if (resp.isSuccess()) {
                JSONObject myObject = JSONObject.parseObject(resp.getData());
                List<ShopCarEntity> carData = JsonUtil.jsonToArray(myObject.getString("shopCartList"), ShopCarEntity[].class);
                if (carData != null) {
                    if (carData.size() == 0) {
                        shopCarNumTv.setVisibility(View.GONE);
                    } else {
                        shopCarNumTv.setVisibility(View.VISIBLE);
                        shopCarNumTv.setText("" + carData.size());
                    }
                } else {
                    shopCarNumTv.setVisibility(View.GONE);
                }
            } else {
                shopCarNumTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles adding one item to the cart. Success or failure shows the server's desc text as a
     * toast; on success the badge is refreshed and RefreshCarMgr's observers are notified.
     */
    private class AddCarCallBack implements HttpCallBack<BaseResp> {
        @Override
        public void progress(Object... arg0) {
        }

        @Override
        public void onNetWorkError() {
            // A network error only closes the dialog, with no toast.
            dismissProgressDialog();

        }

        @Override
        public void call(BaseResp resp) {
            dismissProgressDialog();
            if (resp.isSuccess()) {
                ToastUtil.showShort(resp.getDesc());
                AppBo.newInstance(mContext).getShopCartList(new CarCallBack());
                RefreshCarMgr.newInstance().notifyDataSetChanged();
            } else {
                ToastUtil.showShort(resp.getDesc());
            }
        }
    }


}
