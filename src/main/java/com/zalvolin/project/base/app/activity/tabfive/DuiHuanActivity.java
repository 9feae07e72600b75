/*
 * Lets the user type a redemption code and submit it with AppBo.addTicketById, and reports the
 * result through the inner DataCallBack. initComponents binds the input and the button, and
 * initData wires the button. A progress dialog is shown before the request and closed in both
 * callback paths. On success RefreshUserMsgMgr's notifyDataSetChanged is called and the field is
 * cleared.
 */
package com.zalvolin.project.base.app.activity.tabfive;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.base.BaseVPBActivity;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.project.base.datamgr.RefreshUserMsgMgr;
import com.zalvolin.ui.tools.TopUtil;

/**
 * 兑换码
 */
public class DuiHuanActivity extends BaseVPBActivity {

    private EditText contentEt;
    private TextView suerBtn;

    @Override
    protected int getMainContentViewId() {
        return R.layout.act_dui_huan;
    }

    @Override
    protected void initComponents() {
        contentEt = (EditText) findViewById(R.id.contentEt);
        suerBtn = (TextView) findViewById(R.id.sureBtn);
    }

    @Override
    protected void initData() {
        TopUtil.updateTitle(mActivity, R.id.top_title, getString(R.string.exchange));
        suerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed first, so text made only of spaces counts as empty and is never
                // sent.
                String str = contentEt.getText().toString().trim();
                if (StringUtil.isEmpty(str)) {
                    ToastUtil.showShort(getString(R.string.please_input_exchange_code));
                } else {
                    // DataCallBack closes this dialog in both the response path and the
                    // network-error path.
                    showProgressDialog(getString(R.string.exchanging));
                    AppBo.newInstance(mContext).addTicketById(new DataCallBack(), str);
                }
            }
        });
    }

    private class DataCallBack implements HttpCallBack<BaseResp> {

        @Override
        public void progress(Object... obj) {
        }

        @Override
        public void call(BaseResp response) {
            dismissProgressDialog();
            if (response.isSuccess()) {
                ToastUtil.showShort(getString(R.string.exchange_success));
                // This runs only after a successful exchange, so the field is emptied only when
                // the code was accepted.
                RefreshUserMsgMgr.newInstance().notifyDataSetChanged();
                contentEt.setText("");
            } else {
                // On failure the server's description is shown as is, and the input is kept so the
                // user can correct it.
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
