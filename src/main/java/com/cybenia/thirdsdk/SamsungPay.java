/*
 * Wraps Samsung's IapHelper to buy a product and to settle leftover consumable purchases.
 * checkProduct switches to production mode and starts two independent asynchronous requests:
 * getOwnedList consumes and reports every consumable the user still owns, and getProductsDetails
 * starts a payment for each product returned for the given id. After a successful consumable
 * payment, purchaseItem consumes the item and reports its purchase id with the order id to the
 * backend. The singleton and its IapHelper are static and created once; getInstance must run
 * before any other method, because each one uses iapHelper.
 */
package com.cybenia.thirdsdk;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.cybenia.api.ApiCallBack;
import com.cybenia.api.ApiClient;
import com.samsung.android.sdk.iap.lib.constants.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;

/**
 * samsung pay
 */
public class SamsungPay {
    private static SamsungPay sdk;

    private String TAG = "SamsungPay";
    /**
     * Bound to the activity passed on the first getInstance call only; activities passed to later
     * calls do not replace it.
     */
    private static IapHelper iapHelper;

    public static SamsungPay getInstance(Activity activity) {
        if (sdk == null) {
            sdk = new SamsungPay();

            iapHelper = IapHelper.getInstance( activity ) ;
        }
        return sdk;
    }

    /**
     * Every call goes through the helper stored by getInstance. getOwnedList and
     * getProductsDetails both return before their listeners run, so the consumption of leftovers
     * and the new payment can finish in either order.
     */
    public void checkProduct(final Activity activity, String product_id, String orderId){

        Log.d(TAG, "channelProductId:" + product_id);
        Log.d(TAG, "orderIdParam:" + orderId);

        iapHelper.setOperationMode(HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION);

        getOwnedList(orderId);
        getProductsDetails(product_id, orderId);

    }

    /**
     * Consumption results are only logged: on success one line is logged per consumed item, and a
     * null result is ignored.
     */
    public void consume(String purchaseId){
        Log.d(TAG, "consume:" + purchaseId );
        iapHelper.consumePurchasedItems(purchaseId, new OnConsumePurchasedItemsListener() {
            @Override
            public void onConsumePurchasedItems( ErrorVo result, ArrayList< ConsumeVo > consumeList ) {
                if( result != null ) {
                    if (result.getErrorCode() == IapHelper.IAP_ERROR_NONE) {
                        if( consumeList != null ) {
                            for ( ConsumeVo vo : consumeList ) {
                                Log.d(TAG,"consume---消耗成功");
                            }
                        }
                    } else {
                        Log.d(TAG,"consume---消耗失败");
                        Log.d(TAG,"consume---getErrorCode:" + result.getErrorCode());
                        Log.d(TAG,"consume---getErrorString:" + result.getErrorString());
                        Log.d(TAG,"consume---getErrorDetailsString:" + result.getErrorDetailsString());
                    }
                }
            }
        });
    }

    //support consume
    public void getOwnedList(String orderId){
        // Requests every owned item ("all"). For each consumable one it starts consumption and,
        // without waiting for that result, reports the purchase id paired with the orderId passed
        // in, which is the order of the current checkout.
        iapHelper.getOwnedList("all", new OnGetOwnedListListener() {
            @Override
            public void onGetOwnedProducts( @NonNull ErrorVo result, @NonNull ArrayList< OwnedProductVo > ownedList ) {
                if( result != null ) {
                    if (result.getErrorCode() == IapHelper.IAP_ERROR_NONE) {
                        if( ownedList != null ) {
                            for ( OwnedProductVo vo : ownedList ) {
                                if (vo.getIsConsumable()) {
                                    Log.d(TAG,"samsung---存在未消耗的商品id：" + vo.getItemId());
                                    Log.d(TAG,"samsung---存在未消耗的商品标识：" + vo.getPurchaseId());

                                    consume(vo.getPurchaseId());

                                    ApiClient.getInstance().apiSamsungPay(orderId, vo.getPurchaseId(), new ApiCallBack() {
                                        @Override
                                        public void onFinish(String responseData) {
                                            Log.d(TAG,"apiSamsungPay---result:" + responseData);
                                        }
                                    });
                                }
                            }
                        }
                    } else {
                        Log.d(TAG,"getOwnedList---error：" + result.getErrorDetailsString());
                    }
                }
            }
        });
    }

    /**
     * ids is handed to getProductsDetails as given, and a payment starts for each product in the
     * answer, so ids naming several products start several payments.
     */
    public void getProductsDetails(String ids, String orderId) {
        iapHelper.getProductsDetails( ids, new OnGetProductsDetailsListener() {
            @Override
            public void onGetProducts( @NonNull ErrorVo errorVo, @NonNull ArrayList< ProductVo > productsList ) {//return product itemid
                if( errorVo != null ) {
                    if (errorVo.getErrorCode() == IapHelper.IAP_ERROR_NONE) {
                        if( productsList != null ) {
                            for ( ProductVo vo : productsList ) {
                                Log.d(TAG,"getProductsDetails---商品id：" + vo.getItemId());
                                purchaseItem(vo.getItemId(), orderId);
                            }
                        }
                    } else {
                        Log.d(TAG,"getProductsDetails---getErrorCode:" + errorVo.getErrorCode());
                        Log.d(TAG,"getProductsDetails---getErrorString:" + errorVo.getErrorString());
                        Log.d(TAG,"getProductsDetails---getErrorDetailsString:" + errorVo.getErrorDetailsString());
                    }
                }
            }
        });
    }

    public void purchaseItem( String id, String orderId) {
        iapHelper.startPayment(id, "", new OnPaymentListener() {
            @Override
            public void onPayment( ErrorVo errorVo, PurchaseVo purchaseVo ) {
                if( errorVo != null ) {
                    if (errorVo.getErrorCode() == IapHelper.IAP_ERROR_NONE) {
                        if( null == purchaseVo ) {
                            // User cancelled payment
                        } else {//支付成功
                            // Only consumable purchases are consumed and reported; a
                            // non-consumable success ends with no further call. The backend report
                            // does not wait for the consumption result.
                            if( purchaseVo.getIsConsumable() ) {
                                String   purchaseId  = purchaseVo.getPurchaseId();

                                Log.d(TAG,"purchaseItem---purchaseId:" + purchaseId);
                                consume(purchaseId);

                                ApiClient.getInstance().apiSamsungPay(orderId, purchaseId, new ApiCallBack() {
                                    @Override
                                    public void onFinish(String responseData) {
                                        Log.d(TAG,"apiSamsungPay---result:" + responseData);
                                    }
                                });
                            }
                        }
                    } else {

                        // Errors are only logged; this class has no callback to tell the caller of
                        // a failed payment.
                        Log.d(TAG,"purchaseItem---getErrorCode:" + errorVo.getErrorCode());
                        Log.d(TAG,"purchaseItem---getErrorString:" + errorVo.getErrorString());
                        Log.d(TAG,"purchaseItem---getErrorDetailsString:" + errorVo.getErrorDetailsString());
                    }
                }
            }
        });
    }

}
