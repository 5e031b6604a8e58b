// Stand-in for RuStore core's answer whether a feature (here purchases) can be used.
package ru.rustore.sdk.core.feature.model;

import ru.rustore.sdk.core.exception.RuStoreException;

/**
 * Two outcomes: the shared Available instance, or Unavailable carrying its RuStoreException cause.
 */
public abstract class FeatureAvailabilityResult {

    private FeatureAvailabilityResult() {
    }

    public static final class Available extends FeatureAvailabilityResult {
        public static final Available INSTANCE = new Available();

        private Available() {
        }
    }

    public static final class Unavailable extends FeatureAvailabilityResult {
        private final RuStoreException cause;

        public Unavailable(RuStoreException cause) {
            this.cause = cause;
        }

        public RuStoreException getCause() {
            return cause;
        }
    }
}
