// Stand-in for Samsung IAP's IapHelper: a store that lists whatever is asked for and where nothing is
// bought unless the user's side buys it.
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.iap.lib.constants.HelperDefine;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IapHelper extends HelperDefine {
    private static final int ITEM_NOT_OWNED = -1;

    /**
     * The store's side, open to the user's side (tests): the payment listener of the last payment
     * started, the item id of every payment started, and the items the user owns and has not
     * consumed. The stand-in never adds to owned; a user who buys does, and answers the payment
     * through appListener.
     */
    public static volatile OnPaymentListener appListener;
    public static final List<String> launched = new CopyOnWriteArrayList<>();
    public static final List<OwnedProductVo> owned = new CopyOnWriteArrayList<>();

    private static IapHelper instance;

    private IapHelper() {
    }

    public static synchronized IapHelper getInstance(Context context) {
        if (instance == null) {
            instance = new IapHelper();
        }
        return instance;
    }

    /** Production is the only mode this store has. */
    public void setOperationMode(OperationMode mode) {
    }

    /** Lists one ProductVo for each comma-separated id asked for. */
    public void getProductsDetails(String productIds, OnGetProductsDetailsListener listener) {
        ArrayList<ProductVo> products = new ArrayList<>();
        for (String id : productIds.split(",")) {
            if (!id.trim().isEmpty()) {
                products.add(new ProductVo(id.trim()));
            }
        }
        post(() -> listener.onGetProducts(new ErrorVo(), products));
    }

    /** Every owned item; this store sells items only, so the type asked for changes nothing. */
    public void getOwnedList(String productType, OnGetOwnedListListener listener) {
        ArrayList<OwnedProductVo> items = new ArrayList<>(owned);
        post(() -> listener.onGetOwnedProducts(new ErrorVo(), items));
    }

    /** Shows the payment sheet; a user who buys nothing closes it: no error and no purchase. */
    public void startPayment(String itemId, String passThroughParam, OnPaymentListener listener) {
        appListener = listener;
        launched.add(itemId);
        post(() -> listener.onPayment(new ErrorVo(), null));
    }

    /** Consumes the owned consumable items among the comma-separated purchase ids. */
    public void consumePurchasedItems(String purchaseIds, OnConsumePurchasedItemsListener listener) {
        ArrayList<ConsumeVo> consumed = new ArrayList<>();
        for (String id : purchaseIds.split(",")) {
            for (OwnedProductVo item : owned) {
                if (item.getPurchaseId().equals(id.trim()) && item.getIsConsumable() && owned.remove(item)) {
                    consumed.add(new ConsumeVo(item.getPurchaseId()));
                }
            }
        }
        ErrorVo error = new ErrorVo();
        if (consumed.isEmpty()) {
            error.setError(ITEM_NOT_OWNED, "no owned consumable item with purchase id " + purchaseIds);
        }
        post(() -> listener.onConsumePurchasedItems(error, consumed));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
