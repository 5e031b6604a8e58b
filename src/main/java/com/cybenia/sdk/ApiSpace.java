/*
 * Fetches the SDK's startup configuration from the server, copies it into the InitResultInfo
 * singleton, then hands control back through an IBack callback. getInitData waits for a network
 * connection and sends the init request through ApiClient. On a non-zero code or a parse error it
 * schedules itself again one second later on a main-thread handler, with no retry limit. On
 * success it sets isInit, decrypts the response and fills the share, update, float-view, payment
 * and logging settings. It then notifies the advert observers, saves the raw response, loads the
 * login-screen data and finally calls the callback. The constructor reads SDK_URL through
 * GameSdkImpl's application context, so that context must exist before the first getInstance.
 */
package com.cybenia.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cybenia.api.ApiCallBack;
import com.cybenia.api.ApiClient;
import com.cybenia.common.callback.IBack;
import com.cybenia.common.model.InitResult;
import com.cybenia.common.model.InitResultInfo;
import com.cybenia.common.module.advert.AdvertSdkObserverApi;
import com.cybenia.common.module.advert.conts.AdvertStatusEnum;
import com.cybenia.common.util.Utils;
import com.cybenia.common.util.futils.FLogger;
import com.cybenia.user.AldUserInitData;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiSpace {
    public boolean isInit = false;
    public InitResult initResult;
    public InitResultInfo initResultInfo;
    /**
     * Static, but written by the private constructor. Once the singleton exists it holds the
     * configured SDK_URL, or an empty string when the key is missing.
     */
    public static String apiUrl;
    /**
     * Keeps the latest callback passed to getInitData. It is set only after the network check
     * passes.
     */
    public IBack mSdkCallback;

    private static class SingletonHolder {
        private static final ApiSpace INSTANCE = new ApiSpace();
    }

    public static ApiSpace getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Created lazily on the main looper and used only for postDelayed retries, so every retry of
     * getInitData runs on the main thread.
     */
    private AldTDHandle handle;

    /**
     * 获取初始化数据，无网络或失败时1秒后重试
     *
     * @param activity activity
     * @param callback 初始化完成回调
     */
    public void getInitData(Activity activity, IBack callback) {
        if (handle == null) {
            handle = new AldTDHandle(Looper.getMainLooper());
        }
        // With no connection nothing is sent. The same activity and callback are retried after
        // 1000 ms, repeatedly, until a network appears.
        if (!ApiClient.getInstance().isNetworkConnected(activity)) {
            handle.postDelayed(() -> getInitData(activity, callback), 1000);
            return;
        }
        mSdkCallback = callback;

        ApiClient.getInstance().init(new ApiCallBack() {
            @Override
            public void onFinish(String data) {
                try {
                    // A null response becomes an empty string, which JSONObject rejects with a
                    // JSONException, sending the call into the retry in the catch block.
                    JSONObject returnObj = new JSONObject(data == null ? "" : data);
                    int code = returnObj.optInt("code");
                    // Any msg other than "success" is shown as a toast on the UI thread, even when
                    // code is 0; a missing or null msg shows nothing.
                    if (!returnObj.isNull("msg")) {
                        if (!returnObj.optString("msg").equals("success")) {
                            activity.runOnUiThread(() -> Utils.ToastUtil.show(activity, returnObj.optString("msg")));
                        }
                    }
                    // Only code 0 counts as success. optInt yields 0 when code is absent, so a
                    // response without a code is treated as success.
                    if (code != 0) {
                        handle.postDelayed(() -> getInitData(activity, callback), 1000);
                        return;
                    }
                    isInit = true;
                    // The share and cfg settings are read from the decrypted payload, not from the
                    // outer envelope that carried code and msg.
                    JSONObject initResultData = new JSONObject(ApiClient.getInstance().decryptResponseResult(data));
                    initResultInfo = InitResultInfo.getInstance();
                    JSONObject share = initResultData.optJSONObject("share");
                    if (share != null) {
                        initResultInfo.shareUrl = share.optString("share_url");
                        initResultInfo.shareTitle = share.optString("share_title");
                        initResultInfo.shareImage = share.optString("share_image");
                        initResultInfo.shareInvitation = share.optString("invitation");
                        initResultInfo.shareFansUrl = share.optString("fans_url");
                    }
                    JSONObject cfg = initResultData.optJSONObject("cfg");
                    if (cfg != null) {
                        // Update settings are copied only when all three keys are present and
                        // update_level is non-zero; otherwise the earlier values stay. For
                        // example, update_level 2 with update_way 1 sets level, way, url and
                        // message, while update_way 2 leaves updateUrl untouched.
                        if (!cfg.isNull("update_level") && !cfg.isNull("update_way") &&
                                !cfg.isNull("update_msg")) {
                            if (cfg.optInt("update_level") != 0) {
                                initResultInfo.updateLevel = cfg.optInt("update_level");
                                initResultInfo.updateWay = cfg.optInt("update_way");
                                if (initResultInfo.updateWay == 1) {
                                    initResultInfo.updateUrl = cfg.optString("update_url");
                                }
                                initResultInfo.updateMsg = cfg.optString("update_msg");
                            }
                        }
                        initResultInfo.show_appraise = cfg.optInt("show_appraise", 0);

                        // Each flag is true only for the value 1. A missing key reads as 0 and so
                        // becomes false.
                        initResultInfo.float_pay_status = cfg.optInt("float_pay_status") == 1;
                        initResultInfo.showFloatView = cfg.optInt("show_float_view") == 1;
                        initResultInfo.showFloatKFView = cfg.optInt("show_kefu") == 1;

                        initResultInfo.logDebug = cfg.optInt("log_debug") == 1;
                        initResultInfo.sandBoxMode = cfg.optInt("sand_box_mode") == 1;
                        initResultInfo.cutPay = cfg.optInt("cut_pay") == 1;
                        initResultInfo.silentLogin = cfg.optInt("silent_login") == 1;
                        initResultInfo.reportType = cfg.optString("report_type");
                        if (!cfg.isNull("pay_types")) {
                            if (cfg.optJSONObject("pay_types") != null) {
                                // pay_types is stored only when cut_pay is on and the value is a
                                // JSON object. In that case, except for channel 331,
                                // PayType.configPayTypes is invoked by reflection to apply it.
                                if (initResultInfo.cutPay) {
                                    initResultInfo.payTypes = cfg.optJSONObject("pay_types");
                                    if (!Utils.ConfigUtil.getChannelId(activity).equals("331")) {
                                        Utils.RefInvoke.invokeInstanceMethod(Utils.RefInvoke.createObject("com.cybenia.user.view.activity.PayType"), "configPayTypes");
                                    }
                                }
                            }
                        }
                        JSONObject urls = cfg.optJSONObject("urls");
                        if (urls != null) {
                            initResultInfo.webPay = urls.optString("cut_pay");
                        }
                    }
                    if (!initResultData.isNull("switch_cipher"))
                        initResultInfo.switch_cipher = initResultData.optString("switch_cipher");

                    AdvertSdkObserverApi.getInstance().notifyAdvertReport(activity.getApplicationContext(), AdvertStatusEnum.SDK_INITIALIZATION_COMPLETE,null);
                    FLogger.d("initResultInfo.showFloatView "+initResultInfo.showFloatView);
                    FLogger.d("initResultInfo.showFloatKFView "+initResultInfo.showFloatKFView);
                    boolean showFloatView = initResultInfo.showFloatView;
                    // Logging is switched on either by the server's log_debug flag or by
                    // SDK_LOG_SWITCH=true in the local config; nothing here switches it off again.
                    if (initResultInfo.logDebug || Boolean.parseBoolean(Utils.ConfigUtil.readConfigFromFile(activity, "SDK_LOG_SWITCH", "false"))) {
                        FLogger.setSwitch(true);
                    }
                    FLogger.d("初始化信息：" + initResultData.toString());
                    // Saves the undecrypted response string data, not initResultData.
                    Utils.FileUtil.saveInitData(activity, data);
                    // Reads back the login screens' help, agreement and notice data, and shows the init notice.
                    AldUserInitData.getInstance().getInitData(activity);
                    // Reached only on the success path; failures loop through retries and never
                    // call back.
                    callback.callBack();
                } catch (JSONException e) {
                    // A malformed response, or none (a failed request), is also retried after one second,
                    // with no limit.
                    handle.postDelayed(() -> getInitData(activity, callback), 1000);
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Adds no message handling of its own; it only binds a Handler to the given looper for the
     * delayed posts.
     */
    static class AldTDHandle extends Handler {
        public AldTDHandle(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    private ApiSpace() {
        // Runs once, on the first getInstance call, and reads the server address from config via
        // GameSdkImpl's application context; a missing key leaves apiUrl empty.
        apiUrl = Utils.ConfigUtil.readConfigFromFile(GameSdkImpl.getInstance().mApplicationContext, "SDK_URL", "");
    }
}
