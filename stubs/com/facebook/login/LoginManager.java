/*
 * Stand-in for Facebook's LoginManager (Facebook Login can't run here): starts the login screen for
 * result 64206; the screen's result intent carries String extra "accessToken", none meaning cancel.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;
    private AccessToken current;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.d("LoginManager", "logIn " + permissions);
        activity.startActivityForResult(new Intent().setClassName(activity, "com.facebook.FacebookActivity")
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions)), 64206);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(64206, data -> {
            // The result code is never read here, and only a missing "accessToken" extra means
            // cancel, whereas Facebook's SDK treats a canceled result code as cancel.
            String token = data == null ? null : data.getStringExtra("accessToken");
            if (token == null) {
                callback.onCancel();
            } else {
                callback.onSuccess(new LoginResult(current = new AccessToken(token)));
            }
        });
    }

    public void logOut() {
        Log.d("LoginManager", "logOut " + (current != null));
        current = null;
    }
}
