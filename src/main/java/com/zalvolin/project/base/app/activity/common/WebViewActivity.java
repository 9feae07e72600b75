/*
 * Shows a web page or inline HTML chosen by intent extras, and turns the end of a payment in that
 * page into a move to the app's result screens. A payment counts as finished when a request
 * carries the receipt "goal" parameter, or when page script calls paySuccess on the JsUseJava
 * bridge. Both set is_success. payDone then opens PayMainActivity for recharges, or
 * PaySuccessActivity with goods or amount extras, and finishes. In onCreate, getParameter has to
 * run before addWebview, because addWebview reads the url, content and isContent it sets. The
 * lifecycle methods pause, resume and destroy the WebView along with the activity.
 */
package com.zalvolin.project.base.app.activity.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.umeng.analytics.MobclickAgent;
import com.zalvolin.android.tools.Log;
import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.activity.tabfive.PaySuccessActivity;
import com.zalvolin.project.base.app.activity.tabfour.PayMainActivity;
import com.zalvolin.ui.tools.TopUtil;
import com.zalvolin.widget.WebViewWidget;

import java.util.ArrayList;

public class WebViewActivity extends Activity
{

  /**
   * Page script reaches Js2JavaInterface through this global name, for example
   * JsUseJava.paySuccess().
   */
  String Js2JavaInterfaceName = "JsUseJava";
  WebViewWidget webView;
  ProgressBar progressbar;
  LinearLayout llLayout;
  /**
   * Written from shouldInterceptRequest and from the script bridge. It is read by payDone, the
   * return button and the back key.
   */
  boolean is_success = false;
  String chongZhiAmount,goods_id,goods_count;
  boolean isOnPause;
  ArrayList<String> goods_name;
  /**
   * These codes are compared with the "FROM_PAY" extra held in from_no. A value of 0 means the
   * page is not part of a payment flow.
   */
  public static int FROM_CHONG_ZHI = 1;
  public static int FROM_BUY = 2;
  public static int FROM_CART = 3;
  public static int FROM_RECHARGE = 4;
  String title,content,url;
  boolean isContent;
  int from_no = 0;

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.web_view_activity);
    // After a payment, the return button routes through payDone; otherwise it only closes the
    // page.
    findViewById(R.id.btn_top_return).setOnClickListener(new View.OnClickListener()
    {
     public void onClick(View v)
      {
        if (is_success)
        {
          payDone();
        }else{
        	finish();
        }
      }

    });
    getParameter();
    llLayout = (LinearLayout)findViewById(R.id.web_view_layout);
    addWebview();
  }

  protected void onPause()
  {
    super.onPause();
    MobclickAgent.onPause(this);
    try
    {
      if (this.webView != null)
      {
        // WebView.onPause is called by reflection
        this.webView.getClass().getMethod("onPause", new Class[0]).invoke(this.webView, (Object[])null);
        this.isOnPause = true;
      }
    }
   catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  protected void onResume()
  {
    super.onResume();
    MobclickAgent.onResume(this);
    try{

	      if (this.isOnPause)
	      {
	        if (this.webView != null)
	        {
	          this.webView.getClass().getMethod("onResume", new Class[0]).invoke(this.webView, (Object[])null);
	        }
	        this.isOnPause = false;
	      }
    }
   catch (Exception e)
    {
      e.printStackTrace();
    }
  }


  public void onDestroy()
  {
    super.onDestroy();
    // Setting the field to null makes any later lifecycle callback skip the destroyed view.
    if (this.webView != null)
    {
      this.webView.stopLoading();
      this.webView.destroy();
      this.webView = null;
    }
  }



  private void getParameter()
  {
	  // IsContent chooses the source: either url or content is read, and the other stays null.
	  isContent = getIntent().getBooleanExtra("IsContent", false);
	  if (!isContent) {
		this.url = getIntent().getStringExtra("url");
	  }else{
		  this.content = getIntent().getStringExtra("Content");
	  }
	 this.from_no = getIntent().getIntExtra("FROM_PAY",0);
	 this.chongZhiAmount = getIntent().getStringExtra("ChongZhiAmount");
	 this.goods_id = getIntent().getStringExtra("goods_id");
	 this.goods_count = getIntent().getStringExtra("goods_num");
	 this.goods_name = getIntent().getStringArrayListExtra("goods_name");
	 this.title = getIntent().getStringExtra("Title");
	 // An explicit Title is fixed for good; without one, onReceivedTitle uses each page's own
	 // title.
	 if (!StringUtil.isEmpty(title)) {
		 TopUtil.updateTitle(this, R.id.top_title, this.title);
	 }
  }



  @SuppressLint("SetJavaScriptEnabled")
  private void addWebview()
  {
    // The WebView is built only once, but the load below runs on every call.
    if (this.webView == null)
    {
      this.webView = new WebViewWidget(this);
      WebSettings settings = this.webView.getSettings();
      settings.setJavaScriptEnabled(true);
      settings.setUseWideViewPort(false);
      settings.setLoadWithOverviewMode(true);
      settings.setSupportZoom(false);
      webView.addJavascriptInterface(new Js2JavaInterface(), Js2JavaInterfaceName);
      this.webView.setOnKeyListener(new View.OnKeyListener()
      {
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
          // With history, back either finishes the payment (payment flow and is_success) or goes
          // back one page, and the event is consumed. Without history, the activity finishes and
          // false is returned.
          if (event.getAction() == KeyEvent.ACTION_DOWN)
          {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (WebViewActivity.this.webView.canGoBack()))
            {
              if (WebViewActivity.this.from_no != 0 && WebViewActivity.this.is_success) {
            	  WebViewActivity.this.payDone();
              } else {
            	  WebViewActivity.this.webView.goBack();
              }
              return true;
            }
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (!WebViewActivity.this.webView.canGoBack()))
            	WebViewActivity.this.finish();
          }
          return false;
        }
      });
      WebChromeClient wvcc = new WebChromeClient(){
    	  @Override
    	public void onReceivedTitle(WebView view, String title) {
    		  super.onReceivedTitle(view, title);
    		  // A page title is used only when no Title extra was given.
    		  if(StringUtil.isEmpty(WebViewActivity.this.title)){
    			  TopUtil.updateTitle(WebViewActivity.this, R.id.top_title, title);
    		  }
    	}

		@Override
       	public void onProgressChanged(WebView view, int newProgress)
        {
          if (WebViewActivity.this.progressbar != null)
          {
            // The bar is updated only if progressbar has been set. At 100 it hides; for any other
            // value it is made visible and set, so 40 shows the bar at 40.
            if(newProgress==100)
            {
              WebViewActivity.this.progressbar.setVisibility(View.GONE);  
            }
            else
            {
              if (WebViewActivity.this.progressbar.getVisibility() == View.GONE)
            	  WebViewActivity.this.progressbar.setVisibility(View.VISIBLE);
              WebViewActivity.this.progressbar.setProgress(newProgress);
            }
          }
          super.onProgressChanged(view, newProgress);
        }
      };
      WebViewClient wvc = new WebViewClient()
      {
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
        }

        public void onPageFinished(WebView view, String url)
        {
        }

	    @Override
	    public WebResourceResponse shouldInterceptRequest(WebView view,
	    		String url) {
	    	// a request carrying the payment receipt goal marks the payment as done
	    	String goal = Uri.parse(url).getQueryParameter("goal");
	    	// Only an exact match counts. The request itself still loads as usual: just the flag
	    	// changes, and the routing waits for payDone from the return button, the back key or
	    	// the bridge.
	    	if (!StringUtil.isEmpty(goal)&&"Payment Done Receipt".equals(goal)) {
	    		Log.e("goal:"+goal);
	    		WebViewActivity.this.is_success = true;
			}
	    	return super.shouldInterceptRequest(view, url);
	    }

				@Override
		public boolean shouldOverrideUrlLoading(WebView view, String requestUrl) {
			 boolean result = false;
		    Uri uri = Uri.parse(requestUrl);
		    String host = uri.getHost();
		    String path = uri.getPath();
		    // unwrap redirect links to their target url
		    if ("mp.weixinbridge.com".equals(host) && "/mp/wapredirect".equals(path)) {
		      String url = uri.getQueryParameter("url");
		      if (url != null && !"".equals(url)) {
		        uri = Uri.parse(url);
		        path = uri.getPath();
		      }
		    }
		    String subject_id = uri.getQueryParameter("subject_id");
		    if ("/subject.html".equals(path) && (subject_id != null) && (!"".equals(subject_id))) {
		      result = true;
		    } else {
		      String tuan_id = uri.getQueryParameter("tuan_id");
		      if ("/tuan.html".equals(path) && (tuan_id != null) && (!"".equals(tuan_id))) {
		        result = true;
		      } else {
		        // Any other URL keeps the default handling.
		        result = super.shouldOverrideUrlLoading(view, requestUrl);
		      }
		    }
		    return result;
		}

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
        }
      };
      // Downloads are not handled in the page; the URL is handed to whatever app handles
      // ACTION_VIEW for it.
      DownloadListener downloadListener = new DownloadListener(){

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
    	  
      };
      this.webView.setDownloadListener(downloadListener);
      this.webView.setWebViewClient(wvc);
      this.webView.setWebChromeClient(wvcc);
      this.llLayout.addView(this.webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
      
    }
    // In URL mode, resetCookie runs before the load. In content mode the HTML is loaded with a
    // null base URL, so relative links in it have no base.
    if (!isContent) {
    	resetCookie();  
        webView.loadUrl(url);
	}else{
		this.webView.loadDataWithBaseURL(null, this.content, "text/html", "utf-8",null);
		
	}
  }

  private void resetCookie(){
  }
  
  /**
   * Sets one cookie for the given URL in the shared CookieManager and then syncs it through
   * CookieSyncManager.
   */
  public static void synCookies(Context context, String url,String cookie) {
	    CookieSyncManager.createInstance(context);
	    CookieManager cookieManager = CookieManager.getInstance();
	    cookieManager.setCookie(url, cookie);
	    CookieSyncManager.getInstance().sync();
	}
  
  private void removeCookie(Context context) {  
	    CookieSyncManager.createInstance(context);  
	    CookieManager cookieManager = CookieManager.getInstance();  
	    cookieManager.removeAllCookie();  
	    CookieSyncManager.getInstance().sync();  
	}
  
  public void payDone(){
	  // Does nothing until a payment has been flagged, so the callers can call it on every return.
	  if ((is_success)) {
		  if (from_no == FROM_RECHARGE) {
			gotoPaymain();
		  }else{
	    	  Intent intent = new Intent(this,PaySuccessActivity.class);
	    	  // Extras are added only in a payment flow. With goods_id set, the goods details go
	    	  // along; otherwise the recharge amount does. For example, from_no 2 with goods_id
	    	  // "12" passes FROM_PAY 2, goods_id, goods_name and goods_num.
	    	  if (from_no != 0) {
				intent.putExtra("FROM_PAY", from_no);
				if (!StringUtil.isEmpty(goods_id)) {
					intent.putExtra("goods_id", goods_id);
			    	intent.putExtra("goods_name", goods_name);
			    	intent.putExtra("goods_num", goods_count);
				}else {
					intent.putExtra("ChongZhiAmount", chongZhiAmount);
				}
			}
	    	  startActivity(intent);
		}
    	  finish();
      }
  }
  public void gotoPaymain(){
	  Intent intent = new Intent(WebViewActivity.this,PayMainActivity.class);
	  // CLEAR_TOP together with SINGLE_TOP brings an existing PayMainActivity to the front and
	  // removes the activities above it.
	  intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
	  startActivity(intent);
  }
  @Override
  public void onBackPressed() {
		// The superclass finishes the activity first; payDone can still start the success screen
		// after that if a payment was flagged.
		super.onBackPressed();
		payDone();
  }

  public class Js2JavaInterface {

      @JavascriptInterface
      public void paySuccess(){
    	  // Unlike the goal check, this routes at once: it sets the flag and calls payDone
    	  // straight away.
    	  is_success = true;
      	payDone();
      }
  }
}
