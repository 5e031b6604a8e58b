// Stand-in for RuStore billing's Kotlin extension functions, as Java sees them.
package ru.rustore.sdk.billingclient.utils.pub;

import android.content.Context;

import ru.rustore.sdk.billingclient.RuStoreBillingClient;
import ru.rustore.sdk.core.feature.model.FeatureAvailabilityResult;
import ru.rustore.sdk.core.tasks.Task;

public final class RuStoreBillingClientExtKt {
    private RuStoreBillingClientExtKt() {
    }

    /**
     * Ignores context; RuStore's own check asks its installed app.
     */
    public static Task<FeatureAvailabilityResult> checkPurchasesAvailability(RuStoreBillingClient.Companion companion, Context context) {
        Task<FeatureAvailabilityResult> task = new Task<>();
        task.setResult(companion.purchasesAvailability());
        return task;
    }
}
