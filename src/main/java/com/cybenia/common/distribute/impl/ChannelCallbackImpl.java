/*
 * Bridges a channel implementation (mImpl) and the game-facing SDKCallback (mBack). Channel events
 * such as init, exit, logout and pay finish are passed straight on to mBack, while order creation
 * and third-party login call the server and turn its JSON answer into shared state. Both server
 * paths read the answer the same way: a non-zero code fails with a toast; otherwise the data field
 * is decrypted when it holds a non-empty "d" entry and is read as plaintext when it does not. A
 * created order is written back into the caller's OrderInfo and stored in InnerOrderInfo before
 * the caller's callback runs. A login fills the AldUserData singleton before mBack is told.
 */
package com.cybenia.common.distribute.impl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cybenia.api.ApiCallBack;
import com.cybenia.api.ApiClient;
import com.cybenia.common.distribute.IChannel;
import com.cybenia.common.distribute.IChannelCallback;
import com.cybenia.common.distribute.IOrderCreateDelay;
import com.cybenia.common.distribute.IPayNotifyBack;
import com.cybenia.common.module.advert.AdvertSdkObserverImpl;
import com.cybenia.common.util.Utils;
import com.cybenia.common.util.encoder.EncoderUtil;
import com.cybenia.common.util.encoder.Encryption;
import com.cybenia.common.util.encoder.StrUtil;
import com.cybenia.common.util.futils.FLogger;
import com.cybenia.sdk.AldGameManger;
import com.cybenia.sdk.GameSdkImpl;
import com.cybenia.sdk.model.AldUserData;
import com.cybenia.sdk.model.InnerOrderInfo;
import com.cybenia.sdk.model.OrderInfo;
import com.cybenia.user.AldUserSDK;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道请求分发下层 监听类
 */
public class ChannelCallbackImpl implements IChannelCallback, IOrderCreateDelay {

    //第三方登录自定义id
    public static String KEY_OPEN_ID = "open_id";
    //第三方登录返回key
    public static String KEY_TOKEN = "third_token";
    /**
     * Receives the results this class reports to the game; the forwarding methods call it without
     * a null check, so it must be non-null.
     */
    AldGameManger.SDKCallback mBack;
    /**
     * Queried in onLoginFinish for its platform number, which picks the open type sent to the
     * server.
     */
    IChannel mImpl;
    /**
     * Used for the "checkPay" SharedPreferences and for toasts, and held for the lifetime of this
     * object.
     */
    Activity mActivity;
    AdvertSdkObserverImpl mAdvertImpl;


    public ChannelCallbackImpl(Activity activity, AldGameManger.SDKCallback sdkCallback, IChannel impl, AdvertSdkObserverImpl advertImpl) {

        this.mActivity = activity;
        this.mImpl = impl;
        this.mBack = sdkCallback;
        this.mAdvertImpl = advertImpl;
    }

    @Override
    public void onInitFinished(boolean isOk) {
        mBack.onInitFinished(isOk);
    }

    @Override
    public void onExit(boolean isOK) {
        mBack.onExit(isOK);
    }

    @Override
    public void onLogout() {
        mBack.onLogout();
    }

    @Override
    public void onInit(String s, HashMap<String, String> params) {

    }

    @Override
    public void orderCreateWithPayType(final OrderInfo orderInfo, String payType, final ApiCallBack apiCallBack) {


        // 获取上一笔订单的id
        SharedPreferences sharedPreGetOrderId = mActivity.getSharedPreferences("checkPay", Context.MODE_PRIVATE);
        // If an id was stored under "order_id" in the private "checkPay" file, AldUserSDK checks
        // it before the new order is created; null means there is nothing to check.
        String lastOrderId = sharedPreGetOrderId.getString("order_id", null);
        FLogger.d("上一笔订单id：" + lastOrderId);
        if (lastOrderId != null) {
            AldUserSDK.getInstance().checkPay(mActivity, lastOrderId);
        }


        GameSdkImpl.getInstance().orderCreate(orderInfo, payType, new ApiCallBack() {
            @Override
            public void onFinish(String responseMsg) {

                try {
                    // A failed request hands back null, read as an empty (malformed) answer.
                    JSONObject jsonObject = new JSONObject(responseMsg == null ? "" : responseMsg);
                    // optInt gives 0 when code is missing, so an answer without a code takes the
                    // success path.
                    int code = jsonObject.optInt("code");
                    // 当code为10001的时候
                    if (code == 10001) {
                        FLogger.d("启动平台币消耗");
                        // Code 10001 is reported as a successful payment using GameSdkImpl's
                        // stored mOrderInfo, not the order passed in, and skips all data parsing.
                        GameSdkImpl.getInstance().onPayFinished(true, GameSdkImpl.getInstance().mOrderInfo);
                        apiCallBack.onFinish(responseMsg);
                        return;
                    }

                    // Any other non-zero code shows the server's msg, reports a failed payment and
                    // still hands the raw response to the caller.
                    if (code != 0) {
                        FLogger.d("非0报错");
                        String msg = jsonObject.optString("msg");
                        Utils.ToastUtil.show(mActivity, msg);
                        GameSdkImpl.getInstance().onPayFinished(false,null);
                        apiCallBack.onFinish(responseMsg);
                        return;
                    }

                    // 获取加密的data
                    String enData = jsonObject.optString("data");
                    // data must parse as a JSON object or the catch below reports failure; a
                    // non-empty "d" makes ApiClient decrypt the whole response, otherwise data is
                    // already the plaintext payload.
                    String dataStr = "";
                    // 判断data中是否有值
                    if (!TextUtils.isEmpty(new JSONObject(enData).optString("d"))) {
                        // 请求完成 解密完成
                        dataStr = ApiClient.getInstance().decryptResponseResult(responseMsg);
                    } else {
                        // 明文不解密
                        dataStr = enData;
                    }
                    JSONObject data = new JSONObject(dataStr);
                    String aldOrderId = data.optString("order_id");
                    String amountPay = data.optString("amount_pay");
                    // 渠道支付id
                    String channelProductId = data.optString("channel_product_id");
                    // _orderInfo is the same object as orderInfo, so the server's order id,
                    // channel product id and amount are written into the caller's instance;
                    // amount_pay is parsed as a double, e.g. "6.00" becomes 6.0.
                    OrderInfo _orderInfo = orderInfo;
                    _orderInfo.setAldOrderId(aldOrderId);
                    _orderInfo.setChannelProductId(channelProductId);
                    _orderInfo.setAmount(Double.parseDouble(amountPay));
                    // The order is put into InnerOrderInfo before apiCallBack runs, so the caller
                    // can read it from there.
                    InnerOrderInfo.getInstance().setOrderInfo(_orderInfo);
                    apiCallBack.onFinish(responseMsg);


                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a parse failure only a failed payment is reported; apiCallBack is not
                    // invoked on this path.
                    GameSdkImpl.getInstance().onPayFinished(false, null);
                }

            }
        });


    }

    @Override
    public void getOrderId(JSONObject clientReturn, OrderInfo sdkParams, final ApiCallBack callback) {
        String paytype = "paytype";
        String userId = "userid";
        ApiClient.getInstance().apiOrderCreate(userId, sdkParams, paytype, callback);
    }

    @Override
    public void noticeOrder(JSONObject extra) {

        if (extra == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                Looper.loop();
            }
        }).start();
    }

    @Override
    public void onPayFinish(boolean isOK, OrderInfo order) {
        // A failed payment never forwards the order; mBack always gets null for it.
        if (isOK) {
            mBack.onPayFinished(true, order);
        } else {
            mBack.onPayFinished(false, null);
        }

    }

    @Override
    public void noticeOrder(final JSONObject clientReturn, final IPayNotifyBack notify) {


    }

    @Override
    public void onLoginFinish(boolean success, JSONObject clientReturn, final Handler handler) {
        // A failed channel login is passed on without contacting the server; on success,
        // clientReturn must be non-null.
        if (!success) {
            mBack.onLoginFinished(false, null);
            return;
        }
        String open_id = "";
        String third_token = "";
        int open_type = 0;
        // A missing key leaves open_id or third_token empty; a present value is turned into text
        // with toString, whatever its JSON type.
        if (clientReturn.has(KEY_OPEN_ID)) {
            open_id = clientReturn.opt(KEY_OPEN_ID).toString();
        }
        if (clientReturn.has(KEY_TOKEN)) {
            third_token = clientReturn.opt(KEY_TOKEN).toString();
        }
        // open_type stays 0 unless the platform number is 12 or 14, in which case it equals that
        // number; for 14 the token is replaced by tokenkey, so platform 14 without tokenkey sends
        // an empty token.
        if (mImpl.getPlatformNum() == 12) {
            open_type = 12;
        }
        if (mImpl.getPlatformNum() == 14) {
            open_type = 14;
            third_token = clientReturn.optString("tokenkey");
        }
        // Copied to a final local so that the anonymous callback can read it.
        final int finalOpenType = open_type;
        ApiClient.getInstance().loginOnThird(open_type, open_id, third_token, new ApiCallBack() {
            @Override
            public void onFinish(String responseMsg) {
                FLogger.d("第三方登录：" + responseMsg);
                try {
                    // A null response becomes an empty string, which fails to parse and ends in a
                    // failed login through the catch.
                    JSONObject jsonObject = new JSONObject(responseMsg == null ? "" : responseMsg);
                    int code = jsonObject.optInt("code");
                    // A non-zero code shows the server's msg as a toast and reports a failed
                    // login.
                    if (code != 0) {
                        String msg = jsonObject.optString("msg");
                        Utils.ToastUtil.show(mActivity, msg);
                        mBack.onLoginFinished(false, null);
                        return;
                    }
                    // 获取加密的data
                    String enData = jsonObject.optString("data");
                    // Unlike order creation, decryption here goes through this class's own
                    // decryptResponseResult rather than through ApiClient's.
                    String dataStr = "";
                    // 判断data中是否有值,判断是否需要解密
                    if (!TextUtils.isEmpty(new JSONObject(enData).optString("d"))) {
                        // 请求完成 解密完成
                        dataStr = decryptResponseResult(responseMsg);
                    } else {
                        // 明文不解密
                        dataStr = enData;
                    }
                    JSONObject data = null;
                    data = new JSONObject(dataStr);
                    String sign = data.optString("sign");
                    String timestamp = data.optString("timestamp");
                    String userID = data.optString("user_id");
                    String userName = data.optString("user_name");
                    // This open_id shadows the outer one and comes from the server's data, so the
                    // stored user carries the server's value.
                    String open_id = data.optString("open_id");

                    // The shared AldUserData singleton is overwritten in place before mBack is
                    // told, so listeners read the new login from it.
                    AldUserData userData = AldUserData.getInstance();
                    userData.setSign(sign);
                    userData.setTimestamp(timestamp);
                    userData.setUserId(userID);
                    userData.setUserName(userName);
                    userData.setUserName(userName);
                    userData.setOpen_id(open_id);
                    userData.setOpenType(finalOpenType);
                    mBack.onLoginFinished(true, userData);

                } catch (JSONException e) {
                    e.printStackTrace();
                    mBack.onLoginFinished(false, null);
                }
            }
        });
    }

    /**
     * 解密接口返回的数据
     */
    public String decryptResponseResult(String response) throws JSONException {
        // Expects data to be an object holding the ciphertext in d and a ts value; getJSONObject
        // throws if data is missing or is not an object.
        JSONObject jsonObject = new JSONObject(response);
        JSONObject data = jsonObject.getJSONObject("data");
        String encryptedData = data.optString("d");
        String ts = data.optString("ts");
        // 计算随机密钥
        String md5Key = EncoderUtil.encodeByMD5(ts);
        // The key depends only on ts: its MD5 encoding is doubled and passed through
        // StrUtil.getEvenStr, so the same ts always gives the same key.
        md5Key = md5Key + md5Key;
        String evenKey = StrUtil.getEvenStr(md5Key);
        String result = Encryption.decrypt(encryptedData, evenKey);
        FLogger.d("decrypt result: " + result);
        return result;
    }
}
