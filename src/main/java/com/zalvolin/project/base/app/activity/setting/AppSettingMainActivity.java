/*
 * Settings screen that routes every button through one onClick dispatcher. The agreement, privacy
 * and about-us buttons open WebViewActivity with a URL from Config. Logout asks for confirmation,
 * clears the in-memory user and the stored app_type, app_pwd and app_acount values, then restarts
 * ModelA2MainActivity in a fresh task. The change-password entry is wired only for a logged-in
 * user with app_type "1". VersionCallBack parses a version-check reply and either reports the app
 * is current or offers an upgrade dialog whose confirm button is an UpdateVersion carrying the
 * download link.
 */
package com.zalvolin.project.base.app.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.SharedPreferencesUtil;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.ModelA2MainActivity;
import com.zalvolin.project.base.MyApplication;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.activity.common.WebViewActivity;
import com.zalvolin.project.base.app.activity.lg.ChangePasswordActivity;
import com.zalvolin.project.base.app.base.BaseVPBActivity;
import com.zalvolin.project.base.common.Config;
import com.zalvolin.ui.tools.AlertBaseHelper;
import com.zalvolin.ui.tools.TopUtil;

public class AppSettingMainActivity extends BaseVPBActivity implements View.OnClickListener {

    @Override
    protected void initComponents() {

        // 服务协议
        findViewById(R.id.service_protocal_btn).setOnClickListener(this);
        // 隐私政策
        findViewById(R.id.privacy_protocal_btn).setOnClickListener(this);
        // 关于我们
        findViewById(R.id.about_us).setOnClickListener(this);
        // 退出登录
        findViewById(R.id.login_out).setOnClickListener(this);
        // When there is no user, or app_type is anything but "1", the button keeps its layout
        // visibility and gets no listener, so the change-password branch of onClick is never
        // reached for it.
        if (MyApplication.user != null) {
            // 仅 app_type 为 "1" 时显示修改密码按钮
            String type = SharedPreferencesUtil.getValue(getApplicationContext(), "app_type", "");
            // The preference defaults to "" when absent, and the literal-first equals cannot throw
            // on a null result.
            if ("1".equals(type)) {
                findViewById(R.id.change_password_btn).setVisibility(View.VISIBLE);
                findViewById(R.id.change_password_btn).setOnClickListener(this);
            }
        }
    }

    @Override
    public void initData() {
        TopUtil.updateTitle(mActivity, R.id.top_title, getString(R.string.setting_title));

    }

    @Override
    public int getMainContentViewId() {
        return R.layout.act_app_setting_main;
    }

    @Override
    public void onClick(View v) {
        // Each web page branch passes its address to WebViewActivity under the "url" extra key;
        // only the Config constant differs between them.
        int id = v.getId();
        if (id == R.id.about_us) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", Config.URL_ABOUT_US);
            startActivity(intent);
        } else if (id == R.id.service_protocal_btn) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", Config.URL_ABOUT_US_SERVICE);
            startActivity(intent);
        } else if (id == R.id.privacy_protocal_btn) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", Config.URL_ABOUT_US_PRIVACY);
            startActivity(intent);
        } else if (id == R.id.login_out) {
            AlertBaseHelper.showConfirm(mActivity, getString(R.string.common_notice), getString(R.string.confirm_exit),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The user and the three stored keys are cleared before the intent is
                            // built, so by the time ModelA2MainActivity starts, MyApplication.user
                            // is null and the keys hold empty strings.
                            MyApplication.user = null;
                            SharedPreferencesUtil.setValue(getApplicationContext(), "app_type", "");
                            SharedPreferencesUtil.setValue(getApplicationContext(), "app_pwd", "");
                            SharedPreferencesUtil.setValue(getApplicationContext(), "app_acount", "");
                            Intent intent = new Intent(AppSettingMainActivity.this, ModelA2MainActivity.class);
                            // NEW_TASK with CLEAR_TASK empties the existing task, so Back cannot
                            // return to this screen or to anything opened while logged in;
                            // finish() ends this activity as well.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }
                    });
        } else if (id == R.id.change_password_btn) {
            Intent intent = new Intent(mContext, ChangePasswordActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Handles a version-check reply: it dismisses the progress dialog, then toasts "latest", shows
     * an upgrade prompt, or toasts a detection failure.
     */
    private class VersionCallBack implements HttpCallBack<BaseResp> {

        @Override
        public void call(BaseResp resp) {
            dismissProgressDialog();
            // A reply counts as successful when isSuccess() is true or the status string is "0".
            if (resp.isSuccess() || resp.getStatus().equals("0")) {
                JSONObject json = new JSONObject();
                json = JSONObject.parseObject(resp.getData());
                // isNew 为 "y" 表示已是最新版本
                if (json.getString("isNew").equals("y")) {
                    ToastUtil.showShort(getString(R.string.is_latest_already));
                } else {
                    String versionName = json.getString("version");
                    String versionDesc = json.getString("desc");
                    String url = json.getString("href");
                    String find_new_version = getString(R.string.find_new_version);
                    // The version name and description fill the two placeholders of the upgrade
                    // message resource, in that order.
                    String content = getString(R.string.version_upgrade_content, versionName, versionDesc);
                    // 马上升级
                    String upgrade = getString(R.string.version_upgrade_confirm);
                    // 取消
                    String cancel = getString(R.string.common_cancel);
                    // The confirm button runs UpdateVersion with the reply's href; the cancel
                    // listener has an empty body and leaves dismissal to the helper.
                    AlertBaseHelper.showConfirm(mActivity, find_new_version, content, upgrade, cancel,
                            new UpdateVersion(url), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                }
            } else {
                ToastUtil.showShort(getString(R.string.detect_version_fail));
            }
        }

        @Override
        public void progress(Object... progress) {

        }

        @Override
        public void onNetWorkError() {
        }
    }

    /**
     * Click handler that holds one download link, given at construction, and hands it to the
     * system when clicked.
     */
    private class UpdateVersion implements View.OnClickListener {

        private String downLoadUrl;

        public UpdateVersion(String downLoadUrl) {
            this.downLoadUrl = downLoadUrl;
        }

        @Override
        public void onClick(View v) {
            // ACTION_VIEW with the parsed URI lets the system choose the handling app, for example
            // a browser for an http link. The alert is dismissed after the activity is launched.
            Uri uri = Uri.parse(downLoadUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            AlertBaseHelper.dismissAlert(mActivity);
        }
    }
}
