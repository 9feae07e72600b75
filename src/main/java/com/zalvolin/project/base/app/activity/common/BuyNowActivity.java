/*
 * Shows a quantity picker for buying one good directly and passes the chosen count to the payment
 * screen. initComponents reads the good's id, name, price and the upper limit from the launching
 * intent and finds the views. initData uses those views, so it needs them found first, and
 * attaches the listeners. Minus and plus keep the count between 1 and lastNum. Either confirm
 * button checks the typed value against the same range before starting PayMainActivity and
 * closing, while cancel only closes.
 */
package com.zalvolin.project.base.app.activity.common;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.activity.tabfour.PayMainActivity;
import com.zalvolin.project.base.app.base.BaseVPBActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class BuyNowActivity extends BaseVPBActivity {
    private ImageView iv_reduse;
    private ImageView iv_add;
    private EditText input_num;
    private TextView sureBtn;
    private String singlePrice = "0";
    private int num = 1;
    private String goodId;
    private String goodName;
    /**
     * Upper limit for the count, read from the last_num extra. It defaults to 0 when the extra is
     * absent; then plus never steps and every confirm shows the maximum toast, since even the
     * starting 1 exceeds 0.
     */
    private int lastNum;
    private TextView cancleTv;
    private TextView sureTv;

    @Override
    protected void initComponents() {
        // MATCH_PARENT for both width and height, so the window fills the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        goodId = getIntent().getStringExtra("good_id");
        goodName = getIntent().getStringExtra("goods_name");
        singlePrice = getIntent().getStringExtra("single_price");
        lastNum = getIntent().getIntExtra("last_num", 0);
        cancleTv = (TextView) findViewById(R.id.cancleTv);
        sureTv = (TextView) findViewById(R.id.sureTv);

        iv_reduse = (ImageView) findViewById(R.id.iv_reduse);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        input_num = (EditText) findViewById(R.id.input_num);
        sureBtn = (TextView) findViewById(R.id.sureBtn);

        // The count starts at 1, the lowest value confirm accepts.
        input_num.setText("1");

    }

    @Override
    protected void initData() {
        cancleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_reduse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nowText = input_num.getText().toString().trim();
                // An empty field counts as 0; minus leaves it empty.
                int nowInt = StringUtil.isEmpty(nowText) ? 0 : Integer.valueOf(nowText);
                // Stops at 1: with 2 shown, a tap gives 1, and a further tap changes nothing.
                if (nowInt > 1) {
                    input_num.setText("" + (nowInt - 1));
                }
            }
        });
        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nowText = input_num.getText().toString().trim();
                // An empty field counts as 0, so plus brings it to 1.
                int nowInt = StringUtil.isEmpty(nowText) ? 0 : Integer.valueOf(nowText);
                // The count only rises while below lastNum, so with lastNum 5 a shown 5 stays 5. A
                // typed value above lastNum is left for confirm to reject.
                if (nowInt < lastNum) {
                    input_num.setText("" + (nowInt + 1));
                }
            }
        });

        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputNum = input_num.getText().toString().trim();
                if (StringUtil.isEmpty(inputNum)) {
                    ToastUtil.showShort(getString(R.string.common_input_chips));
                } else {

                    // The upper bound is checked before the lower one. With lastNum 3, the text 4
                    // gets the maximum toast with 3 filled in, and 0 gets the input prompt.
                    if (Integer.valueOf(inputNum) > lastNum) {
                        ToastUtil.showShort(getString(
                                R.string.common_max_chips, lastNum));
                    } else if (Integer.valueOf(inputNum) <= 0) {
                        ToastUtil.showShort(getString(R.string.common_input_chips));
                    } else {
                        Intent intent = new Intent(BuyNowActivity.this, PayMainActivity.class);
                        intent.putExtra("goods_fight_ids", goodId);
                        // Turning the parsed number back into text drops leading zeros, so a typed
                        // 007 is sent as 7.
                        intent.putExtra("goods_buy_nums", "" + Integer.valueOf(inputNum));
                        // The name is sent under goods_name as a one-element ArrayList<String>,
                        // with is_shop_cart set to n.
                        intent.putExtra("goods_name", new ArrayList<String>(Arrays.asList(goodName)));
                        intent.putExtra("is_shop_cart", "n");
                        startActivity(intent);
                        // finish removes this picker from the back stack, so going back from the
                        // payment screen does not return here.
                        finish();
                    }
                }
            }
        });
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputNum = input_num.getText().toString().trim();
                if (StringUtil.isEmpty(inputNum)) {
                    ToastUtil.showShort(getString(R.string.common_input_chips));
                } else {
                    if (Integer.valueOf(inputNum) > lastNum) {
                        ToastUtil.showShort(getString(
                                R.string.common_max_chips, lastNum));
                    } else if (Integer.valueOf(inputNum) <= 0) {
                        ToastUtil.showShort(getString(R.string.common_input_chips));
                    } else {
                        // Same as sureTv; the good name goes as a one-element list.
                        ArrayList<String> goods_name = new ArrayList<>();
                        goods_name.add(goodName);
                        Intent intent = new Intent(BuyNowActivity.this, PayMainActivity.class);
                        intent.putExtra("goods_fight_ids", goodId);
                        intent.putExtra("goods_buy_nums", "" + Integer.valueOf(inputNum));
                        intent.putExtra("goods_name", goods_name);
                        intent.putExtra("is_shop_cart", "n");
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });

    }

    @Override
    protected int getMainContentViewId() {
        return R.layout.act_buy_now;
    }
}
