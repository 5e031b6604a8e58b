/*
 * Adds a loading bar, a title hook and download hand-off to a WebView. The one- and two-argument
 * constructors add a thin horizontal ProgressBar as a child and install this file's inner
 * WebViewClient and WebChromeClient. They also send download URLs to an external app. The chrome
 * client feeds page progress into setProgressBarProgress, which hides the bar at 100, and passes
 * page titles to setTitle(String). setTitle(String) shortens each title into a TextView attached
 * earlier with setTitle(TextView). onScrollChanged moves the bar with the scroll offset so it
 * stays at the top of the visible area. The three-argument constructor sets up none of this and
 * leaves progressbar null.
 */
package com.cybenia.user.view.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybenia.common.util.Utils;
import com.cybenia.common.util.futils.Logger;

public class ProgressWebView extends WebView {
    private static final String TAG="ProgressWebView";

    /**
     * Null when the view is built with the three-argument constructor.
     */
    public ProgressBar progressbar;
    /**
     * Attached through setTitle(TextView). Until then, received titles are only logged.
     */
    private TextView titleTextView;

    /**
     * Besides the setup shared with the one-argument constructor, this constructor requests focus.
     * Its bar height is 6 raw pixels, while the one-argument constructor converts 6 dp to pixels.
     */
    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 启用当前View获取焦点
        this.requestFocus();
        // 实例化progressbar
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // 设置progressbar布局属性
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 6, 0, 0));
        // 把progressbar添加到webview
        addView(progressbar);
        // 设置WebViewClient
        setWebViewClient(new WebViewClient());
        // 设置WebChromeClient
        setWebChromeClient(new WebChromeClient());

        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The download URL is handed to whatever app handles ACTION_VIEW for it. Nothing
                // is downloaded inside the WebView, and nothing happens when no app handles it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Same bar, clients and download hand-off as the two-argument constructor, but without
     * requesting focus. The bar height is 6 dp converted with dpToPx.
     */
    public ProgressWebView(Context context){
        super(context);
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // 设置progressbar布局属性
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.ResUtil.dpToPx(context,6), 0, 0));
        // 把progressbar添加到webview
        addView(progressbar);
        // 设置WebViewClient
        setWebViewClient(new WebViewClient());
        // 设置WebChromeClient
        setWebChromeClient(new WebChromeClient());

        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Installs no bar, no custom clients and no download listener, so the progress, title and
     * download behaviour of this class does not apply.
     */
    public ProgressWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // WebView extends AbsoluteLayout, so its children are placed in content coordinates.
        // Copying the scroll offset into x/y keeps the bar at the top of the visible area; a
        // scroll to t=300 places it at y=300. A view without a bar has nothing to move.
        if (progressbar != null) {
            // Inside this WebView subclass, LayoutParams is AbsoluteLayout.LayoutParams, the same
            // type set on the bar in the constructors, so this cast matches.
            LayoutParams lp = (LayoutParams) progressbar.getLayoutParams();
            lp.x = l;
            lp.y = t;
            progressbar.setLayoutParams(lp);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Because this inner class shares the platform class's simple name, the unqualified new
     * WebViewClient() in the constructors creates this class.
     */
    private class WebViewClient extends android.webkit.WebViewClient {
        @Override
        public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
            Logger.d(TAG,"doUpdateVisitedHistory url=" + url);
            super.doUpdateVisitedHistory(webView, url, isReload);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return overrideUrlLoading(webView,url);
        }
    }

    /**
     * Always returns false, so the WebView loads the URL itself. When there is back history and a
     * hit-test result, loadUrl is also called. On the first page, where canGoBack is false, the
     * URL is only logged. Exceptions are printed and still end in false.
     */
    public boolean overrideUrlLoading(WebView view, String url){
        try{
            HitTestResult hitTestResult = view.getHitTestResult();
            if (!view.canGoBack() || hitTestResult == null ){
                Logger.d("!view.canGoBack()");
            }else{
               Logger.d(TAG,"shouldOverrideUrlLoading url=" + url);
                view.loadUrl(url);
            }
        }catch (Exception e){
            e.printStackTrace();

        }
        return false;
    }


    /**
     * Like the inner WebViewClient, this name is what the constructors' new WebChromeClient()
     * refers to.
     */
    public class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            setProgressBarProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Passes the WebView's current title rather than the callback's title argument.
            setTitle(view.getTitle());
        }
    }

    // 设置progressbar的数值
    public void setProgressBarProgress(int newProgress){
        Logger.d(" onProgressChanged  + newProgress" + newProgress);
        // At 100 the bar goes GONE. Any lower value makes it visible again, so the next page load
        // brings it back. The progress value itself is only set below 100.
        if (newProgress == 100) {
            progressbar.setVisibility(GONE);
        } else {
            if (progressbar.getVisibility() == GONE)
                progressbar.setVisibility(VISIBLE);
            progressbar.setProgress(newProgress);
        }
    }

    /**
     * A manual setting lasts only until the next progress update: 100 hides the bar and any lower
     * value shows it.
     */
    public void setProgressBarVisible(boolean visible){
        if (progressbar!=null){
            if (visible){
                progressbar.setVisibility(VISIBLE);
            }else {
                progressbar.setVisibility(GONE);
            }
        }
    }


    /**
     * Null or empty titles are ignored, and titles of up to 10 characters are shown whole.
     * "Account Settings Page" has 21 characters, so it becomes "Account Se...".
     */
    public void setTitle(String title){
        Logger.d("webview title:"+title);
        if (titleTextView != null && !TextUtils.isEmpty(title) ) {
            String shownTitle = title;
            if (title.length() > 10)
                shownTitle = title.substring(0, 10) + "...";

            titleTextView.setText(shownTitle);
        }
    }

    /**
     * Only titles received after this call reach the TextView; an earlier title is not shown
     * again.
     */
    public void setTitle(TextView titleTextView) {
        this.titleTextView = titleTextView;
    }
}
