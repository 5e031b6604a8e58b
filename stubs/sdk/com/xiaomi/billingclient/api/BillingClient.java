// Stand-in for Xiaomi's billing client (com.xiaomi.billingclient.api): a store that lists whatever is
// asked for and where nothing is bought unless the user's side buys it.
package com.xiaomi.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingClient {
    private static final int SERVICE_DISCONNECTED = -1;
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ITEM_NOT_OWNED = 8;
    private static final int PAYMENT_SHOW_DIALOG = 10;

    /**
     * The store's side, open to the user's side (tests): the purchases listener of the client built
     * last, every flow launched, and the purchases the user owns and has not consumed. The stand-in
     * never adds to owned; a user who buys does, and answers the flow through appListener.
     */
    public static volatile PurchasesUpdatedListener appListener;
    public static final List<BillingFlowParams> launched = new CopyOnWriteArrayList<>();
    public static final List<Purchase> owned = new CopyOnWriteArrayList<>();

    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("a PurchasesUpdatedListener is required");
            }
            appListener = listener;
            return new BillingClient(listener);
        }
    }

    /** Connects; the answer comes on the main thread. */
    public void startConnection(BillingClientStateListener stateListener) {
        post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(OK, ""));
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** This store sells one-time products only. */
    public boolean supportSubscription() {
        return false;
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        boolean connected = ready;
        List<Purchase> purchases = new ArrayList<>();
        if (connected && "inapp".equals(skuType)) {
            purchases.addAll(owned);
        }
        post(() -> responseListener.onQueryPurchasesResponse(connected ? result(OK, "") : disconnected(), purchases));
    }

    /** Lists one SkuDetails for each id asked for. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        boolean connected = ready;
        List<SkuDetails> details = new ArrayList<>();
        if (connected && params.skus != null) {
            for (String sku : params.skus) {
                details.add(new SkuDetails(sku, params.type));
            }
        }
        post(() -> responseListener.onSkuDetailsResponse(connected ? result(OK, "") : disconnected(), details));
    }

    /**
     * Shows the cashier (code 10); a user who buys nothing closes it, and the flow ends cancelled
     * (code 1).
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        launched.add(params);
        post(() -> {
            listener.onPurchasesUpdated(result(PAYMENT_SHOW_DIALOG, "cashier shown"), null);
            listener.onPurchasesUpdated(result(USER_CANCELED, "user closed the cashier"), null);
        });
        return result(OK, "");
    }

    /** Consumes an owned purchase by its token; any other token is not owned. */
    public void consumeAsync(String purchaseToken, ConsumeResponseListener responseListener) {
        BillingResult answer = disconnected();
        if (ready) {
            answer = result(ITEM_NOT_OWNED, "no owned purchase with this token");
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseToken().equals(purchaseToken) && owned.remove(purchase)) {
                    answer = result(OK, "");
                    break;
                }
            }
        }
        BillingResult consumed = answer;
        post(() -> responseListener.onConsumeResponse(consumed, purchaseToken));
    }

    private static BillingResult disconnected() {
        return result(SERVICE_DISCONNECTED, "not connected");
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
