package com.cybenia.thirdsdk;

import android.app.Activity;

import com.cybenia.common.util.futils.FLogger;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

/**
 * 谷歌评级弹框: Google Play's in-app review. init asks Play for a review ahead of time;
 * launchReviewFlow shows it (asking first if none is ready). Play decides whether the dialog
 * really shows, and a review can be shown once.
 */
public class GoogleReviews {
    private static GoogleReviews instance;
    private ReviewManager manager;
    private ReviewInfo reviewInfo;

    private GoogleReviews() {
    }

    public static GoogleReviews getInstance() {
        if (instance == null) {
            instance = new GoogleReviews();
        }
        return instance;
    }

    public void init(Activity activity) {
        manager = ReviewManagerFactory.create(activity.getApplicationContext());
        requestReview(activity, false);
    }

    public void launchReviewFlow(Activity activity) {
        if (manager == null) {
            manager = ReviewManagerFactory.create(activity.getApplicationContext());
        }
        if (reviewInfo != null) {
            launch(activity, reviewInfo);
        } else {
            requestReview(activity, true);
        }
    }

    private void requestReview(final Activity activity, final boolean show) {
        manager.requestReviewFlow().addOnCompleteListener(activity, task -> {
            if (!task.isSuccessful()) {
                FLogger.d("GoogleReviews requestReviewFlow failed");
                return;
            }
            reviewInfo = task.getResult();
            if (show) {
                launch(activity, reviewInfo);
            }
        });
    }

    private void launch(Activity activity, ReviewInfo info) {
        reviewInfo = null;
        manager.launchReviewFlow(activity, info).addOnCompleteListener(activity, task -> FLogger.d("GoogleReviews review flow finished"));
    }
}
