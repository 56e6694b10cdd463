/*
 * Stand-in for the Play store's review manager (can't run here): the request gets an info and the
 * review flow completes.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public class ReviewManager {
    public Task<ReviewInfo> requestReviewFlow() {
        Log.d("Review", "requestReviewFlow");
        return Task.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
        Log.d("Review", "launchReviewFlow on " + activity.getLocalClassName());
        return Task.forResult(null);
    }
}
