/*
 * Feedback screen where the user enters a suggestion and an optional contact, and a line shows the
 * service phone number. Submitting sends both values through AppBo.saveSuggest, and CallBack
 * reports the result with a toast. On start, getStaticData is requested and DataCallBack fills the
 * phone line from the reply, or falls back to the default number. Each request shows the progress
 * dialog first, and its callback dismisses the dialog on both a reply and a network error.
 */
package com.zalvolin.project.base.app.activity.setting;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.base.BaseVPBActivity;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.ui.tools.TopUtil;

public class SuggestionActivity extends BaseVPBActivity {

    private EditText content;

    private EditText lianXi;

    private Button sureBtn;

    /**
     * Default number shown when the static-data reply fails, lacks both phone keys, or never
     * arrives because of a network error.
     */
    private String phone = "000000";

    private ImageView phoneIv;

    private TextView phoneTv;

    @Override
    protected void initComponents() {
        content = (EditText) findViewById(R.id.suggest_content);
        lianXi = (EditText) findViewById(R.id.suggest_liaoxi);
        sureBtn = (Button) findViewById(R.id.sugget_sure_btn);
        phoneIv = (ImageView) findViewById(R.id.phoneIv);
        phoneTv = (TextView) findViewById(R.id.phoneTv);
    }

    @Override
    protected void initData() {
        TopUtil.updateTitle(mActivity, R.id.top_title, getString(R.string.contact_desktop));
        sureBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both inputs are trimmed, so content made only of spaces counts as empty. The
                // contact may be empty and is still sent.
                String contentStr = content.getText().toString().trim();
                String lianXiStr = lianXi.getText().toString().trim();
                if (StringUtil.isEmpty(contentStr)) {
                    // 意见内容不能为空
                    ToastUtil.showShort(getString(R.string.content_cannot_be_empty));

                } else {
                    // The dialog opened here is dismissed by CallBack, on a reply or a network error.
                    showProgressDialog(getString(R.string.content_submitting));
                    // The contact is passed before the content.
                    AppBo.newInstance(mContext).saveSuggest(new CallBack(), lianXiStr, contentStr);
                }
            }
        });
        phoneIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // Loads the service phone number once, when the screen starts.
        showProgressDialog();
        AppBo.newInstance(mContext).getStaticData(new DataCallBack());

    }

    @Override
    protected int getMainContentViewId() {
        return R.layout.act_suggestion;
    }

    private class CallBack implements HttpCallBack<BaseResp> {
        @Override
        public void call(BaseResp resp) {
            dismissProgressDialog();
            // Same success rule as the other screens: isSuccess() is true or the status is "0".
            if (resp.isSuccess() || resp.getStatus().equals("0")) {
                // 提交成功
                ToastUtil.showShort(getString(R.string.feedback_success));
                // Only the suggestion box is cleared after a successful send; the contact stays
                // filled for the next submission.
                content.setText("");
            } else {
                // 提交失败！
                ToastUtil.showShort(getString(R.string.feedback_fail));
            }
        }

        @Override
        public void progress(Object... progress) {

        }

        @Override
        public void onNetWorkError() {
            dismissProgressDialog();
            ToastUtil.showShort(R.string.common_no_network);
        }
    }

    private class DataCallBack implements HttpCallBack<BaseResp> {
        @Override
        public void call(BaseResp resp) {
            dismissProgressDialog();
            // Unlike CallBack, a status of "0" alone is not accepted here. When the reply has both
            // keys, service_tel wins over tel.
            if (resp.isSuccess()) {
                JSONObject json = JSONObject.parseObject(resp.getData());
                if (json.containsKey("service_tel")) {
                    phone = json.getString("service_tel");
                } else if (json.containsKey("tel")) {
                    phone = json.getString("tel");
                }
            }
            // Runs on every reply, so the label always shows either the server number or the
            // default.
            phoneTv.setText(getString(R.string.our_contact_phone, phone));

        }

        @Override
        public void progress(Object... progress) {

        }

        @Override
        public void onNetWorkError() {
            dismissProgressDialog();
            // The label is filled with the default number here too, so it never stays blank.
            phoneTv.setText(getString(R.string.our_contact_phone, phone));
            ToastUtil.showShort(R.string.common_no_network);
        }
    }
}
