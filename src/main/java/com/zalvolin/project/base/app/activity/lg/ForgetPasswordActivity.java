/*
 * Asks the server to reset the email-login password for the address entered. onResetPassword sends
 * the address through setUserEmailPassword. On success it shows a message formatted with that
 * address and closes. Any failure shows the server's description or a no-network notice. The
 * isLoading flag ignores taps while a request is pending.
 */
package com.zalvolin.project.base.app.activity.lg;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.bo.AppBo;

public class ForgetPasswordActivity extends LoginBaseActivity {
    /**
     * Reset on the empty-address path and in both callback outcomes, so the button works again
     * after any result.
     */
    boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        findViewById(R.id.forget_reset_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResetPassword(v);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The keyboard is hidden only when the activity is actually finishing, not on every pause.
        if (isFinishing()) {
            hideSoftInput(findViewById(R.id.forget_reset_btn));
        }
    }

    public void onResetPassword(View view) {
        if (!isLoading) {
            isLoading = true;
            // Declared final because the success callback uses it to format its message.
            final String emailAddress = ((EditText) findViewById(R.id.forget_password_email)).getText().toString();
            if (TextUtils.isEmpty(emailAddress)) {
                ToastUtil.showShort(R.string.forget_password_email_empty);
                isLoading = false;
            } else {
                showProgressDialog();
                AppBo.newInstance(context).setUserEmailPassword(new HttpCallBack<BaseResp>() {
                    @Override
                    public void call(BaseResp response) {
                        isLoading = false;
                        dismissProgressDialog();
                        if (!response.isSuccess()) {
                            ToastUtil.showShort(response.getDesc());
                        } else {
                            // forget_password_success is a format string that takes the address as
                            // its argument.
                            ToastUtil.showShort(getString(R.string.forget_password_success, emailAddress));
                            ForgetPasswordActivity.this.finish();
                        }
                    }

                    @Override
                    public void onNetWorkError() {
                        isLoading = false;
                        dismissProgressDialog();
                        ToastUtil.showShort(R.string.common_no_network);
                    }

                    @Override
                    public void progress(Object... obj) {

                    }
                }, emailAddress);
            }
        }
    }

}
