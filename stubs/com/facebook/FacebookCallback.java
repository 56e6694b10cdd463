/* Stand-in for Facebook's FacebookCallback (Facebook Login can't run here). */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
