/*
 * Builds and sends the SDK's server requests for account login, registration, binding and
 * deletion, role reports, order creation and payment notifications, and also loads remote images
 * and posts event logs. Most request methods share one pipeline: call-specific fields go into a
 * JSONObject, getCommonsdkParms adds app and device fields, and the JSON text is encrypted with a
 * key derived from the current Unix-second timestamp. getCommonMap then pairs the ciphertext with
 * that timestamp, getUrl appends both to a base URL, and runThread posts on a worker. Base URLs
 * come from the SDK_URL config, ApiSpace's apiUrl, or decrypted Constants.
 */
package com.cybenia.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cybenia.common.callback.ObjCallBack;
import com.cybenia.common.model.LoginMode;
import com.cybenia.common.util.Utils;
import com.cybenia.common.util.device.DeviceUtils;
import com.cybenia.common.util.device.ManifestUtils;
import com.cybenia.common.util.encoder.AesUtil;
import com.cybenia.common.util.encoder.EncoderUtil;
import com.cybenia.common.util.encoder.Encryption;
import com.cybenia.common.util.encoder.StrUtil;
import com.cybenia.common.util.futils.FLogger;
import com.cybenia.common.util.thread.ThreadManager;
import com.cybenia.common.util.ui.UIUtils;
import com.cybenia.sdk.AldTempData;
import com.cybenia.sdk.ApiSpace;
import com.cybenia.sdk.Constants;
import com.cybenia.sdk.GameSdkImpl;
import com.cybenia.sdk.model.OrderInfo;
import com.cybenia.sdk.model.RoleData;
import com.cybenia.user.AldUserInitData;
import com.cybenia.user.Session;
import com.cybenia.user.User;
import com.cybenia.user.UserDataBase;
import com.cybenia.user.UserInfo;
import com.cybenia.user.iap.IapManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton reached through getInstance. Its own state is the configured domain, a
 * bitmap cache shared by the image loaders, a stored charge-check string and a single-thread
 * executor for log posts.
 */
public class ApiClient {


    /**
     * Created lazily by getInstance and reused by every caller, including the report calls that
     * runThread's callbacks make.
     */
    private static ApiClient appClient;
    /**
     * apiDomain is read once in the constructor from the SDK_URL config entry, with "" passed as
     * the reader's default, and prefixes most account and order paths. chargeCheckResult is only
     * stored and read back through its setter and getter.
     */
    private String apiDomain, chargeCheckResult;
    /**
     * URL-to-bitmap cache for the getNetBitmap overloads. It is wrapped in a synchronized map
     * because worker threads write it while main-thread handlers read it, and this class only ever
     * adds entries.
     */
    Map<String, Bitmap> mapBitmaps = Collections.synchronizedMap(new HashMap());
    private boolean firstSend = true;

    /**
     * Reads the SDK_URL config through GameSdkImpl's application context, so that context must
     * already be set when getInstance is first called.
     */
    protected ApiClient() {
        AesUtil aesUtil = new AesUtil();
        apiDomain = Utils.ConfigUtil.readConfigFromFile(GameSdkImpl.getInstance().mApplicationContext, "SDK_URL", "");
    }

    /**
     * Casts straight to BitmapDrawable, so the drawable passed in must be bitmap-backed;
     * getNetBitmap uses it only for its fallback resource.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * Hashes the first IMEI code, the model string and the width*height screen size, joined
     * together, with MD5. The code therefore changes whenever any of the three changes, for
     * instance after a resolution switch.
     */
    public static String getDeviceCode(Context mContext) {
        return EncoderUtil.encodeByMD5(DeviceUtils.getImeiFitstCode(mContext) + getPhoneType() + getDisplay(mContext));
    }

    /**
     * Reads the default display's pixel metrics and formats them as width*height, e.g. "1080*2340"
     * for a 1080 by 2340 screen.
     */
    public static String getDisplay(Context mContext) {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels + "*" + displayMetrics.heightPixels;
    }

    /**
     * H5充值链接，获取密钥
     */
    private String getEvenStr_H5(String orderSn) {
        //密钥
        orderSn = orderSn + orderSn + orderSn + orderSn;
        // Builds the 16-character key for the H5 links. The input is repeated four times, then the
        // characters at indices 0, 7, 14 and so on are taken. With a 64-character input the
        // repeated string is 256 long and indices 0 to 105 supply the key. With input "abc" the
        // repeated string is "abcabcabcabc", only indices 0 and 7 exist, and the result is "ab".
        try {
            String needCode = new String();
            int len = orderSn.length();
            // Stepping by 7 yields all 16 characters only when the repeated length exceeds 105.
            // Shorter inputs give a shorter key, and an empty input gives "".
            for (int i = 0; i <= len - 1; i += 7) {
                if (needCode.length() < 16) {
                    needCode = needCode + orderSn.charAt(i);
                } else {
                    // Returns as soon as 16 characters are held, so characters past index 105 are
                    // not read.
                    return needCode;
                }
            }
            return needCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The first call runs the constructor's config read, so it needs the SDK application context
     * to be ready.
     */
    public static ApiClient getInstance() {
        if (appClient == null) {
            appClient = new ApiClient();
        }
        return appClient;
    }

    /**
     * Returns the OS release string, or "" if reading it throws.
     */
    public static String getPhoneSystem() {
        String content = "";
        try {
            content = Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Returns the device model, or "" if reading it throws; getDeviceCode hashes this value in.
     */
    public static String getPhoneType() {
        String content = "";
        try {
            content = Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Maps a field name to a device value. An unknown name, or an exception thrown while reading a
     * value, leaves the result as "". getCommonsdkParms therefore gets an empty string rather than
     * an exception for the fields it reads through here.
     */
    private String getRealParm(String key) {
        Context mContext = GameSdkImpl.getInstance().mApplicationContext;
        String value = "";
        try {
            if (key.equals("imei")) {
                value = DeviceUtils.getImeiFitstCode(mContext);
            } else if (key.equals("gaid")) {
                value = DeviceUtils.getOaidCode(mContext);
            } else if (key.equals("mac")) {
                value = DeviceUtils.getMacAddress(mContext);
            } else if (key.equals("device")) {
                value = getDeviceCode(mContext);
            } else if (key.equals("screen")) {
                value = DeviceUtils.getDisplay(mContext);
            } else if (key.equals("model")) {//手机型号 机型：放到body里长度限制20    NCE-AL00
                value = DeviceUtils.getPhoneType();
                if (value != null && value.length() > 20) {
                    value = value.substring(0, 20);
                }
            } else if (key.equals("brand")) {//电器产品的商标、品牌      HWNCE
                value = DeviceUtils.getBrand();
            } else if (key.equals("manufacturer")) {//商品的制造厂商 HUAWEI
                value = DeviceUtils.getManufacturer();
            } else if (key.equals("countryCode")) {
                value = DeviceUtils.getCountryCode();
            }
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Stores name, password and login type in shared preferences. saveDataInDB calls this for
     * every parsed login result, including the login types that skip syncSession.
     */
    private void saveUserDataInSpCache(Session session) {
        Utils.SpUtils.setStringValue(GameSdkImpl.getInstance().mApplicationContext, AldUserInitData.USER_NAME, session.userName);
        Utils.SpUtils.setStringValue(GameSdkImpl.getInstance().mApplicationContext, AldUserInitData.PWD, session.password);
        Utils.SpUtils.setIntValue(GameSdkImpl.getInstance().mApplicationContext, AldUserInitData.LOGIN_TYPE, session.loginType);
    }

    /**
     * Writes a UserInfo with the same three values through UserFileUtil. syncSession calls it on a
     * worker thread and skips it for guest sessions.
     */
    private void saveUserDataSdkcard(Session session) {
        UserInfo userInfo = new UserInfo(session.userName, session.password);
        userInfo.setLoginType(session.loginType);
        Utils.UserFileUtil.getInstance(GameSdkImpl.getInstance().mApplicationContext).saveUser(userInfo, GameSdkImpl.getInstance().mApplicationContext);
    }

    //订单状态查询
    public void apiCheckStatus(String orderSn, final ApiCallBack callBack) {
        // Queries an order by id under ApiSpace's apiUrl rather than apiDomain. Only JSONException
        // is caught here, so other exceptions from encryption or device lookups reach the caller.
        try {
            String orderUrl = ApiSpace.getInstance().apiUrl + "pay/get_order";
            JSONObject parmsObject = new JSONObject();
            // Unix time in seconds. The key below is derived from this value, and the same value
            // is sent unencrypted as ts, so the two must come from one reading.
            String timeStamp = "" + System.currentTimeMillis() / 1000;
            String md5key1 = EncoderUtil.encodeByMD5(timeStamp);
            // The MD5 string is doubled before StrUtil.getEvenStr picks the key from it. Every
            // request builder and both decrypt methods repeat this doubling, so they must stay in
            // step.
            md5key1 = md5key1 + md5key1;
            String evenKey = StrUtil.getEvenStr(md5key1);
            parmsObject.put("order_id", orderSn);
            // The shared app and device fields are added after the call-specific ones, so a
            // call-specific key with the same name would be overwritten.
            getCommonsdkParms(parmsObject);

            FLogger.d("checkstatus params: " + parmsObject.toString());
            // The encrypted JSON text becomes the p parameter; the plain JSON is written only to
            // the debug log above.
            String encryParms = Encryption.encrypt(parmsObject.toString(), evenKey);
            HashMap<String, String> parmsMap = getCommonMap(timeStamp, encryParms);
            // The same map goes to getUrl and to runThread, so these parameters travel both in the
            // query string and in the POST body.
            String realUrl = getUrl(orderUrl, parmsMap);
            FLogger.d("checkstatus url: " + realUrl);
            runThread(realUrl, parmsMap, callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //删除本地登录账号
    public void apiDeleteLoginUser(String userName, int userId, int mode, int timestamp, String sign, ApiCallBack callBack) {
        // The timestamp and sign arguments are caller-supplied values carried inside the encrypted
        // JSON, separate from the request ts computed below. In this and the other builders, an
        // exception while building is only printed, and the callback is not called.
        try {
            JSONObject parmsObject = new JSONObject();
            String timeStamp = "" + System.currentTimeMillis() / 1000;
            String md5key1 = EncoderUtil.encodeByMD5(timeStamp);
            md5key1 = md5key1 + md5key1;
            String evenKey = StrUtil.getEvenStr(md5key1);
            parmsObject.put("user_name", userName);
            parmsObject.put("user_id", userId);
            parmsObject.put("mode", mode);
            parmsObject.put("timestamp", timestamp);
            parmsObject.put("sign", sign);
            getCommonsdkParms(parmsObject);

            FLogger.d("apiDeleteLoginUser params: " + parmsObject.toString());
            String encryParms = Encryption.encrypt(parmsObject.toString(), evenKey);
            HashMap<String, String> parmsMap = getCommonMap(timeStamp, encryParms);
            String realUrl = getUrl(apiDomain + "user/del_login_account", parmsMap);
            FLogger.d("apiDeleteLoginUser url: " + realUrl);
            runThread(realUrl, parmsMap, callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //删除账号，校验邮箱验证码
    public void apiDeleteUser(String email, String code, ApiCallBack callBack) {
        // Sends the email and code to user/delete_check under apiDomain, the same path and fields
        // that apiDeleteUserCheck uses.
        try {
            JSONObject parmsObject = new JSONObject();
            String timeStamp = "" + System.currentTimeMillis() / 1000;
            String md5key1 = EncoderUtil.encodeByMD5(timeStamp);
            md5key1 = md5key1 + md5key1;
            String evenKey = StrUtil.getEvenStr(md5key1);
            parmsObject.put("email", email);
            parmsObject.put("code", code);
            getCommonsdkParms(parmsObject);

            FLogger.d("deleteUserCheck params: " + parmsObject.toString());
            String encryParms = Encryption.encrypt(parmsObject.toString(), evenKey);
            HashMap<String, String> parmsMap = getCommonMap(timeStamp, encryParms);
            String realUrl = getUrl(apiDomain + "user/delete_check", parmsMap);
            FLogger.d("deleteUserCheck url: " + realUrl);
            runThread(realUrl, parmsMap, callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //删除账号第一步，用户确认验证码
    public void apiDeleteUserCheck(String email, String code, ApiCallBack callBack) {
        // Sends the email and the code the user confirmed to user/delete_check; its request is
        // built the same way as apiDeleteUser's.
        try {
            JSONObject parmsObject = new JSONObject();
            String timeStamp = "" + System.currentTimeMillis() / 1000;
            String md5key1 = EncoderUtil.encodeByMD5(timeStamp);
            md5key1 = md5key1 + md5key1;
            String evenKey = StrUtil.getEvenStr(md5key1);
            parmsObject.put("email", email);
            parmsObject.put("code", code);
            getCommonsdkParms(parmsObject);

            FLogger.d("deleteUserCheck params: " + parmsObject.toString());
            String encryParms = Encryption.encrypt(parmsObject.toString(), evenKey);
            HashMap<String, String> parmsMap = getCommonMap(timeStamp, encryParms);
            String realUrl = getUrl(apiDomain + "user/delete_check", parmsMap);
            FLogger.d("deleteUserCheck url: " + realUrl);
            runThread(realUrl, parmsMap, callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 邮箱找回密码，设置新密码
    public void apiForgetPasswordUpdate(String email, String newPassword, String enterNewPassword, String code, ApiCallBack callBack) {
        // Sends the new password, its confirmation and the emailed code to index/user/forgot_pwd.
        // The JSON is filled before the timestamp is read, which has no effect on the result
        // because the key depends only on the timestamp.
        JSONObject parmsObject = new JSONObject();
        try {
            parmsObject.put("email", email);
            parmsObject.put("new_pwd", newPassword);
            parmsObject.put("confirm_pwd", enterNewPassword);
            parmsObject.put("code", code);

            getCommonsdkParms(parmsObject);

            FLogger.d("参数加密前 = " + parmsObject.toString());

            String timeStamp = "" + System.currentTimeMillis() / 1000;
            String md5key1 = EncoderUtil.encodeByMD5(timeStamp);
            md5key1 = md5key1 + md5key1;
            String evenKey = StrUtil.getEvenStr(md5key1);

            String encryParms = Encryption.encrypt(parmsObject.toString(), evenKey);

            HashMap<String, String> parmsMap = getCommonMap(timeStamp, encryParms);

            String realUrl = getUrl(apiDomain + "index/user/forgot_pwd", parmsMap);

            FLogger.d("apiForgetPasswordUpdate url = " + realUrl);

            try {
                // A null body is passed, so the encrypted fields reach the server only through the
                // query string built by getUrl.
                runThread(realUrl, null, callBack);
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //googlepay支付通知
    public void apiGooglePayNotify(String orderSn, String packageName, String productId, String token, String orderId, String priceAmountMicros, final ApiCallBack callBack) {
        // Reports a store purchase to notify/goole under ApiSpace's apiUrl. The price in
        // micro-units is sent as amount, and the orderId argument is sent as client_id.
        try {
            String orderUrl = ApiSpace.getInstance().apiUrl + "notify/goole";
            JSONObject parmsObject = new JSONObject();
            String timeStamp = "" + System.currentTimeMillis() / 1000;
            String md5key1 = EncoderUtil.encodeByMD5(timeStamp);
            md5key1 = md5key1 + md5key1;
            String evenKey = StrUtil.getEvenStr(md5key1);

            parmsObject.put("order_id", orderSn);
            parmsObject.put("package_name", packageName);
            parmsObject.put("product_id", productId);
            parmsObject.put("tokens", token);
            parmsObject.put("client_id", orderId);
            parmsObject.put("amount", priceAmountMicros);

            getCommonsdkParms(parmsObject);

            FLogger.d("order_create params: " + parmsObject.toString());
            String encryParms = Encryption.encrypt(parmsObject.toString(), evenKey);
            HashMap<String, String> parmsMap = getCommonMap(timeStamp, encryParms);
            // Saves the order id, ciphertext, timestamp and the channel tag "google" through
            // IapManager before posting, so the exact payload is kept even if the post fails. The
            // four-argument apiPayNotify can later send such a payload again.
            IapManager.saveOrder(GameSdkImpl.getInstance().mApplicationContext,orderSn,encryParms,timeStamp,"google");
            String realUrl = getUrl(orderUrl, parmsMap);
            FLogger.d("pay notify url: " + realUrl);
            runThread(realUrl, parmsMap, callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    //华为支付
    public void apiHuaweiPay(String orderSn, String priceAmountMicros, String signatureData, String signature, final ApiCallBack callBack) {
        // Posts the purchase data and its signature to notify/huawei. Field names differ per
        // channel, e.g. inAppPurchaseDataSignature here versus tokens in the notify/goole request,
        // so each builder's keys are specific to its path.
        try {
            String orderUrl = ApiSpace.getInstance().apiUrl + "notify/huawei";
            JSONObject parmsObject = new JSONObject();
            String timeStamp = "" + System.currentTimeMillis() / 1000;
            String md5key1 = EncoderUtil.encodeByMD5(timeStamp);
            md5key1 = md5key1 + md5key1;
            String evenKey = StrUtil.getEvenStr(md5key1);

            parmsObject.put("order_id", orderSn);
            parmsObject.put("purchase_data", signatureData);
            parmsObject.put("inAppPurchaseDataSignature", signature);
            parmsObject.put("amount", priceAmountMicros);

            getCommonsdkParms(parmsObject);

            FLogger.d("huaweipay params: " + parmsObject.toString());
            String encryParms = Encryption.encrypt(parmsObject.toString(), evenKey);
            HashMap<String, String> parmsMap = getCommonMap(timeStamp, encryParms);
            String realUrl = getUrl(orderUrl, parmsMap);
            FLogger.d("pay notify url: " + realUrl);
            runThread(realUrl, parmsMap, callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //landie pay
    public void apiLandiePay(String orderSn, String token, final ApiCallBack callBack) {
        // Uses the camelCase keys orderId and purchaseToken instead of the order_id used by most
        // notify builders, and the path segment is the capitalised Notify/landie.
        try {
            String orderUrl = ApiSpace.getInstance().apiUrl + "Notify/landie";
            JSONObject parmsObject = new JSONObject();
            String timeStamp = "" + System.currentTimeMillis() / 1000;
            String md5key1 = EncoderUtil.encodeByMD5(timeStamp);
            md5key1 = md5key1 + md5key1;
            String evenKey = StrUtil.getEvenStr(md5key1);

            parmsObject.put("orderId", orderSn);
            parmsObject.put("purchaseToken", token);

            getCommonsdkParms(parmsObject);

            FLogger.d("landie params: " + parmsObject.toString());
            String encryParms = Encryption.encrypt(parmsObject.toString(), evenKey);
            HashMap<String, String> parmsMap = getCommonMap(timeStamp, encryParms);
            String realUrl = getUrl(orderUrl, parmsMap);
            FLogger.d("pay notify url: " + realUrl);
            runThread(realUrl, parmsMap, callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a pay/unified_order request with a caller-chosen payment_type. With a null callback
     * it only builds and returns the URL; otherwise it also posts the request. It returns null if
     * building throws.
     */
    public String apiMixPayCheckProductId(String uid, String sdkOrderId, String gcid, String cpProductId, String amountPay, String paymentType, final ApiCallBack callBack) {
        String realUrl = null;
        try {
            JSONObject parmsObject = new JSONObject();
            String timeStamp = "" + System.currentTimeMillis() / 1000;
            String md5key1 = EncoderUtil.encodeByMD5(timeStamp);
            md5key1 = md5key1 + md5key1;
            String evenKey = StrUtil.getEvenStr(md5key1);
            parmsObject.put("user_id", uid);
            parmsObject.put("payment_type", paymentType);
            parmsObject.put("order_id", sdkOrderId);
            parmsObject.put("pay_type", gcid);
            parmsObject.put("channel_product_id", cpProductId);
            parmsObject.put("amount_pay", amountPay);

            getCommonsdkParms(parmsObject);

            FLogger.d("apiPayCheckProductId params: " + parmsObject.toString());
            String encryParms = Encryption.encrypt(parmsObject.toString(), evenKey);
            HashMap<String, String> parmsMap = getCommonMap(timeStamp, encryParms);
            realUrl = getUrl(apiDomain + "pay/unified_order", parmsMap);
            FLogger.d("apiPayCheckProductId url: " + realUrl);

            if (callBack != null) {
                runThread(realUrl, parmsMap, callBack);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return realUrl;

    }

    /**
     * Same request as apiMixPayCheckProductId with payment_type fixed to INGAME, but it posts
     * unconditionally, so a callback is needed. The built URL is returned either way, or null if
     * building failed.
     */
    public String apiMyCardNumberPayCheckProductId(String uid, String sdkOrderId, String gcid, String cpProductId, String amountPay, final ApiCallBack callBack) {
        String realUrl = null;
        try {
            JSONObject parmsObject = new JSONObject();
            String timeStamp = "" + System.currentTimeMillis() / 1000;
            String md5key1 = EncoderUtil.encodeByMD5(timeStamp);
            md5key1 = md5key1 + md5key1;
            String evenKey = StrUtil.getEvenStr(md5key1);
            parmsObject.put("payment_type", "INGAME");
            parmsObject.put("user_id", uid);
            parmsObject.put("order_id", sdkOrderId);
            parmsObject.put("pay_type", gcid);
            parmsObject.put("channel_product_id", cpProductId);
            parmsObject.put("amount_pay", amountPay);

            getCommonsdkParms(parmsObject);

            FLogger.d("apiPayCheckProductId params: " + parmsObject.toString());
            String encryParms = Encryption.encrypt(parmsObject.toString(), evenKey);
            HashMap<String, String> parmsMap = getCommonMap(timeStamp, encryParms);
            realUrl = getUrl(apiDomain + "pay/unified_order", parmsMap);
            FLogger.d("apiPayCheckProductId url: " + realUrl);
            runThread(realUrl, parmsMap, callBack);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return realUrl;

    }

    //mycard pay
    public void apiMyCardPayNotify(String orderSn, String mycardOrderId, final ApiCallBack callBack) {
        // Sends the order id and the channel's auth code to notify/mycard_client. Like
        // apiGooglePayNotify, it first saves the ciphertext and timestamp through IapManager, here
        // under the tag "mycard".
        try {
            String orderUrl = ApiSpace.getInstance().apiUrl + "notify/mycard_client";
            JSONObject parmsObject = new JSONObject();
            String timeStamp = "" + System.currentTimeMillis() / 1000;
            String md5key1 = EncoderUtil.encodeByMD5(timeStamp);
            md5key1 = md5key1 + md5key1;
            String evenKey = StrUtil.getEvenStr(md5key1);

            parmsObject.put("order_id", orderSn);
            parmsObject.put("auth_code", mycardOrderId);

            getCommonsdkParms(parmsObject);

            FLogger.d("apiPayWebNotify params: " + parmsObject.toString());
            String encryParms = Encryption.encrypt(parmsObject.toString(), evenKey);
            HashMap<String, String> parmsMap = getCommonMap(timeStamp, encryParms);
            IapManager.saveOrder(GameSdkImpl.getInstance().mApplicationContext,orderSn,encryParms,timeStamp,"mycard");
            String realUrl = getUrl(orderUrl, parmsMap);
            FLogger.d("pay web notify url: " + realUrl);
            runThread(realUrl, parmsMap, callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //生成订单号
    public void apiOrderCreate(String uid, OrderInfo orderInfo, String gcid, final ApiCallBack callBack) {
        // Asks pay/make_order under apiDomain to create a server order from the game's OrderInfo
        // plus the chosen pay_type. The reply reaches the callback as raw text.
        try {
            String orderUrl = apiDomain + "pay/make_order";
            JSONObject parmsObject = new JSONObject();
            String timeStamp = "" + System.currentTimeMillis() / 1000;
            String md5key1 = EncoderUtil.encodeByMD5(timeStamp);
            md5key1 = md5key1 + md5key1;
            String evenKey = StrUtil.getEvenStr(md5key1);

            parmsObject.put("user_id", uid);
            parmsObject.put("server_id", orderInfo.getServerId());
            parmsObject.put("server_name", orderInfo.getServerName());
            parmsObject.put("role_id", orderInfo.getRoleId());
            parmsObject.put("role_name", orderInfo.getRoleName());
            parmsObject.put("role_level", orderInfo.getRoleLevel());
            parmsObject.put("notify_url", orderInfo.getCallbackURL());
            parmsObject.put("callback_info", orderInfo.getCallbackInfo());
            parmsObject.put("cp_order_id", orderInfo.getCpOrderId());
            parmsObject.put("cp_product_id", orderInfo.getProducId());
            // The quantity is always sent as 1.
            parmsObject.put("charge_mount", 1);
            // body falls back to the product name when the description is null or empty.
            parmsObject.put("body", TextUtils.isEmpty(orderInfo.getProductDesc()) ? orderInfo.getProductName() : orderInfo.getProductDesc());
            parmsObject.put("pay_type", gcid);

            getCommonsdkParms(parmsObject);

            FLogger.d("order_create params: " + parmsObject.toString());
            String encryParms = Encryption.encrypt(parmsObject.toString(), evenKey);
            HashMap<String, String> parmsMap = getCommonMap(timeStamp, encryParms);
            String realUrl = getUrl(orderUrl, parmsMap);
            FLogger.d("order_create url: " + realUrl);

            runThread(realUrl, parmsMap, callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //detect whether the channel product id is connected normally or not
    public String apiPayCheckProductId(String uid, String orderSn, String gcid, String cpProductId, String amountPay, final ApiCallBack callBack) {
        // Same request as apiMixPayCheckProductId but without payment_type. Passing a null
        // callback turns it into a URL builder that makes no request.
        String realUrl = null;
        try {
            JSONObject parmsObject = new JSONObject();
            String timeStamp = "" + System.currentTimeMillis() / 1000;
            String md5key1 = EncoderUtil.encodeByMD5(timeStamp);
            md5key1 = md5key1 + md5key1;
            String evenKey = StrUtil.getEvenStr(md5key1);
            parmsObject.put("user_id", uid);
            parmsObject.put("order_id", orderSn);
            parmsObject.put("pay_type", gcid);
            parmsObject.put("channel_product_id", cpProductId);
            parmsObject.put("amount_pay", amountPay);

            getCommonsdkParms(parmsObject);

            FLogger.d("apiPayCheckProductId params: " + parmsObject.toString());
            String encryParms = Encryption.encrypt(parmsObject.toString(), evenKey);
            HashMap<String, String> parmsMap = getCommonMap(timeStamp, encryParms);
            realUrl = getUrl(apiDomain + "pay/unified_order", parmsMap);
            FLogger.d("apiPayCheckProductId url: " + realUrl);
            if (callBack != null) {
                runThread(realUrl, parmsMap, callBack);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return realUrl;
    }

    // google pay notify with already encrypted params
    public void apiPayNotify(String encryParms, String timeStamp, String orderSn, final ApiCallBack callBack) {
        // Sends a stored, already encrypted google notification again. ts must be the timestamp
        // saved with the ciphertext, because the key that encrypted it was derived from that
        // timestamp.
        try {
            HashMap<String, String> parmsMap = getCommonMap(timeStamp, encryParms);
            String orderUrl = ApiSpace.getInstance().apiUrl + "notify/goole";
            String realUrl = getUrl(orderUrl, parmsMap);
            FLogger.d("pay notify url: " + realUrl);
            runThread(realUrl, parmsMap, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //google play先支持一级代理渠道支付
    public void apiPayNotify(String url, String json, final ApiCallBack callBack) {
        // Posts a flat JSON object as form fields to the given URL. Invalid JSON makes jsonToMap
        // throw; the error is printed, and no request or callback follows.
        try {
            runThread(url, jsonToMap(json), callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts the order id and the external order token to Notify/paypal under ApiSpace's apiUrl.
     * Only JSONException is caught here.
     */
    public void apiPaypalPay(String orderSn, String token, final ApiCallBack callBack) {
        try {
            String orderUrl = ApiSpace.getInstance().apiUrl + "Notify/paypal";
            JSONObject parmsObject = new JSONObject();
            String timeStamp = "" + System.currentTimeMillis() / 1000;
            String md5key1 = EncoderUtil.encodeByMD5(timeStamp);
            md5key1 = md5key1 + md5key1;
            String evenKey = StrUtil.getEvenStr(md5key1);

            parmsObject.put("order_id", orderSn);
            parmsObject.put("paypal_order_id", token);

            getCommonsdkParms(parmsObject);

            FLogger.d("paypal params: " + parmsObject.toString());
            String encryParms = Encryption.encrypt(parmsObject.toString(), evenKey);
            HashMap<String, String> parmsMap = getCommonMap(timeStamp, encryParms);
            String realUrl = getUrl(orderUrl, parmsMap);
            FLogger.d("pay notify url: " + realUrl);
            runThread(realUrl, parmsMap, callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * Maps its arguments to payload, signature and algorithm, so the argument named orderInfo is
     * sent as algorithm. The request goes to Notify/qoo.
     */
    public void apiQooPay(String paysinature, String signature, String orderInfo, final ApiCallBack callBack) {
        try {
            String orderUrl = ApiSpace.getInstance().apiUrl + "Notify/qoo";
            JSONObject parmsObject = new JSONObject();
            String timeStamp = "" + System.currentTimeMillis() / 1000;
            String md5key1 = EncoderUtil.encodeByMD5(timeStamp);
            md5key1 = md5key1 + md5key1;
            String evenKey = StrUtil.getEvenStr(md5key1);

            parmsObject.put("payload", paysinature);
            parmsObject.put("signature", signature);
            parmsObject.put("algorithm", orderInfo);

            getCommonsdkParms(parmsObject);

            FLogger.d("qoo params: " + parmsObject.toString());
            String encryParms = Encryption.encrypt(parmsObject.toString(), evenKey);
            HashMap<String, String> parmsMap = getCommonMap(timeStamp, encryParms);
            String realUrl = getUrl(orderUrl, parmsMap);
            FLogger.d("pay notify url: " + realUrl);
            runThread(realUrl, parmsMap, callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // POST on a worker thread, deliver the result on the main thread
    public void runThread(final String url, final Map<String, String> datas, final ApiCallBack callBack) {
        // Runs the POST on a ThreadManager worker. A null result from HttpUtil.httpPostForJson
        // selects the failure branch.
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject resultObj = HttpUtil.httpPostForJson(url, datas);
                if (resultObj != null) {
                    String result = resultObj.toString();
                    FLogger.d("请求返回内容：" + result);
                    // Wraps the caller's callback and posts it to the main thread. For notify
                    // URLs, a JSON code other than 0 is first reported through apiReportWX with
                    // that code as status. The caller's callback then always receives the raw
                    // response text, so it must not be null on this path.
                    new ApiClientHandle(Looper.getMainLooper(), new ApiCallBack() {
                        @Override
                        public void onFinish(String response) {
                            // The whole URL is matched case-insensitively, so both notify/ and
                            // Notify/ paths qualify.
                            if (url.toLowerCase().contains("notify")) {
                                try {
                                    JSONObject responseObj = new JSONObject(response);
                                    // optInt returns 0 when code is missing or not numeric, so
                                    // such replies count as success and are not reported.
                                    if (responseObj.optInt("code") != 0) {
                                        ApiClient.getInstance().apiReportWX("oversea_sdk_httpPost", "received_request", url, String.valueOf(responseObj.optInt("code")), new ApiCallBack() {
                                            @Override
                                            public void onFinish(String reportResult) {
                                                Log.d("WX-httpPost---result", String.valueOf(reportResult));
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    // response is not JSON, nothing to report
                                }
                            }
                            callBack.onFinish(response);
                        }
                    }).onSuccess(result);
                } else {
                    // A failed notify post is reported with status request_error before the caller
                    // is told.
                    if (url.toLowerCase().contains("notify")) {
                        ApiClient.getInstance().apiReportWX("oversea_sdk_httpPost", "no_received_request", url, "request_error", new ApiCallBack() {
                            @Override
                            public void onFinish(String reportResult) {
                                Log.d("WX-httpPost---result", String.valueOf(reportResult));
                            }
                        });
                    }
                    FLogger.d("请求异常，接口：" + url);
                    // On failure the callback receives null on the main thread; callers tell
                    // failure from success by that null.
                    new ApiClientHandle(Looper.getMainLooper(), callBack).onFail();
                }
            }
        });
    }

    public void runThread(final String url, final Map<String, String> datas, final Map<String, String> headers, final ApiCallBack callBack) {

    }

    /**
     * Sends only the common app and device fields to init/index under apiDomain.
     */
    public void init(final ApiCallBack cb) {
        try {
            JSONObject parmsObject = new JSONObject();
            String timeStamp = "" + System.currentTimeMillis() / 1000;
            String md5key1 = EncoderUtil.encodeByMD5(timeStamp);
            md5key1 = md5key1 + md5key1;
            String evenKey = StrUtil.getEvenStr(md5key1);

            getCommonsdkParms(parmsObject);

            FLogger.d("init params: " + parmsObject.toString());
            String encryParms = Encryption.encrypt(parmsObject.toString(), evenKey);
            HashMap<String, String> parmsMap = getCommonMap(timeStamp, encryParms);
            String realUrl = getUrl(apiDomain + "init/index", parmsMap);
            FLogger.d("init url: " + realUrl);
            runThread(realUrl, parmsMap, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 设备激活
     */
    public void deviceActivate(final ApiCallBack callBack) {
        // Sends the same payload as init, but to log/active.
        try {
            JSONObject parmsObject = new JSONObject();
            String timeStamp = "" + System.currentTimeMillis() / 1000;
            String md5key1 = EncoderUtil.encodeByMD5(timeStamp);
            md5key1 = md5key1 + md5key1;
            String evenKey = StrUtil.getEvenStr(md5key1);

            getCommonsdkParms(parmsObject);

            FLogger.d("deviceActivate params: " + parmsObject.toString());
            String encryParms = Encryption.encrypt(parmsObject.toString(), evenKey);
            HashMap<String, String> parmsMap = getCommonMap(timeStamp, encryParms);
            String realUrl = getUrl(apiDomain + "log/active", parmsMap);
            FLogger.d("deviceActivate url: " + realUrl);
            // 激活上报，参考现有初始化的方式
            runThread(realUrl, parmsMap, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the outer parameter set: ts is the plain timestamp and p is the ciphertext. lang is
     * added only when the ald_language string resource is non-empty, so otherwise only ts and p
     * come from here. Some callers then add ct and ac.
     */
    public HashMap<String, String> getCommonMap(String timeStamp, String encryParms) {
        HashMap<String, String> parmsMap = new HashMap<String, String>();
        parmsMap.put("ts", timeStamp);
        parmsMap.put("p", encryParms);
        if (!TextUtils.isEmpty(Utils.ResUtil.getString(GameSdkImpl.getInstance().mApplicationContext, "ald_language"))) {
            parmsMap.put("lang", Utils.ResUtil.getString(GameSdkImpl.getInstance().mApplicationContext, "ald_language"));
        }
        return parmsMap;
    }

    /**
     * Adds the shared app, game and device fields to the given object in place. os is fixed at 1,
     * and simulator is "1" or "0" from DeviceUtils.isEmulator. Only JSONException is caught, so an
     * exception from the direct DeviceUtils or ManifestUtils calls reaches the calling builder.
     */
    public void getCommonsdkParms(JSONObject jsonobj) {
        try {
            Context mContext = GameSdkImpl.getInstance().mApplicationContext;
            jsonobj.put("app_id", Utils.ConfigUtil.getAppId(mContext));
            jsonobj.put("game_id", Utils.ConfigUtil.getGameId(mContext));
            jsonobj.put("imei", getRealParm("imei"));
            jsonobj.put("gaid", DeviceUtils.getGoogleAdvertisingId(mContext));
            jsonobj.put("mac", getRealParm("mac"));
            jsonobj.put("utma", DeviceUtils.getUtma(mContext));
            jsonobj.put("os", 1);
            jsonobj.put("os_version", Build.VERSION.RELEASE);
            jsonobj.put("simulator", DeviceUtils.isEmulator(mContext) ? "1" : "0");
            jsonobj.put("screen", getRealParm("screen"));
            jsonobj.put("model", getRealParm("model"));
            jsonobj.put("brand", getRealParm("brand"));
            jsonobj.put("manufacturer", getRealParm("manufacturer"));
            jsonobj.put("country_code", getRealParm("countryCode"));
            jsonobj.put("channel_id", Utils.ConfigUtil.getChannelId(mContext));
            jsonobj.put("android_id", DeviceUtils.getAndroidId(mContext));
            jsonobj.put("game_version", ManifestUtils.getGameVersion(mContext));
            jsonobj.put("game_name", ManifestUtils.getGameName(mContext));
            jsonobj.put("sdk_version", Constants.SDK_Version);
            // The versionCode from PackageManager, sent as a string; it is 0 when the package
            // lookup fails.
            jsonobj.put("version_code", "" + packageCode(mContext));
            jsonobj.put("customer_id", "" + DeviceUtils.getCustomerId(mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the app's versionCode; a NameNotFoundException is printed and 0 is returned.
     */
    public static int packageCode(Context context) {
        PackageManager manager = context.getPackageManager();
        int code = 0;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Returns false only when there is no active network, or when the active network is neither
     * connected nor connecting. Any exception while asking yields true, so callers go ahead with
     * the request.
     */
    public static boolean isNetworkConnected(Context ctx) {
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context
                    .CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            return !(ni == null || !ni.isConnectedOrConnecting());
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Sends mode 9 and the common fields to user/oauth. Mode 9 is the type that syncSession keeps
     * out of the user file.
     */
    public void guestLogin(String guestId, String guestNickname, String guestAvatarUrl, final ApiCallBack callBack) {
        try {
            JSONObject parmsObject = new JSONObject();
            String timeStamp = "" + System.currentTimeMillis() / 1000;
            String md5key1 = EncoderUtil.encodeByMD5(timeStamp);
            md5key1 = md5key1 + md5key1;
            String evenKey = StrUtil.getEvenStr(md5key1);

            parmsObject.put("mode", 9);
            getCommonsdkParms(parmsObject);

            FLogger.d("guestLogin params: " + parmsObject.toString());
            String encryParms = Encryption.encrypt(parmsObject.toString(), evenKey);
            HashMap<String, String> parmsMap = getCommonMap(timeStamp, encryParms);
            String realUrl = getUrl(apiDomain + "user/oauth", parmsMap);
            FLogger.d("guestLogin url: " + realUrl);
            runThread(realUrl, parmsMap, callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void login(String mobile, String password, final ApiCallBack callBack) {
        if (mobile.contains("@")) {
            apiRegOrLogin(2, false, mobile, password, callBack);
        } else {
            apiRegOrLogin(1, false, mobile, password, callBack);
        }
    }

    /**
     * Registration always uses mode 1 with is_register set to 1, even for an email-style name.
     */
    public void register(String mobile, String password, final ApiCallBack callBack) {
        apiRegOrLogin(1, true, mobile, password, callBack);
    }

    /**
     * For third-party sign-in, key and value are passed as userName and password, and
     * apiRegOrLogin places them according to the mode.
     */
    public void loginOnThird(int loginMode, String key, String value, final ApiCallBack callBack) {
        apiRegOrLogin(loginMode, false, key, value, callBack);
    }

    /**
     * Login or register request for every login mode
     */
    public void apiRegOrLogin(int loginType, boolean isRegister, String userName, String password, final ApiCallBack callBack) {//login  method
        // Picks the path and field layout from the login mode: account modes 1 and 2 go to
        // user/login, and every other mode goes to user/oauth. When building throws, for example
        // when mode 16 gets a password that is not JSON, the error is only printed and the
        // callback is not called.
        String url;
        try {
            JSONObject parmsObject = new JSONObject();
            String timeStamp = System.currentTimeMillis() / 1000 + "";
            String md5key1 = EncoderUtil.encodeByMD5(timeStamp);
            md5key1 = md5key1 + md5key1;
            String evenKey = StrUtil.getEvenStr(md5key1);
            parmsObject.put("mode", loginType);
            // Account login. is_register tells register and login apart on the same path.
            if (loginType == 1 || loginType == 2) {// account login
                parmsObject.put("user_name", userName);
                parmsObject.put("password", password);
                parmsObject.put("is_register", isRegister ? 1 : 0);
                url = apiDomain + "user/login";
            } else if (loginType == 7
                    || loginType == 8
                    || loginType == LoginMode.getInstance().google
                    || loginType == 4) {
                // These modes send openid and third_token. Branches are tested in order, so a
                // LoginMode google value equal to 11, 12, 14, 16 or 19 would be handled here.
                parmsObject.put("openid", userName);
                parmsObject.put("third_token", password);
                url = apiDomain + "user/oauth";
            } else if (loginType == 11) {
                // Mode 11 sends the password argument as openid and nothing else.
                parmsObject.put("openid", password);
                url = apiDomain + "user/oauth";
            } else if (loginType == 12) {
                // Mode 12 nests user_id and token inside a data object.
                JSONObject dataObj = new JSONObject();
                dataObj.put("user_id", userName);
                dataObj.put("token", password);
                parmsObject.put("data", dataObj);
                url = apiDomain + "user/oauth";
            } else if (loginType == 14) {
                JSONObject dataObj = new JSONObject();
                // Mode 14 sends only a tokenkey inside data.
                dataObj.put("tokenkey", password);
                parmsObject.put("data", dataObj);
                url = apiDomain + "user/oauth";
            } else if (loginType == 16) {
                JSONObject dataObj = new JSONObject();
                // Mode 16 sends userName as data.data and copies signature, algorithm and
                // encVersion out of the JSON in password; optString turns a missing key into "".
                dataObj.put("data", userName);

                // password carries the signature data as JSON
                JSONObject signatureData = new JSONObject(password);
                String signature = signatureData.optString("signature");
                String algorithm = signatureData.optString("algorithm");
                String  encVersion = signatureData.optString("encVersion");
                dataObj.put("signature", signature);
                dataObj.put("algorithm", algorithm);
                dataObj.put("encVersion", encVersion);

                parmsObject.put("data", dataObj);
                url = apiDomain + "user/oauth";
            } else if (loginType == 19) {
                JSONObject dataObj = new JSONObject();
                // Mode 19 sends an id_token inside data.
                dataObj.put("id_token", password);
                parmsObject.put("data", dataObj);
                url = apiDomain + "user/oauth";
            } else {
                // Any other mode falls back to the same user_id and token pair as mode 12.
                JSONObject dataObj = new JSONObject();
                dataObj.put("user_id", userName);
                dataObj.put("token", password);
                parmsObject.put("data", dataObj);
                url = apiDomain + "user/oauth";
            }
            // country and city both carry the literal "country".
            parmsObject.put("country", "country");
            parmsObject.put("city", "country");
            getCommonsdkParms(parmsObject);

            FLogger.d("login params: " + parmsObject.toString());
            String encryParms = Encryption.encrypt(parmsObject.toString(), evenKey);
            HashMap<String, String> parmsMap = getCommonMap(timeStamp, encryParms);
            String realUrl = getUrl(url, parmsMap);
            FLogger.d("login url: " + realUrl);

            runThread(realUrl, parmsMap, callBack);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getChargeCheckResult() {
        return chargeCheckResult;
    }

    public void setChargeCheckResult(String chargeCheckResult) {
        this.chargeCheckResult = chargeCheckResult;
    }

    /**
     * Turns a login response into the current Session, with the server uid becoming sessionId.
     * Name and password are taken from the response only when the caller's userName is empty;
     * otherwise the caller's values are kept. A null result leaves both session holders unchanged.
     */
    public void saveDataInDB(int loginType, String userName, String password, String result) {
        if (result != null) {
            User user = User.parseJson(result);
            Session session = new Session();
            session.reg_time = user.getReg_time();
            session.sessionId = user.getUid();
            session.sign = user.getSign();
            session.timestamp = user.getTimestamp();
            session.cpUserId = user.getCpUserId();
            if (TextUtils.isEmpty(userName)) {
                session.userName = user.getName();
                session.password = user.getPassword();
            } else {
                session.userName = userName;
                session.password = password;
            }
            session.loginType = loginType;
            // AldTempData and AldUserInitData receive the same Session object, so later changes to
            // it show in both.
            AldTempData.getInstance().user = session;
            AldUserInitData.getInstance().mSession = session;
            // Login types google, 4, 8 and 7 are kept out of the local database and the user file.
            // Every type still reaches shared preferences below.
            if (loginType != LoginMode.getInstance().google
                    && loginType != 4
                    && loginType != 8
                    && loginType != 7) {
                syncSession(session);
            }
            saveUserDataInSpCache(session);
        }
    }

    /**
     * Updates the user database on a worker thread, then writes the user file unless the session
     * is a guest (type 9). The caller returns before either write finishes.
     */
    public void syncSession(final Session session) {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                UserDataBase.getInstance(GameSdkImpl.getInstance().mApplicationContext).update(session);
                // guest accounts are not written to the sd card
                if (session.loginType == 9) {
                    return;
                }
                saveUserDataSdkcard(session);
            }
        });
    }

    /**
     * Fetch the channel product id list
     *
     * @param callBack call back
     */
    public void getProductIdList(final ApiCallBack callBack) {
        // Requests pay/channel_product. The body is null, so the encrypted fields travel only in
        // the query. There is no try block here, so any exception from these steps reaches the
        // caller.
        JSONObject parmsObject = new JSONObject();
        String timeStamp = "" + System.currentTimeMillis() / 1000;
        String md5key1 = EncoderUtil.encodeByMD5(timeStamp);
        md5key1 = md5key1 + md5key1;
        String evenKey = StrUtil.getEvenStr(md5key1);

        getCommonsdkParms(parmsObject);

        FLogger.d("getCurrencyInformation params: " + parmsObject.toString());
        String encryParms = Encryption.encrypt(parmsObject.toString(), evenKey);
        HashMap<String, String> parmsMap = getCommonMap(timeStamp, encryParms);
        String realUrl = getUrl(apiDomain + "pay/channel_product", parmsMap);
        FLogger.d("getProductIdList: " + realUrl);

        runThread(realUrl, null, callBack);
    }

    /**
     * sdk online customer service address
     *
     * @param context context
     */
    public String getWebCustomerServiceUrl(Context context) {
        // Builds a customer-service page URL carrying game, user and role details. user_id is
        // added only for a non-zero sessionId, which needs AldUserInitData's mSession to be
        // non-null. Each role field is added only when roleData and that field are both present.
        JSONObject paramsObject = new JSONObject();
        try {
            paramsObject.put("game_id", Utils.ConfigUtil.getGameId(context));
            if (AldUserInitData.getInstance().mSession.sessionId != 0) {
                paramsObject.put("user_id", AldUserInitData.getInstance().mSession.sessionId);
            }
            if (AldTempData.getInstance().roleData != null) {
                if (AldTempData.getInstance().roleData.getServerId() != null) {
                    paramsObject.put("server_id", AldTempData.getInstance().roleData.getServerId());
                }

                if (AldTempData.getInstance().roleData.getRoleId() != null) {
                    paramsObject.put("role_id", AldTempData.getInstance().roleData.getRoleId());
                }

                if (AldTempData.getInstance().roleData.getServceName() != null) {
                    paramsObject.put("server_name", AldTempData.getInstance().roleData.getServceName());
                }

                if (AldTempData.getInstance().roleData.getRoleName() != null) {
                    paramsObject.put("role_name", AldTempData.getInstance().roleData.getRoleName());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The common fields are added after the role fields, overwriting the game_id set above
        // with the value from the same config lookup.
        getCommonsdkParms(paramsObject);
        FLogger.d("getWebPayUrl params: " + paramsObject.toString());
        String timeStamp = "" + System.currentTimeMillis() / 1000;
        String md5key1 = EncoderUtil.encodeByMD5(timeStamp);
        md5key1 = md5key1 + md5key1;
        // Uses getEvenStr_H5 instead of StrUtil.getEvenStr, so web links are keyed differently
        // from API requests built from the same timestamp.
        String evenKey = getEvenStr_H5(md5key1);
        String encryParms = Encryption.encrypt(paramsObject.toString(), evenKey);
        StringBuffer query = new StringBuffer("");
        // The query starts with "&", giving URLs of the form base?&p=...&ts=..., and the
        // ciphertext is appended as produced, without URL encoding.
        String uri = query.append("&p=" + encryParms).append("&ts=" + timeStamp).toString();
        // The base address is stored encrypted in Constants and decrypted with AesUtil on each
        // call.
        String serviceUrl = new AesUtil().getDesString(Constants.CUSTOMER_SERVICE_URL);
        String url = serviceUrl + "?" + uri;
        FLogger.d("完整访问url:" + url);
        return url;
    }

    /**
     * Web page charge link
     *
     * @param paramsObject PS:uid Cp_order_id (order number) + channel_id + cp_product_id + amount (U statement) + cp_role_id + cp_serverid + cp_role_name + cp_extinfo + cp_notify
     * @return url url
     */
    public String getWebPayUrl(JSONObject paramsObject) {
        // Adds the common fields into the caller's own JSONObject and encrypts it with the H5 key.
        // It then appends charge/index and the same ?&p=...&ts=... query to the decrypted web-pay
        // base.
        getCommonsdkParms(paramsObject);
        FLogger.d("getWebPayUrl params: " + paramsObject.toString());
        String timeStamp = "" + System.currentTimeMillis() / 1000;
        String md5key1 = EncoderUtil.encodeByMD5(timeStamp);
        md5key1 = md5key1 + md5key1;
        String evenKey = getEvenStr_H5(md5key1);
        String encryParms = Encryption.encrypt(paramsObject.toString(), evenKey);

        StringBuffer query = new StringBuffer("");
        String uri = query.append("&p=" + encryParms).append("&ts=" + timeStamp).toString();
        String webPayUrl = new AesUtil().getDesString(Constants.BASIC_WEB_PAY_URL);
        String url = webPayUrl + "charge/index" + "?" + uri;
        FLogger.d("完整访问url:" + url);
        return url;
    }

    /**
     * Send verification code
     *
     * @param userType  (1 cell phone number; 2 email)
     * @param userInput phone or email
     * @param cb        callback
     */
    public void sendCode(final int userType, final String userInput, final ApiCallBack cb) {
        // userType is sent as pos and the input as phone for both types. ct=send_code routes the
        // request on the game-center base through getUrl(HashMap), and the body is null. Only
        // JSONException is caught.
        try {
            JSONObject parmsObject = new JSONObject();
            String timeStamp = "" + System.currentTimeMillis() / 1000;
            String md5key1 = EncoderUtil.encodeByMD5(timeStamp);
            md5key1 = md5key1 + md5key1;
            String evenKey = StrUtil.getEvenStr(md5key1);

            parmsObject.put("phone", userInput);
            parmsObject.put("pos", userType);

            getCommonsdkParms(parmsObject);
            FLogger.d("send code params: " + parmsObject.toString());
            String encryParms = Encryption.encrypt(parmsObject.toString(), evenKey);
            HashMap<String, String> parmsMap = getCommonMap(timeStamp, encryParms);
            parmsMap.put("ct", "send_code");

            String realUrl = getUrl(parmsMap);
            FLogger.d("send code url: " + realUrl);
            runThread(realUrl, null, cb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registration plus phone number
     *
     * @param phoneNumber mobile phone   user input
     * @param captcha     verification code
     * @param codeSign    code sign
     * @param codeTimeout code timeout
     * @param cb          callback
     */
    public void register(String phoneNumber, String captcha, String codeSign, String codeTimeout, ApiCallBack cb) {
        // Phone registration in mode 1, without real-name fields.
        register(1, "", "", phoneNumber, captcha, codeSign, codeTimeout, false, "", "", cb);
    }

    /**
     * switch the account
     *
     * @param phoneNumber mobile phone number user input
     * @param captcha     verification code
     * @param codeSign    code sign
     * @param codeTimeout code timeout
     * @param cb          callback
     */
    public void login(String phoneNumber, String captcha, String codeSign, String codeTimeout, ApiCallBack cb) {
        // Phone-code login in mode 1. The empty name and password do not matter, because only mode
        // 0 reads them.
        login(1, "", "", phoneNumber, captcha, codeSign, codeTimeout, cb);
    }

    // switch the account
    public void login(int userType, String userName, String password, String phone, String code, String codeSign, String codeTimeout, ApiCallBack cb) {
        // Mode 0 sends account and password. Any other mode sends the phone as account, together
        // with code, code_sign and code_timeout. ct=user and ac=login select the action on the
        // game-center base, and the map is also posted as the body.
        try {
            JSONObject parmsObject = new JSONObject();
            String timeStamp = "" + System.currentTimeMillis() / 1000;
            String md5key1 = EncoderUtil.encodeByMD5(timeStamp);
            md5key1 = md5key1 + md5key1;
            String evenKey = StrUtil.getEvenStr(md5key1);

            parmsObject.put("mode", userType);
            if (userType == 0) {
                parmsObject.put("account", userName);//user
                parmsObject.put("password", password);//password
            } else {
                parmsObject.put("account", phone);//user phone
                parmsObject.put("code", code);//verification
                parmsObject.put("code_sign", codeSign);//code_sign
                parmsObject.put("code_timeout", codeTimeout);//code_timeout
            }

            getCommonsdkParms(parmsObject);
            FLogger.d("login params: " + parmsObject.toString());
            String encryParms = Encryption.encrypt(parmsObject.toString(), evenKey);
            HashMap<String, String> parmsMap = getCommonMap(timeStamp, encryParms);
            parmsMap.put("ct", "user");
            parmsMap.put("ac", "login");

            String realUrl = getUrl(parmsMap);
            FLogger.d("login url: " + realUrl);
            runThread(realUrl, parmsMap, cb);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the map as a query to the decrypted game-center base. HashMap iteration order
     * decides the parameter order, a null or empty value becomes "key=", and a null map returns
     * the base alone.
     */
    protected String getUrl(HashMap<String, String> parmsMap) {
        AesUtil aesUtil = new AesUtil();
        String gameCenterUrl = aesUtil.getDesString(Constants.BASIC_GAMECENTER_URL);
        String datasParms;
        if (parmsMap != null) {
            Iterator<String> iter = parmsMap.keySet().iterator();
            StringBuffer query = null;
            while (iter.hasNext()) {
                String key = iter.next();
                String val = parmsMap.get(key);
                if (TextUtils.isEmpty(val)) {
                    val = "";
                }
                // The first pair opens the query with "?" and each later pair is joined with "&".
                // For example, ts=100 and p=abc give "?ts=100&p=abc" or "?p=abc&ts=100", depending
                // on the map's order.
                if (query == null) {
                    query = new StringBuffer();
                    query.append("?");
                } else {
                    query.append("&");
                }
                query.append(key).append("=").append(val);
            }
            datasParms = query.toString();
            gameCenterUrl = gameCenterUrl + datasParms;
        }
        return gameCenterUrl;
    }

    /**
     * Builds the query the same way as the single-argument overload, but onto a caller-given base.
     * A null map returns url unchanged, and values are placed verbatim, so the ciphertext in p is
     * not URL-encoded.
     */
    public String getUrl(String url, HashMap<String, String> parmsMap) {
        String realUrl;
        if (parmsMap != null) {
            Iterator<String> iter = parmsMap.keySet().iterator();
            StringBuffer query = null;
            while (iter.hasNext()) {
                String key = iter.next();
                String val = parmsMap.get(key);
                if (TextUtils.isEmpty(val)) {
                    val = "";
                }
                if (query == null) {
                    query = new StringBuffer();
                    query.append("?");
                } else {
                    query.append("&");
                }
                query.append(key).append("=").append(val);
            }
            String datas = query.toString();
            realUrl = url + datas;
        } else {
            realUrl = url;
        }
        return realUrl;
    }

    /**
     * Loads one image into imageView. The handler binds to the calling thread's Looper, so this
     * must be called from a Looper thread such as the main thread, while the cache lookup and
     * download run on a ThreadManager worker. An empty url returns at once.
     */
    public void getNetBitmap(final String url, final ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final Handler bitHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // what 1 carries a freshly downloaded bitmap in the bundle; what 2 means the
                // bitmap was cached and is read from mapBitmaps by url.
                if (msg.what == 1) {
                    Bundle bundle = msg.getData();
                    String url = bundle.getString("url");
                    Bitmap bitmap = bundle.getParcelable("bitmap");
                    ImageView iv = (ImageView) msg.obj;
                    iv.setImageBitmap(bitmap);
                } else if (msg.what == 2) {
                    Bundle data = msg.getData();
                    String url = data.getString("url");
                    ImageView iv = (ImageView) msg.obj;
                    if (mapBitmaps.containsKey(url)) {
                        iv.setImageBitmap(mapBitmaps.get(url));
                    }

                }
            }

        };

        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("url", url);
                Bitmap bitmap = null;
                // If there is bitmap cache, take it from it
                if (null != mapBitmaps && mapBitmaps.containsKey(url)) {
                    bitmap = mapBitmaps.get(url);
                    msg.what = 2;
                }
                if (bitmap == null) {
                    // This overload downloads synchronously on the worker, so the callback has
                    // already set what, the bitmap extra and the cache entry when sendMessage
                    // runs. A failed download delivers null, which is cached and set on the view.
                    // The next call finds that null, downloads again and overwrites it.
                    getNetBitmap(url, new ObjCallBack() {
                        @Override
                        public void onFinish(Object result) {
                            msg.what = 1;
                            data.putParcelable("bitmap", (Parcelable) result);
                            mapBitmaps.put(url, (Bitmap) result);
                        }
                    });
                }
                msg.setData(data);
                msg.obj = imageView;
                bitHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Builds a pressed/normal drawable from two images. Two worker tasks each load one bitmap and
     * post to the same handler, whose defaultBitmap and clickBitmap fields persist between
     * messages. Whichever message arrives second finds both set and applies the drawable, so
     * arrival order does not matter. Both URLs must be non-empty.
     */
    public void getNetBitmap(final String defaultUrl, final String clickUrl, final ImageView imageView) {
        if (TextUtils.isEmpty(defaultUrl) || TextUtils.isEmpty(clickUrl)) {
            return;
        }
        final Handler bitHandler = new Handler() {
            Bitmap defaultBitmap;
            Bitmap clickBitmap;

            @Override
            public void handleMessage(Message msg) {
                // what 1 and 2 fill defaultBitmap from a download or from the cache; what 3 and 4
                // do the same for clickBitmap.
                if (msg.what == 1) {
                    Bundle bundle = msg.getData();
                    defaultBitmap = bundle.getParcelable("defaultBitmap");
                } else if (msg.what == 2) {
                    Bundle data = msg.getData();
                    String defaultUrl = data.getString("defaultUrl");
                    if (mapBitmaps.containsKey(defaultUrl)) {
                        defaultBitmap = mapBitmaps.get(defaultUrl);
                    }
                } else if (msg.what == 3) {
                    Bundle bundle = msg.getData();
                    clickBitmap = bundle.getParcelable("clickBitmap");
                } else if (msg.what == 4) {
                    Bundle data = msg.getData();
                    String clickUrl = data.getString("clickUrl");
                    if (mapBitmaps.containsKey(clickUrl)) {
                        clickBitmap = mapBitmaps.get(clickUrl);
                    }
                }
                // The view is not changed until both bitmaps exist, so a null download result for
                // either image leaves it as it was.
                if (defaultBitmap != null && clickBitmap != null) {
                    ImageView iv = (ImageView) msg.obj;
                    iv.setImageDrawable(getStateListDrawable(GameSdkImpl.getInstance().mApplicationContext, defaultBitmap, clickBitmap));
                }
            }

        };

        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("defaultUrl", defaultUrl);
                Bitmap bitmap = null;
                if (null != mapBitmaps && mapBitmaps.containsKey(defaultUrl)) {
                    bitmap = mapBitmaps.get(defaultUrl);
                    msg.what = 2;
                }
                if (bitmap == null) {
                    getNetBitmap(defaultUrl, new ObjCallBack() {
                        @Override
                        public void onFinish(Object result) {
                            msg.what = 1;
                            data.putParcelable("defaultBitmap", (Parcelable) result);
                            mapBitmaps.put(defaultUrl, (Bitmap) result);
                        }
                    });
                }
                msg.setData(data);
                msg.obj = imageView;
                bitHandler.sendMessage(msg);
            }
        });

        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("clickUrl", clickUrl);
                Bitmap bitmap = null;
                if (null != mapBitmaps && mapBitmaps.containsKey(clickUrl)) {
                    bitmap = mapBitmaps.get(clickUrl);
                    msg.what = 4;
                }
                if (bitmap == null) {
                    getNetBitmap(clickUrl, new ObjCallBack() {
                        @Override
                        public void onFinish(Object result) {
                            msg.what = 3;
                            data.putParcelable("clickBitmap", (Parcelable) result);
                            mapBitmaps.put(clickUrl, (Bitmap) result);
                        }
                    });
                }
                msg.setData(data);
                msg.obj = imageView;
                bitHandler.sendMessage(msg);
            }
        });
    }

    // Build a pressed/selected state drawable from the default and click bitmaps
    public static Drawable getStateListDrawable(Context context, Bitmap defaultBm, Bitmap clickBm) {
        // The pressed and selected states show the click bitmap, and enabled shows the default.
        // StateListDrawable uses the first matching entry, and a pressed view is also enabled, so
        // the pressed and selected entries must stay ahead of enabled.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, UIUtils.BitmapCache.getDrawable(context, clickBm));
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, UIUtils.BitmapCache.getDrawable(context, clickBm));
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, UIUtils.BitmapCache.getDrawable(context, defaultBm));

        return stateListDrawable;
    }

    /**
     * Obtain network images
     *
     * @param url      URL address
     * @param callBack callback
     */
    public void getNetBitmap(String url, ObjCallBack callBack) {
        // Downloads synchronously on the calling thread. A null stream gives the callback null,
        // and bytes that BitmapFactory cannot decode are replaced by the gowan_nodata_cat
        // drawable, looked up by name. The stream is closed after decoding, before the callback
        // runs.
        InputStream in = HttpUtil.httpGet(url);
        if (in == null) {
            callBack.onFinish(null);
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            Context mContext = GameSdkImpl.getInstance().mApplicationContext;
            Drawable drawable = mContext.getDrawable(mContext.getResources().getIdentifier("gowan_nodata_cat", "drawable", mContext.getPackageName()));
            bitmap = drawableToBitmap(drawable);
        }
        callBack.onFinish(bitmap);
    }


    /**
     * Bind a third-party account
     *
     * @param userId   user id
     * @param mode     mode
     * @param openId   openId
     * @param token    token
     * @param callBack call back
     */
    public void bindAccount(String userId, int mode, String openId, String token, final ApiCallBack callBack) {
        // Links a third-party identity to user_id through user/bind_oauth, using the same openid
        // and third_token keys as the oauth login modes.
        try {
            JSONObject parmsObject = new JSONObject();
            String timeStamp = "" + System.currentTimeMillis() / 1000;
            String md5key1 = EncoderUtil.encodeByMD5(timeStamp);
            md5key1 = md5key1 + md5key1;
            String evenKey = StrUtil.getEvenStr(md5key1);

            parmsObject.put("user_id", userId);
            parmsObject.put("mode", mode);
            parmsObject.put("openid", openId);
            parmsObject.put("third_token", token);

            getCommonsdkParms(parmsObject);

            FLogger.d("bindAccount params: " + parmsObject.toString());
            String encryParms = Encryption.encrypt(parmsObject.toString(), evenKey);
            HashMap<String, String> parmsMap = getCommonMap(timeStamp, encryParms);
            String realUrl = getUrl(apiDomain + "user/bind_oauth", parmsMap);
            FLogger.d("bindAccount url: " + realUrl);
            runThread(realUrl, parmsMap, callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * User binding information
     *
     * @param uid      uid
     * @param callBack call back
     */
    public void bindsInfo(final String uid, final ApiCallBack callBack) {
        // Asks user/get_binds for the identities linked to the given user id.
        try {
            JSONObject parmsObject = new JSONObject();
            String timeStamp = "" + System.currentTimeMillis() / 1000;
            String md5key1 = EncoderUtil.encodeByMD5(timeStamp);
            md5key1 = md5key1 + md5key1;
            String evenKey = StrUtil.getEvenStr(md5key1);

            parmsObject.put("user_id", uid);

            getCommonsdkParms(parmsObject);

            FLogger.d("bindsInfo params: " + parmsObject.toString());
            String encryParms = Encryption.encrypt(parmsObject.toString(), evenKey);
            HashMap<String, String> parmsMap = getCommonMap(timeStamp, encryParms);
            String realUrl = getUrl(apiDomain + "user/get_binds", parmsMap);
            FLogger.d("bindsInfo url: " + realUrl);
            runThread(realUrl, parmsMap, callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Report role data: 0 create, 1 login, 2 level up
     *
     * @param uid      uid
     * @param roleData role data
     * @param type     type
     * @param callBack call back
     */
    public void apiRole(String uid, RoleData roleData, int type, final ApiCallBack callBack) {
        // Sends role details to role/add, role/login or role/level for type 0, 1 or 2; vip_level
        // is sent as a string. Any other type leaves realUrl null, and runThread still receives
        // it.
        try {
            JSONObject parmsObject = new JSONObject();
            String timeStamp = "" + System.currentTimeMillis() / 1000;
            String md5key1 = EncoderUtil.encodeByMD5(timeStamp);
            md5key1 = md5key1 + md5key1;
            String evenKey = StrUtil.getEvenStr(md5key1);

            parmsObject.put("user_id", uid);
            parmsObject.put("server_id", roleData.getServerId());
            parmsObject.put("server_name", roleData.getServceName());
            parmsObject.put("role_id", roleData.getRoleId());
            parmsObject.put("role_name", roleData.getRoleName());
            parmsObject.put("role_level", roleData.getRoleLevel());
            parmsObject.put("vip_level", "" + roleData.getVipLevel());
            parmsObject.put("balance", roleData.getUserMoney());

            getCommonsdkParms(parmsObject);

            FLogger.d("roleLogin params: " + parmsObject.toString());
            String encryParms = Encryption.encrypt(parmsObject.toString(), evenKey);
            HashMap<String, String> parmsMap = getCommonMap(timeStamp, encryParms);
            String realUrl = null;
            if (type == 0) {
                realUrl = getUrl(apiDomain + "role/add", parmsMap);
                FLogger.d("apiRoleCreate url: " + realUrl);
            } else if (type == 1) {
                realUrl = getUrl(apiDomain + "role/login", parmsMap);
                FLogger.d("apiRoleLogin url: " + realUrl);
            } else if (type == 2) {
                realUrl = getUrl(apiDomain + "role/level", parmsMap);
                FLogger.d("apiRoleLevel url: " + realUrl);
            }
            runThread(realUrl, parmsMap, callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Role-creation report; the reply is only logged.
     */
    public void apiRoleCreate(String uid, RoleData roleData) {
        apiRole(uid, roleData, 0, new ApiCallBack() {
            @Override
            public void onFinish(final String result) {
                FLogger.d(result);
            }
        });
    }

    /**
     * Delays the role-login report by 2000 ms using a Handler on the calling thread's Looper, so
     * the caller must run on a Looper thread.
     */
    public void apiRoleLogin(final String uid, final RoleData roleData) {

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                apiRole(uid, roleData, 1, new ApiCallBack() {
                    @Override
                    public void onFinish(final String result) {
                        FLogger.d(result);
                    }
                });
            }
        };
        handler.sendEmptyMessageDelayed(0, 2000);
    }

    /**
     * Level-up report; the reply is only logged.
     */
    public void apiRoleLevel(String uid, RoleData roleData) {
        apiRole(uid, roleData, 2, new ApiCallBack() {
            @Override
            public void onFinish(final String result) {
                FLogger.d(result);
            }
        });
    }

    //JSONObject转HashMap
    private HashMap<String, String> jsonToMap(String json) throws JSONException {
        // Converts each top-level key to a string value with getString. Invalid JSON throws to
        // apiPayNotify, which prints the error.
        JSONObject jsonObject = new JSONObject(json);
        Iterator<String> iterator = jsonObject.keys();
        HashMap<String, String> map = new HashMap<String, String>();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = jsonObject.getString(key);
            map.put(key, value);
        }
        return map;
    }


    public void getNaverUserId(String token, final ApiCallBack callBack) {
        Map<String, String> params = new HashMap();
        Map<String, String> headers = new HashMap();
        headers.put("Authorization", "Bearer " + token);
        String url = "https://openapi.naver.com/v1/nid/me";
        runThread(url, params, headers, callBack);
    }

    /**
     * A single thread, so log posts from apiSendLog go out one at a time, in the order they were
     * submitted.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    // Post a JSON log to the given url on a single background thread
    public void apiSendLog(String urlPath, JSONObject data, final ApiCallBack callBack) {
        // Posts the JSON as the request body with a 5-second connect timeout. The callback runs on
        // the executor thread, not the main thread, and receives the status code as a string. It
        // is called only for HTTP 200; other codes and IOExceptions produce no callback.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(urlPath);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                    // String.valueOf writes the object's JSON text, or "null" for a null object.
                    os.writeBytes(String.valueOf(data));
                    os.flush();
                    os.close();

                    Log.d("apiSendLog---getResponseCode", String.valueOf(conn.getResponseCode()));
                    Log.d("apiSendLog---getResponseMessage", String.valueOf(conn.getResponseMessage()));
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        Log.d("apiSendLog---HTTP_OK", String.valueOf(conn.getResponseCode()));
                        // The callback is invoked before the response body is read.
                        callBack.onFinish(String.valueOf(conn.getResponseCode()));

                        InputStreamReader in = new InputStreamReader(conn.getInputStream());
                        BufferedReader br = new BufferedReader(in);
                        String response = "";
                        String line;
                        while ((line = br.readLine()) != null) {
                            response = response + line + "\n";
                        }
                        in.close();
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

            }
        });
    }

    /**
     * 万象打点接口
     */
    public void apiReportWX(String logEvent, String elementContent, String content, String status, final ApiCallBack callBack) {
        // Wraps one event as {topic, logs:[{log_event, log_props}]} and sends it through
        // apiSendLog to the fixed report address from Constants. client_time is in milliseconds,
        // unlike the second-based request timestamps.
        Log.d("apiReportWX", "上报万象打点");
        JSONObject parmsObject = new JSONObject();
        JSONArray parmsArr = new JSONArray();
        JSONObject logObj = new JSONObject();
        JSONObject logProps = new JSONObject();

        try {
            parmsObject.put("topic", "ods_ald_sdk_client_log");//topic
            logObj.put("log_event", logEvent);//log_event
            // logProps is attached before it is filled; JSONObject keeps the reference, so the
            // later puts still appear in the sent JSON.
            logObj.put("log_props", logProps);
            logProps.put("client_time", "" + System.currentTimeMillis());
            logProps.put("element_content", elementContent);
            logProps.put("content", content);
            logProps.put("status", status);

            parmsArr.put(logObj);
            parmsObject.put("logs", parmsArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        apiSendLog(Constants.BASE_ALD_WX_API_URL, parmsObject, callBack);
    }

    /**
     * Register real name
     *
     * @param userName Account user name
     * @param userpwd  Account password
     * @param realName real name
     * @param certId   ID number
     * @param callBack callback
     */
    public void registerRealName(String userName, String userpwd, String realName, String certId, ApiCallBack callBack) {
        // Account registration in mode 0, with real-name fields.
        register(0, userName, userpwd, "", "", "", "", true, realName, certId, callBack);
    }

    /**
     * Register real name
     *
     * @param phone       mobile phone_ number
     * @param code        verification code
     * @param codeSign    verification code flag
     * @param codeTimeout verification code timeout
     * @param realName    real name
     * @param certId      ID number
     * @param callBack    callback
     */
    public void registerRealName(String phone, String code, String codeSign, String codeTimeout, String realName, String certId, ApiCallBack callBack) {
        // Phone registration in mode 1, with real-name fields.
        register(1, "", "", phone, code, codeSign, codeTimeout, true, realName, certId, callBack);
    }

    //isRealName real name authentication
    public void register(int regType, String userName, String userpwd, String phone, String code, String codeSign, String codeTimeout, boolean isRealName, String realName, String certId, ApiCallBack callBack) {
        // Mode 0 sends account and password; other modes send phone, code, code_sign and
        // code_timeout. real_name and id_number are added only when isRealName is true. ct=user
        // and ac=register target the game-center base, the body is null, and only JSONException is
        // caught.
        try {
            JSONObject parmsObject = new JSONObject();
            String timeStamp = "" + System.currentTimeMillis() / 1000;
            String md5key1 = EncoderUtil.encodeByMD5(timeStamp);
            md5key1 = md5key1 + md5key1;
            String evenKey = StrUtil.getEvenStr(md5key1);

            parmsObject.put("mode", regType);

            if (regType == 0) {
                parmsObject.put("account", userName);//account
                parmsObject.put("password", userpwd);//password
            } else {
                parmsObject.put("account", phone);
                parmsObject.put("code", code);
                parmsObject.put("code_sign", codeSign);
                parmsObject.put("code_timeout", codeTimeout);
            }
            if (isRealName) {
                parmsObject.put("real_name", realName);
                parmsObject.put("id_number", certId);
            }

            getCommonsdkParms(parmsObject);
            FLogger.d("register params: " + parmsObject.toString());
            String encryParms = Encryption.encrypt(parmsObject.toString(), evenKey);
            HashMap<String, String> parmsMap = getCommonMap(timeStamp, encryParms);
            parmsMap.put("ct", "user");
            parmsMap.put("ac", "register");
            String realUrl = getUrl(parmsMap);
            FLogger.d("register url: " + realUrl);

            runThread(realUrl, null, callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks an emailed code against user/forgot_check with a null body; any exception while
     * building is printed, and the callback is not called.
     */
    public void apiVerifyCode(final String userInput, final String code, final ApiCallBack cb) {
        JSONObject parmsObject = new JSONObject();
        try {
            parmsObject.put("email", userInput);
            parmsObject.put("code", code);

            getCommonsdkParms(parmsObject);

            FLogger.d("参数加密前 = " + parmsObject.toString());

            String timeStamp = "" + System.currentTimeMillis() / 1000;
            String md5key1 = EncoderUtil.encodeByMD5(timeStamp);
            md5key1 = md5key1 + md5key1;
            String evenKey = StrUtil.getEvenStr(md5key1);

            String encryParms = Encryption.encrypt(parmsObject.toString(), evenKey);
            HashMap<String, String> parmsMap = getCommonMap(timeStamp, encryParms);
            String realUrl = getUrl(apiDomain + "user/forgot_check", parmsMap);

            FLogger.d("apiVerifyCode url = " + realUrl);

            try {
                runThread(realUrl, null, cb);
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //小米支付
    public void apiXiaomiPay(String orderSn, String productId, String orderId, String xiaomiOrderId, final ApiCallBack callBack) {
        // Posts to Notify/xiaomi. The orderSn argument is sent as orderId, orderId as
        // transaction_id and xiaomiOrderId as purchaseToken. Only JSONException is caught.
        try {
            String orderUrl = ApiSpace.getInstance().apiUrl + "Notify/xiaomi";
            JSONObject parmsObject = new JSONObject();
            String timeStamp = "" + System.currentTimeMillis() / 1000;
            String md5key1 = EncoderUtil.encodeByMD5(timeStamp);
            md5key1 = md5key1 + md5key1;
            String evenKey = StrUtil.getEvenStr(md5key1);

            parmsObject.put("orderId", orderSn);
            parmsObject.put("productId", productId);
            parmsObject.put("transaction_id", orderId);
            parmsObject.put("purchaseToken", xiaomiOrderId);

            getCommonsdkParms(parmsObject);

            FLogger.d("Xiaomi params: " + parmsObject.toString());
            String encryParms = Encryption.encrypt(parmsObject.toString(), evenKey);
            HashMap<String, String> parmsMap = getCommonMap(timeStamp, encryParms);
            String realUrl = getUrl(orderUrl, parmsMap);
            FLogger.d("pay notify url: " + realUrl);
            runThread(realUrl, parmsMap, callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // rustore支付
    public void apiRustorePay(String orderSn, String rustoreToken, final ApiCallBack callBack) {
        // Sends rustore_order_id and rustore_token to notify/rustore under ApiSpace's apiUrl.
        try {
            String orderUrl = ApiSpace.getInstance().apiUrl + "notify/rustore";
            JSONObject parmsObject = new JSONObject();
            String timeStamp = "" + System.currentTimeMillis() / 1000;
            String md5key1 = EncoderUtil.encodeByMD5(timeStamp);
            md5key1 = md5key1 + md5key1;
            String evenKey = StrUtil.getEvenStr(md5key1);

            parmsObject.put("rustore_order_id", orderSn);
            parmsObject.put("rustore_token", rustoreToken);

            getCommonsdkParms(parmsObject);

            FLogger.d("rustore params: " + parmsObject.toString());
            String encryParms = Encryption.encrypt(parmsObject.toString(), evenKey);
            HashMap<String, String> parmsMap = getCommonMap(timeStamp, encryParms);
            String realUrl = getUrl(orderUrl, parmsMap);
            FLogger.d("pay notify url: " + realUrl);
            runThread(realUrl, parmsMap, callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends order_id and purchaseID to Notify/samsung under ApiSpace's apiUrl.
     */
    public void apiSamsungPay(String orderSn, String purchaseID, final ApiCallBack callBack) {
        try {
            String orderUrl = ApiSpace.getInstance().apiUrl + "Notify/samsung";
            JSONObject parmsObject = new JSONObject();
            String timeStamp = "" + System.currentTimeMillis() / 1000;
            String md5key1 = EncoderUtil.encodeByMD5(timeStamp);
            md5key1 = md5key1 + md5key1;
            String evenKey = StrUtil.getEvenStr(md5key1);

            parmsObject.put("order_id", orderSn);
            parmsObject.put("purchaseID", purchaseID);

            getCommonsdkParms(parmsObject);

            FLogger.d("Samsung params: " + parmsObject.toString());
            String encryParms = Encryption.encrypt(parmsObject.toString(), evenKey);
            HashMap<String, String> parmsMap = getCommonMap(timeStamp, encryParms);
            String realUrl = getUrl(orderUrl, parmsMap);
            FLogger.d("pay notify url: " + realUrl);
            runThread(realUrl, parmsMap, callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the msg text for any code other than 0 and 10001. For those two codes it decrypts
     * data.d with a key rebuilt from data.ts, the same way requests build theirs, so such replies
     * must contain a data object.
     */
    public String decryptResponseResult(String result) throws JSONException {
        JSONObject jsonObj = new JSONObject(result);
        String newresult = null;
        if (jsonObj.optInt("code") != 0) {
            if (jsonObj.optInt("code") != 10001) {
                newresult = jsonObj.optString("msg");
                return newresult;
            }
        }
        JSONObject dataobj = jsonObj.optJSONObject("data");
        String encryptedData = dataobj.optString("d");
        String timeStamp = dataobj.optString("ts");
        String md5Key = EncoderUtil.encodeByMD5(timeStamp);
        String doubledMd5Key = md5Key + md5Key;
        String evenKey = StrUtil.getEvenStr(doubledMd5Key);//井字算法
        String decryptedResult = Encryption.decrypt(encryptedData, evenKey);//井字算法解密
        FLogger.d("decrypt result: " + decryptedResult);
        newresult = decryptedResult;
        return newresult;
    }

    /**
     * A stricter variant: only code 0 is decrypted, so a 10001 reply returns its msg here but is
     * decrypted by decryptResponseResult.
     */
    public String decryptMyCardResponseResult(String result) throws JSONException {
        JSONObject jsonObj = new JSONObject(result);
        String newresult = null;
        if (jsonObj.optInt("code") != 0) {
            newresult = jsonObj.optString("msg");
            return newresult;
        }
        JSONObject dataobj = jsonObj.optJSONObject("data");
        String encryptedData = dataobj.optString("d");
        String timeStamp = dataobj.optString("ts");
        String md5Key = EncoderUtil.encodeByMD5(timeStamp);
        String doubledMd5Key = md5Key + md5Key;
        String evenKey = StrUtil.getEvenStr(doubledMd5Key);//井字算法
        String decryptedResult = Encryption.decrypt(encryptedData, evenKey);//井字算法解密
        FLogger.d("decrypt result: " + decryptedResult);
        newresult = decryptedResult;
        return newresult;
    }

    /**
     * 美金转换成其他的货币type
     */
    public void payConvertAmountApi(String cpProductId, String payType, final ApiCallBack callBack) {
        // Asks pay/currency_convert for the product's price under the given pay_type. When the
        // ald_language resource is "ru", it also sends currency RUB.
        try {
            JSONObject parmsObject = new JSONObject();
            String timeStamp = "" + System.currentTimeMillis() / 1000;
            String md5key1 = EncoderUtil.encodeByMD5(timeStamp);
            md5key1 = md5key1 + md5key1;
            String evenKey = StrUtil.getEvenStr(md5key1);

            parmsObject.put("cp_product_id", cpProductId);
            parmsObject.put("pay_type", payType);
            if (Utils.ResUtil.getString(GameSdkImpl.getInstance().mApplicationContext, "ald_language").equals("ru")) {
                parmsObject.put("currency", "RUB");
            }
            getCommonsdkParms(parmsObject);

            FLogger.d("payTypeApi params: " + parmsObject.toString());
            String encryParms = Encryption.encrypt(parmsObject.toString(), evenKey);
            HashMap<String, String> parmsMap = getCommonMap(timeStamp, encryParms);

            String realUrl = getUrl(apiDomain + "pay/currency_convert", parmsMap);
            FLogger.d("payTypeApi url: " + realUrl);
            runThread(realUrl, parmsMap, callBack);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the stream's lines without separators, so line breaks are dropped. It returns "" for a
     * null stream or a read error, and closes both the reader and the stream in every case.
     */
    protected String readJsonData(InputStream inputStream) {
        if (inputStream == null) {
            return "";
        }
        StringBuilder resultBuilder = new StringBuilder();
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                resultBuilder.append(line);
            }
            return resultBuilder.toString();
        } catch (Exception e) {
        } finally {
            try {
                bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public void finish() {
    }

    /**
     * Delivers a result to a callback on the given Looper's thread; runThread passes the main
     * Looper. A null callback makes both methods do nothing, and onFail delivers null.
     */
    public class ApiClientHandle {
        private ApiCallBack callBack;
        private Handler handler;

        public ApiClientHandle(Looper looper, ApiCallBack callBack) {
            this.handler = new Handler(looper);
            this.callBack = callBack;
        }

        public void onSuccess(final String result) {
            if (callBack != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFinish(result);
                    }
                });
            }
        }

        public void onFail() {
            if (callBack != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFinish(null);
                    }
                });
            }
        }
    }


    /**
     * apiSendEmail passes these constants as send_type.
     */
    public enum SendEmailType {
        forgot_pwd, bind_mail, unbind_mail, delete_account
    }

    /**
     * 发送email
     *
     * @param email    邮箱
     * @param type     邮件类型
     * @param userId   用户id
     * @param callBack
     */
    public void apiSendEmail(String email, SendEmailType type, String userId, final ApiCallBack callBack) {
        // Asks email/send to mail the given address; the user id and the SendEmailType go inside
        // the encrypted JSON.
        try {
            JSONObject parmsObject = new JSONObject();
            String timeStamp = "" + System.currentTimeMillis() / 1000;
            String md5key1 = EncoderUtil.encodeByMD5(timeStamp);
            md5key1 = md5key1 + md5key1;
            String evenKey = StrUtil.getEvenStr(md5key1);
            parmsObject.put("email", email);
            parmsObject.put("user_id", userId);
            parmsObject.put("send_type", type);
            getCommonsdkParms(parmsObject);

            FLogger.d("apiSendEmail params: " + parmsObject.toString());
            String encryParms = Encryption.encrypt(parmsObject.toString(), evenKey);
            HashMap<String, String> parmsMap = getCommonMap(timeStamp, encryParms);
            String realUrl = getUrl(apiDomain + "email/send", parmsMap);
            FLogger.d("apiSendEmail url: " + realUrl);
            runThread(realUrl, parmsMap, callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
