// Stand-in for RuStore review's handle of one requested review flow.
package ru.rustore.sdk.review.model;

public final class ReviewInfo {
}
