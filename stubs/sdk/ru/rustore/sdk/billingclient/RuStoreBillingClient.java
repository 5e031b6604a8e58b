// Stand-in for RuStore's billing client (ru.rustore.sdk.billingclient), with its Kotlin Companion.
package ru.rustore.sdk.billingclient;

import android.content.Intent;

import ru.rustore.sdk.billingclient.usecase.ProductsUseCase;
import ru.rustore.sdk.billingclient.usecase.PurchasesUseCase;
import ru.rustore.sdk.core.exception.RuStoreException;
import ru.rustore.sdk.core.feature.model.FeatureAvailabilityResult;

public final class RuStoreBillingClient {
    public static final Companion Companion = new Companion();

    private final String consoleApplicationId;
    private final String deeplinkScheme;
    private final PurchasesUseCase purchases = new PurchasesUseCase();
    private final ProductsUseCase products = new ProductsUseCase();

    RuStoreBillingClient(String consoleApplicationId, String deeplinkScheme) {
        this.consoleApplicationId = consoleApplicationId;
        this.deeplinkScheme = deeplinkScheme;
    }

    public PurchasesUseCase getPurchases() {
        return purchases;
    }

    public ProductsUseCase getProducts() {
        return products;
    }

    /** The stand-in's payment sheet never leaves the app, so no deep link comes back to read. */
    public void onNewIntent(Intent intent) {
    }

    @Override
    public String toString() {
        return "RuStoreBillingClient(consoleApplicationId=" + consoleApplicationId + ", deeplinkScheme=" + deeplinkScheme + ")";
    }

    public static final class Companion {
        volatile RuStoreBillingClient created;

        private Companion() {
        }

        /**
         * What checkPurchasesAvailability answers: purchases are available once a client has been
         * created for a console application.
         */
        public FeatureAvailabilityResult purchasesAvailability() {
            RuStoreBillingClient client = created;
            if (client == null) {
                return new FeatureAvailabilityResult.Unavailable(new RuStoreException("no billing client has been created"));
            }
            if (client.consoleApplicationId == null || client.consoleApplicationId.isEmpty()) {
                return new FeatureAvailabilityResult.Unavailable(new RuStoreException("consoleApplicationId is empty"));
            }
            return FeatureAvailabilityResult.Available.INSTANCE;
        }
    }
}
