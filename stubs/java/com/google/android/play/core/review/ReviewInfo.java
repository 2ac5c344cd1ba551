// Stand-in for Play Core's ReviewInfo: the ticket requestReviewFlow hands out for one review flow.
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
