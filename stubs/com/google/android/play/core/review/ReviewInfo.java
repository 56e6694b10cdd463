/*
 * Stand-in for the Play store's review info (see ReviewManager).
 */
package com.google.android.play.core.review;

public class ReviewInfo {
}
