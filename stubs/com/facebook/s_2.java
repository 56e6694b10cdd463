/* Stand-in for Facebook's FacebookCallback (Facebook Login can't run here). */
package com.facebook;

public interface s_2 {
    void onSuccess(Object result);

    void onCancel();

    void a(v_2 error);
}
