// Stand-in for Google Play Billing's consume parameters.
package com.android.billingclient.api;

public final class ConsumeParams {
    String purchaseToken;

    private ConsumeParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final ConsumeParams params = new ConsumeParams();

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            // Builds without a token; Play Billing's build throws when none is set.
            return params;
        }
    }
}
