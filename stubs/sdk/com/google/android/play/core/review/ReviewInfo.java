// Stand-in for Google Play's in-app review: the handle of one requested review flow.
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
