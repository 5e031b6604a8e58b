/*
 * Forwards store purchase results to the game server and keeps a stored queue of order reports
 * that still need confirming. Each store-specific notify method runs its server call through
 * ThreadManager, and most of them pass the server answer to orderNotifyResult. orderNotifyResult
 * reads the answer's code field to decide whether to fire the game's pay callback and whether to
 * drop the stored order. saveOrder writes pending reports into OrderSharePreferencesUtil under two
 * key schemes, and queryOrder later replays every stored entry through orderNotifyResult with
 * isPay false.
 */
package com.cybenia.user.iap;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cybenia.api.ApiCallBack;
import com.cybenia.api.ApiClient;
import com.cybenia.common.model.ResultInfo;
import com.cybenia.common.module.advert.AdvertSdkObserverApi;
import com.cybenia.common.module.advert.conts.AdvertStatusEnum;
import com.cybenia.common.util.Utils;
import com.cybenia.common.util.futils.FLogger;
import com.cybenia.common.util.futils.Logger;
import com.cybenia.common.util.thread.ThreadManager;
import com.cybenia.sdk.GameSdkImpl;
import com.cybenia.sdk.model.InnerOrderInfo;
import com.cybenia.user.AldUserSDK;
import com.cybenia.user.distribute.IResultInfoCallBack;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static; the only shared state is the game_order preferences file and the
 * GameSdkImpl and InnerOrderInfo singletons.
 */
public class IapManager {


    /**
     * google订单发送回调操作
     *
     * @param oid   订单id
     * @param name  包名
     * @param pid   商品id
     * @param token key
     */
    public static void apiCurrentGoogleNotify(final String oid, final String name, final String pid, final String token) {

        // The amount is read from app preferences keyed by the product id, so the notify depends
        // on a value stored for pid beforehand.
        final String amount = Utils.SpUtils.getStringValue(GameSdkImpl.getInstance().mActivity, pid);

        // If either oid or amount is empty, the method does nothing: no report, no ad event and no
        // server notify.
        if (!TextUtils.isEmpty(oid) && !oid.equals("")
                && !TextUtils.isEmpty(amount) && !amount.equals("")) {

            // Example: oid A1, name com.x, pid p1, token t and amount 0.99 give the report string
            // A1||com.x||p1||t||0.99.
            String data = oid + "||" + name + "||" + pid + "||" + token + "||" + amount;
            // This report is issued before the background work starts, and its answer is only
            // logged, with no effect on the order.
            ApiClient.getInstance().apiReportWX("oversea_sdk_google", "pay_apiCurrentGoogleNotify",
                    data, "consume-success",new ApiCallBack() {
                        @Override
                        public void onFinish(String response) {
                            Log.d("google---result",String.valueOf(response));
                        }
                    });

            Logger.d("apiCurrentGoogleNotify()");

            ThreadManager.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {

                                    // The ad event goes out before the server notify and carries
                                    // the stored amount under amountUsd, whatever the server
                                    // answers later.
                                    AdvertSdkObserverApi.getInstance().notifyAdvertReport(GameSdkImpl.getInstance().mApplicationContext, AdvertStatusEnum.SDK_PAY_FINISH, new JSONObject(Collections.singletonMap("amountUsd", amount)));

                                    ApiClient.getInstance().apiGooglePayNotify(oid, name, pid, token, Utils.ConfigUtil.readConfigFromFile(GameSdkImpl.getInstance().mActivity, "google-signin-client_id", ""), amount, new ApiCallBack() {
                                        @Override
                                        public void onFinish(String response) {

                                            // The oid doubles as the order storage key, so a
                                            // success answer deletes any stored entry under that
                                            // id.
                                            orderNotifyResult(true, response, oid);
                                        }
                                    });
                                }
                            }
            );
        }
    }


    /**
     * 华为订单回调操作
     */
    public static void apiCurrentHuaWeiNotify(final Activity activity,
                                              final String orderId,
                                              final String amount,
                                              final String key,
                                              final String signature,
                                              final IResultInfoCallBack resInfocallback) {

        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ApiClient.getInstance().apiHuaweiPay(orderId, amount, key, signature, new ApiCallBack() {
                    @Override
                    public void onFinish(String response) {

                        // checkPay and orderNotifyResult run before the ResultInfo is built, so
                        // the game's pay callback fires ahead of resInfocallback.
                        AldUserSDK.getInstance().checkPay(activity,orderId);
                        orderNotifyResult(true, response, orderId);

                        ResultInfo resultInfo = new ResultInfo();
                        // code starts at 0; a non-zero server code turns it to -1 and fills msg.
                        // A failed request (null) or an answer that is not JSON turns it to -1.
                        resultInfo.code = 0;

                        try {
                            JSONObject jsonObject = new JSONObject(response == null ? "" : response);

                            // optInt gives 0 for a missing code, so a JSON answer without a code
                            // field counts as success.
                            int code = jsonObject.optInt("code");
                            if (code != 0) {
                                resultInfo.code = -1;
                                String msg = jsonObject.optString("msg");
                                resultInfo.msg = msg;
                            }

                        } catch (JSONException e) {
                            resultInfo.code = -1;
                        }
                        // A null resInfocallback would throw here, after the order has already
                        // been handled.
                        resInfocallback.onResultReceived(resultInfo);
                    }
                });
            }
        });
    }


    /**
     * qoo10 推送订单信息
     */
    public static void apiQooNotify(final String purchase_payload,
                                                final String purchase_signature,
                                                final String algorithm) {

        // Only the upload happens; the answer is dropped, so no pay callback fires and no stored
        // order is removed.
        ThreadManager.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                //上传到服务器
                                ApiClient.getInstance().apiQooPay(purchase_payload,purchase_signature, algorithm, new ApiCallBack() {
                                    @Override
                                    public void onFinish(String response) {

                                    }
                                });
                            }
                        }
        );
    }

    /**
     * @param oid    订单id
     * @param token  支付token
     */
    public static void apiLandieNotify(String oid, String token) {

        ThreadManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {

                // As with apiQooNotify, the answer is ignored and nothing is deleted.
                ApiClient.getInstance().apiLandiePay(oid, token, new ApiCallBack() {
                    @Override
                    public void onFinish(String response) {

                    }
                });
            }
        });
    }


    public static void apiPaypalNotify(String oid, String pid) {

        final String oid1 = oid;
        ThreadManager.getInstance().execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The answer is handled as a pay result keyed by the
                                                    // order id; pid only goes to the server.
                                                    ApiClient.getInstance().apiPaypalPay(oid1, pid, new ApiCallBack() {
                                                        @Override
                                                        public void onFinish(String response) {
                                                            orderNotifyResult(true, response, oid1);
                                                        }
                                                    });
                                                }
                                            }
                );
    }


    public static void apiCurrentMCNotify(String oid, String op, String amount) {

        ThreadManager.getInstance().execute(new Runnable() {
                                                @Override
                                                public void run() {

                                                    // amount feeds only the ad event; the server notify
                                                    // receives oid and op.
                                                    AdvertSdkObserverApi.getInstance().notifyAdvertReport(GameSdkImpl.getInstance().mApplicationContext, AdvertStatusEnum.SDK_PAY_FINISH, new JSONObject(Collections.singletonMap("amountUsd", amount)));

                                                    ApiClient.getInstance().apiMyCardPayNotify(oid, op, new ApiCallBack() {
                                                        @Override
                                                        public void onFinish(String response) {
                                                            orderNotifyResult(true, response, oid);
                                                        }
                                                    });
                                                }
                                            }
                );
    }


    public static void apiRustoreNotify(String oid, String key, String amount) {

        ThreadManager.getInstance().execute(new Runnable() {
                                                @Override
                                                public void run() {

                                                    // As in apiCurrentMCNotify, amount feeds only the ad
                                                    // event, and key goes to the server.
                                                    AdvertSdkObserverApi.getInstance().notifyAdvertReport(GameSdkImpl.getInstance().mApplicationContext, AdvertStatusEnum.SDK_PAY_FINISH, new JSONObject(Collections.singletonMap("amountUsd", amount)));

                                                    ApiClient.getInstance().apiRustorePay(oid, key, new ApiCallBack() {
                                                        @Override
                                                        public void onFinish(String response) {
                                                            orderNotifyResult(true, response, oid);
                                                        }
                                                    });
                                                }
                                            }
                );
    }

    /**
     * Replays every stored order report in the game_order file. Each answer goes to
     * orderNotifyResult with isPay false, which deletes the entry for any non-empty answer,
     * success or not. An entry stays stored when the answer is empty or when its stored value
     * fails to parse.
     */
    public static void queryOrder(Activity activity) {
        Map map = OrderSharePreferencesUtil.getAllString(activity);
        if (map != null && map.size() > 0) {

            Set<String> keySet = map.keySet();
            for (final String key : keySet) {

                String dataS = OrderSharePreferencesUtil.getString(activity, key);

                if (key.startsWith("url_")) {//由saveOrder(Context, String, Map)保存

                    try {
                        // A stored value that is not JSON lands in the catch, is only logged, and
                        // stays stored for the next replay.
                        JSONObject jsonObject = new JSONObject(dataS);
                        String url = jsonObject.optString("url");
                        String info = jsonObject.optString("map_info");

                        ApiClient.getInstance().apiPayNotify(url, info, new ApiCallBack() {
                            @Override
                            public void onFinish(String result) {
                                orderNotifyResult(false, result, key);
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }else{

                    try {
                        JSONObject jsonObject = new JSONObject(dataS);
                        // These fields mirror what the five-argument saveOrder wrote; its storage
                        // key is not sent and serves only to delete the entry.
                        String p = jsonObject.optString("p");
                        String ts = jsonObject.optString("ts");
                        String payType=jsonObject.optString("payType");

                        FLogger.d("IapManager queryOrder() pay_type "+payType);

                        ApiClient.getInstance().apiPayNotify(p,ts,payType, new ApiCallBack() {
                            @Override
                            public void onFinish(String result) {
                                orderNotifyResult(false, result, key);
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Stores one pending report with url as its key, so a second save with the same url overwrites
     * the first. Example: url U, data D, ts 123 and payType gp become JSON holding p=D, ts=123 and
     * payType=gp under key U. A url starting with url_ would be read back by queryOrder as the map
     * form.
     */
    public static void saveOrder(Context context, String url, String data,String ts,String payType) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("p", data);
            jsonObject.put("ts", ts);
            jsonObject.put("payType", payType);

            FLogger.d("IapManager saveOrder() pay_type "+payType);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The entry is written even when a put failed, holding whatever fields were set; the
        // commit result is ignored.
        OrderSharePreferencesUtil.setString(context, url, jsonObject.toString());
    }

    /**
     * Each call creates a new entry under a fresh random key, so repeated saves of the same url
     * never replace each other. The map is nested under map_info as a JSON string, not an object,
     * and queryOrder passes that string on unchanged.
     */
    public static void saveOrder(Context context, String url, Map<String, String> map) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("url", url);
            jsonObject.put("map_info", new JSONObject(map).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 以"url_"开头的key，queryOrder按此区分
        OrderSharePreferencesUtil.setString(context, "url_" + UUID.randomUUID().toString(), jsonObject.toString());
    }


    /**
     * 服务器返回字段code=0表示成功，其他都是失败
     * @param isPay 是否SDK调用pay接口订单
     * @param response 服务器返回字段
     * @param key 订单存储key
     */
    public static void orderNotifyResult(boolean isPay, String response, String key) {

        FLogger.d("orderNotifyResult:" + response);
        // A null or empty answer returns here with no callback and no deletion, so the stored
        // order survives for the next queryOrder.
        if (TextUtils.isEmpty(response)) {
            return;
        }

        String msg = "";
        boolean isSucess = false;
        // A body that is not JSON leaves isSucess false and msg empty, so a pay order shows an
        // empty toast and reports failure.
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Example: {"code":0} succeeds; {"code":1,"msg":"x"} fails with msg x.
            int code = jsonObject.optInt("code");

            if (code != 0) {

                msg = jsonObject.optString("msg");
                isSucess = false;

            } else {
                isSucess = true;
            }
        } catch (JSONException e) {

        }

        // Success with isPay fires the pay callback and deletes the key; success without it only
        // deletes. Failure with isPay shows msg and calls onPayFinished while keeping the entry;
        // failure without it deletes.
        if (isSucess) {
            if (isPay) {
                // Success goes through GameSdkImpl.onPayCallBack (a copy of the order), while
                // failure passes the InnerOrderInfo singleton itself.
                GameSdkImpl.getInstance().onPayCallBack(isSucess, InnerOrderInfo.getInstance());
            }
            deleteOrder(GameSdkImpl.getInstance().mApplicationContext, key);

        } else {
            if (isPay) {
                Utils.ToastUtil.show(msg);
                GameSdkImpl.getInstance().onPayFinished(isSucess, InnerOrderInfo.getInstance());
            } else {
                //补单失败时直接删除订单
                deleteOrder(GameSdkImpl.getInstance().mApplicationContext, key);
            }
        }
    }

    /**
     * Removes one entry from game_order; title is the storage key that saveOrder wrote and
     * queryOrder iterates.
     */
    public static void deleteOrder(Context context, String title) {
        OrderSharePreferencesUtil.removeString(context, title);
    }

}
