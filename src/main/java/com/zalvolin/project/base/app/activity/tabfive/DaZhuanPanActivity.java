/*
 * Shows the rotary game web page in a WebView that has JavaScript and zoom enabled. The URL is
 * Config.URL_ROTARY_GAME with the logged-in user's id added at the end, or the bare URL when there
 * is no user. A progress dialog is shown before loading and dismissed once the page reports 100
 * percent. The top-right text opens the history screen, and closing the screen notifies
 * RefreshUserMsgMgr.
 */
package com.zalvolin.project.base.app.activity.tabfive;

import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalvolin.project.base.MyApplication;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.base.BaseVPBActivity;
import com.zalvolin.project.base.common.Config;
import com.zalvolin.project.base.datamgr.RefreshUserMsgMgr;
import com.zalvolin.ui.tools.TopUtil;

public class DaZhuanPanActivity extends BaseVPBActivity {

    private TextView topRight;
    private WebView webView;
    private String href = "";

    @Override
    protected void initComponents() {
        topRight = (TextView) findViewById(R.id.top_right_title);
        topRight.setVisibility(View.VISIBLE);
        topRight.setText(R.string.big_award_record);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        // Setting a WebViewClient keeps page navigation inside this WebView instead of handing
        // links to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The dialog stays up until loading reports exactly 100, so a load that never
                // finishes leaves it showing.
                if (newProgress == 100) {
                    dismissProgressDialog();
                }
            }
        });
        showProgressDialog("");

        if (MyApplication.user != null) {
            // The id is added straight onto the end of the configured URL, e.g. user id 42 gives
            // URL_ROTARY_GAME + "42".
            href = Config.URL_ROTARY_GAME + MyApplication.user.id;
        } else {
            href = Config.URL_ROTARY_GAME;
        }
        webView.loadUrl(href);
    }

    @Override
    protected void initData() {
        TopUtil.updateTitle(mActivity, R.id.top_title, getString(R.string.big_round));
        topRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DaZhuanPanActivity.this, DaZhuanPanHistoryActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected int getMainContentViewId() {
        return R.layout.act_da_zhuan_pan;
    }

    @Override
    protected void onDestroy() {
        // Listeners of user data are told to refresh when this screen closes, before the base
        // class finishes tearing it down.
        RefreshUserMsgMgr.newInstance().notifyDataSetChanged();
        super.onDestroy();
    }
}
