// Stand-in for RuStore's billing client factory (a Kotlin object, hence INSTANCE).
package ru.rustore.sdk.billingclient;

import android.content.Context;
import android.util.Log;

import ru.rustore.sdk.billingclient.provider.BillingClientThemeProvider;

public final class RuStoreBillingClientFactory {
    public static final RuStoreBillingClientFactory INSTANCE = new RuStoreBillingClientFactory();

    private RuStoreBillingClientFactory() {
    }

    /** The theme and the payment-logger factory change nothing in the stand-in's sheet. */
    public RuStoreBillingClient create(Context context, String consoleApplicationId, String deeplinkScheme,
                                       BillingClientThemeProvider themeProvider, Object externalPaymentLoggerFactory,
                                       boolean debugLogs) {
        RuStoreBillingClient client = new RuStoreBillingClient(consoleApplicationId, deeplinkScheme);
        if (debugLogs) {
            Log.d("RuStoreBillingClient", "created " + client);
        }
        RuStoreBillingClient.Companion.created = client;
        return client;
    }
}
