// Stand-in for Google Play's in-app review: a review flow is requested, then launched once, and
// completes.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ReviewManager {
    private final Set<ReviewInfo> requested = ConcurrentHashMap.newKeySet();

    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        ReviewInfo info = new ReviewInfo();
        requested.add(info);
        return Tasks.forResult(info);
    }

    /** Each ReviewInfo this manager handed out launches one review flow. */
    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        if (reviewInfo == null || !requested.remove(reviewInfo)) {
            return Tasks.forException(new IllegalArgumentException("review info was not requested here or is used"));
        }
        return Tasks.forResult(null);
    }
}
