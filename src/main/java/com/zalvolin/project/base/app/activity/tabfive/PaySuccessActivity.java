/*
 * Shows the outcome of a payment in one of two layouts, chosen by the FROM_PAY extra. For a value
 * above WebViewActivity.FROM_CHONG_ZHI it lists the bought goods from the goods_name, goods_id and
 * goods_num extras, and each row opens DuoBaoNumActivity. Otherwise it shows the recharged amount
 * taken from ChongZhiAmount. The button targets in onClick also depend on from, and a click on
 * either button finishes this screen. Umeng session tracking follows the activity's resume and
 * pause.
 */
package com.zalvolin.project.base.app.activity.tabfive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalvolin.project.base.ModelA2MainActivity;
import com.zalvolin.project.base.MyApplication;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.activity.common.ShopDetailActivity;
import com.zalvolin.project.base.app.activity.common.WebViewActivity;

import java.util.ArrayList;

/**
 * 支付结果
 *
 */
public class PaySuccessActivity extends Activity implements View.OnClickListener {
    /**
     * Defaults to FROM_CHONG_ZHI, which selects the recharge layout, when the extra is absent.
     */
    int from = WebViewActivity.FROM_CHONG_ZHI;
    String goods_id, goods_count;
    ArrayList<String> goods_name;
    String chongZhiAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pay_success);
        findViewById(R.id.btn_top_return).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.top_title)).setText("Payment results");
        from = getIntent().getIntExtra("FROM_PAY", WebViewActivity.FROM_CHONG_ZHI);
        goods_id = getIntent().getStringExtra("goods_id");
        goods_count = getIntent().getStringExtra("goods_num");
        goods_name = getIntent().getStringArrayListExtra("goods_name");
        chongZhiAmount = getIntent().getStringExtra("ChongZhiAmount");

        Button btnBack = (Button) findViewById(R.id.pay_success_recharge);
        Button btnList = (Button) findViewById(R.id.pay_success_records);

        // Purchase layout. goods_name, goods_id and goods_num must all be present; the last two
        // are comma-separated and must hold at least as many entries as goods_name, since rows are
        // matched by index. Example: goods_id "11,12", goods_num "3,5" and names [A, B] give a row
        // A that shows 3 and opens fight_id 11.
        if (from > WebViewActivity.FROM_CHONG_ZHI) {
            findViewById(R.id.pay_success_tips_recharge).setVisibility(View.GONE);
            findViewById(R.id.pay_success_tips_buy).setVisibility(View.VISIBLE);
            findViewById(R.id.pay_success_buy_list).setVisibility(View.VISIBLE);

            btnBack.setText(R.string.continue_to_buy);
            btnList.setText(R.string.luckybuy_history);
            final String[] g_ids = goods_id.split(",");
            String[] g_num = goods_count.split(",");

            ViewGroup vg = (ViewGroup) findViewById(R.id.pay_success_buy_list);
            int index = 0;
            for (String name : goods_name) {
                View v = LayoutInflater.from(this).inflate(R.layout.pay_success_buy_list_item, vg, false);
                vg.addView(v);
                TextView tv1 = (TextView) v.findViewById(R.id.pay_success_period_goods_name);
                TextView tv2 = (TextView) v.findViewById(R.id.pay_success_buy_chips);
                tv1.setText(name);
                tv2.setText(getString(R.string.pay_success_buy_chips, g_num[index]));
                // Copied into a final local for each row, so each row's listener opens its own id.
                final String id1 = g_ids[index];
                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PaySuccessActivity.this, DuoBaoNumActivity.class);
                        intent.putExtra("fight_id", id1);
                        intent.putExtra("user_id", MyApplication.user.id);
                        startActivity(intent);
                    }
                });
                index++;
            }
        } else {
            TextView tv = (TextView) findViewById(R.id.pay_success_tips_recharge);
            tv.setText(getString(R.string.pay_result_congratulation_recharge, chongZhiAmount));
        }

        btnBack.setOnClickListener(this);
        btnList.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pay_success_records) {
            // 充值记录
            if (from == WebViewActivity.FROM_BUY || from == WebViewActivity.FROM_CART) {
                Intent intent = new Intent(this, DuoBaoHistoryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, ChongZhiHistoryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.pay_success_recharge) {
            // 继续充值
            if (from == WebViewActivity.FROM_CART) {
                Intent intent = new Intent(this, ModelA2MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else if (from == WebViewActivity.FROM_BUY) {
                Intent intent = new Intent(this, ShopDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        }
        // Runs for both buttons whatever the target, so this result screen does not stay in the
        // back stack under the page just opened.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng pairs this call with the one in onPause to time the user's session on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
