/*
 * Stand-in for Facebook's CallbackManager (Facebook Login can't run here): hands a forwarded
 * activity result to the handler registered for its request code.
 */
package com.facebook;

import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class CallbackManager {
    private final Map<Integer, Consumer<Intent>> handlers = new HashMap<>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void register(int requestCode, Consumer<Intent> handler) {
        handlers.put(requestCode, handler);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("CallbackManager", "onActivityResult " + requestCode + " " + resultCode);
        Consumer<Intent> handler = handlers.get(requestCode);
        if (handler != null) handler.accept(data);
        return handler != null;
    }
}
