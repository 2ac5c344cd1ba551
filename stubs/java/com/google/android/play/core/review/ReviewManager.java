// Stand-in for Play Core's in-app review: there is no store to show a review card, so a launched
// flow is only counted (launchCount) and logged, then reported finished, as the real flow does
// whatever the user did.
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    private static final String TAG = "ReviewManager";
    public static volatile int launchCount;

    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Task.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        launchCount++;
        Log.i(TAG, "review flow launched for " + activity.getPackageName());
        return Task.forResult(null);
    }
}
