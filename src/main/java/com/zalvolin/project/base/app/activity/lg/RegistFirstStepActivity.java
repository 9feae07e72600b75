/*
 * Collects a phone number, SMS code, nickname and password for registration, checks them locally
 * and submits them through AppBo. The get-code button requests a code, and on a "0" status
 * CodeCallBack starts the 60-second TimeCount. Each tick disables that button and shows the
 * seconds left, and it is re-enabled when the count finishes. The next button re-reads every
 * field, checks phone, code and password in that order, then sends addUser. DataCallBack closes
 * the screen on a "0" status. Both button requests show a progress dialog, which their callbacks
 * dismiss on response and on network error.
 */
package com.zalvolin.project.base.app.activity.lg;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.CommonUtils;
import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.base.BaseVPBActivity;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.ui.tools.TopUtil;

public class RegistFirstStepActivity extends BaseVPBActivity {
    private EditText phoneEt;
    private EditText signEt;
    private EditText nickEt;
    private EditText pwdET;
    private EditText pwdConfirmEt;

    private Button getSignBtn;
    private Button nextBtn;

    private String phone;
    private String signStr;
    private String nickName;
    private String pwdStr;
    private String pwdConfirStr;
    private String regCode = "-0";
    /**
     * Phone number read when the next button is pressed, kept apart from phone, which holds the
     * number read when the code was requested.
     */
    private String lastPhone;


    /**
     * Countdown created in initData with a 60000 ms total and a 1000 ms tick. CodeCallBack starts
     * it only after a successful code request.
     */
    private TimeCount time ;

    @Override
    protected int getMainContentViewId() {
        return R.layout.act_regist_first_step;
    }

    @Override
    protected void initComponents() {
        phoneEt = (EditText) findViewById(R.id.phone_number);
        signEt = (EditText) findViewById(R.id.sign_number);
        getSignBtn = (Button) findViewById(R.id.get_sign);
        nextBtn = (Button) findViewById(R.id.verification);

        nickEt = (EditText) findViewById(R.id.nick_name);
        pwdET = (EditText) findViewById(R.id.login_pwd);
        pwdConfirmEt = (EditText) findViewById(R.id.login_pwd_confirm);


        // Gives early feedback when focus leaves the password field, using the same rules as the
        // submit check. An empty value shows nothing, fewer than 6 characters warns that it is too
        // simple, and otherwise StringUtil.isPwdValid decides.
        pwdET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus){
                    String pwdStr = pwdET.getText().toString().trim();
                    if(!StringUtil.isEmpty(pwdStr)){
                        if(pwdStr.length() < 6){
                            ToastUtil.showShort("密码过于简单");
                        }else if(!StringUtil.isPwdValid(pwdStr)){
                            ToastUtil.showShort("密码格式错误");
                        }
                    }
                }
            }
        });

        getSignBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored in the field so the value sent with the code request can be referred to
                // later.
                phone = phoneEt.getText().toString().trim();
                if (StringUtil.isEmpty(phone)) {
                    ToastUtil.showShort("请输入手机号");
                    return;
                }
                if (!CommonUtils.isMobileNoValid(phone)) {
                    ToastUtil.showShort("手机号码格式错误");
                    return;
                }
                showProgressDialog("验证码获取中...");
                // The progress dialog stays up until CodeCallBack dismisses it, on either a
                // response or a network error.
                AppBo.newInstance(mContext).getCode(new CodeCallBack(), phone, "1");
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                lastPhone = phoneEt.getText().toString().trim();
                nickName = nickEt.getText().toString().trim();
                pwdStr = pwdET.getText().toString().trim();
                pwdConfirStr = pwdConfirmEt.getText().toString().trim();
                signStr = signEt.getText().toString().trim();

                // Checks run in order, and the first failure shows its toast and stops. The rest
                // of the input is never sent.
                if (StringUtil.isEmpty(lastPhone)) {
                    ToastUtil.showShort("请输入手机号");
                    return;
                }
                if (!CommonUtils.isMobileNoValid(lastPhone)) {
                    ToastUtil.showShort("手机号码格式错误");
                    return;
                }

                if (StringUtil.isEmpty(signStr)) {
                    ToastUtil.showShort("请输入验证码");
                    return;
                }

                if (StringUtil.isEmpty(pwdStr)) {
                    ToastUtil.showShort("请设置密码");
                    return;
                } else if (pwdStr.length() < 6) {
                    ToastUtil.showShort("密码过于简单");
                    return;
                } else if (!StringUtil.isPwdValid(pwdStr)) {
                    ToastUtil.showShort("密码格式错误");
                    return;
                }

                showProgressDialog("注册中...");
                // Sends phone, password, confirmation and verification code. DataCallBack handles
                // the reply.
                AppBo.newInstance(mContext).addUser(new DataCallBack(), lastPhone, pwdStr, pwdConfirStr, signStr);
            }
        });
    }

    @Override
    protected void initData() {
        TopUtil.updateTitle(mActivity, R.id.top_title, "注册账号");
        // With 60000 ms and 1000 ms ticks, the button shows about 60 whole-second values before
        // onFinish restores it.
        time = new TimeCount(60000, 1000);
    }


    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            // Restores the original label and makes the button tappable again once the countdown
            // ends.
            getSignBtn.setText("获取验证码");
            getSignBtn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Keeps the button unclickable for the whole countdown so no new code request can
            // start. Integer division truncates the time, so 45500 ms left displays "45".
            getSignBtn.setClickable(false);
            getSignBtn.setText(millisUntilFinished / 1000 + "");
        }
    }

    private class CodeCallBack implements HttpCallBack<BaseResp> {

        @Override
        public void progress(Object... values) {
        }

        @Override
        public void onNetWorkError() {
            dismissProgressDialog();
            ToastUtil.showShort(R.string.common_no_network);
        }

        @Override
        public void call(BaseResp model) {

            dismissProgressDialog();
            // A status of "0" counts as success. The timer starts only on that path, so a failed
            // request does not lock the button.
            if (model.getStatus().equals("0")) {

                ToastUtil.showShort("验证码已下发到您的手机");
                // 开始计数
                time.start();

            } else {
                // 提示错误
                ToastUtil.showShort(model.getDesc());
            }
        }
    }


    private class DataCallBack implements HttpCallBack<BaseResp> {

        @Override
        public void progress(Object... values) {
        }

        @Override
        public void onNetWorkError() {
            dismissProgressDialog();
            ToastUtil.showShort(R.string.common_no_network);
        }

        @Override
        public void call(BaseResp model) {

            dismissProgressDialog();

            // On success the activity finishes. Otherwise the server's description is shown and
            // the form stays open for another attempt.
            if (model.getStatus().equals("0")) {
                ToastUtil.showShort("注册成功");

                finish();

            } else {
                ToastUtil.showShort(model.getDesc());
            }
        }
    }

    private class CheckCallBack implements HttpCallBack<BaseResp> {

        @Override
        public void progress(Object... values) {
        }

        @Override
        public void onNetWorkError() {
            dismissProgressDialog();
            ToastUtil.showShort(R.string.common_no_network);
        }

        @Override
        public void call(BaseResp model) {

            // On a "0" status the data string is parsed as JSON. Any is_has value other than "n"
            // is reported as a taken nickname and dismisses the dialog. The "n" path leaves the
            // dialog showing.
            if (model.getStatus().equals("0")) {
                JSONObject json = new JSONObject();
                json = JSONObject.parseObject(model.getData());

                if (!json.getString("is_has").equals("n")) {
                    dismissProgressDialog();
                    ToastUtil.showShort("该昵称已存在");
                    return;
                }

            } else {
                dismissProgressDialog();
                ToastUtil.showShort("注册失败");
            }
        }
    }
}
