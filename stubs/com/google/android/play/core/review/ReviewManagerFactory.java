/*
 * Stand-in for the Play store's in-app review service (can't run here): see ReviewManager.
 */
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
