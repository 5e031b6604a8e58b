/*
 * Runs a RuStore in-app purchase for one product and reports the outcome to the SDK's payment
 * callback and to the backend. onCreate reads the product id from the intent extras and starts two
 * independent asynchronous chains. getPurchases settles purchases left from earlier sessions,
 * while checkPurchasePower leads to getProductsList, then purchaseProduct, then
 * handlePaymentResult. A successful payment goes through confirmPurchase, which reports the token
 * to the server and only then confirms the purchase with RuStore; failures and cancellations
 * delete the purchase. Shared state lives on the Ald331SDK singleton (order id, token, purchase
 * id, callback) and on the static billing client of AldSPApplication.
 */
package com.cybenia.thirdsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cybenia.api.ApiCallBack;
import com.cybenia.api.ApiClient;
import com.cybenia.common.util.futils.FLogger;
import com.cybenia.common.util.futils.Logger;
import com.cybenia.sdk.AldSPApplication;
import com.cybenia.user.AldUserSDK;

import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.rustore.sdk.billingclient.RuStoreBillingClient;
import ru.rustore.sdk.billingclient.model.product.Product;
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult;
import ru.rustore.sdk.billingclient.model.purchase.Purchase;
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState;
import ru.rustore.sdk.billingclient.provider.BillingClientThemeProvider;
import ru.rustore.sdk.billingclient.usecase.PurchasesUseCase;
import ru.rustore.sdk.billingclient.utils.pub.RuStoreBillingClientExtKt;
import ru.rustore.sdk.core.exception.RuStoreException;
import ru.rustore.sdk.core.feature.model.FeatureAvailabilityResult;
import ru.rustore.sdk.core.tasks.OnCompletionListener;
import ru.rustore.sdk.core.tasks.OnFailureListener;
import ru.rustore.sdk.core.tasks.OnSuccessListener;

public class PayRustoreActivity extends Activity {
    /**
     * Purchase operations of the shared billing client, taken in onCreate before the other methods
     * run; every later query, confirmation and deletion here goes through it.
     */
    PurchasesUseCase purchasesUseCase;

    final String deeplinkScheme = "";

    final String consoleApplicationId = "";

    final BillingClientThemeProvider themeProvider = null;

    final boolean debugFLoggers = true;

    /**
     * RuStore product id to buy, read from the channel_product_id extra; getProductsList passes it
     * to purchaseProduct once the product list has loaded.
     */
    String channelProductId;
    String amount_usd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras returns null when the intent carries no extras, so the launching code must
        // supply the channel_product_id and amount_usd keys.
        Bundle extras = getIntent().getExtras();
        channelProductId = extras.getString("channel_product_id");
        amount_usd = extras.getString("amount_usd");

        if(savedInstanceState == null) {
            Logger.d("rustore---pay---onCreate---savedInstanceState == null"
                    , AldSPApplication.billingClient.toString());
        }
        // AldSPApplication.billingClient must already be built before this activity starts, since
        // it is read here, in onNewIntent and in getProductsList.
        purchasesUseCase = AldSPApplication.billingClient.getPurchases();

        // Both calls return at once and their listeners run later in no fixed order, so the
        // cleanup of old purchases can overlap the new payment.
        getPurchases();
        checkPurchasePower();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // необходимый вызов для обработки кода данных полученных от приложения установщика в результате прохождения diplink по схеме
        // вида {deeplinkScheme}://**
        AldSPApplication.billingClient.onNewIntent(intent);
    }

    /**
     * Empty override: results delivered to this activity are dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int  resultCode, Intent data) {
    }

    /**
     * Callers must pass a PaymentResult.Success, because both fields are read through an unchecked
     * cast; handlePaymentResult calls it only in that branch. The purchase id is stored on the
     * Ald331SDK singleton so the server callback below can read it back.
     */
    public void confirmPurchase(PaymentResult paymentResult) {
        FLogger.d("rustore---pay---confirmPurchase");
        Ald331SDK.getInstance().token = ((PaymentResult.Success) paymentResult).getSubscriptionToken();
        Ald331SDK.getInstance().rustorePurchaseId = ((PaymentResult.Success) paymentResult).getPurchaseId();

        // The payment callback hears of success here, before the server call and the RuStore
        // confirmation have finished.
        Ald331SDK.getInstance().mPaymentCallback.onPaySuccess();
        // The backend gets the SDK order id and the token; the RuStore confirmation starts only
        // from onFinish, whatever responseData holds, so a purchase is confirmed only after the
        // server has answered.
        ApiClient.getInstance().apiRustorePay(Ald331SDK.getInstance().orderId
                , Ald331SDK.getInstance().token, new ApiCallBack() {
                    @Override
                    public void onFinish(String responseData) {
                        purchasesUseCase.confirmPurchase(Ald331SDK.getInstance().rustorePurchaseId)
                                .addOnSuccessListener(new OnSuccessListener<Unit>() {
                                    @Override
                                    public void onSuccess(Unit result) {
                                        AldUserSDK.getInstance().checkPay(PayRustoreActivity.this, Ald331SDK.getInstance().orderId);

                                        FLogger.d("rustore---pay---purchase-confirmPurchase success");
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Throwable throwable) {
                                        // A failed confirmation is only logged; the payment
                                        // callback has already been told of success.
                                        FLogger.d("rustore---pay---purchase-confirmPurchase error " + throwable);
                                    }
                                });
                    }

                });
    }

    /**
     * Used after a Failure payment result. Whether the deletion succeeds or fails, the callback
     * gets onPayFailed with the same message and the activity finishes, so the caller sees one
     * outcome either way.
     */
    public void deletePurchase(String purchaseId) {
        purchasesUseCase.deletePurchase(purchaseId)
                .addOnSuccessListener(new OnSuccessListener<Unit>() {
                    @Override
                    public void onSuccess(Unit result) {
                        Ald331SDK.getInstance().mPaymentCallback.onPayFailed("rustore---pay---purchase-confirmPurchase-error");
                        finish();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Throwable throwable) {
                        Log.e("RuStoreBillingClient", "Error calling deletePurchase cause: " + throwable);
                        Ald331SDK.getInstance().mPaymentCallback.onPayFailed("rustore---pay---purchase-confirmPurchase-error");
                        finish();
                    }
                });
    }

    private void purchaseProduct(String productId) {

        // After the product id come the RuStore order id (null), quantity 1 and the developer
        // payload. The SDK order id travels as the payload, which getPurchases later reads back
        // through getDeveloperPayload to match a PAID purchase with its order.
        purchasesUseCase.purchaseProduct(
                productId, // RuStore productId товара
                null,
                1,
                Ald331SDK.getInstance().orderId
        ).addOnSuccessListener(new OnSuccessListener<PaymentResult>() {
            @Override
            public void onSuccess(PaymentResult result) {
                handlePaymentResult(result, productId);

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Throwable throwable) {
                // If the purchase cannot be started, the callback gets onPayFailed and the
                // activity closes.
                Ald331SDK.getInstance().mPaymentCallback.onPayFailed("rustore---pay---purchaseProduct---error");
                FLogger.d("rustore---pay---purchaseProduct", "error " + throwable);
                finish();
            }
        });
    }


    /**
     * Settles purchases from earlier sessions: unpaid ones (CREATED, INVOICE_CREATED) are deleted,
     * and PAID ones are reported to the backend and then confirmed, in the same order that
     * confirmPurchase uses. Other states are skipped, and nothing here calls the payment callback
     * or finish.
     */
    private void getPurchases() {
        FLogger.d("rustore---pay---getPurchases" + purchasesUseCase.getPurchases().toString());
        purchasesUseCase.getPurchases()
                .addOnSuccessListener(new OnSuccessListener<List<Purchase>>() {
                    @Override
                    public void onSuccess(List<Purchase> purchases) {
                        for (Purchase purchase : purchases) {
                            FLogger.d("rustore---pay---getPurchases-purchase", purchase.toString());
                            // Entries without a purchase id are skipped, since every action below
                            // needs it.
                            if(purchase.getPurchaseId() != null) {
                                if(purchase.getPurchaseState() == null) {
                                    Log.e("HOHOHO", "PurchaseState is null");
                                }else if(purchase.getPurchaseState() == PurchaseState.CREATED || purchase.getPurchaseState() == PurchaseState.INVOICE_CREATED) {
                                    FLogger.d("rustore---pay---purchasesUseCas", "" );
                                    // The returned task gets no listeners, so the outcome of this
                                    // deletion is not observed.
                                    purchasesUseCase.deletePurchase(purchase.getPurchaseId());
                                } else if(purchase.getPurchaseState() == PurchaseState.PAID) {
                                    FLogger.d("rustore---pay---token" + purchase.getSubscriptionToken());
                                    FLogger.d("rustore---pay---PurchaseId" + purchase.getPurchaseId());
                                    // The developer payload holds the order id that
                                    // purchaseProduct set, so the backend hears of the order this
                                    // purchase paid for.
                                    ApiClient.getInstance().apiRustorePay(purchase.getDeveloperPayload(),
                                            purchase.getSubscriptionToken(), new ApiCallBack() {
                                                @Override
                                                public void onFinish(String responseData) {
                                                    purchasesUseCase.confirmPurchase(purchase.getPurchaseId())
                                                            .addOnSuccessListener(new OnSuccessListener<Unit>() {
                                                                @Override
                                                                public void onSuccess(Unit result) {
                                                                    AldUserSDK.getInstance().checkPay(PayRustoreActivity.this,
                                                                            purchase.getDeveloperPayload());
                                                                    FLogger.d("rustore---pay---purchase-confirmPurchase success");
                                                                }
                                                            }).addOnFailureListener(new OnFailureListener() {
                                                                @Override
                                                                public void onFailure(@NonNull Throwable throwable) {
                                                                    FLogger.d("rustore---pay---purchase-confirmPurchase error " + throwable);
                                                                }
                                                            });

                                                }

                                            });


                                }
                            }
                        }
                    }
                });
    }

    /**
     * Entry point of the new payment: only an Available result moves on to getProductsList. Any
     * other result is cast to Unavailable, and both that case and a task failure report
     * onPayFailed and finish.
     */
    private void checkPurchasePower() {
                RuStoreBillingClientExtKt.checkPurchasesAvailability(RuStoreBillingClient.Companion, this)
                        .addOnSuccessListener(new OnSuccessListener<FeatureAvailabilityResult>() {
                            @Override
                            public void onSuccess(FeatureAvailabilityResult result) {
                                if (result instanceof FeatureAvailabilityResult.Available) {
                                    getProductsList();
                                    FLogger.d("rustore---pay---checkPurchasePower---available", "available");
                                } else {
                                    RuStoreException cause = ((FeatureAvailabilityResult.Unavailable) result).getCause();
                                    Ald331SDK.getInstance().mPaymentCallback.onPayFailed("checkPurchasePower---exception");
                                    FLogger.d("rustore---pay---checkPurchasePower---exception" + cause + " ");
                                    finish();
                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Throwable throwable) {
                                Ald331SDK.getInstance().mPaymentCallback.onPayFailed("checkPurchasePower---error");
                                FLogger.d("rustore---pay---checkPurchasePower---error", String.valueOf(throwable));
                                finish();
                            }
                        });
    }

    /**
     * Builds one comma-separated string of ids for the log, and asks the store for each id. For
     * example, [{"product_id":"a"},{"product_id":"b"}] becomes ["a","b"], then a,b, then the
     * products a and b. An object without product_id adds an empty entry through optString.
     */
    private void getProductsList() {
        JSONArray rustoreProductsList = new JSONArray();
        ApiClient.getInstance().getProductIdList(new ApiCallBack() {
            @Override
            public void onFinish(String responseData) {
                try {
                    // The response is decrypted first and must then parse as a JSON array of
                    // objects; a JSONException is only printed, so no callback fires and the
                    // activity stays open.
                    responseData = ApiClient.getInstance().decryptResponseResult(responseData);
                    JSONArray product_id_list = new JSONArray(responseData);
                    for (int i = 0; i < product_id_list.length(); i++) {
                        JSONObject jsonObject = product_id_list.getJSONObject(i);
                        String product_id = jsonObject.optString("product_id");
                        rustoreProductsList.put(product_id);
                    }

                    // Stripping brackets and quotes from the array's JSON text leaves the
                    // comma-joined ids, as long as no id itself contains a comma, quote or
                    // bracket.
                    String productIdList = rustoreProductsList.toString().replace("[", "")
                            .replace("]", "").replace("\"","");
                    FLogger.d("rustore---productlist", productIdList);

                    // The joined string is split again, so getProducts receives "a" and "b".
                    String[] productIds = productIdList.split(",");
                    AldSPApplication.billingClient.getProducts().getProducts(Arrays.asList(productIds))
                            .addOnSuccessListener(new OnSuccessListener<List<Product>>() {
                                @Override
                                public void onSuccess(List<Product> result) {
                                    FLogger.d("rustore---products", result.toString());
                                    // The loaded products are only logged; channelProductId is
                                    // bought whether or not it appears in the result.
                                    purchaseProduct(channelProductId);
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Throwable throwable) {
                                    Ald331SDK.getInstance().mPaymentCallback.onPayFailed("rustore---productlist---error");
                                    FLogger.d("rustore---productlist", "error " + throwable);
                                    finish();
                                }
                            });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Dispatches on the PaymentResult subtype. Success finishes right after starting
     * confirmPurchase, whose server and RuStore calls complete after the activity closes. Failure
     * leaves the callback and finish to deletePurchase. Cancelled reports at once and finishes
     * when the deletion completes, with or without error. Any other subtype matches no branch, so
     * nothing is reported and the activity stays open.
     */
    private void handlePaymentResult(PaymentResult paymentResult, String productId) {
        if (paymentResult instanceof PaymentResult.Success) {
            PaymentResult.Success successPayment = (PaymentResult.Success) paymentResult;
            FLogger.d("rustore---pay---PurchaseId Success");
            FLogger.d("rustore---pay---handlePaymentResult: " + paymentResult);
           confirmPurchase(paymentResult);
            finish();
        } else if (paymentResult instanceof PaymentResult.Failure) {
            PaymentResult.Failure failurePayment = (PaymentResult.Failure) paymentResult;
            FLogger.d("rustore---pay---purchase-confirmPurchase" + "error " + failurePayment.getErrorCode() + " productId:" + failurePayment.getProductId());
            deletePurchase(failurePayment.getPurchaseId());
        } else if (paymentResult instanceof PaymentResult.Cancelled) {
            String purchaseId = ((PaymentResult.Cancelled) paymentResult).getPurchaseId();
            purchasesUseCase.deletePurchase(purchaseId)
                    .addOnCompletionListener(new OnCompletionListener() {
                        @Override
                        public void onComplete(@Nullable Throwable throwable) {
                            finish();
                        }
                    });
            // onPayFailed runs before the deletion ends, because the completion listener above
            // fires only later.
            Ald331SDK.getInstance().mPaymentCallback.onPayFailed("Cancelled");
            FLogger.d("rustore---pay---handlePaymentResult Cancelled");

        }
    }
}
