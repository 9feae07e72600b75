/*
 * Changes the email-login password of the signed-in user. onChangePassword first checks that both
 * password fields are filled. It then sends the user's email_login_id with the old and new
 * passwords through updateUserEmailPassword. On success it clears the global user and the saved
 * login values in SharedPreferences. It then starts ModelA2MainActivity as the root of a fresh
 * task, so the user has to sign in again. The isLoading flag lets only one request run at a time.
 */
package com.zalvolin.project.base.app.activity.lg;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.SharedPreferencesUtil;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.ModelA2MainActivity;
import com.zalvolin.project.base.MyApplication;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.bo.AppBo;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordActivity extends LoginBaseActivity {
    /**
     * Set when a change starts and reset on each way out: both empty-field returns and both
     * callback outcomes. Missing one reset would leave the button doing nothing from then on.
     */
    boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flag is added before super.onCreate and setContentView.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        findViewById(R.id.change_password_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChangePassword(v);
            }
        });
        findViewById(R.id.btn_top_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.top_title)).setText(R.string.change_password);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing is true only when the activity is closing, so the keyboard is hidden on exit
        // but not when the screen just goes to the background.
        if (isFinishing()) {
            hideSoftInput(findViewById(R.id.change_password_btn));
        }
    }

    public void onChangePassword(View view) {
        if (!isLoading) {
            isLoading = true;
            // The passwords are taken as typed, without trimming, so spaces count as characters.
            String oldPassword = ((EditText) findViewById(R.id.change_password_old_password)).getText().toString();
            if (TextUtils.isEmpty(oldPassword)) {
                ToastUtil.showShort(R.string.change_password_empty_old);
                isLoading = false;
                return;
            }
            String newPassword = ((EditText) findViewById(R.id.change_password_new_password)).getText().toString();
            if (TextUtils.isEmpty(newPassword)) {
                ToastUtil.showShort(R.string.change_password_new_empty);
                isLoading = false;
                return;
            }
            Map<String, String> data = new HashMap<String, String>();
            // This reads MyApplication.user, so a signed-in user object must be present when the
            // button is pressed.
            data.put("email_login_id", MyApplication.user.email_login_id);
            data.put("old_password", oldPassword);
            data.put("new_password", newPassword);

            showProgressDialog();
            AppBo.newInstance(context).updateUserEmailPassword(new HttpCallBack<BaseResp>() {
                @Override
                public void call(BaseResp model) {
                    isLoading = false;
                    dismissProgressDialog();
                    if (!model.isSuccess()) {
                        ToastUtil.showShort(model.getDesc());
                    } else {
                        ToastUtil.showShort(getString(R.string.change_password_success));
                        // Clearing the user and the three saved keys app_type, app_pwd and
                        // app_acount drops the stored login.
                        MyApplication.user = null;
                        SharedPreferencesUtil.setValue(getApplicationContext(), "app_type", "");
                        SharedPreferencesUtil.setValue(getApplicationContext(), "app_pwd", "");
                        SharedPreferencesUtil.setValue(getApplicationContext(), "app_acount", "");
                        Intent intent = new Intent(context, ModelA2MainActivity.class);
                        // CLEAR_TASK together with NEW_TASK discards the existing back stack, so
                        // the main screen starts alone in a new task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void progress(Object... obj) {

                }

                @Override
                public void onNetWorkError() {
                    isLoading = false;
                    dismissProgressDialog();
                    ToastUtil.showShort(R.string.common_no_network);
                }
            }, data);
        }
    }

    public void onSendEmail(View view) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SENDTO");
        startActivity(intent);
    }
}
