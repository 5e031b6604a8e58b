// Stand-in for RuStore billing's purchase record.
package ru.rustore.sdk.billingclient.model.purchase;

/**
 * This stub defines no equals or hashCode, unlike RuStore's data class, so two equal purchases
 * compare only by identity.
 */
public final class Purchase {
    private final String purchaseId;
    private final String productId;
    private final PurchaseState purchaseState;
    private final String developerPayload;
    private final String subscriptionToken;

    public Purchase(String purchaseId, String productId, PurchaseState purchaseState, String developerPayload, String subscriptionToken) {
        this.purchaseId = purchaseId;
        this.productId = productId;
        this.purchaseState = purchaseState;
        this.developerPayload = developerPayload;
        this.subscriptionToken = subscriptionToken;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getProductId() {
        return productId;
    }

    public PurchaseState getPurchaseState() {
        return purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getSubscriptionToken() {
        return subscriptionToken;
    }

    @Override
    public String toString() {
        return "Purchase(purchaseId=" + purchaseId + ", productId=" + productId + ", purchaseState=" + purchaseState
                + ", developerPayload=" + developerPayload + ")";
    }
}
