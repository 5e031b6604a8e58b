/*
 * Operations the SDK calls on the active channel: identity queries, init with an IChannelCallback
 * to report back through, login, logout and pay on an Activity, the exit view, customer service,
 * event tracking and cleanup.
 */
package com.cybenia.common.distribute;

import android.app.Activity;
import android.content.Context;

import com.cybenia.common.callback.ExtendCallBack;
import com.cybenia.sdk.model.OrderInfo;

/**
 * 渠道接口: what GameSdkImpl hands to the active channel.
 */
public interface IChannel {
    String getPlatformVersion();

    String getUserId();

    String getPlatformName();

    int getPlatformNum();

    void init(Activity activity, IChannelCallback cb);

    void login(Activity activity);

    void logout(Activity activity);

    void pay(Activity activity, OrderInfo orderInfo);

    boolean showExitView(Activity activity);

    void skipCustomerService(Activity activity, ExtendCallBack callBack);

    boolean isNeedChargeSign();

    void setDebug(boolean isDebug);

    void trackEvent(Context context, String eventType, String eventValue, boolean repeat);

    void onDestroy(Activity activity);
}
