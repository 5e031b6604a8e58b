/*
 * Connects a game to the platform's account, payment, sharing and advert-report services through a
 * single lazily created object that implements the channel, activity-lifecycle, application and
 * role-data interfaces. Payment starts in pay, which picks a pay-type name and asks the stored
 * channel callback to create an order. The response code then leads to one of three paths: a store
 * charge through channelPay and payInThirdSDK, a browser checkout in webPay followed by a confirm
 * dialog that calls checkPay, or an order-status check straight away. Login state is kept as flags
 * on AldTempData and a session on AldUserInitData. login, logout, notifyLoginSuccess, the
 * lifecycle hooks and showOrHideFloatWindow all read or reset that state. init must run before
 * pay, logout or showExitView, because they call the callback that init stores.
 */
package com.cybenia.user;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.browser.customtabs.CustomTabsIntent;

import com.cybenia.api.ApiCallBack;
import com.cybenia.api.ApiClient;
import com.cybenia.common.callback.ExtendCallBack;
import com.cybenia.common.callback.ObjCallBack;
import com.cybenia.common.distribute.IActivityCycle;
import com.cybenia.common.distribute.IApplication;
import com.cybenia.common.distribute.IChannel;
import com.cybenia.common.distribute.IChannelCallback;
import com.cybenia.common.distribute.IRoleDataAnaly;
import com.cybenia.common.model.InitResultInfo;
import com.cybenia.common.model.LoginMode;
import com.cybenia.common.model.ResultInfo;
import com.cybenia.common.module.advert.AdvertSdkObserverApi;
import com.cybenia.common.module.advert.conts.AdvertStatusEnum;
import com.cybenia.common.module.advert.impl.AppFlyerAdvertApi;
import com.cybenia.common.util.Utils;
import com.cybenia.common.util.futils.FLogger;
import com.cybenia.common.util.futils.Logger;
import com.cybenia.common.util.thread.ThreadManager;
import com.cybenia.common.util.ui.DialogHelper;
import com.cybenia.sdk.AldTempData;
import com.cybenia.sdk.ApiSpace;
import com.cybenia.sdk.GameSdkImpl;
import com.cybenia.sdk.R;
import com.cybenia.sdk.model.AldUserData;
import com.cybenia.sdk.model.OrderInfo;
import com.cybenia.sdk.model.RoleData;
import com.cybenia.user.distribute.IResultInfoCallBack;
import com.cybenia.user.distribute.IResultInfoWithCallback;
import com.cybenia.user.iap.IapManager;
import com.cybenia.user.view.activity.AccountBindActivity;
import com.cybenia.user.view.activity.LoginActivity;
import com.cybenia.user.view.ui.dialog.TipsDialog;
import com.cybenia.user.view.ui.floatWindow.FloatingButtonImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each interface method is answered here either by forwarding to mThirdsSDKManager,
 * AdvertSdkObserverApi, FloatingButtonImpl or the activities, or by doing nothing where the body
 * is empty.
 */
public class AldUserSDK implements IChannel, IActivityCycle, IApplication, IRoleDataAnaly {
    /**
     * Created by the first getInstance call and kept for the life of the process; nothing in this
     * class resets it.
     */
    private static AldUserSDK sdk;


    /**
     * The progress dialog that login shows while ApiSpace is still initialising. Keeping it in a
     * field lets the one-second retries reuse a single dialog, and lets the final pass through
     * login dismiss it.
     */
    private Dialog dialog;
    /**
     * The order id of the most recent web payment. webPay sets it and both buttons of
     * showCheckPayDialog read it at click time, so a second webPay before the click changes which
     * order gets checked.
     */
    private String checkOrderId;

    /**
     * The private constructor means this is the only way to get the object. Callers inside the
     * class also go through it, as pay's callback does.
     */
    public static AldUserSDK getInstance() {
        if (sdk == null) {
            sdk = new AldUserSDK();
        }
        return sdk;
    }

    /**
     * Left null until init stores the game's callback. pay, logout and showExitView call methods
     * on it directly and have no null check.
     */
    public IChannelCallback mChannelCallback;
    /**
     * Built together with this object. It holds the store and platform SDK wrappers whose exist()
     * checks, and the channel id, decide where a payment goes.
     */
    public ThirdsSDKManager mThirdsSDKManager = new ThirdsSDKManager();


    private AldUserSDK() {
    }

    @Override
    public String getPlatformVersion() {
        return "1.2.0";
    }

    @Override
    public String getUserId() {
        // Returns an empty string instead of null when nobody is logged in. The concatenation with
        // "" turns sessionId into a String whatever its declared type.
        if (AldUserInitData.getInstance().mSession == null) {
            return "";
        }
        return AldUserInitData.getInstance().mSession.sessionId + "";
    }

    @Override
    public String getPlatformName() {
        return "ald";
    }

    @Override
    public int getPlatformNum() {
        return 0;
    }


    @Override
    public void attachBaseContext(Application app, Context base) {

    }

    @Override
    public void applicationOnCreate(Application app) {
        // The third-party SDKs start before the APPLICATION_INIT advert event is sent, and that
        // event carries no payload.
        mThirdsSDKManager.applicationOnCreate(app);
        AdvertSdkObserverApi.getInstance().notifyAdvertReport(app, AdvertStatusEnum.APPLICATION_INIT, null);
    }

    @Override
    public void init(Activity activity, IChannelCallback cb) {
        // The callback is stored first, so it is already in place when onInitFinished fires below
        // and for every later pay, logout or exit call.
        mChannelCallback = cb;
        mThirdsSDKManager.init(activity);
        //查询历史订单
        IapManager.queryOrder(activity);
        // Init always reports success, once, through the channel callback, which tells the game.
        mChannelCallback.onInitFinished(true);
    }

    @Override
    public void roleLogin(Activity activity, RoleData rd) {
        // The role now in the game, for the customer-service page.
        AldTempData.getInstance().roleData = rd;
        // rd must not be null here because its role id is read for the report. roleCreate and
        // roleLevelUpdate send no payload and do not read rd.
        AdvertSdkObserverApi.getInstance().notifyAdvertReport(activity, AdvertStatusEnum.GAME_LOGIN_ROLE, rd.getRoleId());
    }

    @Override
    public void roleCreate(Activity activity, RoleData rd) {
        AdvertSdkObserverApi.getInstance().notifyAdvertReport(activity, AdvertStatusEnum.GAME_CREATE_ROLE, null);
    }

    @Override
    public void roleLevelUpdate(Activity activity, RoleData rd) {
        AdvertSdkObserverApi.getInstance().notifyAdvertReport(activity, AdvertStatusEnum.GAME_UPDATE_LEVEL, null);
    }

    @Override
    public void pay(final Activity activity, OrderInfo orderInfo) {
        // An empty or null product id stops the call with a toast before any order query or server
        // request, and the game gets no callback.
        if (TextUtils.isEmpty(orderInfo.getProducId())) {
            Utils.ToastUtil.show(activity, "product id is null");
            return;
        }
        //查询历史订单
        IapManager.queryOrder(activity);
        //三方的支付type
        String finalPayType="";
        // Each SDK that exists overwrites the one before it, so the last one present in the order
        // google, huawei, qoo, leidian, landie wins. For example, if google and huawei both exist,
        // the pay type is huawei's SDK name. If none exist, it stays the empty string.
        if (mThirdsSDKManager.googleSDK.exist()) {
            finalPayType = mThirdsSDKManager.googleSDK.getSDKName();
        }
        if (mThirdsSDKManager.huaweiSDK.exist()) {
            finalPayType = mThirdsSDKManager.huaweiSDK.getSDKName();
        }
        if (mThirdsSDKManager.qooSDK.exist()) {
            finalPayType = mThirdsSDKManager.qooSDK.getSDKName();
        }
        if (mThirdsSDKManager.leidianSDK.exist()) {
            finalPayType = mThirdsSDKManager.leidianSDK.getSDKName();
        }
        if (mThirdsSDKManager.landieSDK.exist()) {
            finalPayType = mThirdsSDKManager.landieSDK.getSDKName();
        }
        // Channel ids "344", "348" and "341" replace whatever the SDK checks chose with a fixed
        // name, so for channel "348" the pay type is always "samsung".
        if (Utils.ConfigUtil.getChannelId(activity).equals("344")) {
            finalPayType = "xiaomi";
        } else if (Utils.ConfigUtil.getChannelId(activity).equals("348")) {
            finalPayType = "samsung";
        } else if (Utils.ConfigUtil.getChannelId(activity).equals("341")) {
            finalPayType = "rustore";
        }
        Logger.d("订单创建返回---finalPayType:" + finalPayType);
        //请求创建订单
        String finalPayType1 = finalPayType;
        // The anonymous callback captures finalPayType1 because finalPayType is reassigned above
        // and so is not effectively final.
        getInstance().mChannelCallback.orderCreateWithPayType(orderInfo, finalPayType, new ApiCallBack() {
            @Override
            public void onFinish(String result) {
                // result is the raw server JSON string. Some fields are read from it as-is and
                // others only after decryption, as the note below explains.
                FLogger.d("订单创建返回：" + result);
                try {
                    JSONObject dataJsonObject = new JSONObject(result);
                    AdvertSdkObserverApi.getInstance().notifyAdvertReport(activity, AdvertStatusEnum.SDK_CREATE_ORDER, dataJsonObject);
                    // The code picks the path. 1 shows msg. 10001 means platform currency was
                    // spent, so the order is checked at once. Any other code goes to cut_pay: for
                    // example, code 0 with cut_pay 1 leads to webPay, and code 0 with cut_pay 0
                    // leads to channelPay.
                    int code = dataJsonObject.optInt("code");
                    String msg = dataJsonObject.optString("msg");
                    // code and msg are read from the raw response before this line replaces
                    // dataJsonObject with the decrypted payload, and the advert report above also
                    // gets the raw object. order_id, cut_pay and the channel pay fields come only
                    // from the decrypted one. An error (code 1) has no payload: its msg is plain text.
                    dataJsonObject = code == 1 ? dataJsonObject : new JSONObject(ApiClient.getInstance().decryptResponseResult(result));
                    FLogger.d("订单创建返回-dataJsonObject：" + dataJsonObject);

                    if (code == 1) {
                        Utils.ToastUtil.show(activity, msg);
                    } else if (code == 10001) {
                        FLogger.d("平台币消耗成功：" + msg);
                        //支付类型是平台币，直接拉我们自己的订单查询
                        String order_id = dataJsonObject.optString("order_id");
                        // The two-argument checkPay reports SDK_PAY_FINISH when the status is 1
                        // and otherwise stores the order id. Nothing is passed back to the game
                        // from this branch.
                        getInstance().checkPay(activity, order_id);
                    } else {
                        //cut_pay 为 1 时切换到网页支付
                        boolean isCutPay = dataJsonObject.optInt("cut_pay") == 1 ? true : false;
                        FLogger.d("无平台币消耗，判断是否切支付：" + isCutPay);
                        if (isCutPay) {
                            FLogger.d("切支付开启，跳网页");
                            //跳转网页支付
                            getInstance().webPay(activity, code, msg, dataJsonObject);
                        } else {
                            FLogger.d("切支付未开启，拉起渠道支付");
                            //拉起渠道支付
                            getInstance().channelPay(activity, code, msg, finalPayType1, dataJsonObject);
                        }
                    }
                } catch (JSONException e) {
                    // A response that is not valid JSON, raw or decrypted, is rethrown unchecked
                    // on whatever thread delivers onFinish.
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Override
    public void login(Activity activity) {
        // The branches are tried in order: third-party account switch, own account switch, return
        // after logout, then a normal first login. Only the first matching flag is acted on and
        // cleared.
        if (AldTempData.getInstance().isSwitchThirdAccount) {
            //切换第三方账号后，直接回调登录成功
            notifyLoginSuccess(activity);
            FloatingButtonImpl.getInstance().showFloatWindow();
            // This is cleared after the success callback, so the next login call falls through to
            // the later branches.
            AldTempData.getInstance().isSwitchThirdAccount = false;
        } else if (AldTempData.getInstance().isSwitchAccountLogin) {
            if (AldTempData.getInstance().isSwitchAccountLoginSuccess) {
                //自己sdk切号成功后，直接回调登录成功，并重置切号标记
                notifyLoginSuccess(activity);
                FloatingButtonImpl.getInstance().showFloatWindow();
                AldTempData.getInstance().isSwitchAccountLoginSuccess = false;
                AldTempData.getInstance().isSwitchAccountLogin = false;
            } else {
                //切号尚未完成，打开账号登录页
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("type", LoginActivity.LoginViewEnum.ACCOUNT_LOGIN_VIEW.toString());
                activity.startActivity(intent);
            }
        } else if (AldTempData.getInstance().isLogout) {

            // Saved users are loaded before the main login view opens. isLogout is cleared right
            // after starting the activity, so the following login call takes the normal path.
            AldUserInitData.getInstance().autoLoadUser(activity);
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("type", LoginActivity.LoginViewEnum.MAIN_LOGIN_VIEW.toString());
            activity.startActivity(intent);
            AldTempData.getInstance().isLogout = false;
        } else {
            // Before ApiSpace reports init, the whole of login is posted again every 1000 ms on
            // the decor view. Because it re-enters login, all the flags above are checked again on
            // each retry.
            if (!ApiSpace.getInstance().isInit) {
                //未初始化完成，显示进度框并稍后重试
                activity.getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The null check keeps later retries from stacking a new progress dialog
                        // each second. Only the first retry creates one.
                        if (dialog == null) {
                            dialog = new DialogHelper().showProgress(activity, "", false);
                            dialog.show();
                        }
                        AldUserSDK.this.login(activity);
                    }
                }, 1000);
                return;
            } else {
                // isLogin is cleared before the login screen opens; it becomes true again only in
                // notifyLoginSuccess.
                AldTempData.getInstance().isLogin = false;
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
                //初始化完成，展示登录界面。
                AdvertSdkObserverApi.getInstance().notifyAdvertReport(AdvertStatusEnum.SDK_POPUP_LOGIN, null);
                //正常走到登录页
                activity.startActivity(new Intent(activity, LoginActivity.class));
            }
        }
    }

    @Override
    public void logout(Activity activity) {
        // isLogout makes the next login call reload saved users and open the main login view
        // instead of the default screen.
        AldTempData.getInstance().isLogin = false;
        AldTempData.getInstance().isLogout = true;
        // The session is cleared first, so showOrHideFloatWindow below returns at its null-session
        // check. The explicit hide on the next line is what removes the button.
        AldUserInitData.getInstance().mSession = null;
        FloatingButtonImpl.getInstance().hideFloatWindow();
        showOrHideFloatWindow(activity, false);
        // The game is told about the logout only after the flags, the session and the floating
        // button are reset.
        mChannelCallback.onLogout();
    }

    public void bindAccount(Activity activity) {

        // Opens the account-binding screen and returns at once; any result is handled by
        // AccountBindActivity.
        Intent intent = new Intent(activity, AccountBindActivity.class);
        activity.startActivity(intent);

    }

    @Override
    public boolean showExitView(final Activity activity) {
        // All four strings are found by resource name at run time through ResUtil rather than
        // through generated R fields.
        TipsDialog tipsDialog = DialogHelper.showTipsOnlyNoClose(activity,
                activity.getResources().getString(Utils.ResUtil.getResId(activity, "string", "ald_exit_game_prompt")),
                activity.getResources().getString(Utils.ResUtil.getResId(activity, "string", "ald_you_sure_quit_game_now")),
                activity.getResources().getString(Utils.ResUtil.getResId(activity, "string", "ald_get_out_immediately")),
                activity.getResources().getString(Utils.ResUtil.getResId(activity, "string", "ald_for_the_time_being")));
        // Confirming reports onExit(true) and cancelling reports onExit(false). The method always
        // returns true.
        tipsDialog.setOnActionListenerAutoClose(() -> {

            mChannelCallback.onExit(true);
        });
        tipsDialog.setOnCancelListener(() -> {
            mChannelCallback.onExit(false);
        });
        return true;
    }

    public void transferToAppStore(final Activity activity, ExtendCallBack callBack) {
        // Channel "331" opens the Google store page and "336" the Huawei one. For any other
        // channel nothing opens, but callBack.onSuccess still runs.
        if (Utils.ConfigUtil.getChannelId(activity).equals("331")) {
            getInstance().mThirdsSDKManager.googleSDK.transferToAppStore(activity);
        }
        if (Utils.ConfigUtil.getChannelId(activity).equals("336")) {
            getInstance().mThirdsSDKManager.huaweiSDK.transferToAppStore(activity);
        }
        callBack.onSuccess();
    }

    @Override
    public void skipCustomerService(Activity activity, ExtendCallBack callBack) {
        // With no fans URL from init, the user sees a toast and callBack is never called, neither
        // success nor failure.
        if (TextUtils.isEmpty(InitResultInfo.getInstance().shareFansUrl)) {
            Utils.ToastUtil.show(activity, activity.getResources().getString(Utils.ResUtil.getResId(activity, "string", "ald_content_null_again_login")));
            return;
        }
        mThirdsSDKManager.facebookSDK.fansHome(activity, InitResultInfo.getInstance().shareFansUrl, new IResultInfoCallBack() {
            @Override
            public void onResultReceived(ResultInfo info) {
                // A result code of 0 counts as success and any other value as failure; msg and
                // data are not passed on.
                if (info.code == 0) {
                    callBack.onSuccess();
                } else {
                    callBack.onFailed();
                }
            }
        });
    }

    /**
     * Behaves the same as skipCustomerService: the same URL check, the same fansHome call and the
     * same mapping from result code to callback.
     */
    public void facebookFansHome(Activity activity, ExtendCallBack callBack) {
        if (TextUtils.isEmpty(InitResultInfo.getInstance().shareFansUrl)) {
            Utils.ToastUtil.show(activity, activity.getResources().getString(Utils.ResUtil.getResId(activity, "string", "ald_content_null_again_login")));
            return;
        }
        mThirdsSDKManager.facebookSDK.fansHome(activity, InitResultInfo.getInstance().shareFansUrl, new IResultInfoCallBack() {
            @Override
            public void onResultReceived(ResultInfo info) {
                if (info.code == 0) {
                    callBack.onSuccess();
                } else {
                    callBack.onFailed();
                }
            }
        });
    }

    public void facebookShareUrl(Activity activity, ExtendCallBack callBack) {
        if (TextUtils.isEmpty(InitResultInfo.getInstance().shareUrl)) {
            Utils.ToastUtil.show(activity, activity.getResources().getString(Utils.ResUtil.getResId(activity, "string", "ald_content_null_again_login")));
            return;
        }
        // The share text is the title and the invitation joined by a newline, for example
        // "Title\nInvite text". A null part appears as the word null through string concatenation.
        mThirdsSDKManager.facebookSDK.share(activity, InitResultInfo.getInstance().shareUrl, InitResultInfo.getInstance().shareTitle + "\n" + InitResultInfo.getInstance().shareInvitation, new IResultInfoCallBack() {
            @Override
            public void onResultReceived(ResultInfo info) {
                if (info.code == 0) {
                    callBack.onSuccess();
                } else {
                    callBack.onFailed();
                }
            }
        });
    }

    public void facebookShareImage(Activity activity, ExtendCallBack callBack) {
        if (TextUtils.isEmpty(InitResultInfo.getInstance().shareImage)) {
            Utils.ToastUtil.show(activity, activity.getResources().getString(Utils.ResUtil.getResId(activity, "string", "ald_content_null_again_login")));
            return;
        }
        // The image is fetched through ThreadManager so the download does not run on the caller's
        // thread. If the bitmap comes back null, the user sees a toast and callBack is never
        // called.
        ThreadManager.getInstance().execute(()->{
            ApiClient.getInstance().getNetBitmap(InitResultInfo.getInstance().shareImage, new ObjCallBack() {
                @Override
                public void onFinish(Object obj) {
                    if (obj == null) {
                        String toast = activity.getResources().getString(Utils.ResUtil.getResId(activity, "string", "ald_image_info_error"));
                        Utils.ToastUtil.show(activity, toast);
                    } else {
                        mThirdsSDKManager.facebookSDK.share(activity, obj, InitResultInfo.getInstance().shareTitle + "\n" + InitResultInfo.getInstance().shareInvitation, new IResultInfoCallBack() {
                            @Override
                            public void onResultReceived(ResultInfo info) {
                                if (info.code == 0) {
                                    callBack.onSuccess();
                                } else {
                                    callBack.onFailed();
                                }
                            }
                        });
                    }
                }
            });
        });

    }


    /**
     * The store SDK is chosen by the activity's channel id, and any id not listed falls through to
     * Google. jsonData is the order JSON that channelPay built from the decrypted create-order
     * response.
     */
    private void payInThirdSDK(Activity activity,String payType, String jsonData) {
        if (Utils.ConfigUtil.getChannelId(activity).equals("336")) {
            // 支付
            mThirdsSDKManager.huaweiSDK.payWithCallBack(activity, jsonData, new IResultInfoWithCallback() {
                @Override
                public void onResultReceived(ResultInfo info, IResultInfoCallBack callBack) {
                    try {
                        // info.data must hold order_id, amount, in_app_purchase_data and
                        // in_app_purchase_data_signature. Missing keys read as empty strings
                        // through optString.
                        JSONObject purchaseDataJson = new JSONObject(info.data);

                        String orderid = purchaseDataJson.optString("order_id");
                        String amount = purchaseDataJson.optString("amount");
                        String in_app_purchase_data = purchaseDataJson.optString("in_app_purchase_data");
                        String in_app_purchase_data_signature = purchaseDataJson.optString("in_app_purchase_data_signature");

                        IapManager.apiCurrentHuaWeiNotify(activity, orderid, amount, in_app_purchase_data, in_app_purchase_data_signature, callBack);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (Utils.ConfigUtil.getChannelId(activity).equals("338")) {
            // 支付
            mThirdsSDKManager.leidianSDK.pay(activity, "leidian", jsonData, new IResultInfoCallBack() {
                @Override
                public void onResultReceived(ResultInfo info) {
                    if (info.code != 0) {
                        if (!TextUtils.isEmpty(info.msg)) {
                            Utils.ToastUtil.show(info.msg);
                        }
                    }
                }
            });
        } else if (Utils.ConfigUtil.getChannelId(activity).equals("345")) {
            // 支付
            mThirdsSDKManager.qooSDK.pay(activity, "qoo", jsonData, new IResultInfoCallBack() {
                @Override
                public void onResultReceived(ResultInfo info) {
                    if (info.code != 0) {
                        if (!TextUtils.isEmpty(info.msg)) {
                            Utils.ToastUtil.show(info.msg);
                        }
                    }
                }
            });
        } else if (Utils.ConfigUtil.getChannelId(activity).equals("344")) {
            // 支付
            mThirdsSDKManager.thirdSDK.pay(activity, "xiaomi", jsonData, new IResultInfoCallBack() {
                @Override
                public void onResultReceived(ResultInfo info) {
                    if (info.code != 0) {
                        if (!TextUtils.isEmpty(info.msg)) {
                            Utils.ToastUtil.show(info.msg);
                        }
                    }
                }
            });
        } else if (Utils.ConfigUtil.getChannelId(activity).equals("348")) {
            // 支付
            mThirdsSDKManager.thirdSDK.pay(activity, "samsung", jsonData, new IResultInfoCallBack() {
                @Override
                public void onResultReceived(ResultInfo info) {
                    if (info.code != 0) {
                        if (!TextUtils.isEmpty(info.msg)) {
                            Utils.ToastUtil.show(info.msg);
                        }
                    }
                }
            });
        } else if (Utils.ConfigUtil.getChannelId(activity).equals("351")) {
            // 支付
            mThirdsSDKManager.landieSDK.pay(activity, "landie", jsonData, new IResultInfoCallBack() {
                @Override
                public void onResultReceived(ResultInfo info) {
                    if (info.code != 0) {
                        if (!TextUtils.isEmpty(info.msg)) {
                            Utils.ToastUtil.show(info.msg);
                        }
                    }
                }
            });
        } else if (Utils.ConfigUtil.getChannelId(activity).equals("341")) {
            // 支付
            mThirdsSDKManager.thirdSDK.pay(activity, "rustore",jsonData, new IResultInfoCallBack() {
                @Override
                public void onResultReceived(ResultInfo info) {
                    if (info.code != 0) {
                        if (!TextUtils.isEmpty(info.msg)) {
                            Utils.ToastUtil.show(info.msg);
                        }
                    }
                }
            });
        }else {
            // 支付
            mThirdsSDKManager.googleSDK.pay(activity, "googleSDK",jsonData, new IResultInfoCallBack() {
                @Override
                public void onResultReceived(ResultInfo info) {

                    // 上报支付结果
                    ApiClient.getInstance().apiReportWX("oversea_sdk_google", "googleSDK.pay.result", info + "", "pay", new ApiCallBack() {
                        @Override
                        public void onFinish(String result) {
                            Log.d("google---result", result);
                        }
                    });

                    if (info.code != 0) {
                        if (!TextUtils.isEmpty(info.msg)) {

                            Utils.ToastUtil.show(info.msg);
                        }
                    }
                }
            });
        }
    }

    /**
     * When code is not 1, amount_pay is saved in SharedPreferences under the channel product id as
     * key. For example, a product id "gem_100" with amount "0.99" stores "gem_100" → "0.99" and
     * replaces any earlier value for that product.
     */
    public void channelPay(final Activity activity, int code, String msg, String payType, JSONObject data) {
        FLogger.d("channelPay：" + data);
        if(code==1){
            Utils.ToastUtil.show(activity, msg);
        }else{
            String amount_pay = data.optString("amount_pay");
            String channel_product_id = data.optString("channel_product_id");
            Utils.SpUtils.setStringValue(GameSdkImpl.getInstance().mApplicationContext,channel_product_id,amount_pay);
            // The whole decrypted order object, as a string, becomes the SDK's pay payload.
            payInThirdSDK(activity,payType,data.toString());
        }
    }

    public void webPay(final Activity activity, int code, String msg, JSONObject data) {
        FLogger.d("webpay：" + data);
        // Stored before the browser opens so the confirm dialog below can check this order.
        checkOrderId=data.optString("order_id");
        // "Wap/index" is appended directly to the webPay base, so the base must carry its own
        // trailing separator. lang comes from the ald_language string resource, and version_code
        // from ApiClient.packageCode.
        String currentWebPayUrl = InitResultInfo.getInstance().webPay + "Wap/index?lang=" + Utils.ResUtil.getString(activity, "ald_language") + "&order_id=" + checkOrderId+ "&version_code=" + ApiClient.packageCode(activity);
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        // The Custom Tab opens over the game and the confirm dialog is shown at once behind it,
        // ready when the user comes back.
        customTabsIntent.launchUrl(activity, Uri.parse(currentWebPayUrl));
        showCheckPayDialog(activity,null);
    }

    /**
     * Unlike the two-argument form, this one decrypts without checking the raw code and leaves
     * ald_orderid out of the report. callBack gets "0" whether or not the status was 1.
     */
    public void checkPay(final Activity activity, String order_id, ApiCallBack callBack){
        ApiClient.getInstance().apiCheckStatus(order_id, new ApiCallBack() {
            @Override
            public void onFinish(String s) {
                try {
                    JSONObject jsonObject1 = new JSONObject(ApiClient.getInstance().decryptResponseResult(s));

                    String amount_usd = jsonObject1.optString("amount_usd");
                    String amount_real = jsonObject1.optString("amount_real");
                    String currency = jsonObject1.optString("currency");

                    // A missing status reads as 0, so the order is treated as unpaid and saved.
                    int status=jsonObject1.optInt("status");
                    JSONObject checkPayinfo = new JSONObject();
                    checkPayinfo.put("amountUsd",amount_usd);
                    checkPayinfo.put("amountReal",amount_real);
                    checkPayinfo.put("currency",currency);
                    FLogger.d("订单查询返回："+jsonObject1);
                    if(status==1){
                        FLogger.d("订单查询完成-成功");
                        AdvertSdkObserverApi.getInstance().notifyAdvertReport(GameSdkImpl.getInstance().mApplicationContext, AdvertStatusEnum.SDK_PAY_FINISH, checkPayinfo);
                    }else{
                        // Only one pending order is kept: the single "order_id" key in the
                        // "checkPay" preferences is overwritten by each unpaid check.
                        SharedPreferences prefs = activity.getSharedPreferences("checkPay", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("order_id", order_id);
                        editor.apply();
                    }
                    callBack.onFinish("0");
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
    /**
     * The raw code is checked before decryption. On a non-zero code nothing is reported or saved,
     * so that order is not kept as pending.
     */
    public void checkPay(final Activity activity, String order_id) {
        ApiClient.getInstance().apiCheckStatus(order_id, new ApiCallBack() {
            @Override
            public void onFinish(String s) {
                //需要判断拿到的s是否成功，不成功直接走兜底
                int code;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    code = jsonObject.optInt("code");
                    FLogger.d("订单查询返回："+jsonObject);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                if(code!=0){
                    return;//拉取订单失败直接走兜底
                }

                try {

                    JSONObject jsonObject1 = new JSONObject(ApiClient.getInstance().decryptResponseResult(s));
                    String amount_usd = jsonObject1.optString("amount_usd");
                    String amount_real = jsonObject1.optString("amount_real");
                    String currency = jsonObject1.optString("currency");

                    int status=jsonObject1.optInt("status");
                    JSONObject checkPayinfo = new JSONObject();
                    checkPayinfo.put("amountUsd",amount_usd);
                    checkPayinfo.put("amountReal",amount_real);
                    checkPayinfo.put("currency",currency);
                    // The platform order id is added so the advert report can be matched to this
                    // purchase.
                    checkPayinfo.put("ald_orderid",order_id);
                    if(status==1){
                        FLogger.d("订单查询完成-成功");
                        AdvertSdkObserverApi.getInstance().notifyAdvertReport(GameSdkImpl.getInstance().mApplicationContext, AdvertStatusEnum.SDK_PAY_FINISH, checkPayinfo);
                    }else{
                        // The same single-key store as the other overload, so a later unpaid order
                        // replaces this one.
                        SharedPreferences prefs = activity.getSharedPreferences("checkPay", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("order_id", order_id);
                        editor.apply();
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Both buttons run the same status check, and setCancelable(false) keeps back-press or an
     * outside tap from closing the dialog without a choice. The id is read from checkOrderId when
     * the button is clicked.
     */
    public void showCheckPayDialog(final Activity activity, ApiCallBack callBack){
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_AppCompat_Dialog));

        String alertTitle = activity.getString(R.string.ald_is_pay);
        String positiveButtonText = activity.getString(R.string.ald_is_pay_ok);
        String negativeButtonText = activity.getString(R.string.ald_is_pay_no);

        builder.setMessage(alertTitle)
                .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        FLogger.d("webpay-点击确定");
                        checkPay(activity,checkOrderId);
                    }
                })
                .setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        FLogger.d("webpay-点击取消");
                        checkPay(activity,checkOrderId);
                    }
                }).setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * show_appraise 0 asks for the in-store review prompt, and any other value opens the store
     * page. If both the Google and Huawei SDKs exist, both are called.
     */
    public void launchReviewFlow(final Activity activity) {
        if (mThirdsSDKManager.googleSDK.exist()) {
            if (InitResultInfo.getInstance().show_appraise == 0) {
                // 展示谷歌评级弹框
                mThirdsSDKManager.googleSDK.review(true, activity);
            } else {
                // 跳转谷歌商店
                mThirdsSDKManager.googleSDK.review(false, activity);
            }
        }
        //华为海外版本
        if (mThirdsSDKManager.huaweiSDK.exist()) {
            if (InitResultInfo.getInstance().show_appraise == 0) {
                // 展示华为评级弹框
                mThirdsSDKManager.huaweiSDK.review(true, activity);
            } else {
                // 跳转华为商店
                mThirdsSDKManager.huaweiSDK.review(false, activity);
            }
        }
    }

    /**
     * Forwards to thirdSDK with no channel check and no callback.
     */
    public void goAsodesk(Activity activity) {
        mThirdsSDKManager.thirdSDK.goAsodesk(activity);
    }

    @Override
    public boolean isNeedChargeSign() {
        return false;
    }

    @Override
    public void setDebug(boolean isDebug) {

    }

    /**
     * Without a session nothing happens, and the game is not told about the failure. Every session
     * field is copied as a String, so a null name becomes "null".
     */
    public void notifyLoginSuccess(Context context) {
        if (AldUserInitData.getInstance().mSession != null) {
            AldUserData data = AldUserData.getInstance();
            data.setSign("" + AldUserInitData.getInstance().mSession.sign);
            data.setTimestamp("" + AldUserInitData.getInstance().mSession.timestamp);
            data.setUserId("" + AldUserInitData.getInstance().mSession.sessionId);
            data.setUserName("" + AldUserInitData.getInstance().mSession.userName);
            data.setCp_user_id("" + AldUserInitData.getInstance().mSession.cpUserId);
            // openType carries the session's login type only for third-party login modes. For any
            // other mode it is 0.
            if (LoginMode.getInstance().isThirdLoginMode(AldUserInitData.getInstance().mSession.loginType)) {
                data.setOpenType(AldUserInitData.getInstance().mSession.loginType);
            } else {
                data.setOpenType(0);
            }
            // isLogin is set before the game is told, and the call goes to GameSdkImpl's
            // mSdkCallback rather than mChannelCallback.
            AldTempData.getInstance().isLogin = true;
            GameSdkImpl.getInstance().mSdkCallback.onLoginFinished(true, data);
        }
    }

    /**
     * 本地悬浮按钮展示动作切入控制
     *
     * @param activity
     * @param shouldShow 显示还是隐藏悬浮按钮
     */

    private void showOrHideFloatWindow(Activity activity, boolean shouldShow) {

        FLogger.d("showOrHideFloatWindow() isShow-" + shouldShow);
        Utils.ConfigUtil.getChannelId(activity).equals("338");
        // With no session the call returns before any show or hide, which is why logout hides the
        // button itself.
        if (AldUserInitData.getInstance().mSession == null) {
            //说明未登录成功
            FLogger.d("showOrHideFloatWindow() return");
            return;//不显示悬浮窗，直接return
        }
        // When init turns the floating view off, this returns without hiding either, so a button
        // that is already shown stays as it is.
        if (!InitResultInfo.getInstance().showFloatView) {
            //说明接口返回不显示悬浮窗
            return;
        }
        if (shouldShow) {
            //显示悬浮窗
            try {
                // The button is shown first and then hidden again during an account switch. For
                // example, with isSwitchThirdAccount true, one call leaves it hidden.
                FloatingButtonImpl.getInstance().showFloatWindow();
                //切换账号过程中不显示悬浮窗
                if (AldTempData.getInstance().isSwitchAccountLoginSuccess || AldTempData.getInstance().isSwitchThirdAccount) {
                    FloatingButtonImpl.getInstance().hideFloatWindow();
                }
            } catch (Exception e) {
                e.printStackTrace();
                FLogger.d("showOrHideFloatWindow Exception" + e.getMessage());
            }
        } else {
            //隐藏悬浮窗
            FloatingButtonImpl.getInstance().hideFloatWindow();
        }
    }

    /**
     * 事件打点
     *
     * @param context
     * @param eventType 类型
     * @param repeat    是否允许重复触发，为false时只触发一次
     */
    @Override
    public void trackEvent(Context context, String eventType, String eventValue, boolean repeat) {
        // For a one-time event, eventType is used as a boolean SharedPreferences key. The first
        // call tracks it and stores true, and later calls with the same eventType are skipped even
        // when eventValue differs. Because the flag is stored in SharedPreferences, it lasts
        // across app launches.
        if (!repeat) {
            boolean isUpload = Utils.SpUtils.getBooleanValue(context, eventType);
            if (!isUpload) {
                AdvertSdkObserverApi.getInstance().trackEvent(context, eventType, eventValue);
                Utils.SpUtils.setBooleanValue(context, eventType, true);
            }
        } else {
            AdvertSdkObserverApi.getInstance().trackEvent(context, eventType, eventValue);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
        // Posted to the UI thread because the floating button is a view. onPause uses the same
        // route to hide it.
        activity.runOnUiThread(() -> {
            showOrHideFloatWindow(activity, true);
        });
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
        activity.runOnUiThread(() -> {
            showOrHideFloatWindow(activity, false);
        });
    }

    @Override
    public void onDestroy(Activity activity) {
        // Clears the login flag and the session, so after the activity is recreated
        // showOrHideFloatWindow returns early and notifyLoginSuccess does nothing until a new
        // login.
        AldTempData.getInstance().isLogin = false;
        AldUserInitData.getInstance().mSession = null;
        // 清空本地悬浮按钮缓存
        FloatingButtonImpl.getInstance().detachFloatWindow();
        AppFlyerAdvertApi.getInstance();
        // Adds one to the stored "ald_sdk_first_open" count on each destroy; for example, a stored
        // 2 becomes 3.
        Utils.SpUtils.setIntValue(GameSdkImpl.getInstance().mApplicationContext, "ald_sdk_first_open", Utils.SpUtils.getIntValue(GameSdkImpl.getInstance().mApplicationContext, "ald_sdk_first_open") + 1);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus, Activity activity) {

        if (hasFocus) {

            // The button is attached again each time the window gains focus. Its click listener
            // does nothing, so any click handling must come from FloatingButtonImpl.
            FloatingButtonImpl.getInstance().attachFloatWindow(activity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to the SDK manager with null as the fourth argument, so
        // each third-party SDK can pick out its own request codes.
        mThirdsSDKManager.onActivityResult(requestCode, resultCode, data, null);
    }

    @Override
    public void onAttachedToWindow() {

    }

    @Override
    public void onDetachedFromWindow() {
        // Detaches the button whenever the window leaves the screen. onWindowFocusChanged attaches
        // it again when focus returns.
        FloatingButtonImpl.getInstance().detachFloatWindow();
    }
}
