/*
 * Drives in-app purchases through the Xiaomi billing client and reports each completed purchase to
 * the game server. init builds the client and connects, and once setup returns code 0 it queries
 * owned in-app purchases to recover any that were paid but not consumed. checkProduct saves the
 * game order and product ids to the "xiaomiPay" preferences and to fields, looks up the product's
 * SKU details and calls pay, which launches the billing flow. Both the purchase-update callback
 * and the recovery query take the first purchase, consume it and send its token and billing order
 * id with the game's ids to ApiClient.apiXiaomiPay. init must run before checkProduct, because the
 * query and consume calls use the client without a null check.
 */
package com.cybenia.thirdsdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cybenia.api.ApiCallBack;
import com.cybenia.api.ApiClient;
import com.cybenia.common.util.futils.FLogger;
import com.cybenia.common.util.futils.Logger;
import com.xiaomi.billingclient.api.BillingClient;
import com.xiaomi.billingclient.api.BillingClientStateListener;
import com.xiaomi.billingclient.api.BillingFlowParams;
import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.api.Purchase;
import com.xiaomi.billingclient.api.PurchasesUpdatedListener;
import com.xiaomi.billingclient.api.SkuDetails;
import com.xiaomi.billingclient.api.SkuDetailsParams;
import com.xiaomi.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class XiaomiPay {
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static XiaomiPay sdk;
    /**
     * Purchases from the latest successful update or recovery query; only index 0 is ever
     * processed.
     */
    List<Purchase> purchasesList = new ArrayList<>();
    /**
     * Token and billing order id of the last purchase sent to the server.
     */
    String xiaomiPayToken, xiaomiPayOrderId;
    /**
     * Game order id set by checkProduct; the purchase-update path reports this and productId,
     * while the recovery path uses the values read from preferences.
     */
    String orderId;
    String productId;
    private BillingClient billingClient;
    /**
     * Set by the SKU details callback in checkProduct and read by pay, so pay has product details
     * only after such a lookup.
     */
    private SkuDetails skuDetails;
    /**
     * Saved by init and used to open the preferences when connection setup triggers the recovery
     * query.
     */
    Activity mActivity;



    private final BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingServiceDisconnected() {
            Logger.d("小米支付服务已连接", "xiaomiPay");
        }

        @Override
        public void onBillingSetupFinished(BillingResult result) {
            FLogger.d("xiaomiPay", "Service.code : " + result.getResponseCode() + "        msg : " + result.getDebugMessage());
            // Code 0 means setup succeeded; only then does the recovery query run, so a failed
            // setup leaves unconsumed purchases until the next checkProduct.
            if (result.getResponseCode() == 0) {
                FLogger.d("xiaomiPay", "小米支付建立服务连接成功");
                FLogger.d("xiaomiPay", "小米支付是否可用：" + billingClient.isReady());
                FLogger.d("xiaomiPay", "此版本小米支付是否支持订阅功能：" + billingClient.supportSubscription());

                queryPurchases(mActivity);
            }
        }
    };

    /**
     * 判断客户端是否初始化成功且连接无断开
     *
     * @return {@code true} 初始化成功、连接无断开
     */
    private boolean isBillingReady() {
        return billingClient != null && billingClient.isReady();
    }

    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult result, List<Purchase> purchasesList) {
            FLogger.d("xiaomiPay", "支付初始化BillingClient");
            int responseCode = result.getResponseCode();
            FLogger.d("xiaomiPay", "onPurchasesUpdated.code = " + responseCode);
            // Code 10 is logged as the cashier being launched, 0 as paid and 1 as cancelled; any
            // other code is logged as a failure with its debug message.
            if (responseCode == 10) {
                FLogger.d("xiaomiPay", "收银台启动");
            } else if (responseCode == 0) {//支付成功
                FLogger.d("xiaomiPay", "支付成功");
                // Only the first purchase is consumed and reported; a null or empty list is
                // ignored.
                if (purchasesList != null && purchasesList.size() > 0) {
                    XiaomiPay.this.purchasesList = purchasesList;
                    xiaomiPayToken = XiaomiPay.this.purchasesList.get(0).getPurchaseToken();
                    xiaomiPayOrderId = XiaomiPay.this.purchasesList.get(0).getOrderId();
                    // Consumption starts before the server report; both are asynchronous, so they
                    // complete in no fixed order.
                    onConsumePurchase(XiaomiPay.this.purchasesList.get(0).getPurchaseToken());
                    // orderId and productId here come from the last checkProduct call on this
                    // instance, not from preferences.
                    ApiClient.getInstance().apiXiaomiPay(orderId, productId, xiaomiPayOrderId, xiaomiPayToken, new ApiCallBack() {
                        @Override
                        public void onFinish(String result) {
                            FLogger.d("xiaomiPay", "apiXiaomiPay---result:" + result);
                        }

                    });
                }

            } else if (responseCode == 1) {//支付取消
                FLogger.d("xiaomiPay", "支付取消");
            } else {//支付失败
                FLogger.d("xiaomiPay", "小米支付-其他失败状态" + result.getDebugMessage());
            }
        }
    };

    /**
     * Creates the instance on the first call and returns the same one afterwards; there is no
     * locking.
     */
    public static XiaomiPay getInstance() {
        if (sdk == null) {
            sdk = new XiaomiPay();
        }
        return sdk;
    }

    /**
     * Called by ConsumeListener; code 0 is logged as success, anything else as failure, and no
     * state changes.
     */
    static void onConsumeResult(BillingResult result, String purchaseToken) {
        if (result.getResponseCode() == 0) {
            FLogger.d("xiaomiPay", "消耗确认成功，您可再次发起购买");
        } else {
            FLogger.d("xiaomiPay", "消耗失败");
        }
    }


    /**
     * Receives the recovery query result through PurchasesQueryListener; orderId and productId are
     * the values read from preferences when the query started, and are null if checkProduct never
     * saved any.
     */
    void queryPurchasesResult(String orderId, String productId, BillingResult result, List purchasesList) {
        if (result.getResponseCode() == 0) {
            // The list replaces the field only on code 0.
            this.purchasesList = purchasesList;
            FLogger.d("xiaomiPay", "补单查询成功-purchasesList:" + this.purchasesList);
            // With no owned purchases, nothing is consumed or reported.
            if (!this.purchasesList.isEmpty()) {
                xiaomiPayToken = this.purchasesList.get(0).getPurchaseToken();
                xiaomiPayOrderId = this.purchasesList.get(0).getOrderId();
                onConsumePurchase(this.purchasesList.get(0).getPurchaseToken());
                FLogger.d("xiaomiPay", "补单查询成功-xiaomiPayOrderId:" + xiaomiPayOrderId);
                FLogger.d("xiaomiPay", "补单查询成功-xiaomiPayToken:" + xiaomiPayToken);
                ApiClient.getInstance().apiXiaomiPay(orderId, productId, xiaomiPayOrderId, xiaomiPayToken, new ApiCallBack() {
                    @Override
                    public void onFinish(String result) {
                        Logger.d("apiXiaomiPay---result:" + result, "xiaomiPay");
                    }

                });
            }

        }
    }


    /**
     * 消耗已购商品，之后才可再次购买同一商品
     *
     * @param purchaseToken 购买凭证
     */
    private void onConsumePurchase(String purchaseToken) {
        // The outcome reaches onConsumeResult through ConsumeListener, which only logs it.
        billingClient.consumeAsync(purchaseToken, new ConsumeListener());
    }


    /**
     * 补单查询
     */
    private void queryPurchases(Activity activity) {
        // Reads the pair saved by the latest checkProduct; getString returns null for a missing
        // key.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("xiaomiPay", Context.MODE_PRIVATE);
        String orderId = sharedPreferences.getString("orderId", null);
        String productId = sharedPreferences.getString("productId", null);
        FLogger.d("xiaomiPay", "补单查询-orderId:" + orderId);
        FLogger.d("xiaomiPay", "补单查询-productId:" + productId);
        // The ids travel with the listener, so the result is reported against the saved order even
        // if the fields change in the meantime.
        billingClient.queryPurchasesAsync("inapp", new PurchasesQueryListener(this, orderId, productId));
    }


    /**
     * 检查产品
     */

    public void checkProduct(Activity activity, String productId, String userId, String orderIdParam) {
        // Runs before the new ids are stored, so this recovery query carries the previous order
        // and product ids.
        queryPurchases(activity);
        FLogger.d("xiaomiPay", "checkProduct:" + productId);
        FLogger.d("xiaomiPay", "userId:" + userId);
        FLogger.d("xiaomiPay", "orderIdParam:" + orderIdParam);
        this.productId = productId;
        orderId = orderIdParam;
        SharedPreferences sharedPreferences = activity.getSharedPreferences("xiaomiPay", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("orderId", orderId);
        editor.putString("productId", productId);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // later reads see the new pair.
        editor.apply();
        // If the client is not ready, the ids are still stored, but no SKU lookup or billing flow
        // starts and nothing is logged.
        if (isBillingReady()) {
            List<String> skuList = new ArrayList<>();
            skuList.add(XiaomiPay.this.productId);
            SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
            builder.setSkusList(skuList).setType("inapp");
            billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(@NonNull BillingResult result, @Nullable List<SkuDetails> list) {
                    if (result.getResponseCode() == 0) {
                        if (list != null && list.size() > 0) {
                            // Each returned entry replaces skuDetails and immediately launches pay
                            // with it; the request names a single product id.
                            for (int i = 0; i < list.size(); i++) {
                                skuDetails = list.get(i);
                                pay(activity, userId, orderId);
                            }
                        } else {
                            FLogger.d("xiaomiPay", "SKU查询失败,list为0");
                        }
                    }
                }
            });

        }
    }



    public void init(Activity activity) {
        // purchasesUpdatedListener receives the outcome of every billing flow launched on this
        // client.
        billingClient = BillingClient.newBuilder(activity).setListener(purchasesUpdatedListener).build();
        // Setup completes in billingClientStateListener, which starts the recovery query on
        // success.
        billingClient.startConnection(billingClientStateListener);
        mActivity = activity;
    }

    public void pay(Activity activity, String userId, String orderIdParam) {
        // Needs skuDetails from a prior checkProduct lookup; userId and the game order id are
        // attached to the flow as the account and profile ids.
        if (isBillingReady()) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .setIsOfferPersonalized(true)
                    .setObfuscatedAccountId(userId)
                    .setObfuscatedProfileId(orderIdParam)
                    .build();
            // This result only reflects launching the flow; the payment outcome arrives later in
            // purchasesUpdatedListener.
            BillingResult result = billingClient.launchBillingFlow(activity, billingFlowParams);
            FLogger.d("xiaomiPay", "result = " + result.getResponseCode());
            FLogger.d("xiaomiPay", "result = " + result.getDebugMessage());
        } else {
            FLogger.d("xiaomiPay", "连接断开");
        }
    }

}
