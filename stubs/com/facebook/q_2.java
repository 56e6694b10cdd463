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

public class q_2 {
    private final Map<Integer, Consumer<Intent>> handlers = new HashMap<>();

    public static class a_2 {
        public static q_2 a() {
            return new q_2();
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
