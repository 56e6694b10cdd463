/*
 * Stand-in for Facebook's LoginManager (Facebook Login can't run here): starts the login screen for
 * result 64206; the screen's result intent carries String extra "accessToken", none meaning cancel.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.a_2;
import com.facebook.q_2;
import com.facebook.s_2;

import java.util.ArrayList;
import java.util.Collection;

public class E_2 {
    private static E_2 instance;
    private a_2 current;

    public static synchronized E_2 i() {
        if (instance == null) instance = new E_2();
        return instance;
    }

    public void l(Activity activity, Collection<String> permissions) {
        Log.d("LoginManager", "logIn " + permissions);
        activity.startActivityForResult(new Intent().setClassName(activity, "com.facebook.FacebookActivity")
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions)), 64206);
    }

    public void q(q_2 callbackManager, s_2 callback) {
        callbackManager.register(64206, data -> {
            String token = data == null ? null : data.getStringExtra("accessToken");
            if (token == null) {
                callback.onCancel();
            } else {
                callback.onSuccess(new G_2(current = new a_2(token)));
            }
        });
    }

    public void m() {
        Log.d("LoginManager", "logOut " + (current != null));
        current = null;
    }
}
