/*
 * Hosts a web page in a view tree built in code: a black bar with a back arrow above a
 * ProgressWebView. The page comes from the url intent extra or, without one, from
 * ApiClient.getWebPayUrl with the session user name and an optional cp_product_id. A loading
 * dialog stays up until a page finishes loading. The activity itself is exposed to page script as
 * AldWebJsBridge, whose onPaySuccess reports a finished payment to GameSdkImpl only when the
 * ald_pay extra is true.
 */
package com.cybenia.user.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cybenia.api.ApiClient;
import com.cybenia.common.util.Utils;
import com.cybenia.common.util.futils.Logger;
import com.cybenia.common.util.ui.DialogHelper;
import com.cybenia.sdk.GameSdkImpl;
import com.cybenia.user.AldUserInitData;
import com.cybenia.user.view.ui.ProgressWebView;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") public class WebViewActivity extends Activity {
	private ProgressWebView webview; 
	/**
	 * Static, so these values are shared by every instance of this activity; onDestroy resets both
	 * to empty.
	 */
	static String result_code="";
	private Activity that;
	static String result_url="";
	private String url;
	private LinearLayout rootLayout;

	 @SuppressWarnings("all") @Override public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		if (getActionBar() != null) 
			getActionBar().hide();
		that=this; 
		// The web view is created before initView because initView adds it to the layout.
		webview = new ProgressWebView(that); 
		initView();
		// Methods marked @JavascriptInterface, here onPaySuccess, become callable from page script
		// as AldWebJsBridge.onPaySuccess.
		webview.addJavascriptInterface(this, "AldWebJsBridge");
		 final Dialog dialog = DialogHelper.showProgress(that,
				 GameSdkImpl.getInstance().mApplicationContext.getResources().getString(
				 Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext,"string",
				 "ald_loading")),false);
		webview.setWebViewClient(new WebViewClient() {
			@Override 
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The dialog shown before loading closes when a page finishes; later pages call
				// dismiss again on the already closed dialog.
				dialog.dismiss();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override 
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.d(" web 准备加载:"+url);
				// Returning false lets the WebView load every link itself instead of handing it to
				// another app.
				return false;
			} 
		});
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {


                return super.onJsAlert(view, url, message, result);
            }
        });
		WebSettings webSettings = webview.getSettings(); 

		webSettings.setDatabaseEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Wide viewport together with overview mode makes the page load zoomed out to fit the
		// screen width.
		webSettings.setUseWideViewPort(true);
		webSettings.setDomStorageEnabled(true);
		//设置WebView屏幕自适应 start
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setDisplayZoomControls(false);
		webSettings.setAllowFileAccess(true); // 允许访问文件
		webSettings.setBuiltInZoomControls(true); // 设置显示缩放按钮
		webSettings.setSupportZoom(true); // 支持缩放 
		webSettings.setLoadWithOverviewMode(true);

		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setAllowFileAccess(true);
		
		// An explicit url extra wins; otherwise the pay URL is built from a JSON object holding
		// user_name and, if given, cp_product_id.
		if(getIntent().getStringExtra("url") !=null) {
			url = getIntent().getStringExtra("url");
		}else{
			JSONObject jsonParam = new JSONObject();
			try {
				jsonParam.put("user_name", AldUserInitData.getInstance().mSession.userName);
				if(getIntent().getStringExtra("cp_product_id")!=null){
					jsonParam.put("cp_product_id",getIntent().getStringExtra("cp_product_id"));
				}
				url = ApiClient.getInstance().getWebPayUrl(jsonParam);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		webview.loadUrl(url); 
	} 
	 private void initView(){
		 rootLayout = new LinearLayout(this);
		 rootLayout.setOrientation(LinearLayout.VERTICAL);
		 ImageView btBack=new ImageView(this);
		 // RelativeLayout params are used because the button's parent is the RelativeLayout bar;
		 // the button is 30 dp square with an 8 dp left margin and 10 dp top and bottom margins.
		 RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				 getPixelsFromDp(30), getPixelsFromDp(30));
		 layoutParams.setMargins(getPixelsFromDp(8),getPixelsFromDp(10),
				 0,getPixelsFromDp(10));
		 btBack.setLayoutParams(layoutParams);

		 Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
				 Utils.ResUtil.getResId(WebViewActivity.this
				 ,"drawable","ald_base_btn_back_white"));
		 btBack.setImageBitmap(bitmap);
		 btBack.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View view) {
				 WebViewActivity.this.finish();
			 }
		 });
		 RelativeLayout relativeLayout = new RelativeLayout(this);
		 LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(
				 ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		 relativeLayout.setGravity(Gravity.CENTER_VERTICAL);
		 relativeLayout.addView(btBack);
		 relativeLayout.setBackgroundColor(Color.BLACK);
		 relativeLayout.setLayoutParams(relativeLayoutParams);


		 LinearLayout.LayoutParams webViewLayoutParams = new LinearLayout.LayoutParams(
				 ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		 webview.setBackgroundColor(Color.WHITE);
		 rootLayout.setBackgroundColor(Color.WHITE);
		 rootLayout.addView(relativeLayout);
		 // The web view fills the space under the bar, and the root becomes the content view only
		 // after both children are added.
		 rootLayout.addView(webview,webViewLayoutParams);
		 setContentView(rootLayout);
	}

	private int getPixelsFromDp(int size) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Converts dp to pixels against the 160 dpi baseline, e.g. 30 dp at 480 dpi gives 30 * 480
		// / 160 = 90 px; integer division drops any fraction.
		return size * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
	}

	 @Override public void onDestroy() {
		 super.onDestroy();
		 result_url="";
		 result_code="";
		 if (webview != null) {
			 // Child views are removed before destroy, any throwable from destroy is ignored, and
			 // the field is nulled so no later code reaches the destroyed view.
			 webview.removeAllViews();
			 try {
				 webview.destroy();
			 } catch (Throwable ex) {
			 }
			 webview = null;
		 }

	 }

	@JavascriptInterface
	public void onPaySuccess(String code) {
		Logger.d("WebPayActivity onPaySuccess()");
		// Payment success is reported only when the activity was opened with ald_pay set to true,
		// and it passes GameSdkImpl's stored mOrderInfo.
		if(!getIntent().getBooleanExtra("ald_pay",false))
			return;
		GameSdkImpl.getInstance().onPayFinished(true, GameSdkImpl.getInstance().mOrderInfo);
	}
}
