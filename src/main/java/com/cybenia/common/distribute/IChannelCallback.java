/*
 * Callbacks a channel makes into the SDK for init, login, logout, exit and pay; as an
 * IOrderCreateDelay it also takes orderCreateWithPayType. Order results come back through an
 * ApiCallBack, and the two noticeOrder overloads take either just extra JSON or an IPayNotifyBack
 * receiver.
 */
package com.cybenia.common.distribute;

import android.os.Handler;

import com.cybenia.api.ApiCallBack;
import com.cybenia.sdk.model.OrderInfo;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 渠道回调: how a channel reports back to the SDK and the game.
 */
public interface IChannelCallback extends IOrderCreateDelay {
    void onInitFinished(boolean isOk);

    void onExit(boolean isOK);

    void onLogout();

    void onInit(String s, HashMap<String, String> params);

    void getOrderId(JSONObject clientReturn, OrderInfo sdkParams, ApiCallBack callback);

    void noticeOrder(JSONObject extra);

    void onPayFinish(boolean isOK, OrderInfo order);

    void noticeOrder(JSONObject clientReturn, IPayNotifyBack notify);

    void onLoginFinish(boolean success, JSONObject clientReturn, Handler handler);
}
