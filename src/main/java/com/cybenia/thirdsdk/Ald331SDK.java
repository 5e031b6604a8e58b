/*
 * Routes payment and review requests for several channels through one shared singleton. pay builds
 * a PaymentCallback that turns a later success or failure into a ResultInfo for the caller. It
 * then copies request values out of the JSON into instance fields and hands off to SamsungPay,
 * XiaomiPay or PayRustoreActivity according to payType. The fields and the callback live on the
 * singleton, so each pay call overwrites those of the previous one, and the success branch reads
 * whatever the fields hold when it fires. goAsodesk runs the RuStore review flow, and init
 * prepares XiaomiPay for one configured channel id.
 */
package com.cybenia.thirdsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.cybenia.common.model.ResultInfo;
import com.cybenia.common.util.Utils;
import com.cybenia.common.util.futils.FLogger;
import com.cybenia.common.util.futils.Logger;
import com.cybenia.user.distribute.IAldThird;
import com.cybenia.user.distribute.IResultInfoCallBack;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

import ru.rustore.sdk.review.RuStoreReviewManager;
import ru.rustore.sdk.review.RuStoreReviewManagerFactory;
import ru.rustore.sdk.review.model.ReviewInfo;

public class Ald331SDK implements IAldThird {
    private static Ald331SDK sdk;
    /**
     * Replaced on every pay call, so a result reported through it goes to the callBack of the most
     * recent request.
     */
    public PaymentCallback mPaymentCallback;

    private Ald331SDK() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static Ald331SDK getInstance() {
        if (sdk == null) {
            sdk = new Ald331SDK();
        }

        return sdk;
    }

    boolean isCheck = true;
    /**
     * Per-request values filled from the pay JSON; amount_usd holds the value read from the
     * amount_pay key.
     */
    String token, payCode, orderId, rustorePurchaseId, channelProductId, userId, amount_usd;

    @Override
    public void init(Activity activity) {
        // Only the configured channel id "344" triggers XiaomiPay initialisation; for any other
        // channel init does nothing.
        String channelId = Utils.ConfigUtil.getChannelId(activity);
        if (channelId.equals("344")) {
            Logger.d("xiaomiPay---初始化");
            XiaomiPay.getInstance().init(activity);
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void pay(final Activity activity, String payType, String paramsJson, IResultInfoCallBack callBack) {
        // Assigned before the dispatch below, so the callback is in place by the time the payment
        // flow starts.
        mPaymentCallback = new PaymentCallback() {
            @Override
            public void onPaySuccess() {
                JSONObject json = new JSONObject();
                // Success data depends on payType: samsung, xiaomi and rustore each send the
                // shared token under their own key, my_card sends pay_code and order_id, and an
                // unmatched type yields the empty object "{}".
                switch (payType) {
                    case "samsung":
                        try {
                            json.put("samsung_token", token);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "my_card":
                        try {
                            json.put("pay_code", payCode);
                            json.put("order_id", orderId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "xiaomi":
                        try {
                            json.put("xiaomi_token", token);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "rustore":
                        try {
                            json.put("rustore_token", token);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
                ResultInfo resultInfo = new ResultInfo();
                // Code 0 marks success and -1 failure for the caller; data carries the JSON string
                // built above.
                resultInfo.code = 0;
                resultInfo.data = json.toString();
                callBack.onResultReceived(resultInfo);
            }

            @Override
            public void onPayFailed(String error) {
                ResultInfo resultInfo = new ResultInfo();
                resultInfo.code = -1;
                resultInfo.msg = error;
                callBack.onResultReceived(resultInfo);
            }
        };

        switch (payType) {
            case "samsung":
                FLogger.d("SAMSUNGPAY_PAY");
                try {
                    // A malformed paramsJson is only logged; the fields then keep values from an
                    // earlier call and the flow still starts. Missing keys become empty strings
                    // through optString.
                    JSONObject jsonObject = new JSONObject(paramsJson);
                    channelProductId = jsonObject.optString("channel_product_id");
                    userId = jsonObject.optString("userId");
                    orderId = jsonObject.optString("order_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SamsungPay.getInstance(activity).checkProduct(activity, channelProductId, orderId);
                break;
            case "xiaomi":
                FLogger.d("XIAOMI_PAY");
                try {
                    JSONObject jsonObject = new JSONObject(paramsJson);
                    channelProductId = jsonObject.optString("channel_product_id");
                    userId = jsonObject.optString("user_id");
                    orderId = jsonObject.optString("order_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Debounce: while isMethodCalled is true, repeated xiaomi requests are dropped
                // with no callback. For example, calls at 0 s and 1 s start one check, and a call
                // after 3 s starts another.
                if (!isMethodCalled) {
                    isMethodCalled = true;
                    XiaomiPay.getInstance().checkProduct(activity, channelProductId, userId, orderId);
                    resetFlag();
                }
                break;
            case "rustore":
                try {
                    JSONObject jsonObject = new JSONObject(paramsJson);
                    channelProductId = jsonObject.optString("channel_product_id");
                    orderId = jsonObject.optString("order_id");
                    amount_usd = jsonObject.optString("amount_pay");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                FLogger.d("RUSTORE_PAY");
                // The RuStore purchase continues in its own activity, which receives the product
                // id and the amount_pay value under the extra name amount_usd.
                Intent rustoreIntent = new Intent(activity, PayRustoreActivity.class);
                rustoreIntent.putExtra("channel_product_id", channelProductId);
                rustoreIntent.putExtra("amount_usd", amount_usd);
                activity.startActivity(rustoreIntent);
                break;
        }
    }

    @Override
    public void goAsodesk(Activity activity) {
        //初始化
        Logger.d("初始化rustore-Asodesk");
        // Review info is requested first, and the flow is launched only with the info that request
        // returned. Both steps report only to the log, so the caller gets no result.
        RuStoreReviewManager reviewManager = RuStoreReviewManagerFactory.INSTANCE.create(activity);
        reviewManager.requestReviewFlow()
                .addOnSuccessListener((ReviewInfo reviewInfo) -> {
                    Logger.d("初始化rustore-Asodesk成功:" + reviewInfo);
                    reviewManager.launchReviewFlow(reviewInfo)
                            .addOnSuccessListener((Unit unit) -> Logger.d("rustore-Asodesk弹出成功"))
                            .addOnFailureListener(throwable -> Logger.d("rustore-Asodesk弹出失败:" + throwable));
                })
                .addOnFailureListener(throwable -> Logger.d("初始化rustore-Asodesk失败:" + throwable));
    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public boolean exist() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, IResultInfoCallBack callBack) {

    }

    /**
     * Set by the xiaomi branch of pay and cleared by resetFlag.
     */
    private boolean isMethodCalled = false; // 用于防抖操作

    private void resetFlag() {
        // new Handler() binds to the calling thread's Looper, so pay must run on a thread that has
        // one, such as the main thread; the lambda clears the flag 3000 ms later.
        new Handler().postDelayed(() -> isMethodCalled = false, 3000); // 3 秒后重置标志
    }

    @Override
    public String getSDKName() {
        return "IAldThird";
    }


}
