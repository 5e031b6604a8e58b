// Stand-in for RuStore billing's purchases: a store where nothing is paid unless the user's side pays.
package ru.rustore.sdk.billingclient.usecase;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult;
import ru.rustore.sdk.billingclient.model.purchase.Purchase;
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState;
import ru.rustore.sdk.core.exception.RuStoreException;
import ru.rustore.sdk.core.tasks.OnSuccessListener;
import ru.rustore.sdk.core.tasks.Task;

public final class PurchasesUseCase {

    /**
     * The store's side, open to the user's side (tests): the app's listener of the last payment
     * started, the purchase each payment created (state CREATED), and the user's purchases in the
     * store. The stand-in adds only CREATED purchases; a user who pays puts a PAID one in purchases
     * and answers the payment through appListener.
     */
    public static volatile OnSuccessListener<PaymentResult> appListener;
    public static final List<Purchase> launched = new CopyOnWriteArrayList<>();
    public static final List<Purchase> purchases = new CopyOnWriteArrayList<>();

    public Task<List<Purchase>> getPurchases() {
        Task<List<Purchase>> task = new Task<>();
        task.setResult(new ArrayList<>(purchases));
        return task;
    }

    /**
     * Creates the purchase and shows the payment sheet; a user who pays nothing closes it, and the
     * payment ends cancelled.
     */
    public Task<PaymentResult> purchaseProduct(String productId, String orderId, Integer quantity, String developerPayload) {
        Task<PaymentResult> task = new Task<PaymentResult>() {
            @Override
            public Task<PaymentResult> addOnSuccessListener(OnSuccessListener<PaymentResult> listener) {
                appListener = listener;
                return super.addOnSuccessListener(listener);
            }
        };
        if (productId == null || productId.isEmpty()) {
            task.setException(new RuStoreException("productId is empty"));
            return task;
        }
        Purchase created = new Purchase(UUID.randomUUID().toString(), productId, PurchaseState.CREATED, developerPayload, null);
        purchases.add(created);
        launched.add(created);
        task.setResult(new PaymentResult.Cancelled(created.getPurchaseId()));
        return task;
    }

    /** Confirms a PAID purchase, which leaves the list of the user's purchases. */
    public Task<Unit> confirmPurchase(String purchaseId) {
        return settle(purchaseId, true);
    }

    /** Deletes an unpaid (CREATED or INVOICE_CREATED) purchase. */
    public Task<Unit> deletePurchase(String purchaseId) {
        return settle(purchaseId, false);
    }

    private Task<Unit> settle(String purchaseId, boolean paid) {
        Task<Unit> task = new Task<>();
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseId().equals(purchaseId) && (purchase.getPurchaseState() == PurchaseState.PAID) == paid
                    && purchases.remove(purchase)) {
                task.setResult(Unit.INSTANCE);
                return task;
            }
        }
        task.setException(new RuStoreException("no " + (paid ? "paid" : "unpaid") + " purchase " + purchaseId));
        return task;
    }
}
