/*
 * Shows a recharge screen where the user picks one of six amounts and one of three payment
 * methods, then asks the server for an order. The int flag (1 to 6) records which amount tile is
 * highlighted, and payType records the payment method; the sureTv handler turns flag into the
 * payMoney string and calls genOrder with an OrderCallBack. The map from amount keys to display
 * labels starts with dollar labels and is overwritten from the getPayInfo reply; payCurrent shows
 * the label of the chosen tile. On a successful order reply, any payType other than "weixin" or
 * "zhifubao" opens WebViewActivity with the returned payment content. A PayRefresh observer is
 * registered with RefreshWXPayMgr in initData and removed in onDestroy, and it forwards each
 * change to RefreshUserMsgMgr.
 */
package com.zalvolin.project.base.app.activity.tabfive;

import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.activity.common.WebViewActivity;
import com.zalvolin.project.base.app.base.BaseVPBActivity;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.project.base.datamgr.RefreshUserMsgMgr;
import com.zalvolin.project.base.datamgr.RefreshWXPayMgr;
import com.zalvolin.ui.tools.TopUtil;

import java.util.HashMap;
import java.util.Map;

public class ChongZhiMainActivity extends BaseVPBActivity {

    /**
     * Check images inside the paypalView, wetchatView and alipayView rows; each row's click
     * handler sets its own image to select_on and the other two to select_off.
     */
    private ImageView ppCK, oneCK, twoCK;
    private View paypalView, wetchatView, alipayView;
    /**
     * flag1 to flag6 are the amount tiles, tied in order to the map keys "5", "10", "30", "50",
     * "100" and "200".
     */
    private TextView topRight, flag1, flag2, flag3, flag4, flag5, flag6;
    private TextView sureTv;
    private TextView payCurrent;
    /**
     * Read from the "From" extra and passed on unchanged as the "FROM_PAY" extra when the payment
     * page opens.
     */
    private int from = WebViewActivity.FROM_CHONG_ZHI;

    /**
     * Kept in a field so that onDestroy unregisters the same instance that initData registered.
     */
    private PayRefresh payObserver;
    /**
     * Index of the highlighted amount tile, 1 to 6; it starts at 1 to match flag1 being
     * highlighted in initComponents.
     */
    private int flag = 1;

    @Override
    protected void initComponents() {
        // When the "From" extra is absent, FROM_CHONG_ZHI is used, the same value the field starts
        // with.
        from = getIntent().getIntExtra("From", WebViewActivity.FROM_CHONG_ZHI);
        topRight = (TextView) findViewById(R.id.top_right_title);
        topRight.setVisibility(View.VISIBLE);
        topRight.setText(getString(R.string.common_records));

        flag1 = (TextView) findViewById(R.id.flag1);
        flag2 = (TextView) findViewById(R.id.flag2);
        flag3 = (TextView) findViewById(R.id.flag3);
        flag4 = (TextView) findViewById(R.id.flag4);
        flag5 = (TextView) findViewById(R.id.flag5);
        flag6 = (TextView) findViewById(R.id.flag6);
        // The first tile starts highlighted, agreeing with flag = 1.
        flag1.setBackgroundResource(R.drawable.shape_bg_strock_maincolor);

        paypalView = findViewById(R.id.rl_type_paypal);
        ppCK = (ImageView) findViewById(R.id.iv_paypal_ck);
        wetchatView = findViewById(R.id.rl_type_wetchat);
        oneCK = (ImageView) findViewById(R.id.iv_wetchat_ck);
        alipayView = findViewById(R.id.rl_type_alipay);
        twoCK = (ImageView) findViewById(R.id.iv_walipay_ck);
        sureTv = (TextView) findViewById(R.id.sureTv);
        payCurrent = (TextView) findViewById(R.id.chong_zhi_pay_current);
        // The paypal check starts on, agreeing with the default payType "paypal".
        ppCK.setImageResource(R.drawable.select_on);
    }

    @Override
    protected void initData() {
        TopUtil.updateTitle(mActivity, R.id.top_title, getString(R.string.recharge));

        // Each tile listener repeats one pattern: its own tile gets the main-colour border, the
        // other five get gray, and flag and the shown label are updated. For example, tapping
        // flag3 sets flag to 3 and shows map.get("30"), which is "$30" until getPayInfo replaces
        // it.
        flag1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag1.setBackgroundResource(R.drawable.shape_bg_strock_maincolor);
                flag2.setBackgroundResource(R.drawable.shape_bg_strock_graycolor);
                flag3.setBackgroundResource(R.drawable.shape_bg_strock_graycolor);
                flag4.setBackgroundResource(R.drawable.shape_bg_strock_graycolor);
                flag5.setBackgroundResource(R.drawable.shape_bg_strock_graycolor);
                flag6.setBackgroundResource(R.drawable.shape_bg_strock_graycolor);
                flag = 1;
                payCurrent.setText(map.get("5"));
            }
        });
        flag2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag1.setBackgroundResource(R.drawable.shape_bg_strock_graycolor);
                flag2.setBackgroundResource(R.drawable.shape_bg_strock_maincolor);
                flag3.setBackgroundResource(R.drawable.shape_bg_strock_graycolor);
                flag4.setBackgroundResource(R.drawable.shape_bg_strock_graycolor);
                flag5.setBackgroundResource(R.drawable.shape_bg_strock_graycolor);
                flag6.setBackgroundResource(R.drawable.shape_bg_strock_graycolor);
                flag = 2;
                payCurrent.setText(map.get("10"));
            }
        });
        flag3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag1.setBackgroundResource(R.drawable.shape_bg_strock_graycolor);
                flag2.setBackgroundResource(R.drawable.shape_bg_strock_graycolor);
                flag3.setBackgroundResource(R.drawable.shape_bg_strock_maincolor);
                flag4.setBackgroundResource(R.drawable.shape_bg_strock_graycolor);
                flag5.setBackgroundResource(R.drawable.shape_bg_strock_graycolor);
                flag6.setBackgroundResource(R.drawable.shape_bg_strock_graycolor);
                flag = 3;
                payCurrent.setText(map.get("30"));
            }
        });
        flag4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag1.setBackgroundResource(R.drawable.shape_bg_strock_graycolor);
                flag2.setBackgroundResource(R.drawable.shape_bg_strock_graycolor);
                flag3.setBackgroundResource(R.drawable.shape_bg_strock_graycolor);
                flag4.setBackgroundResource(R.drawable.shape_bg_strock_maincolor);
                flag5.setBackgroundResource(R.drawable.shape_bg_strock_graycolor);
                flag6.setBackgroundResource(R.drawable.shape_bg_strock_graycolor);
                flag = 4;
                payCurrent.setText(map.get("50"));
            }
        });
        flag5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag1.setBackgroundResource(R.drawable.shape_bg_strock_graycolor);
                flag2.setBackgroundResource(R.drawable.shape_bg_strock_graycolor);
                flag3.setBackgroundResource(R.drawable.shape_bg_strock_graycolor);
                flag4.setBackgroundResource(R.drawable.shape_bg_strock_graycolor);
                flag5.setBackgroundResource(R.drawable.shape_bg_strock_maincolor);
                flag6.setBackgroundResource(R.drawable.shape_bg_strock_graycolor);
                flag = 5;
                payCurrent.setText(map.get("100"));
            }
        });
        flag6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag1.setBackgroundResource(R.drawable.shape_bg_strock_graycolor);
                flag2.setBackgroundResource(R.drawable.shape_bg_strock_graycolor);
                flag3.setBackgroundResource(R.drawable.shape_bg_strock_graycolor);
                flag4.setBackgroundResource(R.drawable.shape_bg_strock_graycolor);
                flag5.setBackgroundResource(R.drawable.shape_bg_strock_graycolor);
                flag6.setBackgroundResource(R.drawable.shape_bg_strock_maincolor);
                flag = 6;
                payCurrent.setText(map.get("200"));
            }
        });
        // The three payment rows only set payType; sureTv and OrderCallBack read it later by
        // comparing strings.
        paypalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ppCK.setImageResource(R.drawable.select_on);
                oneCK.setImageResource(R.drawable.select_off);
                twoCK.setImageResource(R.drawable.select_off);
                payType = "paypal";
            }
        });
        wetchatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oneCK.setImageResource(R.drawable.select_on);
                ppCK.setImageResource(R.drawable.select_off);
                twoCK.setImageResource(R.drawable.select_off);
                payType = "weixin";
            }
        });
        alipayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ppCK.setImageResource(R.drawable.select_off);
                oneCK.setImageResource(R.drawable.select_off);
                twoCK.setImageResource(R.drawable.select_on);
                payType = "zhifubao";
            }
        });
        // The top-right "records" text opens the recharge history screen.
        topRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChongZhiMainActivity.this, ChongZhiHistoryActivity.class);
                startActivity(intent);
            }
        });
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the tile index into the amount sent to the server, e.g. flag 4 gives
                // payMoney "50". payMoney is kept in a field so OrderCallBack can read it later.
                if (flag == 1) {
                    payMoney = "5";
                } else if (flag == 2) {
                    payMoney = "10";
                } else if (flag == 3) {
                    payMoney = "30";
                } else if (flag == 4) {
                    payMoney = "50";
                } else if (flag == 5) {
                    payMoney = "100";
                } else if (flag == 6) {
                    payMoney = "200";
                }
                // OrderCallBack dismisses this dialog, on a reply or a network error.
                showProgressDialog(getString(R.string.getting_order_no));
                // All three payment branches make the same genOrder call, passing payMoney both as
                // the first and as the last argument.
                if (payType.equals("weixin")) {
                    AppBo.newInstance(mContext).genOrder(new OrderCallBack(), payMoney, "", "", "充值", payMoney);
                } else if (payType.equals("zhifubao")) {
                    AppBo.newInstance(mContext).genOrder(new OrderCallBack(), payMoney, "", "", "充值", payMoney);
                } else if (payType.equals("paypal")) {
                    AppBo.newInstance(mContext).genOrder(new OrderCallBack(), payMoney, "", "", "充值", payMoney);
                }
            }
        });
        // Default labels, shown until getPayInfo succeeds. They stay in place if the request fails
        // or the network errors.
        map.put("5", "$5");
        map.put("10", "$10");
        map.put("30", "$30");
        map.put("50", "$50");
        map.put("100", "$100");
        map.put("200", "$200");


        // Registered before the pay-info request, so payment refresh notifications are forwarded
        // for as long as the screen lives.
        payObserver = new PayRefresh();
        RefreshWXPayMgr.newInstance().registerDataSetObserver(payObserver);
        // Dismissed in both call and onNetWorkError of the callback below.
        showProgressDialog();
        AppBo.newInstance(mContext).getPayInfo(new HttpCallBack<BaseResp>() {
            @Override
            public void call(BaseResp response) {
                dismissProgressDialog();
                if (response.isSuccess()) {
                    // The reply's "exchange" string goes into the chong_zhi_exchange view, and its
                    // "data" object holds one label per amount key, keyed exactly like the tiles.
                    JSONObject json = JSONObject.parseObject(response.getHttpResult());
                    ((TextView) findViewById(R.id.chong_zhi_exchange)).setText(json.getString("exchange"));
                    JSONObject jdata = json.getJSONObject("data");
                    map.put("5", jdata.getString("5"));
                    map.put("10", jdata.getString("10"));
                    map.put("30", jdata.getString("30"));
                    map.put("50", jdata.getString("50"));
                    map.put("100", jdata.getString("100"));
                    map.put("200", jdata.getString("200"));
                    // Shows the refreshed label for key "5", the first tile.
                    payCurrent.setText(map.get("5"));
                }
            }

            @Override
            public void onNetWorkError() {
                dismissProgressDialog();
            }

            @Override
            public void progress(Object... objects) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops PayRefresh from forwarding notifications after the screen is
        // gone.
        RefreshWXPayMgr.newInstance().unregisterDataSetObserver(payObserver);
    }

    @Override
    protected int getMainContentViewId() {
        return R.layout.act_chong_zhi_main;
    }

    /**
     * One of "paypal", "weixin" or "zhifubao"; the default matches the paypal check shown at
     * start.
     */
    private String payType = "paypal";
    /**
     * Set by the sureTv handler just before genOrder, and read back by OrderCallBack as the
     * "ChongZhiAmount" extra.
     */
    private String payMoney = "0";
    /**
     * Maps amount keys ("5" to "200") to the label shown in payCurrent.
     */
    private Map<String, String> map = new HashMap<>();

    /**
     * Handles the genOrder reply. Each outcome dismisses the "getting order number" dialog first,
     * so it never stays on screen after a reply.
     */
    private class OrderCallBack implements HttpCallBack<BaseResp> {
        @Override
        public void call(BaseResp response) {
            dismissProgressDialog();
            if (response.isSuccess()) {
                if (payType.equals("weixin")) {

                } else if (payType.equals("zhifubao")) {

                } else {
                    // The payment page is shown from HTML content rather than from a URL:
                    // "IsContent" is true and "Content" carries the reply's fb_pay value.
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("IsContent", true);
                    intent.putExtra("Content", response.getFb_pay());//fb_pay
                    intent.putExtra("FROM_PAY", from);
                    intent.putExtra("ChongZhiAmount", payMoney);
                    intent.putExtra("Title", getString(R.string.paypal_pay));
                    startActivity(intent);
                }
            } else {
                // A non-success reply only shows a toast, and the user stays on this screen to try
                // again.
                ToastUtil.showShort(getString(R.string.get_order_no_fail));
            }
        }

        @Override
        public void onNetWorkError() {
            dismissProgressDialog();
            ToastUtil.showShort(getString(R.string.common_no_network));
        }

        @Override
        public void progress(Object... objects) {

        }
    }

    /**
     * Forwards each payment refresh from RefreshWXPayMgr to RefreshUserMsgMgr, so that user data
     * listeners refresh too.
     */
    private class PayRefresh extends DataSetObserver {
        @Override
        public void onChanged() {
            RefreshUserMsgMgr.newInstance().notifyDataSetChanged();
        }
    }
}
