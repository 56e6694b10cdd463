/*
 * Handles Firebase Cloud Messaging callbacks: incoming messages are passed to
 * SoulSdk.sendNotification, and new registration tokens go to sendRegistrationToServer.
 */
package org.cocos2dx.javascript.Soul;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.W_2;

import org.cocos2dx.javascript.SoulSdk;

public class SoulMessagingService extends FirebaseMessagingService {

    private final static String TAG = "SoulMessagingService";

    /**
     * 收到推送消息：带通知内容且标题不为空时交给 SoulSdk 显示通知
     * @param remoteMessage
     */
    @Override
    public void onMessageReceived(W_2 remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        //  Check if message contains a notification payload.
        if (remoteMessage.p() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.p().a());
            String title = remoteMessage.p().a();
            String body = remoteMessage.p().c();
            // A notification is sent only when the value also used as the title is non-null; body
            // is passed on even if it is null.
            if (remoteMessage.p().a() != null) {
                SoulSdk.sendNotification(title,  body);
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        // Called when a new token is issued; the token is forwarded unchanged.
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
    }

}
