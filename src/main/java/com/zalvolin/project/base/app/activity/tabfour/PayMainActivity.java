/*
 * Runs the checkout screen for an order of goods. It loads the order total, the exchange ratio,
 * the currency sign and the available coupons from the server, then lets the user pick account
 * balance, PayPal, WeChat or Alipay and submit. initComponents reads the intent extras and binds
 * the views. initData wires the click handlers, requests order data through InfoCallBack and
 * registers PayRefresh with RefreshWXPayMgr. The confirm button branches on flag: a balance
 * payment goes to paymentGoodsFight and PayCallBack, while the other methods go to genOrder and
 * OrderCallBack. The callbacks share the fields flag, ticket_send_id, allmoney, lastPay, ratio and
 * sign, and read them at the moment a response arrives.
 */
package com.zalvolin.project.base.app.activity.tabfour;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.JsonUtil;
import com.zalvolin.android.tools.SharedPreferencesUtil;
import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.MyApplication;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.activity.common.WebViewActivity;
import com.zalvolin.project.base.app.activity.tabfive.ChongZhiMainActivity;
import com.zalvolin.project.base.app.activity.tabfive.PaySuccessActivity;
import com.zalvolin.project.base.app.activity.tabfive.YouHuiQuanActivity;
import com.zalvolin.project.base.app.base.BaseVPBActivity;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.project.base.datamgr.RefreshCarMgr;
import com.zalvolin.project.base.datamgr.RefreshMainInfoMgr;
import com.zalvolin.project.base.datamgr.RefreshMoreFightMgr;
import com.zalvolin.project.base.datamgr.RefreshUserMsgMgr;
import com.zalvolin.project.base.datamgr.RefreshWXPayMgr;
import com.zalvolin.project.base.entity.UserEntity;
import com.zalvolin.ui.tools.AlertBaseHelper;
import com.zalvolin.ui.tools.TopUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PayMainActivity extends BaseVPBActivity {
    @Override
    protected int getMainContentViewId() {
        return R.layout.act_pay_main;
    }

    /**
     * Selects the branch taken by the confirm button and is also sent by PayRefresh. It holds
     * "money", "paypal", "weixin" or "zhifubao". The default "money" matches the balance check
     * mark turned on in initComponents.
     */
    private String flag = "money";

    private View accountView, paypalView, wetchatView, alipayView, yhqView;
    private ImageView threeCK, ppCK, oneCK, twoCK;
    private TextView priceTv, leftPriceTv, accountMoneyTv;
    private TextView sureTv, isCarUserTv;
    private TextView tvRecharge, tvPayReal, tvExchange;

    /**
     * goods_fight_ids, goods_buy_nums and is_shop_cart come from the launching intent and are
     * passed unchanged to every order and payment request.
     */
    private String goods_fight_ids = "";
    private String goods_buy_nums = "";
    private String is_shop_cart = "";
    /**
     * Empty until a coupon is applied, either the server's default coupon in InfoCallBack or one
     * picked in onActivityResult. When it is non-empty, WeChat and Alipay ask for confirmation
     * before ordering.
     */
    private String ticket_send_id = "";
    // 所有商品总金额
    private String allmoney = "";
    //最后应该支付的金额
    private String lastPay;
    /**
     * ratio and sign turn a coin amount into a real price: sign + ratio * coins. For example "$",
     * 0.5f and 70 give "$35.0". The defaults show only until InfoCallBack replaces them.
     */
    float ratio = 1.0f;
    String sign = "$";
    @Override
    protected void initComponents() {
        goods_fight_ids = getIntent().getStringExtra("goods_fight_ids");
        goods_buy_nums = getIntent().getStringExtra("goods_buy_nums");
        is_shop_cart = getIntent().getStringExtra("is_shop_cart");
        // The goods_name list is forwarded to the web payment page and to the success screen.
        goods_name = getIntent().getStringArrayListExtra("goods_name");
        accountView = findViewById(R.id.rl_type_accout);
        threeCK = (ImageView) findViewById(R.id.iv_accout_ck);
        paypalView = findViewById(R.id.rl_type_paypal);
        ppCK = (ImageView) findViewById(R.id.iv_paypal_ck);
        wetchatView = findViewById(R.id.rl_type_wetchat);
        oneCK = (ImageView) findViewById(R.id.iv_wetchat_ck);
        alipayView = findViewById(R.id.rl_type_alipay);
        twoCK = (ImageView) findViewById(R.id.iv_walipay_ck);
        yhqView = findViewById(R.id.rl_youhuiquan);

        priceTv = (TextView) findViewById(R.id.priceTv);
        leftPriceTv = (TextView) findViewById(R.id.leftPriceTv);
        accountMoneyTv = (TextView) findViewById(R.id.accountMoneyTv);
        sureTv = (TextView) findViewById(R.id.sureTv);
        isCarUserTv = (TextView) findViewById(R.id.isCarUserTv);
        tvRecharge = findViewById(R.id.pay_main_recharge);
        tvPayReal = findViewById(R.id.pay_main_pay_real);
        tvExchange = findViewById(R.id.chong_zhi_exchange);
        // Re-logs in before reloading the order, so the shown balance is fresh. The progress
        // dialog is closed by LoginCallBack or InfoCallBack.
        findViewById(R.id.pay_main_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog();
                refreshPayInfo();
            }
        });
        // ratio and sign still hold their defaults here, so this text shows 1.0 and "$" until the
        // server data arrives.
        tvExchange.setText(getString(R.string.coin_exchange_detail, sign, String.valueOf(ratio)));

        threeCK.setImageResource(R.drawable.select_on);
        // Casting to int truncates the balance, so 12.9 is shown as "12".
        accountMoneyTv.setText(getString(R.string.pay_main_coin_enough, String.valueOf((int)MyApplication.user.user_money)));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The dialog appears at once, but the refresh runs 5000 ms later through a Handler bound
        // to the main thread's looper. The login and info callbacks then dismiss the dialog.
        showProgressDialog();
        // 延迟 5 秒后重新登录并刷新订单信息
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshPayInfo();
            }
        },5000);
    }

    /**
     * Logs in again with the stored credentials. A stored type of "1" uses email login with the
     * saved password, and any other type calls userLogin with the account name and null. Either
     * path ends in LoginCallBack, which refetches the order.
     */
    private void refreshPayInfo() {
        String userName = SharedPreferencesUtil.getValue(getApplicationContext(), "app_acount", "");
        String type = SharedPreferencesUtil.getValue(getApplicationContext(), "app_type", "");
        if ("1".equals(type)) {
            String pwd = SharedPreferencesUtil.getValue(getApplicationContext(), "app_pwd", "");
            Map<String, String> map = new HashMap<>();
            map.put("email_login_id", userName);
            map.put("password", pwd);
            AppBo.newInstance(mContext).userEmailLogin(new LoginCallBack(), map);
        } else {
            AppBo.newInstance(mContext).userLogin(new LoginCallBack(), userName, null);
        }
    }

    @Override
    protected void initData() {
        TopUtil.updateTitle(mActivity, R.id.top_title, getString(R.string.pay_order));
        //设置点击事件

        accountView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // InfoCallBack hides threeCK when the balance cannot cover lastPay. In that case
                // tapping the row opens the recharge screen instead of moving the check mark. flag
                // becomes "money" after either branch.
                if (threeCK.getVisibility() == View.GONE) {
                    Intent intent = new Intent(mContext, ChongZhiMainActivity.class);
                    intent.putExtra("From", WebViewActivity.FROM_RECHARGE);
                    startActivity(intent);
                } else {
                    ppCK.setImageResource(R.drawable.select_off);
                    oneCK.setImageResource(R.drawable.select_off);
                    twoCK.setImageResource(R.drawable.select_off);
                    threeCK.setImageResource(R.drawable.select_on);
                }
                flag = "money";
            }
        });
        // Each method row turns its own check icon on and the other three off, then sets flag to
        // its route name.
        paypalView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ppCK.setImageResource(R.drawable.select_on);
                oneCK.setImageResource(R.drawable.select_off);
                twoCK.setImageResource(R.drawable.select_off);
                threeCK.setImageResource(R.drawable.select_off);
                flag = "paypal";
            }
        });
        wetchatView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                oneCK.setImageResource(R.drawable.select_on);
                ppCK.setImageResource(R.drawable.select_off);
                twoCK.setImageResource(R.drawable.select_off);
                threeCK.setImageResource(R.drawable.select_off);
                flag = "weixin";
            }
        });
        alipayView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ppCK.setImageResource(R.drawable.select_off);
                oneCK.setImageResource(R.drawable.select_off);
                twoCK.setImageResource(R.drawable.select_on);
                threeCK.setImageResource(R.drawable.select_off);
                flag = "zhifubao";
            }
        });
        yhqView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The coupon picker receives the full total allmoney. Its result comes back in
                // onActivityResult under request code 1122.
                Intent intent = new Intent(PayMainActivity.this, YouHuiQuanActivity.class);
                intent.putExtra("payMoney", allmoney);
                intent.putExtra("is_shop", true);
                startActivityForResult(intent, 1122);
            }
        });
        showProgressDialog();
        AppBo.newInstance(mContext).getOrderIndexData(new InfoCallBack(), goods_fight_ids, goods_buy_nums, is_shop_cart);
        // Confirm stays disabled until InfoCallBack succeeds, so allmoney and lastPay are set
        // before any order or payment request can use them.
        sureTv.setEnabled(false);
        sureTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A balance payment goes straight to paymentGoodsFight with the coupon id. WeChat
                // and Alipay call genOrder without the coupon id, confirming first if a coupon is
                // selected. PayPal uses the genOrder overload that also takes is_shop_cart and
                // ticket_send_id, without showing a progress dialog.
                if (flag.equals("money")) {
                    showProgressDialog(getString(R.string.paying));
                    AppBo.newInstance(mContext).paymentGoodsFight(new PayCallBack(),flag, goods_fight_ids, goods_buy_nums, is_shop_cart, ticket_send_id);
                } else if (flag.equals("weixin")) {
                    if (StringUtil.isEmpty(ticket_send_id)) {
                        showProgressDialog("获取订单号...");
                        // lastPay is sent as the amount to charge, allmoney as the order total,
                        // and "订单" as the order label.
                        AppBo.newInstance(mContext).genOrder(new OrderCallBack(), lastPay, goods_fight_ids, goods_buy_nums, "订单", allmoney);
                    } else {
                        AlertBaseHelper.showConfirm(mActivity, "提示", "采用微信支付将不能使用优惠券！", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showProgressDialog("获取订单号...");
                                AppBo.newInstance(mContext).genOrder(new OrderCallBack(), lastPay, goods_fight_ids, goods_buy_nums, "订单", allmoney);
                            }
                        });
                    }
                } else if (flag.equals("zhifubao")) {
                    if (StringUtil.isEmpty(ticket_send_id)) {
                        showProgressDialog("获取订单号...");
                        AppBo.newInstance(mContext).genOrder(new OrderCallBack(), lastPay, goods_fight_ids, goods_buy_nums, "订单", allmoney);
                    } else {
                        AlertBaseHelper.showConfirm(mActivity, "提示", "采用支付宝支付将不能使用优惠券！", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showProgressDialog("获取订单号...");
                                AppBo.newInstance(mContext).genOrder(new OrderCallBack(), lastPay, goods_fight_ids, goods_buy_nums, "订单", allmoney);
                            }
                        });
                    }
                } else if (flag.equals("paypal")) {
                    AppBo.newInstance(mContext).genOrder(new OrderCallBack(), lastPay, goods_fight_ids, goods_buy_nums, "订单", allmoney, is_shop_cart, ticket_send_id);
                }
            }
        });

        // 注册监听器
        payObserver = new PayRefresh();
        // The observer is kept in payObserver so onDestroy can unregister the same instance.
        RefreshWXPayMgr.newInstance().registerDataSetObserver(payObserver);
    }

    /**
     * Reacts to a RefreshWXPayMgr notification by submitting paymentGoodsFight. It uses the values
     * of flag, ticket_send_id and the goods fields at the time of the notification.
     */
    private class PayRefresh extends DataSetObserver {
        @Override
        public void onChanged() {
            AppBo.newInstance(mContext).paymentGoodsFight(new PayCallBack(),flag, goods_fight_ids, goods_buy_nums, is_shop_cart, ticket_send_id);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the coupon picker is handled. data is then read without a
        // null check.
        if (requestCode == 1122 && resultCode == RESULT_OK) {
            String name = data.getStringExtra("yhq_name");
            ticket_send_id = data.getStringExtra("yhq_id");
            String money = data.getStringExtra("yhq_value");
            String condition = data.getStringExtra("yhq_condition");
            // The amount due is the total minus the coupon value, in whole coins: "100" minus "30"
            // gives "70". A value that is not an integer string throws NumberFormatException.
            lastPay = "" + (Integer.valueOf(allmoney) - Integer.valueOf(money));
            leftPriceTv.setText(Html.fromHtml(getString(R.string.luckybuy_corn_left, lastPay + "")));
            isCarUserTv.setText(getString(R.string.up_to_use_more, name, money,condition));
            // The real price shown uses the coupon-adjusted lastPay, not allmoney.
            tvPayReal.setText(sign + ratio * Integer.parseInt(lastPay));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消监听器
        RefreshWXPayMgr.newInstance().unregisterDataSetObserver(payObserver);
    }

    private PayRefresh payObserver;
    ArrayList<String> goods_name;

    /**
     * Handles the genOrder reply for PayPal, WeChat and Alipay. On success it opens
     * WebViewActivity for any flag other than weixin or zhifubao, and does nothing further for
     * those two.
     */
    private class OrderCallBack implements HttpCallBack<BaseResp> {

        @Override
        public void progress(Object... obj) {

        }

        @Override
        public void call(BaseResp response) {
            dismissProgressDialog();
            if (response.isSuccess()) {
                if (!flag.equals("weixin") && !flag.equals("zhifubao")) {
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("IsContent", true);
                    // The fb_pay text from the response is rendered as page content, not loaded as
                    // a URL, because IsContent is true.
                    intent.putExtra("Content", response.getFb_pay());
                    // An is_shop_cart value of "y" marks a cart purchase and selects FROM_CART;
                    // any other value selects FROM_BUY. PayCallBack uses the same rule.
                    if ("y".equals(is_shop_cart)) {
                        intent.putExtra("FROM_PAY", WebViewActivity.FROM_CART);
                    } else {
                        intent.putExtra("FROM_PAY", WebViewActivity.FROM_BUY);
                    }
                    intent.putExtra("goods_id", goods_fight_ids);
                    intent.putExtra("goods_num", goods_buy_nums);
                    intent.putExtra("goods_name", goods_name);
                    intent.putExtra("Title", getString(R.string.paypal_pay));
                    startActivity(intent);
                }
            } else {
                ToastUtil.showShort(getString(R.string.get_order_no_fail));
            }
        }

        @Override
        public void onNetWorkError() {
            dismissProgressDialog();
            ToastUtil.showShort(getString(R.string.common_no_network));
        }
    }

    /**
     * Handles the order summary. It reads ratio and sign from the top level of the raw response
     * and the order itself from "data". lastPay starts equal to allmoney so a default coupon can
     * be subtracted from it.
     */
    private class InfoCallBack implements HttpCallBack<BaseResp> {
        @Override
        public void progress(Object... obj) {

        }

        @Override
        public void call(BaseResp response) {
            dismissProgressDialog();
            if (response.isSuccess()) {
                sureTv.setEnabled(true);
                JSONObject jsonResult = JSONObject.parseObject(response.getHttpResult());
                JSONObject json = jsonResult.getJSONObject("data");
                ratio = jsonResult.getFloatValue("ratio");
                sign = jsonResult.getString("sign");
                allmoney = json.getString("all_price");
                lastPay = allmoney;
                priceTv.setText(getString(R.string.luckybuy_corn, allmoney));
                leftPriceTv.setText(Html.fromHtml(getString(R.string.luckybuy_corn_left, allmoney)));
                tvPayReal.setText(sign + ratio * Integer.parseInt(allmoney));
                tvExchange.setText(getString(R.string.coin_exchange_detail, sign, String.valueOf(ratio)));
                // A non-empty ticketList enables the coupon row. If suiteTicket contains an id,
                // that coupon is applied at once. suiteTicket is read without a null check when
                // the list is non-empty.
                JSONArray arr = JSONArray.parseArray(json.getString("ticketList"));
                if (arr != null && arr.size() > 0) {
                    isCarUserTv.setText(R.string.use_coupon);
                    yhqView.setEnabled(true);
                    JSONObject jo = json.getJSONObject("suiteTicket");
                    if (jo.containsKey("id")) {
                        ticket_send_id = jo.getString("id");
                        String money = jo.getString("ticket_value");
                        String condition = jo.getString("ticket_condition");
                        lastPay = "" + (Integer.valueOf(allmoney) - Integer.valueOf(money));
                        leftPriceTv.setText(Html.fromHtml(getString(R.string.luckybuy_corn_left, lastPay + "")));
                        isCarUserTv.setText(getString(R.string.up_to_use_more, jo.getString("ticket_name"), money, condition));
                        tvPayReal.setText(sign + ratio * Integer.parseInt(lastPay));
                    }
                } else {
                    isCarUserTv.setText(R.string.no_available_coupon);
                    yhqView.setEnabled(false);
                }
                // The balance is compared with the amount after any coupon. For example, a balance
                // of 50 and lastPay "80" give -30. The screen then shows the not-enough text and
                // the recharge link, and hides threeCK so the balance row leads to recharge.
                if (MyApplication.user.user_money - Float.parseFloat(lastPay) < 0) {
                    accountMoneyTv.setText(Html.fromHtml(getString(R.string.pay_main_coin_not_enough, String.valueOf((int) MyApplication.user.user_money))));
                    tvRecharge.setVisibility(View.VISIBLE);
                    threeCK.setVisibility(View.GONE);
                } else {
                    accountMoneyTv.setText(getString(R.string.pay_main_coin_enough, String.valueOf((int) MyApplication.user.user_money)));
                    tvRecharge.setVisibility(View.GONE);
                    threeCK.setVisibility(View.VISIBLE);
                }
            } else {
                // On failure both the coupon row and confirm are disabled and the server's
                // description is shown.
                yhqView.setEnabled(false);
                sureTv.setEnabled(false);
                ToastUtil.showShort(response.getDesc());
            }
        }

        @Override
        public void onNetWorkError() {
            dismissProgressDialog();
            ToastUtil.showShort(getString(R.string.common_no_network));
        }
    }

    /**
     * On success it replaces MyApplication.user with the parsed entity, so the balance check in
     * InfoCallBack sees the fresh amount. It then refetches the order. The progress dialog stays
     * open until InfoCallBack closes it.
     */
    private class LoginCallBack implements HttpCallBack<BaseResp> {

        @Override
        public void progress(Object... obj) {

        }

        @Override
        public void call(BaseResp response) {
            if (response.isSuccess()) {
                MyApplication.user = JsonUtil.toObject(response.getData(), UserEntity.class);
                AppBo.newInstance(mContext).getOrderIndexData(new InfoCallBack(), goods_fight_ids, goods_buy_nums, is_shop_cart);
            } else {
                dismissProgressDialog();
                ToastUtil.showShort("Get user recharge info fail");
            }
        }

        @Override
        public void onNetWorkError() {
            dismissProgressDialog();
            ToastUtil.showShort(getString(R.string.common_no_network));
        }
    }

    /**
     * Handles the result of paymentGoodsFight, used both by the balance button and by PayRefresh.
     */
    private class PayCallBack implements HttpCallBack<BaseResp> {

        @Override
        public void progress(Object... obj) {

        }

        @Override
        public void call(BaseResp response) {
            // On success it notifies the user, cart, fight and main-info refresh managers so their
            // observers can reload. It then opens PaySuccessActivity with the goods details and
            // finishes this screen.
            if (response.isSuccess()) {
                RefreshUserMsgMgr.newInstance().notifyDataSetChanged();
                RefreshCarMgr.newInstance().notifyDataSetChanged();
                RefreshMoreFightMgr.newInstance().notifyDataSetChanged();
                RefreshMainInfoMgr.newInstance().notifyDataSetChanged();
                dismissProgressDialog();

                ToastUtil.showShort(getString(R.string.pay_success));
                Intent intent = new Intent(PayMainActivity.this, PaySuccessActivity.class);
                intent.putExtra("goods_id", goods_fight_ids);
                intent.putExtra("goods_name", goods_name);
                intent.putExtra("goods_num", goods_buy_nums);
                if ("y".equals(is_shop_cart)) { // 购物车
                    intent.putExtra("FROM_PAY", WebViewActivity.FROM_CART);
                } else {
                    intent.putExtra("FROM_PAY", WebViewActivity.FROM_BUY);
                }
                startActivity(intent);
                finish();
            } else {
                dismissProgressDialog();
                ToastUtil.showShort(response.getDesc());
            }
        }

        @Override
        public void onNetWorkError() {
            dismissProgressDialog();
            ToastUtil.showShort(getString(R.string.common_no_network));
        }
    }
}
