/*
 * Turns SDK status reports into AppsFlyer events, as one of the observers that
 * AdvertSdkObserverImpl notifies. reportAdvertEvent first asks isReportAdvertEvent whether the
 * status may be sent, based on SharedPreferences flags and the server's init result. It then maps
 * the status to an event name. APPLICATION_INIT instead initialises and starts the AppsFlyer
 * library. SDK_LOGIN sends an event only on the second day after registration, and SDK_PAY_FINISH
 * builds a revenue payload. All sending goes through logEvent, which drops events in debug mode,
 * and mContext is shared between calls and the background start task.
 */
package com.cybenia.common.module.advert.impl;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cybenia.common.module.advert.AdvertSdkObserver;
import com.cybenia.common.module.advert.conts.AdvertStatusEnum;
import com.cybenia.common.util.Utils;
import com.cybenia.common.util.device.DeviceUtils;
import com.cybenia.common.util.futils.FLogger;
import com.cybenia.common.util.thread.ThreadManager;
import com.cybenia.sdk.AldTempData;
import com.cybenia.sdk.ApiSpace;
import com.cybenia.sdk.GameSdkImpl;
import com.cybenia.user.AldUserInitData;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class AppFlyerAdvertApi implements AdvertSdkObserver {

    private String TAG = "aldAppFlyer";
    /**
     * SharedPreferences int key: login-flow steps pass the gate only while the value stored under
     * it is 0.
     */
    public final static String appsFlyerTag = "ald_sdk_first_open";
    private static AppFlyerAdvertApi advertImpl;

    /**
     * Starts as the application context, is overwritten with the context of each reported status,
     * and is then read by the background start task.
     */
    private Context mContext;
    /**
     * Filled in on a ThreadManager thread during APPLICATION_INIT and passed to AppsFlyer as the
     * customer user id.
     */
    private String customerId = "";
    ExecutorService executorService = Executors.newCachedThreadPool();

    private AppFlyerAdvertApi() {
        mContext = GameSdkImpl.getInstance().mApplicationContext;
    }

    /**
     * The constructor reads GameSdkImpl's application context, so that context has to be set
     * before the first call.
     */
    public static AppFlyerAdvertApi getInstance() {
        if (null == advertImpl) {
            advertImpl = new AppFlyerAdvertApi();
        }
        return advertImpl;
    }

    // 两个时间差是第几天
    private int getDayNumber(long time1, long time2) {
        // Counts whole days of the difference from 1, in any time zone: under 24 hours is day 1,
        // 30 hours is day 2, 32.5 days is day 33.
        return (int) ((time1 - time2) / (24 * 60 * 60 * 1000L)) + 1;
    }

    // 是否上报广告事件
    private boolean isReportAdvertEvent(AdvertStatusEnum status) {
        // Three outcomes: core statuses always pass, login-flow steps depend on two stored flags,
        // and everything else goes to the server-driven rules below the switch.
        switch (status) {
            case SDK_INIT:
            case APPLICATION_INIT:
            case SDK_LOGIN:
            case GAME_LOGIN_ROLE:
            case GAME_LOGOUT_ROLE:
            case SDK_PAY_FINISH:
            case SDK_CREATE_ORDER:
                return true;
            case SDK_CLICK_LOGIN_BUTTON:
            case SDK_CLICK_REGISTER_BUTTON:
            case SDK_SEND_LOGIN_DATA:
            case SDK_SUCCESSFUL_LOGIN:
            case SDK_GOOGLE_LOGIN:
            case SDK_FACEBOOK_LOGIN:
            case SDK_SELECT_REGISTER:
            case SDK_INITIALIZATION_START:
            case SDK_INITIALIZATION_COMPLETE:
            case SDK_POPUP_LOGIN:
            case SDK_OPEN_LOGIN:
            case SDK_SERVER_TO_LOGIN:
            case SDK_SUCCESSFUL_REGISTER:
            case SDK_LOGIN_PAGE:
            case SDK_Guest_LOGIN:
                // Passes only while the int under appsFlyerTag is 0 and SDK_SEND_LOGIN_DATA has
                // not yet been sent. Both values live in SharedPreferences, so once
                // SDK_SEND_LOGIN_DATA goes out, these steps stay silent even after a restart.
                return Utils.SpUtils.getIntValue(GameSdkImpl.getInstance().mApplicationContext, appsFlyerTag) == 0 && !Utils.SpUtils.getBooleanValue(GameSdkImpl.getInstance().mApplicationContext, AdvertStatusEnum.SDK_SEND_LOGIN_DATA.name());
        }
        // Every other status reaches this point, e.g. GAME_CREATE_ROLE, SDK_REGISTER, ON_RESUME or
        // SDK_336_LOGIN. Before the server init result exists, or when its reportType is "0", such
        // a status is sent every time.
        if (ApiSpace.getInstance().initResultInfo == null) {
            return true;
        }
        if (ApiSpace.getInstance().initResultInfo.reportType.equals("0")) {
            return true;
        }

        //多同事件点击过只上报第一次
        if (Utils.SpUtils.getBooleanValue(mContext, status.name())) {
            return false;
        }
        Utils.SpUtils.setBooleanValue(mContext, status.name(), true);
        return true;
    }


    private void logEvent(Context context, String eventName, Map values) {

        // In debug builds nothing reaches AppsFlyer; only the log line is written.
        if (AldTempData.getInstance().isDebug) {
            FLogger.d("AppsFlyerRequestListener:" + eventName + " --> Error：debug状态不上报事件");
            return;
        }
        // The listener only logs the outcome, and a failed event is not retried.
        AppsFlyerLib.getInstance().logEvent(context, eventName, values, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                FLogger.d("AppsFlyerRequestListener:" + eventName + " --> onSuccess");
            }

            @Override
            public void onError(int code, @NonNull String message) {
                FLogger.d("AppsFlyerRequestListener:" + eventName + " --> onError:code:" + code + "  msg:" + message);
            }
        });
    }


    @Override
    public void reportAdvertEvent(Context context, AdvertStatusEnum status, Object data) {

        // The gate can write SharedPreferences flags, so calling it uses up the once-only slot
        // even if no event name is chosen below.
        if (!isReportAdvertEvent(status)) {
            return;
        }
        this.mContext = context;
        // Stays empty in every case except SDK_PAY_FINISH; the APPLICATION_INIT listener captures
        // this map and sends first_open with it.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        String name = null;
        switch (status) {
            case APPLICATION_INIT: {

                AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
                    @Override
                    public void onConversionDataSuccess(Map<String, Object> conversionData) {

                        // requireNonNull throws if the payload lacks af_status; the organic versus
                        // non-organic result only changes the log line.
                        if (Objects.requireNonNull(conversionData.get("af_status")).toString().equals("Organic")) {
                            FLogger.d("AppsFlyerConversionListener Organic");
                        } else {
                            FLogger.d("AppsFlyerConversionListener Non-Organic");
                        }
                        for (String attrName : conversionData.keySet()) {
                            FLogger.d("AppsFlyerConversionListener Success attribute: " + attrName + " = " +
                                    conversionData.get(attrName));
                            // first_open is sent only when AppsFlyer reports is_first_launch as
                            // true, and logEvent still drops it in debug mode.
                            if (attrName.equals("is_first_launch")) {
                                boolean isFirstLaunch = (boolean) conversionData.get(attrName);
                                if (isFirstLaunch) {
                                    logEvent(context, "first_open", eventValue);
                                    FLogger.d("AF first_open");
                                }
                            }
                        }
                    }

                    @Override
                    public void onConversionDataFail(String errorMessage) {
                        FLogger.d("AppsFlyerConversionListener error getting conversion data: " + errorMessage);
                    }

                    @Override
                    public void onAppOpenAttribution(Map<String, String> attributionData) {

                        for (String attrName : attributionData.keySet()) {
                            FLogger.d("AppsFlyerConversionListener attribute: " +
                                    attrName + " = " + attributionData.get(attrName));
                        }
                    }

                    @Override
                    public void onAttributionFailure(String errorMessage) {
                        FLogger.d("AppsFlyerConversionListener Failure onAttributionFailure : " + errorMessage);
                    }
                };

                // AppsFlyer holds back its launch reporting until a customer user id is supplied,
                // which setCustomerIdAndLogSession does inside the background task below.
                AppsFlyerLib.getInstance().waitForCustomerUserId(true);
                // The dev key comes from APPSFLYER_KEY in the config file, with an empty string if
                // the key is absent.
                AppsFlyerLib.getInstance().init(Utils.ConfigUtil.readConfigFromFile(mContext, "APPSFLYER_KEY", ""), conversionListener, context);
                // Library debug logging follows the server flag and is false whenever ApiSpace has
                // no init result yet.
                boolean isLogDebug = (null != ApiSpace.getInstance()) && ApiSpace.getInstance().initResultInfo != null ? ApiSpace.getInstance().initResultInfo.logDebug : false;

                AppsFlyerLib.getInstance().setDebugLog(isLogDebug);
                // Looking up the customer id runs off the calling thread; start is called before
                // the id is set, and both use mContext as it stands when the task runs.
                ThreadManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        customerId = DeviceUtils.getCustomerId(mContext.getApplicationContext());
                        FLogger.d("AF reportAdvertEvent active customerId = " + customerId);
                        AppsFlyerLib.getInstance().start(mContext, Utils.ConfigUtil.readConfigFromFile(mContext, "APPSFLYER_KEY", ""), new AppsFlyerRequestListener() {
                            @Override
                            public void onSuccess() {
                                FLogger.d("AppsFlyer:start --> onSuccess");
                            }

                            @Override
                            public void onError(int code, String message) {
                                FLogger.d("AppsFlyer:start --> onError:code:" + code + "  msg:" + message);
                            }
                        });
                        AppsFlyerLib.getInstance().setCustomerIdAndLogSession(customerId, mContext);
                    }
                });
                break;
            }
            case SDK_LOGIN: {
                // reg_time is in seconds, and appending "000" to its string converts it to
                // milliseconds, e.g. 100 becomes "100000". A reg_time that is not a number makes
                // Long.valueOf throw NumberFormatException.
                int day = getDayNumber(System.currentTimeMillis(), Long.valueOf(AldUserInitData.getInstance().mSession.reg_time + "000"));
                FLogger.d("AppsFlyer SDK_LOGIN:retented user " + day + "nd day");
                // Only a gap of 24 to under 48 hours, e.g. 30 hours giving day 2, produces
                // next_day_login; on every other day name stays null and nothing is sent.
                if (day == 2) {//次留
                    name = "next_day_login";
                }
                break;
            }
            case GAME_LOGIN_ROLE:
                name = "loginRole";
                break;
            case GAME_LOGOUT_ROLE:
                name = "logoutRole";
                break;
            // These two go through the gate's server-driven branch, so when reportType is not "0"
            // each is sent once.
            case GAME_CREATE_ROLE:
                name = "createdRole";
                break;
            case SDK_REGISTER:
                name = "registration";
                FLogger.d("AppsFlyer设置SDk注册");
                break;
            case SDK_GOOGLE_LOGIN:
                name = "sdk google";
                break;
            case SDK_CLICK_REGISTER_BUTTON:
                name = "sdk confirm register";
                break;
            case SDK_FACEBOOK_LOGIN:
                name = "sdk fb";
                break;
            case SDK_SELECT_REGISTER:
                name = "im register";
                break;
            case SDK_Guest_LOGIN:
                name = "sdk tourist";
                break;
            case SDK_CREATE_ORDER:
                name = "initiated_checkout";
                break;
            case SDK_INITIALIZATION_START:
                name = "sdk initialization start";
                break;
            case SDK_INITIALIZATION_COMPLETE:
                name = "sdk initialization complete";
                break;
            case SDK_POPUP_LOGIN:
                name = "sdk popup login";
                break;
            case SDK_OPEN_LOGIN:
                name = "sdk open login";
                break;
            case SDK_SERVER_TO_LOGIN:
                name = "sdk server to login";
                break;
            case SDK_SUCCESSFUL_LOGIN:
                name = "sdk successful login";
                break;
            case SDK_LOGIN_PAGE:
                name = "sdk login page";
                break;
            case SDK_SUCCESSFUL_REGISTER:
                name = "sdk successful register";
                break;
            case SDK_CLICK_LOGIN_BUTTON:
                name = "sdk click login button";
                break;
            case SDK_SEND_LOGIN_DATA:
                name = "sdk send login data";
                // Setting this flag stops all later login-flow steps from passing
                // isReportAdvertEvent.
                Utils.SpUtils.setBooleanValue(GameSdkImpl.getInstance().mApplicationContext, AdvertStatusEnum.SDK_SEND_LOGIN_DATA.name(), true);
                break;
            case SDK_PAY_FINISH: {
                name = "af_purchase";
                // data must be a JSONObject or the cast throws; optString returns "" for missing
                // keys, so an absent amountUsd sends af_revenue as "".
                JSONObject jsonData = (JSONObject) data;
                eventValue.put("af_revenue", "" +  jsonData.optString("amountUsd"));
                eventValue.put("af_currency", "USD");
                eventValue.put("af_pay", "ald");
                eventValue.put("amount_real", jsonData.optString("amountReal"));
                eventValue.put("currency_real", jsonData.optString("currency"));
                eventValue.put("ald_orderid",jsonData.optString("ald_orderid"));
                // Sent with the application context, and the return skips the shared send at the
                // end so the purchase is not logged twice.
                logEvent(context.getApplicationContext(),name, eventValue);
                FLogger.d("af上报充值"+eventValue.toString());
                return;
            }
        }
        // 只有设置了事件名的状态才上报
        if (name != null) {
            logEvent(context, name, eventValue);
        }
    }

    @Override
    public void reportTrackEvent(Context context, String orderID, String data) {
        // Not gated by isReportAdvertEvent; orderID serves as both event name and the single key,
        // e.g. orderID "x" with data "y" sends event "x" with {x=y}.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put(orderID, data);
        logEvent(context, orderID, eventValue);
    }
}
