/*
 * Shows a bottom-anchored payment picker for one order and runs the payment for the channel the
 * user taps. onCreate reads the OrderInfo extra, hides channel buttons whose flags in ApiSpace's
 * initResultInfo are off, and asks the server for a converted display amount. Each channel button
 * calls orderCreate with a channel code. orderCreate shows a progress dialog, creates the order
 * through mChannelCallback, decrypts the reply and hands the order id, amount and product id to
 * Pay, which switches on the same code. The dialog field and misPaymentType are shared between the
 * button handlers, orderCreate and Pay. The "more pay" button skips Pay and opens a built web
 * address instead.
 */
package com.cybenia.user.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;

import com.cybenia.api.ApiCallBack;
import com.cybenia.api.ApiClient;
import com.cybenia.common.model.ResultInfo;
import com.cybenia.common.module.advert.AdvertSdkObserverApi;
import com.cybenia.common.module.advert.conts.AdvertStatusEnum;
import com.cybenia.common.util.Utils;
import com.cybenia.common.util.Utils.ResUtil;
import com.cybenia.common.util.futils.FLogger;
import com.cybenia.common.util.futils.Logger;
import com.cybenia.common.util.ui.DialogHelper;
import com.cybenia.sdk.ApiSpace;
import com.cybenia.sdk.GameSdkImpl;
import com.cybenia.sdk.model.OrderInfo;
import com.cybenia.user.AldUserInitData;
import com.cybenia.user.AldUserSDK;
import com.cybenia.user.distribute.IAldThird;
import com.cybenia.user.distribute.IResultInfoCallBack;
import com.cybenia.user.iap.IapManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as an activity styled like a dialog: onCreate pins the window to the bottom at full width,
 * and finish is overridden so every exit slides out.
 */
public class PayTypeDialogActivity extends BaseActivity {
    private TextView mTxMoney;
    private ImageButton mImageButtonBack;
    private LinearLayout mBtUnionPayQRCode;
    private LinearLayout mBtUnionPayOnline;
    private LinearLayout mBtMyCardPay;
    private LinearLayout mBtRazerPay;
    private LinearLayout mBtPayerMaxPay;
    private LinearLayout mBtMisPay4;
    private LinearLayout mBtMisPay11;
    private LinearLayout mBtGooglePay;
    /**
     * Written by the two mis buttons just before they call orderCreate, and read in Pay's "mis"
     * branch. Pay can reset it to "4", so the value a button sets is not always the one sent.
     */
    private String misPaymentType="4";
    private LinearLayout mBtRustorePay;
    private LinearLayout mBtPaypal;
    private LinearLayout mBtXiaomiPay;
    private LinearLayout mBtSamsungPay;
    private LinearLayout mBtOtherPay;
    /**
     * Deserialized from the "OrderInfo" intent extra in onCreate and passed unchanged to every
     * orderCreateWithPayType call. onCreate calls getProducId on it at once, so the launching
     * intent must carry that extra.
     */
    private OrderInfo orderInfo;
    /**
     * Holds the progress dialog that orderCreate creates. It stays null until the first channel
     * tap. The callbacks in Pay call dismiss on it without a null check, because they only run
     * after orderCreate has assigned it. Each new tap replaces it.
     */
    private Dialog dialog;
    protected IResultInfoCallBack mCurrentCallBack;
    protected IAldThird mCurrentThirdSDK;
    //Pay
    private void Pay(String sessionId, String orderId, String thirdChannel, String channelProductId, String amount) {
        // The thirdChannel values are the codes passed from viewListener through orderCreate, so
        // each case label must match a button's code. An unknown code reaches default and does
        // nothing. The activity then stays open, since only the branches call finish.
        switch (thirdChannel) {
            case "chinag_ewm":
                // This branch and the ones below it send the order to the server and act in the
                // callback. Some call finish only on success, so a failed request leaves the
                // picker open for another choice.
                ApiClient.getInstance().apiPayCheckProductId(sessionId, orderId, thirdChannel,
                        channelProductId, amount, new ApiCallBack() {
                            @Override
                            public void onFinish(String result) {
                                FLogger.d("银联扫码下单返回：" + result);
                                dialog.dismiss();
                                try {
                                    // Unlike the other server branches, this one decrypts the
                                    // reply before reading the status. Success needs resultCode to
                                    // be exactly "00" and resultMessage to be exactly "Success".
                                    // The failure toast reads "msg" from the decrypted object, not
                                    // from the raw reply.
                                    JSONObject jsonObject = new JSONObject(ApiClient.getInstance().decryptResponseResult(result));
                                    String resultCode = jsonObject.optString("resultCode");
                                    String resultMessage = jsonObject.optString("resultMessage");
                                    // When either status field differs, the toast is shown and the
                                    // activity stays open. A malformed reply only reaches the
                                    // JSONException catch below, which prints a stack trace and
                                    // shows no message.
                                    if (resultCode.equals("00") && resultMessage.equals("Success")) {
                                        String merchantId = jsonObject.optString("merchantId");//商户号
                                        String orderId = jsonObject.optString("orderId");//商户订单号
                                        String orderTime = jsonObject.optString("orderTime");//时间戳
                                        String transNo = jsonObject.optString("transNo");//订单号
                                        String currency = jsonObject.optString("currency");
                                        Double amount = Double.valueOf(jsonObject.optString("amount"));
                                        String qrCode = jsonObject.optString("qrCode");//二维码URL
                                        String algorithm = jsonObject.optString("algorithm");//签名算法
                                        String signature = jsonObject.optString("signature");//签名

                                        GameSdkImpl.getInstance().mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                            }
                                        });
                                        finish();
                                    } else {
                                        Utils.ToastUtil.show(PayTypeDialogActivity.this, jsonObject.optString("msg"));
                                        FLogger.d("银联扫码下单失败：" + result);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                break;
            case "chinag_on":
                // This call gets a null callback and its returned string is used directly as the
                // page address, so nothing waits on a network reply here. The page opens in
                // WebViewActivity under the "url" extra, and the picker closes right away.
                String url = ApiClient.getInstance().apiPayCheckProductId(sessionId, orderId, thirdChannel,
                        channelProductId, amount, null);
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                dialog.dismiss();
                finish();
                break;
            case "my_card":
                // This branch takes the session id from AldUserInitData itself, not from the
                // sessionId parameter. orderCreate builds that parameter from the same field, so
                // both give the same string.
                ApiClient.getInstance().apiPayCheckProductId(AldUserInitData.getInstance().mSession.sessionId + "", orderId, thirdChannel,
                        channelProductId, amount, new ApiCallBack() {
                            @Override
                            public void onFinish(String result) {
                                FLogger.d("Mycard下单返回：" + result);
                                try {
                                    // A null reply becomes "", which makes the JSONObject
                                    // constructor throw. The catch only prints the trace, so the
                                    // user sees no toast. The status is read from the raw reply,
                                    // and the payment parameters come from the decrypted payload.
                                    JSONObject jsonObject = new JSONObject(result == null ? "" : result);
                                    int code = jsonObject.optInt("code");
                                    if (code == 0) {
                                        JSONObject paramsObject = new JSONObject(ApiClient.getInstance().decryptResponseResult(result));
                                        // Two keys are added to the decrypted server fields before
                                        // they go to thirdSDK.pay as a JSON string. isTest is
                                        // copied from the sandBoxMode init flag, and orderId is
                                        // the id from order creation.
                                        paramsObject.put("isTest", ApiSpace.getInstance().initResultInfo.sandBoxMode);
                                        paramsObject.put("orderId", orderId);
                                        AldUserSDK.getInstance().mThirdsSDKManager.thirdSDK.pay(PayTypeDialogActivity.this, "my_card", paramsObject.toString(), new IResultInfoCallBack() {
                                            @Override
                                            public void onResultReceived(ResultInfo result) {
                                                // A non-zero result code ends the flow, with a toast
                                                // only when msg is non-empty. On success, "order_id"
                                                // and "pay_code" are read from result.data. Inside
                                                // this callback the local orderId shadows the outer
                                                // one, so the SDK's value is the one passed to
                                                // apiCurrentMCNotify, along with the original amount
                                                // string.
                                                if (result.code != 0) {
                                                    if (!TextUtils.isEmpty(result.msg)) {
                                                        Utils.ToastUtil.show(result.msg);
                                                    }
                                                    return;
                                                }
                                                try {
                                                    JSONObject data = new JSONObject(result.data);
                                                    String orderId = data.optString("order_id");
                                                    String payCode = data.optString("pay_code");
                                                    IapManager.apiCurrentMCNotify(orderId,payCode,amount);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    } else {
                                        Utils.ToastUtil.show(PayTypeDialogActivity.this, jsonObject.optString("msg"));
                                        dialog.dismiss();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                // These run as soon as the request has been sent, not when it finishes. The picker
                // therefore closes whether or not the order call later succeeds.
                dialog.dismiss();
                finish();
                break;
            case "razer":
                ApiClient.getInstance().apiPayCheckProductId(sessionId, orderId, thirdChannel,
                        channelProductId, amount, new ApiCallBack() {
                            @Override
                            public void onFinish(String result) {
                                FLogger.d("雷蛇下单返回：" + result);
                                dialog.dismiss();
                                try {
                                    // The same status pattern is used by the "razer", "payer_max",
                                    // "mis" and "pay_pal" branches. Code 0 means success and any
                                    // other value is failure. isNull is true both for a missing
                                    // "msg" and for a JSON null, so either case falls back to "pay
                                    // error".
                                    JSONObject jsonObject = new JSONObject(result == null ? "" : result);
                                    int code = jsonObject.optInt("code");
                                    if (code == 0) {
                                        JSONObject dataObject = new JSONObject(ApiClient.getInstance().decryptResponseResult(result));
                                        String paymentUrl = dataObject.optString("payment_url");//支付地址
                                        Double amount = Double.valueOf(dataObject.optString("amount"));//金额
                                        Intent intent = new Intent(PayTypeDialogActivity.this, WebViewActivity.class);
                                        // The ald_pay extra is set only on the two pages opened
                                        // from server-built payment links, here and in
                                        // "payer_max". It is not set on the "chinag_on" page.
                                        intent.putExtra("url", paymentUrl);
                                        intent.putExtra("ald_pay", true);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        String msg = jsonObject.isNull("msg") ? "pay error" : jsonObject.optString("msg");
                                        Utils.ToastUtil.show(PayTypeDialogActivity.this, msg);
                                        FLogger.d("雷蛇下单失败：" + result);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                break;
            case "payer_max":
                ApiClient.getInstance().apiPayCheckProductId(sessionId, orderId, thirdChannel,
                        channelProductId, amount, new ApiCallBack() {
                            @Override
                            public void onFinish(String result) {
                                FLogger.d("payermax下单返回：" + result);
                                dialog.dismiss();
                                try {
                                    JSONObject jsonObject = new JSONObject(result == null ? "" : result);
                                    int code = jsonObject.optInt("code");
                                    if (code == 0) {
                                        JSONObject dataObject = new JSONObject(ApiClient.getInstance().decryptResponseResult(result));
                                        // This reads the same kind of decrypted payload as
                                        // "razer", but the address key is "redirectUrl", not
                                        // "payment_url".
                                        String redirectUrl = dataObject.optString("redirectUrl");
                                        Intent intent = new Intent(PayTypeDialogActivity.this, WebViewActivity.class);
                                        intent.putExtra("url", redirectUrl);
                                        intent.putExtra("ald_pay", true);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        String msg = jsonObject.isNull("msg") ? "pay error" : jsonObject.optString("msg");
                                        Utils.ToastUtil.show(PayTypeDialogActivity.this, msg);
                                        FLogger.d("payermax下单失败：" + result);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                break;
            case "mis":
                // amount must be an integer string, because Integer.parseInt throws on anything
                // else, such as "4.99". Any amount below 5000 forces type "4" whichever mis button
                // was tapped. For example, amount_pay "4999" gives 4999 < 5000, so "4" is sent
                // even after the "11" button. "5000" leaves the button's value unchanged.
                if( Integer.parseInt(amount) < 5000 ){
                    misPaymentType="4";
                }

                // This is the only branch that uses apiMixPayCheckProductId. Its extra argument is
                // misPaymentType, which the mis buttons and the check above decide.
                ApiClient.getInstance().apiMixPayCheckProductId(sessionId, orderId, thirdChannel,
                        channelProductId, amount,misPaymentType, new ApiCallBack() {
                            @Override
                            public void onFinish(String result) {
                                FLogger.d("mispay下单返回：" + result);
                                dialog.dismiss();
                                try {
                                    JSONObject jsonObject = new JSONObject(result == null ? "" : result);
                                    int code = jsonObject.optInt("code");
                                    if (code == 0) {
                                        JSONObject dataObject = new JSONObject(ApiClient.getInstance().decryptResponseResult(result));
                                        String payment_url = dataObject.optString("payment_url");
                                        Logger.d("mispay下单返回---payment_url："+payment_url);
                                        // The payment address is opened with a plain ACTION_VIEW
                                        // intent, so the system picks the handler, usually a
                                        // browser, instead of WebViewActivity. The picker finishes
                                        // only after a successful reply.
                                        Intent intent = new Intent();
                                        intent.setAction("android.intent.action.VIEW");
                                        Uri content_url = Uri.parse(payment_url);
                                        intent.setData(content_url);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        String msg = jsonObject.isNull("msg") ? "pay error" : jsonObject.optString("msg");
                                        Utils.ToastUtil.show(PayTypeDialogActivity.this, msg);
                                        FLogger.d("mispay下单失败：" + result);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                break;
            case "goole":
                // The same JSON carries order_id, amount_pay and channel_product_id both to the
                // report call and to googleSDK.pay.
                JSONObject params = new JSONObject();
                try {
                    params.put("order_id", orderId);
                    params.put("amount_pay", amount);
                    params.put("channel_product_id", channelProductId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This is a report call: its callback is empty, so its outcome never affects the
                // payment flow that follows.
                ApiClient.getInstance().apiReportWX("oversea_sdk_google", "PayTypeDialogActivity.Pay", params.toString(), "pay", new ApiCallBack() {
                    @Override
                    public void onFinish(String result) {
                    }
                });
                // Saves the amount in shared preferences under the channelProductId key. A later
                // order for the same product id overwrites the stored value.
                Utils.SpUtils.setStringValue(GameSdkImpl.getInstance().mApplicationContext, channelProductId, amount);

                // The result callback is empty, so this activity does nothing with the purchase
                // outcome. It records googleSDK in mCurrentThirdSDK and finishes straight after
                // the call returns.
                AldUserSDK.getInstance().mThirdsSDKManager.googleSDK.pay(PayTypeDialogActivity.this, "goole",params.toString(), new IResultInfoCallBack() {
                    @Override
                    public void onResultReceived(ResultInfo result) {

                    }
                });
                mCurrentThirdSDK = AldUserSDK.getInstance().mThirdsSDKManager.googleSDK;
                dialog.dismiss();
                finish();
                break;
            case "rustore":
                FLogger.d("rustore下单");
                // The "rustore", "xiaomi" and "samsung" branches make no server request of their
                // own. They build a small JSON, hand it to thirdSDK.pay under their channel code,
                // and finish at once, so the result callbacks run after this activity has closed.
                dialog.dismiss();
                try {
                    JSONObject json1 = new JSONObject();
                    json1.put("order_id", orderId);
                    json1.put("channel_product_id", channelProductId);
                    AldUserSDK.getInstance().mThirdsSDKManager.thirdSDK.pay(PayTypeDialogActivity.this, "rustore",json1.toString(), new IResultInfoCallBack() {
                        @Override
                        public void onResultReceived(ResultInfo result1) {
                            FLogger.d("rustore下单---result" + result1);
                            // On success, the "rustore_token" from result.data is passed with the
                            // outer orderId and amount to IapManager.apiRustoreNotify. On failure
                            // the flow stops, with a toast only when msg is non-empty.
                            if (result1.code != 0) {
                                if (!TextUtils.isEmpty(result1.msg)) {
                                    Utils.ToastUtil.show(result1.msg);
                                }
                                return;
                            }
                            try {
                                JSONObject data = new JSONObject(result1.data);
                                String rustoreToken = data.optString("rustore_token");
                                IapManager.apiRustoreNotify(orderId,rustoreToken,amount);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                finish();
                break;
            case "xiaomi":
                FLogger.d("xiaomiPay下单");
                dialog.dismiss();
                try {
                    JSONObject params2 = new JSONObject();
                    params2.put("order_id", orderId);
                    params2.put("channel_product_id", channelProductId);
                    // The session id goes under the key "user_id" here. The "samsung" branch sends
                    // the same value under "userId".
                    params2.put("user_id", sessionId);
                    AldUserSDK.getInstance().mThirdsSDKManager.thirdSDK.pay(PayTypeDialogActivity.this, "xiaomi", params2.toString(), new IResultInfoCallBack() {
                        @Override
                        public void onResultReceived(ResultInfo result1) {
                            FLogger.d("xiaomiPay下单---result" + result1);
                            if (result1.code != 0) {
                                if (!TextUtils.isEmpty(result1.msg)) {
                                    Utils.ToastUtil.show(result1.msg);
                                }
                                return;
                            }
                            try {
                                new JSONObject(result1.data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                finish();
                break;
            case "samsung":
                FLogger.d("SAMSUNGPAY下单");
                dialog.dismiss();
                try {
                    JSONObject params3 = new JSONObject();
                    params3.put("order_id", orderId);
                    params3.put("channel_product_id", channelProductId);
                    params3.put("userId", sessionId);
                    AldUserSDK.getInstance().mThirdsSDKManager.thirdSDK.pay(PayTypeDialogActivity.this, "samsung", params3.toString(), new IResultInfoCallBack() {
                        @Override
                        public void onResultReceived(ResultInfo result1) {
                            FLogger.d("samsung下单---result" + result1);
                            // This callback reacts only to failure, with a toast when a message
                            // exists. Nothing is done here on success.
                            if (result1.code != 0 && !TextUtils.isEmpty(result1.msg)) {
                                Utils.ToastUtil.show(result1.msg);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                finish();
                break;
            case "pay_pal":
                Logger.d("paypal下单");
                // The case label is "pay_pal", but the channel sent to the server is "paypal", so
                // the button code and the server code differ.
                ApiClient.getInstance().apiPayCheckProductId(sessionId, orderId, "paypal",
                        channelProductId, amount, new ApiCallBack() {
                            @Override
                            public void onFinish(String result) {
                                FLogger.d("paypal下单返回：" + result);
                                dialog.dismiss();
                                try {
                                    JSONObject resultObject = new JSONObject(result == null ? "" : result);
                                    int code = resultObject.optInt("code");
                                    String msg = "";

                                    if (code == 0) {
                                        JSONObject dataObject = new JSONObject(ApiClient.getInstance().decryptResponseResult(result));
                                        String payment_url = dataObject.optString("payment_url");

                                        // Opens the payment address in a Custom Tab with the share
                                        // action turned off. This success path does not call
                                        // finish, so the picker stays underneath the tab.
                                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                        builder.setShareState(CustomTabsIntent.SHARE_STATE_OFF);

                                        CustomTabsIntent customTabsIntent = builder.build();
                                        customTabsIntent.launchUrl(PayTypeDialogActivity.this, Uri.parse(payment_url));
                                    } else {
                                        msg = resultObject.isNull("msg") ? "pay error" : resultObject.optString("msg");
                                        Utils.ToastUtil.show(PayTypeDialogActivity.this, msg);
                                        FLogger.d("paypal下单失败：" + result);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                break;

            default:
                break;
        }

    }

    private void initView() {
        // Every view is found by resource name through ResUtil.getResId, so the "ald_pay_dialog"
        // layout must define each of these ids. The visibility and listener calls that follow
        // assume all of them resolve.
        mTxMoney = findViewById(ResUtil.getResId(this, "id", "ald_pay_money"));
        mImageButtonBack = findViewById(ResUtil.getResId(this, "id", "ald_pay_back"));
        mBtUnionPayQRCode = findViewById(ResUtil.getResId(this, "id", "ald_union_pay_qrcode"));
        mBtUnionPayOnline = findViewById(ResUtil.getResId(this, "id", "ald_union_pay_online"));
        mBtMyCardPay = findViewById(ResUtil.getResId(this, "id", "ald_mycard_pay"));
        mBtRazerPay = findViewById(ResUtil.getResId(this, "id", "ald_union_pay_razer"));
        mBtPayerMaxPay = findViewById(ResUtil.getResId(this, "id", "ald_payermax"));
        mBtMisPay4 = findViewById(ResUtil.getResId(this, "id", "misPay4"));
        mBtMisPay11 = findViewById(ResUtil.getResId(this, "id", "misPay11"));
        mBtRustorePay = findViewById(ResUtil.getResId(this, "id", "ald_rustore"));
        mBtPaypal = findViewById(ResUtil.getResId(this, "id", "ald_paypal"));
        mBtXiaomiPay= findViewById(ResUtil.getResId(this, "id", "ald_xiaomi"));
        mBtSamsungPay = findViewById(ResUtil.getResId(this, "id", "ald_samsung"));
        mBtOtherPay= findViewById(ResUtil.getResId(this, "id", "ald_more_pay"));
        // A button is hidden whenever its initResultInfo flag is false. The one misPay flag
        // controls both mis buttons. mBtOtherPay has no flag and always stays visible.
        if (!ApiSpace.getInstance().initResultInfo.myCardPay) mBtMyCardPay.setVisibility(View.GONE);
        if (!ApiSpace.getInstance().initResultInfo.unionPayQrcode)
            mBtUnionPayQRCode.setVisibility(View.GONE);
        if (!ApiSpace.getInstance().initResultInfo.unionPayOnline)
            mBtUnionPayOnline.setVisibility(View.GONE);
        if (!ApiSpace.getInstance().initResultInfo.raZer) mBtRazerPay.setVisibility(View.GONE);
        if (!ApiSpace.getInstance().initResultInfo.payerMax)
            mBtPayerMaxPay.setVisibility(View.GONE);
        if (!ApiSpace.getInstance().initResultInfo.misPay) {
            mBtMisPay4.setVisibility(View.GONE);
            mBtMisPay11.setVisibility(View.GONE);
        }
        if (!ApiSpace.getInstance().initResultInfo.rustorePay)
            mBtRustorePay.setVisibility(View.GONE);

        if (!ApiSpace.getInstance().initResultInfo.paypal)
            mBtPaypal.setVisibility(View.GONE);
        if (!ApiSpace.getInstance().initResultInfo.xiaomiPay)
            mBtXiaomiPay.setVisibility(View.GONE);
        if (!ApiSpace.getInstance().initResultInfo.samsungPay)
            mBtSamsungPay.setVisibility(View.GONE);
        // The "more pay" path creates the order with an empty pay way and does not show the
        // progress dialog. It never reaches Pay. It opens a page address built from the returned
        // order id, and the activity stays open.
        mBtOtherPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //提交订单

                AldUserSDK.getInstance().mChannelCallback.orderCreateWithPayType(orderInfo, "", new ApiCallBack() {
                    @Override
                    public void onFinish(String result) {
                        FLogger.d("订单创建返回：" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);

                            int code = jsonObject.optInt("code");
                            // Only code 1 counts as failure here and in orderCreate. Any other
                            // code goes on to the advert report and decryption.
                            if (code == 1) {
                                Utils.ToastUtil.show(PayTypeDialogActivity.this, jsonObject.optString("msg"));
                                return;
                            }

                            AdvertSdkObserverApi.getInstance().notifyAdvertReport(PayTypeDialogActivity.this, AdvertStatusEnum.SDK_CREATE_ORDER, jsonObject);

                            JSONObject dataObject = new JSONObject(ApiClient.getInstance().decryptResponseResult(result));
                            String orderId = dataObject.optString("order_id");

                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            // The address joins the SDK_URL config value, "Wap/index?", and the
                            // lang, order_id and version_code parameters. For example, a base of
                            // B, language L, order O and code C give B +
                            // "Wap/index?lang=L&order_id=O&version_code=C". The values are
                            // concatenated as they are.
                            String url = Utils.ConfigUtil.readConfigFromFile(GameSdkImpl.getInstance().mApplicationContext,
                                    "SDK_URL", "") + "Wap/index?" + "lang=" + Utils.ResUtil.getString(PayTypeDialogActivity.this, "ald_language")
                                    + "&order_id=" + orderId
                                    + "&version_code=" + ApiClient.packageCode(PayTypeDialogActivity.this);
                            FLogger.d("url---"+url);
                            Uri content_url = Uri.parse(url);
                            intent.setData(content_url);
                            startActivity(intent);
                        } catch (JSONException e) {
                            // No progress dialog exists when this option is the first one tapped.
                            if (dialog != null)
                                dialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
    }

    //订单创建
    private void orderCreate(String userId, OrderInfo orderInfo, String payWay) {
        // The new progress dialog goes into the dialog field, so both this callback and Pay's
        // branches dismiss the same instance.
        String msg = getResources().getString(ResUtil.getResId(this, "string", "ald_request"));
        dialog = DialogHelper.showProgress(this, msg, false);

        // payWay goes to the server as the order's pay type and is also passed on to Pay as
        // thirdChannel, which decides the branch.
        AldUserSDK.getInstance().mChannelCallback.orderCreateWithPayType(orderInfo, payWay, new ApiCallBack() {
            @Override
            public void onFinish(String result) {
                FLogger.d("订单创建返回：" + result);
                // The dialog is dismissed before the reply is parsed, so it is already closed on
                // every path. That includes the code-1 return and the parse failure.
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        Utils.ToastUtil.show(PayTypeDialogActivity.this, jsonObject.optString("msg"));
                        return;
                    }

                    // The advert report receives the raw, still-encrypted reply object before the
                    // payload is decrypted.
                    AdvertSdkObserverApi.getInstance().notifyAdvertReport(PayTypeDialogActivity.this, AdvertStatusEnum.SDK_CREATE_ORDER, jsonObject);

                    JSONObject dataObject = new JSONObject(ApiClient.getInstance().decryptResponseResult(result));
                    String orderId = dataObject.optString("order_id");
                    String amountPay = dataObject.optString("amount_pay");
                    String channelProductId = dataObject.optString("channel_product_id");

                    // Appending "" turns the session id into a String whatever its type. amountPay
                    // and channelProductId come from the server's reply, not from orderInfo, so
                    // Pay works on the amounts the server confirmed.
                    Pay(AldUserInitData.getInstance().mSession.sessionId + "", orderId, payWay, channelProductId, amountPay);
                } catch (JSONException e) {
                    dialog.dismiss();
                    e.printStackTrace();
                }
            }
        });

    }

    private void payConvertAmountApi(String productId, String thirdCode) {
        // onCreate calls this once. thirdCode is "my_card" when that channel is enabled and empty
        // otherwise, so the server is told which channel's conversion to return.
        ApiClient.getInstance().payConvertAmountApi(productId, thirdCode, new ApiCallBack() {
            @Override
            public void onFinish(String result) {
                try {
                    JSONObject resultObject = new JSONObject(result == null ? "" : result);
                    int code = resultObject.optInt("code");

                    // Any non-zero code leaves mTxMoney unchanged, with a toast only when msg is
                    // non-empty. A null reply throws inside the try and only prints a stack trace.
                    if (code != 0) {
                        if (!resultObject.optString("msg").equals("") && !TextUtils.isEmpty(resultObject.optString("msg"))) {
                            Utils.ToastUtil.show(PayTypeDialogActivity.this, resultObject.optString("msg"));
                        }

                        return;
                    }

                    JSONObject jsonObject = new JSONObject(ApiClient.getInstance().decryptResponseResult(result));
                    String convert_amount = jsonObject.optString("convert_amount");
                    String currency_code = jsonObject.optString("currency_code");


                    // The label shows the converted amount, a space and the currency code. For
                    // example, convert_amount "120" with currency_code "ABC" shows "120 ABC".
                    mTxMoney.setText(convert_amount + " " + currency_code);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void viewListener() {
        // Each listener only passes its channel code to orderCreate. Every tap creates a new
        // server order and a new progress dialog, so two taps produce two orders.
        mBtUnionPayOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderCreate(AldUserInitData.getInstance().mSession.sessionId + "", orderInfo, "chinag_on");//银联网页支付
            }
        });

        mBtUnionPayQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderCreate(AldUserInitData.getInstance().mSession.sessionId + "", orderInfo, "chinag_ewm");//银联扫码支付
            }
        });

        mBtMyCardPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderCreate(AldUserInitData.getInstance().mSession.sessionId + "", orderInfo, "my_card");//MyCardPay
            }
        });

        mBtRazerPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderCreate(AldUserInitData.getInstance().mSession.sessionId + "", orderInfo, "razer");
            }
        });
        mBtPayerMaxPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderCreate(AldUserInitData.getInstance().mSession.sessionId + "", orderInfo, "payer_max");
            }
        });
        mBtMisPay4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The type must be set before orderCreate, because Pay reads the field only after
                // order creation returns.
                misPaymentType="4";
                orderCreate(AldUserInitData.getInstance().mSession.sessionId + "", orderInfo, "mis");
            }
        });
        mBtMisPay11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                misPaymentType="11";
                orderCreate(AldUserInitData.getInstance().mSession.sessionId + "", orderInfo, "mis");
            }
        });

        mBtRustorePay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderCreate(AldUserInitData.getInstance().mSession.sessionId + "", orderInfo, "rustore");
            }
        });

        mBtPaypal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderCreate(AldUserInitData.getInstance().mSession.sessionId + "", orderInfo, "pay_pal");
            }
        });

        mBtXiaomiPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderCreate(AldUserInitData.getInstance().mSession.sessionId + "", orderInfo, "xiaomi");
            }
        });

        mBtSamsungPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderCreate(AldUserInitData.getInstance().mSession.sessionId + "", orderInfo, "samsung");
            }
        });

        // Back only closes the picker. No order is created and no result is reported from this
        // path.
        mImageButtonBack.setOnClickListener(view -> finish());
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(ResUtil.getResId(this, "anim", "ald_bottom_in"),
                ResUtil.getResId(this, "anim", "ald_bottom_out"));
    }

    @Override
    public int setOrientation() {
        // Returns the orientation stored on GameSdkImpl, so this activity uses the value the SDK
        // keeps there.
        return GameSdkImpl.getInstance().screenOrientation;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window flags, bottom gravity, full width and the enter animation are all set before
        // super.onCreate and setContentView. Changing this order may change how the window is
        // first laid out.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        getWindow().setGravity(Gravity.BOTTOM);//设置Dialog位于屏幕底部
        //设置Dialog大小
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        //屏幕从下往上滑出
        overridePendingTransition(ResUtil.getResId(this, "anim", "ald_bottom_in"),
                ResUtil.getResId(this, "anim", "ald_bottom_out"));
        super.onCreate(savedInstanceState);
        Logger.d("show PayTypeDialogActivity");
        setContentView(ResUtil.getResId(this, "layout", "ald_pay_dialog"));
        if (getIntent() != null) {
            orderInfo = (OrderInfo) getIntent().getSerializableExtra("OrderInfo");
        }
        // initView must run before viewListener, because the listeners are set on the fields that
        // initView fills. It must also run before the conversion reply arrives, since that reply
        // writes to mTxMoney.
        initView();

        // The conversion request is made with "my_card" only when that channel's flag is on.
        // Otherwise an empty code is sent.
        String payWay = "";
        if (ApiSpace.getInstance().initResultInfo.myCardPay)
            payWay = "my_card";
        payConvertAmountApi(orderInfo.getProducId(), payWay);//獲取換算后金額
        viewListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    }

    /**
     * The lifecycle overrides from here down only delegate to the superclass and keep no state of
     * their own.
     */
    @Override
    protected void onPause() {
        super.onPause();

    }


    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Nothing is written to outState. After recreation, orderInfo is read again from the launching
     * intent, misPaymentType goes back to "4" and dialog goes back to null.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
