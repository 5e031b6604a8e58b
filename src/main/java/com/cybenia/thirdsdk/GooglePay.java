/*
 * Wraps Google Play Billing in a process-wide singleton that sells in-app products and makes sure
 * each paid purchase gets consumed. startGoogle builds a shared static BillingClient and, once it
 * connects, queries purchases that are still unconsumed. launchBillingFlow looks up the product's
 * SKU details and opens the Play purchase dialog, with the game order id attached as the profile
 * id. Each purchase that reaches the update listener with OK or ITEM_ALREADY_OWNED, or that
 * queryPurchases finds, goes through consumeProduct, which reports it, notifies the server and
 * consumes it. When the client is disconnected, reStartConnectionGoogle reconnects and posts a
 * message to the main-thread handler, which resumes the pending step.
 */
package com.cybenia.thirdsdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.cybenia.api.ApiCallBack;
import com.cybenia.api.ApiClient;
import com.cybenia.common.util.Utils;
import com.cybenia.common.util.futils.FLogger;
import com.cybenia.common.util.futils.Logger;
import com.cybenia.sdk.GameSdkImpl;
import com.cybenia.user.AldUserInitData;
import com.cybenia.user.iap.IapManager;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 初始化谷歌支付，并向谷歌发送查询请求，以确定当前是否有已支付但未消费的商品；
 * 若有则通知服务器并对其进行消费操作；
 * 当游戏启用充值时，向谷歌查询商品信息，查询后拉起充值弹窗；
 * 回调函数接收支付结果，如若支付成功则对商品进行消费操作，其他错误则提示用户。
 */
public class GooglePay {

    /**
     * Static and shared by all callers, but created only in startGoogle; launchBillingFlow and
     * onResume do nothing while it is null, and querySkuDetails needs it already built.
     */
    private static BillingClient billingClient;
    /**
     * Message codes for the handler; reStartConnectionGoogle sends its type argument as msg.what,
     * so callers must pass one of these two values.
     */
    private static final int LAUNCH_BILLING_FLOW = 1;
    private static final int QUERY_PURCHASES = 2;


    /**
     * Bound to the main looper so that work resumed from a connection callback runs on the UI
     * thread. For example, a LAUNCH_BILLING_FLOW message with obj ["A1","6.99","gem_60"] calls
     * launchBillingFlow("A1","6.99","gem_60"), which checks the connection state again before
     * querying SKU details.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LAUNCH_BILLING_FLOW:
                    // The index order must match the varargs order launchBillingFlow passes to
                    // reStartConnectionGoogle: orderId, cpAmount, productId.
                    List<Object> objList = (List<Object>) msg.obj;
                    String orderId = (String) objList.get(0);
                    String cpAmount = (String) objList.get(1);
                    String productId = (String) objList.get(2);
                    launchBillingFlow(orderId, cpAmount, productId);
                    break;
                case QUERY_PURCHASES:
                    queryPurchases();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Reports every purchase, but notifies the server and asks Play to consume it only when its
     * state is PURCHASED. Pending purchases are reported and left owned, so a later queryPurchases
     * pass sees them again.
     */
    private  void consumeProduct(Purchase purchase) {
        FLogger.d("consumeProduct()");
        //回调错误重置相同订单用；
        Context context =  GameSdkImpl.getInstance().mActivity;
        Activity activity =  GameSdkImpl.getInstance().mActivity;
        // Holds the orderId and productId saved by querySkuPurchaseAndLaunchBillingFlow just
        // before the dialog opened; no method in this class writes purchaseToken, so that key
        // falls back to its empty default here.
        SharedPreferences sp = context.getSharedPreferences("googleOrder", Context.MODE_PRIVATE);
        // The profile id is the game order id set in BillingFlowParams at launch, which ties the
        // Play purchase back to the game order; only the first SKU of the purchase is used.
        final String orderIdG = purchase.getAccountIdentifiers().getObfuscatedProfileId();
        final String productIdG =purchase.getSkus().get(0);
        final String pruUfech=purchase.getPurchaseToken();
        // The report payload joins order id, product id, token and package with "||", for example
        // "A1||gem_60||tok||pkg".
        final String content = orderIdG + "||" + productIdG + "||" + pruUfech+"||"+purchase.getPackageName();
        ApiClient.getInstance().apiReportWX( "oversea_sdk_google","pay_ConsumeOwnedPurchases", content,"consume-success", new ApiCallBack() {
            @Override
            public void onFinish(String result) {
                Log.d("google---result", result);
            }
        });
        // Each value that is empty on the purchase is replaced by the last saved one; for example,
        // an empty profile id with saved orderId "A1" gives orderId "A1".
        final String orderId = TextUtils.isEmpty(orderIdG) ? sp.getString("orderId", "") : orderIdG;
        final String productId = TextUtils.isEmpty(productIdG) ? sp.getString("productId", "") : productIdG;
        final String pruToken = TextUtils.isEmpty(pruUfech) ? sp.getString("purchaseToken", "") : pruUfech;

        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            ApiClient.getInstance().apiReportWX( "oversea_sdk_google","pay_if_PURCHASED",  content,"consume-success", new ApiCallBack() {
                @Override
                public void onFinish(String result) {
                    Log.d("google---result", result);
                }
            });
            return;
        }

        // The server is notified before consumption is requested, whatever the consume result
        // turns out to be; the consume token is taken straight from the purchase, not from the
        // fallback pruToken.
        IapManager.apiCurrentGoogleNotify(orderId, purchase.getPackageName(), productId, pruToken);
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        // Only logs and reports the outcome; on a non-OK code the purchase stays owned, so the
        // next queryPurchases hands it to consumeProduct again.
        ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
            FLogger.d("谷歌消耗商品 结果回调 " + billingResult.getResponseCode() + " msg:" + billingResult.getDebugMessage() + " 线程：" + Looper.myLooper());
            ApiClient.getInstance().apiReportWX( "oversea_sdk_google","pay_consumeResponseListener", content+"|| billingResult.getResponseCode():"+billingResult.getResponseCode(),"consume-success", new ApiCallBack() {
                @Override
                public void onFinish(String result) {
                    Log.d("google---result", result);
                }
            });
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                return;
            }
            FLogger.d("谷歌消耗商品成功" + purchaseToken + " purchase.getSkus().toString():" + purchase.getSkus().get(0).toString());
        };

        // Asynchronous; consumeProduct returns before Play answers, and the listener above
        // receives the result.
        billingClient.consumeAsync(consumeParams,listener);

    }

    /**
     * 内部单例类
     */
    private static class Instance {
        /**
         * The holder-class idiom creates the instance on the first getInstance call, and JVM class
         * initialisation makes that creation happen once even with concurrent callers.
         */
        private static final GooglePay instance = new GooglePay();
    }

    //单例需要私有构造器，然后提供getInstance方法
    private GooglePay() {


    }

    public static GooglePay getInstance() {
        return Instance.instance;
    }




    /**
     * google支付第1步，初始化bilingclient。build模式获取实例
     */
    public void startGoogle() {
        //已连接则不重复初始化
        if (billingClient != null && billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
            // Returns early only when connected; a client that exists but is disconnected is
            // replaced below by a new one.
            return;
        }

        // Receives the results of billing flows: OK and ITEM_ALREADY_OWNED both send each purchase
        // to consumeProduct, a user cancel is silent, and any other code shows Play's debug
        // message as a toast.
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                Logger.d("billingResult.getResponseCode():"+billingResult.getResponseCode()+" billingResult .getDebugMessage():"+billingResult .getDebugMessage() );
                switch (billingResult.getResponseCode()) {
                    case BillingClient.BillingResponseCode.OK:

                        for (Purchase purchase : purchases) {
                            consumeProduct(purchase);
                            ApiClient.getInstance().apiReportWX( "oversea_sdk_google","BillingClient.BillingResponseCode.OK", purchase.getSkus().get(0),"consume",new ApiCallBack() {
                                @Override
                                public void onFinish(String result) {
                                    Log.d("google---result", result);
                                }
                            });
                        }

                        break;
                    case BillingClient.BillingResponseCode.USER_CANCELED:
                        // 用户取消，不做处理
                        break;
                    // An owned but unconsumed purchase blocks buying the same product again;
                    // consuming it here frees the product.
                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                        for (Purchase purchase : purchases) {
                            consumeProduct(purchase);
                            ApiClient.getInstance().apiReportWX( "oversea_sdk_google","BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED",purchase.getSkus().get(0),"consume", new ApiCallBack() {
                                @Override
                                public void onFinish(String result) {
                                    Log.d("google---result", result);
                                }
                            });
                        }
                        break;
                    default: Utils.ToastUtil.show(billingResult.getDebugMessage());
                }
            }
        };

        // enablePendingPurchases lets pending purchases reach the listener, and consumeProduct
        // skips them until their state becomes PURCHASED.
        billingClient = BillingClient.newBuilder(GameSdkImpl.getInstance().mActivity).setListener(purchasesUpdatedListener).
                enablePendingPurchases().build();
        // After a successful setup, purchases left unconsumed from earlier sessions are picked up
        // at once; a failed setup is not retried here.
        billingClient.startConnection(new BillingClientStateListener() {
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    queryPurchases();
                }
            }

            // Nothing reconnects here; launchBillingFlow, onResume and querySkuDetails each
            // reconnect when they find the client disconnected.
            public void onBillingServiceDisconnected() {
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.
            }
        });

    }

    /**
     * 查询已有订单（开局拉订单）google特有
     */
    private void queryPurchases() {
        FLogger.d("queryPurchases()");
        // "inapp" is the same product type querySkuDetails uses, so subscriptions are never
        // queried. A non-OK result is dropped, and the next onResume tries again.
        billingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                FLogger.d("queryPurchases()-->onQueryPurchasesResponse:Message=" + billingResult.getDebugMessage() + " code=" + billingResult.getResponseCode());

                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                FLogger.d("queryPurchases()-->onQueryPurchasesResponse-->谷歌查询到需要补单单号数量:" + purchases.size() );
                // Every returned purchase goes to consumeProduct, which filters by purchase state
                // itself.
                for (Purchase purchase : purchases) {
                    consumeProduct(purchase);
                    ApiClient.getInstance().apiReportWX( "oversea_sdk_google","queryPurchases", purchase.getSkus().get(0),"consume",  new ApiCallBack() {
                        @Override
                        public void onFinish(String result) {
                            Log.d("google---result", result);
                        }
                    });
                }
            }
        });

    }

    /**
     * google支付第2步，查询提交订单、补单时所需 sku商品信息；回调调launchBillingFlow实现游戏弹起充值弹窗
     *
     * @param orderId   与sku类型无关，透传订单号
     * @param cpAmount
     * @param productId google商品
     */
    private void querySkuPurchaseAndLaunchBillingFlow(String orderId, String cpAmount, String productId) {
        // Looks up one product, saves the order and product to SharedPreferences for
        // consumeProduct's fallbacks, then opens the dialog. Only the first SkuDetails returned is
        // used, and a non-OK lookup ends the flow silently.
        Logger.d("querySkuPurchaseAndLaunchBillingFlow()");
        List<String> skuList = new ArrayList<>();
        skuList.add(productId);
        Logger.d("google pay productId : " + productId);
        querySkuDetails(skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult,
                                             List<SkuDetails> skuDetailsList) {
                // Process the result.
                Logger.d("querySkuPurchase() " + billingResult.getResponseCode());
                Logger.d("getDebugMessage() " + billingResult.getDebugMessage());
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                for (SkuDetails skuDetails : skuDetailsList) {
                    FLogger.d( "购买时的商品：" + skuDetails.toString());
                }
                // The account id is the session id as a string; the profile id carries the order
                // id, which consumeProduct reads back from the purchase.
                BillingFlowParams launchFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).
                        setObfuscatedAccountId(String.valueOf(AldUserInitData.getInstance().mSession.sessionId)).
                        setObfuscatedProfileId(orderId).
                        build();

                // 保存订单，消费时作为缺省值
                Context context =  GameSdkImpl.getInstance().mActivity;
                Activity activity =  GameSdkImpl.getInstance().mActivity;
                SharedPreferences.Editor editor = context.getSharedPreferences("googleOrder", Context.MODE_PRIVATE).edit();
                editor.putString("orderId", orderId);
                editor.putString("productId", productId);
                editor.apply();
                // The dialog opens only when cpAmount and orderId are both non-empty; otherwise
                // only the SharedPreferences are written. cpAmount is not sent to Play, because
                // the price comes from the SKU details.
                if (!TextUtils.isEmpty(cpAmount) && !TextUtils.isEmpty(orderId)) {
                    int responseCode = billingClient.launchBillingFlow(GameSdkImpl.getInstance().mActivity, launchFlowParams).getResponseCode();
                    FLogger.d( "谷歌弹窗启动：" + responseCode + "  透传订单：" + orderId);
                }
            }
        });

    }


    /**
     * google支付没连接上，重启连接并回调继续支付逻辑；
     *
     * @param type 1、支付弹窗 2、查单补单
     */
    private void reStartConnectionGoogle(int type, String... orderParams) {
        // Callers reach this only after finding the client disconnected; the check still stops a
        // second startConnection if the state changed in between.
        FLogger.d("reStartConnectionGoogle() " + type);
        if (billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                //Try to restart the connection on the next request to Google Play by calling the startConnection() method.
                FLogger.d("google billingClient.onBillingServiceDisconnected");

            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                FLogger.d("google billingClient.startConnection google startConnection：" + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    // On a setup failure a toast shows the "ald_check_google_play_tips" string
                    // plus the code and message, and the pending step is dropped.
                    Utils.ToastUtil.show(GameSdkImpl.getInstance().mApplicationContext, GameSdkImpl.getInstance().mApplicationContext.getString(Utils.ResUtil.getResId(GameSdkImpl.getInstance().mApplicationContext, "string", "ald_check_google_play_tips")) + "\ncode:" + billingResult.getResponseCode() + ",msg:" + billingResult.getDebugMessage());
                    return;
                }

                // Goes through the handler instead of calling directly, so the resumed step runs
                // on the main looper. orderParams is packed only for LAUNCH_BILLING_FLOW, because
                // QUERY_PURCHASES needs no data.
                Message msg = new Message();
                msg.what = type;
                if (type == LAUNCH_BILLING_FLOW) {
                    List<Object> orderData = new ArrayList<>();
                    for (String param : orderParams) {
                        orderData.add(param);
                    }
                    msg.obj = orderData;
                }
                handler.sendMessage(msg);

            }
        });
    }


    /**
     * 启动google支付
     *
     * @param orderId
     * @param cpAmount
     * @param productId
     */
    public void launchBillingFlow(String orderId, String cpAmount, String productId) {
        // Does nothing until startGoogle has built the client.
        if (billingClient == null) {
            return;
        }
        if (billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
            //如果连上 继续
            querySkuPurchaseAndLaunchBillingFlow(orderId, cpAmount, productId);
        } else {
            //如果没连上 重新连接
            reStartConnectionGoogle(LAUNCH_BILLING_FLOW, orderId, cpAmount, productId);
        }


    }

    /**
     * 支付返回的activity销毁google支付
     */
    public void onDestroy() {
        // Ends the Play connection but keeps the client object, so a later startGoogle sees it
        // disconnected and builds a new one.
        if (billingClient != null) {
            billingClient.endConnection();
        }
        if (handler != null) {
            // Removes queued resume messages so that none runs after the activity is gone.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }


    /**
     * google支付activity执行onResume
     */
    public void onResume() {
        if (billingClient == null) {
            return;
        }
        // Skips while a connection attempt is in progress, so a second startConnection is not
        // started on top of it.
        if (billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTING) {
            return;
        }

        // Queries unconsumed purchases each time the activity resumes, reconnecting first when
        // needed, so purchases that never reached the update listener are still consumed.
        if (billingClient.getConnectionState() != BillingClient.ConnectionState.CONNECTED) {
            reStartConnectionGoogle(QUERY_PURCHASES);
        } else {
            queryPurchases();
        }
    }

    /**
     * 获取sku信息，支付、补单都需要用到
     *
     * @param skuList
     * @param listener
     */
    public void querySkuDetails(List<String> skuList, SkuDetailsResponseListener listener) {
        //未连接则先连接再查询，已连接则直接查询
        if (billingClient.getConnectionState() != BillingClient.ConnectionState.CONNECTED) {
            // When setup fails, the listener is never called, so
            // querySkuPurchaseAndLaunchBillingFlow ends without opening the dialog. Both branches
            // query only INAPP products.
            FLogger.d("ald sdk querySkuDetails error:" + billingClient.getConnectionState());
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    //Try to restart the connection on the next request to Google Play by calling the startConnection() method.
                    FLogger.d("google billingClient.onBillingServiceDisconnected");
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    FLogger.d("google billingClient.startConnection google startConnection：" + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        SkuDetailsParams.Builder params =
                                SkuDetailsParams.newBuilder();
                        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                        billingClient.querySkuDetailsAsync(params.build(), listener);
                    }
                }
            });
        } else {
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(params.build(), listener);
        }
    }


}
