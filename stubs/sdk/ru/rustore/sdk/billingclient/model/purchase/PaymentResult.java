// Stand-in for RuStore billing's result of a payment (a Kotlin sealed class).
package ru.rustore.sdk.billingclient.model.purchase;

public abstract class PaymentResult {

    private PaymentResult() {
    }

    /**
     * Unlike RuStore's data classes, these stub results define no equals or hashCode, and Success
     * has no getProductId.
     */
    public static final class Success extends PaymentResult {
        private final String purchaseId;
        private final String productId;
        private final String subscriptionToken;

        public Success(String purchaseId, String productId, String subscriptionToken) {
            this.purchaseId = purchaseId;
            this.productId = productId;
            this.subscriptionToken = subscriptionToken;
        }

        public String getPurchaseId() {
            return purchaseId;
        }

        public String getSubscriptionToken() {
            return subscriptionToken;
        }

        @Override
        public String toString() {
            return "Success(purchaseId=" + purchaseId + ", productId=" + productId + ")";
        }
    }

    public static final class Failure extends PaymentResult {
        private final String purchaseId;
        private final String productId;
        private final Integer errorCode;

        public Failure(String purchaseId, String productId, Integer errorCode) {
            this.purchaseId = purchaseId;
            this.productId = productId;
            this.errorCode = errorCode;
        }

        public String getPurchaseId() {
            return purchaseId;
        }

        public String getProductId() {
            return productId;
        }

        public Integer getErrorCode() {
            return errorCode;
        }
    }

    public static final class Cancelled extends PaymentResult {
        private final String purchaseId;

        public Cancelled(String purchaseId) {
            this.purchaseId = purchaseId;
        }

        public String getPurchaseId() {
            return purchaseId;
        }
    }
}
