// Stand-in for Google Play Billing's BillingClient (com.android.billingclient.api, v4 API): a store
// that lists whatever is asked for and where nothing is bought unless the user's side buys it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
        int CLOSED = 3;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    /**
     * The store's side, which the real library keeps in the Play Store app, open to the user's side
     * (tests): the purchases listener of the client built last, every flow launched, and the
     * purchases the user owns and has not consumed. The stand-in never adds to owned; a user who
     * buys does, and answers the flow through appListener.
     */
    public static volatile PurchasesUpdatedListener appListener;
    public static final List<BillingFlowParams> launched = new CopyOnWriteArrayList<>();
    public static final List<Purchase> owned = new CopyOnWriteArrayList<>();

    private final PurchasesUpdatedListener listener;
    private volatile int state = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("a PurchasesUpdatedListener is required");
            }
            if (!pendingPurchases) {
                throw new IllegalArgumentException("pending purchases must be enabled");
            }
            appListener = listener;
            return new BillingClient(listener);
        }
    }

    public int getConnectionState() {
        return state;
    }

    /** Connects unless endConnection closed this client; the answer comes on the main thread. */
    public void startConnection(BillingClientStateListener stateListener) {
        if (state != ConnectionState.CLOSED && state != ConnectionState.CONNECTED) {
            state = ConnectionState.CONNECTING;
        }
        post(() -> {
            if (state == ConnectionState.CLOSED) {
                stateListener.onBillingSetupFinished(result(BillingResponseCode.SERVICE_DISCONNECTED, "client closed"));
                return;
            }
            state = ConnectionState.CONNECTED;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        state = ConnectionState.CLOSED;
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        boolean connected = state == ConnectionState.CONNECTED;
        List<Purchase> purchases = new ArrayList<>();
        if (connected && SkuType.INAPP.equals(skuType)) {
            purchases.addAll(owned);
        }
        post(() -> responseListener.onQueryPurchasesResponse(connected ? result(BillingResponseCode.OK, "")
                : disconnected(), purchases));
    }

    /** Lists one SkuDetails for each id asked for. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        boolean connected = state == ConnectionState.CONNECTED;
        List<SkuDetails> details = new ArrayList<>();
        if (connected && params.skus != null) {
            for (String sku : params.skus) {
                details.add(new SkuDetails(sku, params.type));
            }
        }
        post(() -> responseListener.onSkuDetailsResponse(connected ? result(BillingResponseCode.OK, "")
                : disconnected(), details));
    }

    /** Shows the purchase sheet; a user who buys nothing closes it, and the flow ends cancelled. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (state != ConnectionState.CONNECTED) {
            return disconnected();
        }
        launched.add(params);
        post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "user closed the purchase sheet"), null));
        return result(BillingResponseCode.OK, "");
    }

    /** Consumes an owned purchase by its token; any other token is not owned. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        BillingResult answer = disconnected();
        if (state == ConnectionState.CONNECTED) {
            answer = result(BillingResponseCode.ITEM_NOT_OWNED, "no owned purchase with this token");
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken) && owned.remove(purchase)) {
                    answer = result(BillingResponseCode.OK, "");
                    break;
                }
            }
        }
        BillingResult consumed = answer;
        post(() -> responseListener.onConsumeResponse(consumed, params.purchaseToken));
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
