/*
 * Shows a web page full screen. start puts the URL into an intent extra, onCreate reads it and
 * binds views by resource name, and initView configures the WebView and loads the page. Links open
 * inside the same WebView, the title bar shows each finished page's title, and Back walks the page
 * history before closing. Certificate errors ask the user whether to continue or cancel.
 */
package com.dorratia.cdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

public class MyWebActivity extends Activity implements View.OnClickListener {

    /**
     * Intent extra key shared by start, which writes the URL, and onCreate, which reads it.
     */
    private static final String WEB_URL = "web_url";
    WebView webView;
    private TextView titleTv;
    private ImageView closeIv;

    private String web_url;

    private void initView() {
        WebSettings webSettings = webView.getSettings();
        // Turns off the HTTP cache, database and DOM storage and turns on JavaScript, so every
        // visit loads fresh.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDatabaseEnabled(false);
        webSettings.setDomStorageEnabled(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("UTF-8");

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished load, including followed links, so the title follows
                // the page currently shown.
                titleTv.setText(view.getTitle());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // The load waits for the user's choice. Continue calls proceed and the page goes
                // on loading; cancel calls cancel and stops it. The dialog texts come from string
                // resources looked up by name.
                AlertDialog.Builder builder = new AlertDialog.Builder(MyWebActivity.this);
                String title = ResourcesUtils.getStringFromRes(MyWebActivity.this, "htsd_ssl_err_title");
                String content = ResourcesUtils.getStringFromRes(MyWebActivity.this, "htsd_ssl_err_content");
                String positive = ResourcesUtils.getStringFromRes(MyWebActivity.this, "htsd_continue");
                String negative = ResourcesUtils.getStringFromRes(MyWebActivity.this, "htsd_pay_cancel");
                builder.setTitle(title);
                builder.setMessage(content);
                builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                });
                builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each navigation is loaded into this WebView instead of being handed to another
                // app, and returning true marks it as handled.
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(web_url);
    }

    public static void start(Context context, String web_url) {
        Intent intent = new Intent();
        // NEW_TASK lets start be called with a non-activity context, such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, MyWebActivity.class);
        intent.putExtra(WEB_URL, web_url);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back first steps back through the WebView history and closes the activity only when
        // there is no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The view id is resolved by resource name at runtime rather than through an R constant.
        if (v.getId() == ResourcesUtils.getId(this, "htsd_close")) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourcesUtils.getLayoutId(this, "htsd_web_activity"));
        titleTv = (TextView) findViewById(ResourcesUtils.getId(this, "htsd_title"));
        closeIv = (ImageView) findViewById(ResourcesUtils.getId(this, "htsd_close"));
        closeIv.setOnClickListener(this);
        webView = (WebView) findViewById(ResourcesUtils.getId(this, "htsd_wv"));
        // Read before initView, because initView loads this URL as its last step.
        web_url = getIntent().getStringExtra(WEB_URL);
        initView();
    }
}
