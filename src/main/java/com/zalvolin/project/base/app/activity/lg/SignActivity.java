/*
 * Drives a two-tab sign screen offering email sign-up, email login, Facebook login and a link to
 * password recovery, all routed through one onClick. The isLoading flag stops a second sign-up or
 * login from starting while one is pending. It is cleared by loginSuccess, serverError, a failed
 * sign-up, and a Facebook cancel or error. A successful email sign-up chains straight into
 * loginWithEmail with the same address and password. Facebook login first lazily registers a
 * CallbackManager and then passes the access token to userLogin. loginSuccess stores the parsed
 * user, saves login type and account in shared preferences, notifies RefreshUserUIMsgMgr and
 * closes the screen.
 */
package com.zalvolin.project.base.app.activity.lg;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.JsonUtil;
import com.zalvolin.android.tools.SharedPreferencesUtil;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.MyApplication;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.project.base.datamgr.RefreshUserUIMsgMgr;
import com.zalvolin.project.base.entity.UserEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SignActivity extends LoginBaseActivity implements View.OnClickListener {

    /**
     * True from the start of a sign-up or login flow until it completes or fails. While it is set,
     * new sign-up, email login and Facebook login attempts return immediately.
     */
    boolean isLoading = false;
    Collection<String> permissions;
    /**
     * Stays null until the first Facebook login attempt, and onActivityResult relies on that to
     * skip forwarding results.
     */
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialises the Facebook SDK and activates app event logging before the layout is set
        // and before any login can use LoginManager.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        setContentView(R.layout.activity_sign);
        findViewById(R.id.sign_login_tab).setOnClickListener(this);
        findViewById(R.id.sign_sign_up_tab).setOnClickListener(this);
        findViewById(R.id.sign_forget_pwd).setOnClickListener(this);
        findViewById(R.id.sign_sign_up_with_email).setOnClickListener(this);
        findViewById(R.id.sign_login_with_email).setOnClickListener(this);
        findViewById(R.id.sign_login_facebook_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id to the six registered buttons. Any other id is ignored.
        if (R.id.sign_login_tab == v.getId())
            onLoginTabClick(v);
        else if (R.id.sign_sign_up_tab == v.getId())
            onSignUpTabClick(v);
        else if (R.id.sign_forget_pwd == v.getId())
            onForgotPassword(v);
        else if (R.id.sign_sign_up_with_email == v.getId())
            onSignUpEmail(v);
        else if (R.id.sign_login_with_email == v.getId())
            onLoginWithEmail(v);
        else if (R.id.sign_login_facebook_button == v.getId())
            onLoginFacebook(v);
    }

    /**
     * 获得注册邮箱的Map
     */
    private Map<String, String> getSignUpMap() {
        String first_name = ((EditText) findViewById(R.id.sign_first_name)).getText().toString();
        String last_name = ((EditText) findViewById(R.id.sign_last_name)).getText().toString();
        String email = ((EditText) findViewById(R.id.sign_email)).getText().toString();
        String email_confirm = ((EditText) findViewById(R.id.sign_email_confirm)).getText().toString();
        String password = ((EditText) findViewById(R.id.sign_password)).getText().toString();
        if (TextUtils.isEmpty(first_name) || TextUtils.isEmpty(last_name) || TextUtils.isEmpty(email)
                || TextUtils.isEmpty(email_confirm) || TextUtils.isEmpty(password)) {
            ToastUtil.showShort(R.string.sign_not_fill_all_field);
            return null;
        }
        if (!email.equals(email_confirm)) {
            ToastUtil.showShort(R.string.sign_email_not_match);
            return null;
        }

        Map<String, String> signupMap = new HashMap<String, String>();
        signupMap.put("first_name", first_name);
        signupMap.put("last_name", last_name);
        signupMap.put("email_login_id", email);
        signupMap.put("password", password);
        return signupMap;
    }

    /**
     * 注册邮箱账户
     */
    public void onSignUpEmail(View view) {
        Map<String, String> signupMap = getSignUpMap();
        if (signupMap != null)
            signUpWithEmail(signupMap);
    }

    /**
     * 注册邮箱账户
     */
    private void signUpWithEmail(final Map<String, String> params) {
        // The flag is checked here rather than in onSignUpEmail, so field validation still runs
        // and shows its toasts while a request is pending.
        if (isLoading) return;
        isLoading = true;
        showProgressDialog(getString(R.string.login_processing));
        AppBo.newInstance(context).addEmailUser(new HttpCallBack<BaseResp>() {
            @Override
            public void progress(Object... values) {
            }

            @Override
            public void onNetWorkError() {
                serverError();
            }

            @Override
            public void call(BaseResp model) {
                // Every server reply goes to signUpSuccess, which decides success from isSuccess
                // rather than from the transport result.
                signUpSuccess(model, params);
            }
        }, params);
    }

    /**
     * 注册请求返回后的处理
     */
    public void signUpSuccess(BaseResp model, Map<String, String> params) {
        dismissProgressDialog();
        // A failed sign-up clears the flag. On success the flag stays set through the follow-up
        // login, and loginSuccess or serverError clears it.
        if (!model.isSuccess()) {
            isLoading = false;
            ToastUtil.showShort(model.getMsg());
        } else {
            ToastUtil.showShort(R.string.sign_sign_up_success);
            // Logs in with the address and password that were just registered, taken from the
            // params map by its keys.
            loginWithEmail(params.get("email_login_id"), params.get("password"));
        }
    }

    /**
     * 邮箱登录
     */
    private void loginWithEmail(String email, String password) {
        showProgressDialog();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email_login_id", email);
        params.put("password", password);
        // Both email paths converge here. is_email is true so loginSuccess stores the email
        // account and password.
        AppBo.newInstance(context).userEmailLogin(new HttpCallBack<BaseResp>() {
            @Override
            public void call(BaseResp model) {
                loginSuccess(model, true);
            }

            @Override
            public void progress(Object... values) {
            }

            @Override
            public void onNetWorkError() {
                serverError();
            }
        }, params);
    }

    /**
     * facebook登录
     */
    public void onLoginFacebook(View view) {
        // The flag stays set until the Facebook callback reports cancel or error, or until the
        // server login finishes.
        if (isLoading)
            return;
        isLoading = true;
        initialFacebook();
        // The login result comes back through onActivityResult, which forwards it to
        // callbackManager, and the callback registered in initialFacebook then runs.
        LoginManager.getInstance().logInWithReadPermissions(this, permissions);
    }

    /**
     * 用访问令牌进行登录
     */
    private void loginWithFacebook(AccessToken at) {
        showProgressDialog();
        AppBo.newInstance(context).userLogin(new HttpCallBack<BaseResp>() {
            @Override
            public void call(BaseResp model) {
                // is_email is false, so loginSuccess saves the Facebook id instead of email
                // credentials.
                loginSuccess(model, false);
            }

            @Override
            public void progress(Object... values) {
            }

            @Override
            public void onNetWorkError() {
                serverError();
            }
        }, null, at);
    }

    /**
     * 使用邮箱和密码登录
     */
    public void onLoginWithEmail(View view) {
        String email = ((EditText) findViewById(R.id.sign_login_email)).getText().toString();
        String password = ((EditText) findViewById(R.id.sign_login_password)).getText().toString();
        // Empty fields are reported before the loading check, so the toast appears even while
        // another request is in flight.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            ToastUtil.showShort(R.string.sign_not_fill_all_field);
            return;
        }
        if (isLoading)
            return;
        isLoading = true;
        loginWithEmail(email, password);
    }

    /**
     * 登录请求返回后的处理
     * @param model 服务器响应
     * @param is_email 是否邮箱登录
     */
    private void loginSuccess(BaseResp model, boolean is_email) {
        // Cleared before the status check so a failed login allows an immediate retry.
        isLoading = false;
        dismissProgressDialog();
        if (model.isSuccess()) {
            // Parses the response data into a UserEntity that is shared through MyApplication.user
            // for the rest of the app.
            MyApplication.user = JsonUtil.toObject(model.getData(), UserEntity.class);
            if (is_email) {
                // Type "1" marks an email login and stores both account and password. Type "2"
                // below marks a Facebook login and stores only the Facebook id.
                SharedPreferencesUtil.setValue(getApplicationContext(), "app_type", "1");
                SharedPreferencesUtil.setValue(getApplicationContext(), "app_acount", MyApplication.user.email_login_id);
                SharedPreferencesUtil.setValue(getApplicationContext(), "app_pwd", MyApplication.user.password);
            } else {
                SharedPreferencesUtil.setValue(getApplicationContext(), "app_type", "2");
                SharedPreferencesUtil.setValue(getApplicationContext(), "app_acount", MyApplication.user.fb_login_id);
            }
            // Tells registered listeners to refresh user-dependent UI before the screen closes.
            RefreshUserUIMsgMgr.newInstance().notifyDataSetChanged();
            ToastUtil.showShort(getString(R.string.login_success));
            finish();
        } else {
            ToastUtil.showShort(model.getDesc());
        }
    }

    /**
     * 当前无网络处理
     */
    private void serverError() {
        // Shared by every network-error path, so each one clears the flag and the dialog the same
        // way.
        isLoading = false;
        dismissProgressDialog();
        ToastUtil.showShort(R.string.common_no_network);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only forwards results once a Facebook login has created the callback manager.
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * facebook的初始化
     */
    private void initialFacebook() {
        // Setup happens only on the first Facebook attempt. Later attempts reuse the same manager,
        // the same registered callback and the single "email" read permission.
        if (callbackManager == null) {
            permissions = new ArrayList<String>();
            permissions.add("email");
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // isLoading stays true here because the server login is still to come.
                    loginWithFacebook(loginResult.getAccessToken());
                }

                @Override
                public void onCancel() {
                    isLoading = false;
                    ToastUtil.showShort(R.string.sign_login_cancelled);
                }

                @Override
                public void onError(FacebookException error) {
                    isLoading = false;
                    ToastUtil.showShort(getString(R.string.sign_login_error, error.toString()));
                }
            });
        }
    }

    public void onSignUpTabClick(View v) {
        // Highlights the tapped tab, restyles the other tab, and swaps which email action button
        // is shown. onLoginTabClick mirrors these steps in reverse.
        v.setBackgroundResource(R.color.common_assistant_pink);
        ((TextView) v).setTextColor(getResources().getColor(R.color.white));
        findViewById(R.id.sign_sign_up_with_email).setVisibility(View.VISIBLE);
        findViewById(R.id.sign_login_tab).setBackgroundResource(R.drawable.sign_tab_right_shape_bg);
        ((TextView) findViewById(R.id.sign_login_tab)).setTextColor(getResources().getColor(R.color.common_text_pink));
        findViewById(R.id.sign_login_with_email).setVisibility(View.GONE);
        // Fades the sign-up form in and the login form out over 200 ms.
        setCrossFaded(findViewById(R.id.sign_sign_up_layout), findViewById(R.id.sign_login_layout), 200);
    }

    public void onLoginTabClick(View v) {
        v.setBackgroundResource(R.color.common_assistant_pink);
        ((TextView) v).setTextColor(getResources().getColor(R.color.white));
        findViewById(R.id.sign_login_with_email).setVisibility(View.VISIBLE);
        findViewById(R.id.sign_sign_up_tab).setBackgroundResource(R.drawable.sign_tab_left_shape_bg);
        ((TextView) findViewById(R.id.sign_sign_up_tab)).setTextColor(getResources().getColor(R.color.common_text_pink));
        findViewById(R.id.sign_sign_up_with_email).setVisibility(View.GONE);
        setCrossFaded(findViewById(R.id.sign_login_layout), findViewById(R.id.sign_sign_up_layout), 200);
    }

    public void onForgotPassword(View view) {
        Intent intent = new Intent(context, ForgetPasswordActivity.class);
        startActivity(intent);
    }

    public static void setViewVisible(final View view, int time) {
        // Animates alpha to 1, and the visibility switches to VISIBLE only when the animation
        // ends.
        view.animate().alpha(1f).setDuration(time).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }
        });
    }

    public static void setViewGone(final View view, int time) {
        // Fades to alpha 0 and then sets GONE at the end, so the layout space collapses only after
        // the fade.
        view.animate().alpha(0f).setDuration(time).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
    }

    public static void setCrossFaded(View visible, View gone, int time) {
        setViewVisible(visible, time);
        setViewGone(gone, time);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard only when the activity is finishing, using the first-name field
        // as the view passed to hideSoftInput.
        if (isFinishing()) {
            hideSoftInput(findViewById(R.id.sign_first_name));
        }
    }
}
