/*
 * Hosts four tab fragments and a bottom bar, all declared in the layout, and shows one tab at a
 * time by switching the fragment views' visibility in onTabChange. At startup it opens any
 * "update" link passed in the launching intent and asks AppBo for the latest version.
 * VersionCallBack reads the reply and may show a confirm dialog whose confirm button,
 * UpdateVersion, opens the download link. A back press exits only when it follows an earlier one
 * within 8 seconds; the time of the earlier press is kept under "k_exist_app". Exiting sends a
 * local "action_exit_app" broadcast, clears MyApplication.user and finishes, and the exiting flag
 * keeps this from running twice.
 */
package com.zalvolin.project.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.zalvolin.android.http.BaseResp;
import com.zalvolin.android.http.HttpCallBack;
import com.zalvolin.android.tools.SharedPreferencesUtil;
import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.app.base.BaseVPBFragmentActivity;
import com.zalvolin.project.base.app.fragment.ModelA2BottomFragment;
import com.zalvolin.project.base.app.fragment.tabfive.TabFiveAFragment;
import com.zalvolin.project.base.app.fragment.tabfour.TabFourAFragment;
import com.zalvolin.project.base.app.fragment.tabone.TabOneAFragment;
import com.zalvolin.project.base.app.fragment.tabtwo.TabTwoAFragment;
import com.zalvolin.project.base.bo.AppBo;
import com.zalvolin.project.base.interfaces.TabChangeListener;
import com.zalvolin.ui.tools.AlertBaseHelper;

import java.util.Date;

/**
 * MainActivity
 *
 */

public class ModelA2MainActivity extends BaseVPBFragmentActivity implements TabChangeListener {
    /**
     * Looked up from the layout in initComponents. onTabChange and visibleReset rely on these
     * being set and on each fragment already having a view.
     */
    private TabOneAFragment fragmentOne;
    private TabTwoAFragment fragmentTwo;
    private TabFourAFragment fragmentFour;
    private TabFiveAFragment fragmentFive;
    private ModelA2BottomFragment fragmentBottom;

    /************************ facbook 统计重写方法开始 **************************/

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with deactivateApp in onPause so Facebook app-event logging tracks when this
        // activity is in the foreground.
        AppEventsLogger.activateApp(getApplication());
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    /************************ facbook 统计重写方法结束 **************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //初始化facebook统计
        FacebookSdk.sdkInitialize(getApplicationContext());

    }

    @Override
    protected void initComponents() {
        // These are found by their layout ids, so each cast holds only while the layout places the
        // matching fragment class under that id. The third tab's slot holds the TabFour fragment,
        // and the fourth tab's slot holds the TabFive fragment.
        fragmentOne = (TabOneAFragment) getSupportFragmentManager().findFragmentById(R.id.frag_one);
        fragmentTwo = (TabTwoAFragment) getSupportFragmentManager().findFragmentById(R.id.frag_two);
        fragmentFour = (TabFourAFragment) getSupportFragmentManager().findFragmentById(R.id.frag_four);
        fragmentFive = (TabFiveAFragment) getSupportFragmentManager().findFragmentById(R.id.frag_five);
        fragmentBottom = (ModelA2BottomFragment) getSupportFragmentManager().findFragmentById(R.id.bottom_bar);

        fragmentBottom.onMenuRecordBtn();


    }

    @Override
    protected void initData() {
        // Makes the first tab the visible one at start, since nothing else sets an initial tab.
        onTabChange(R.id.tab_bottom_one_btn);

        // When the launcher passes a non-empty "update" extra, it is opened as an ACTION_VIEW uri
        // by whichever app handles that link.
        String updateUrl = getIntent().getStringExtra("update");
        if (!StringUtil.isEmpty(updateUrl)) {
            Uri uri = Uri.parse(updateUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

        // Runs asynchronously, and its reply is handled in VersionCallBack.
        AppBo.newInstance(mContext).getNewVersion(new VersionCallBack());
    }

    /**
     * Hides all four tabs so that onTabChange can show exactly one. A tab id it doesn't recognise
     * leaves every tab hidden.
     */
    private void visibleReset() {
        fragmentOne.getView().setVisibility(View.GONE);
        fragmentTwo.getView().setVisibility(View.GONE);
        fragmentFour.getView().setVisibility(View.GONE);
        fragmentFive.getView().setVisibility(View.GONE);
    }

    @Override
    protected int getMainContentViewId() {
        return R.layout.act_model_a_2_main;
    }

    @Override
    public void onTabChange(int tabId) {
        visibleReset();
        // The bottom bar's third and fourth buttons map to fragmentFour and fragmentFive.
        if (tabId == R.id.tab_bottom_one_btn) {//第一个fragment
            fragmentOne.getView().setVisibility(View.VISIBLE);
        } else if (tabId == R.id.tab_bottom_two_btn) {//第二个fragment
            fragmentTwo.getView().setVisibility(View.VISIBLE);
        } else if (tabId == R.id.tab_bottom_three_btn) {//第三个fragment
            fragmentFour.getView().setVisibility(View.VISIBLE);
        } else if (tabId == R.id.tab_bottom_four_btn) {//第四个fragment
            fragmentFive.getView().setVisibility(View.VISIBLE);
        }
    }

    /*
     * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the ACTION_DOWN of the back key is intercepted. When exitPlatform returns true, the
        // event is consumed and the default back handling that would close the activity does not
        // run.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int k = event.getKeyCode();
            if (k == KeyEvent.KEYCODE_BACK) {
                return exitPlatform();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 退出平台
     */
    private boolean exitPlatform() {
        // Example: if the earlier press was stored at 95000 ms and this one comes at 100000 ms,
        // the gap is 5000, which is not above 8000, so the app exits. A press at 110000 ms gives a
        // gap of 15000, so a toast is shown and 110000 is stored as the new earlier press.
        long firstTime = SharedPreferencesUtil.getLong(mContext, "k_exist_app");
        Date date = new Date();
        long secondTime = date.getTime();

        if (secondTime - firstTime > 8000L) {// 如果两次按键时间间隔大于8秒，则不退出
            ToastUtil.showShort(getString(R.string.another_click_to_exit));// 提示用户
            SharedPreferencesUtil.setLong(mContext, "k_exist_app", secondTime);// 更新点击时间
            return true;
        } else {// 两次按键小于8秒时，退出应用
            doExit();
        }
        return false;
    }

    /**
     * 真正执行退出行为
     */
    private void doExit() {
        showEffectAndExit();

    }

    /**
     * Guards showEffectAndExit so the broadcast, the user reset and finish run only once, even if
     * back is pressed again before the activity has gone.
     */
    private boolean exiting = false;

    /**
     * 通过LocalBroadcastManager发送退出广播，finish activity;
     */
    private void showEffectAndExit() {
        if (!exiting) {
            exiting = true;

            // Only receivers registered with LocalBroadcastManager for "action_exit_app" in this
            // process get this, which lets other open screens close themselves.
            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("action_exit_app"));
            // Clears the process-wide logged-in user that WelcomeActivity fills after auto login.
            MyApplication.user = null;
            finish();
        }

    }

    /**
     * A reply counts as usable when isSuccess is true or the status is "0". Its data is parsed as
     * JSON, and the upgrade prompt appears only when "isNew" is present with a value other than
     * "y". Progress and network errors are ignored, so a failed check shows nothing.
     */
    private class VersionCallBack implements HttpCallBack<BaseResp> {

        @Override
        public void call(BaseResp resp) {
            if (resp.isSuccess() || resp.getStatus().equals("0")) {
                JSONObject obj = new JSONObject();
                // parseObject replaces the empty object made above. The null check covers data
                // that parses to nothing.
                obj = JSONObject.parseObject(resp.getData());
                if (obj != null) {
                    if (obj.containsKey("isNew")) {
                        if (!obj.getString("isNew").equals("y")) {

                            String versionName = obj.getString("version");
                            String versionDesc = obj.getString("app_desc");
                            String url = obj.getString("download_href");
                            String upgrade = getString(R.string.version_upgrade);
                            // The dialog text is built from the version_upgrade_content string
                            // with the reply's version and app_desc filled in.
                            String content = getString(R.string.version_upgrade_content, versionName, versionDesc);
                            String confirm = getString(R.string.version_upgrade_confirm);
                            String cancel = getString(R.string.common_cancel);

                            // The confirm button gets UpdateVersion with the reply's
                            // download_href. The cancel listener does nothing beyond the dialog's
                            // own handling.
                            AlertBaseHelper.showConfirm(mActivity, upgrade, content, confirm, cancel,
                                    new UpdateVersion(url), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    });
                        }
                    }
                }
            }
        }

        @Override
        public void progress(Object... obj) {
        }

        @Override
        public void onNetWorkError() {
        }
    }

    /**
     * Keeps the download link captured when the dialog was built. On click it opens the link with
     * ACTION_VIEW and then dismisses the alert.
     */
    private class UpdateVersion implements View.OnClickListener {
        private String downLoadUrl;

        public UpdateVersion(String downLoadUrl) {
            this.downLoadUrl = downLoadUrl;
        }

        @Override
        public void onClick(View v) {
            Uri uri = Uri.parse(downLoadUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            AlertBaseHelper.dismissAlert(mActivity);
        }
    }


}
