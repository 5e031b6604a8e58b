// Stand-in for RuStore's in-app review: a review flow is requested, then launched once, and completes.
package ru.rustore.sdk.review;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;
import ru.rustore.sdk.core.exception.RuStoreException;
import ru.rustore.sdk.core.tasks.Task;
import ru.rustore.sdk.review.model.ReviewInfo;

public final class RuStoreReviewManager {
    private final Set<ReviewInfo> requested = ConcurrentHashMap.newKeySet();

    RuStoreReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        ReviewInfo info = new ReviewInfo();
        requested.add(info);
        Task<ReviewInfo> task = new Task<>();
        task.setResult(info);
        return task;
    }

    /** Each ReviewInfo this manager handed out launches one review flow. */
    public Task<Unit> launchReviewFlow(ReviewInfo reviewInfo) {
        Task<Unit> task = new Task<>();
        if (reviewInfo != null && requested.remove(reviewInfo)) {
            task.setResult(Unit.INSTANCE);
        } else {
            task.setException(new RuStoreException("review info was not requested here or is used"));
        }
        return task;
    }
}
