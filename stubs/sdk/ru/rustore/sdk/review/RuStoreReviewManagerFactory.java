// Stand-in for RuStore review's manager factory (a Kotlin object, hence INSTANCE).
package ru.rustore.sdk.review;

import android.content.Context;

public final class RuStoreReviewManagerFactory {
    public static final RuStoreReviewManagerFactory INSTANCE = new RuStoreReviewManagerFactory();

    private RuStoreReviewManagerFactory() {
    }

    public RuStoreReviewManager create(Context context) {
        return new RuStoreReviewManager();
    }
}
