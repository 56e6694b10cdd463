/*
 * Stand-in for Firebase Cloud Messaging's service (its servers can't be reached here): a started
 * intent with action com.google.firebase.MESSAGING_EVENT (extras "from", "gcm.notification.title",
 * "gcm.notification.body") becomes onMessageReceived, one with action
 * com.google.firebase.messaging.NEW_TOKEN (extra "token") becomes onNewToken.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("FirebaseMessaging", "delivered " + intent);
        if ("com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
            onMessageReceived(new RemoteMessage(intent));
        } else if ("com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
