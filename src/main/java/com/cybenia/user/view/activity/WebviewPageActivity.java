package com.cybenia.user.view.activity;

import android.os.Bundle;

import com.cybenia.api.ApiClient;

/**
 * Web page screen (help, agreement, privacy, notice, customer service): WebViewActivity with the
 * page given by extra "webview_url", or the customer-service page when extra
 * "CUSTOMER_SERVICE_URL" is "1".
 */
public class WebviewPageActivity extends WebViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String url;
        if ("1".equals(getIntent().getStringExtra("CUSTOMER_SERVICE_URL"))) {
            url = ApiClient.getInstance().getWebCustomerServiceUrl(this);
        } else {
            url = getIntent().getStringExtra("webview_url");
        }
        getIntent().putExtra("url", url == null ? "" : url);
        super.onCreate(savedInstanceState);
    }
}
