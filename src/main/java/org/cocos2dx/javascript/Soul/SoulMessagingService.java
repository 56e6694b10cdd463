/*
 * Handles Firebase Cloud Messaging callbacks: incoming messages are passed to
 * SoulSdk.sendNotification, and new registration tokens go to sendRegistrationToServer.
 */
package org.cocos2dx.javascript.Soul;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.cocos2dx.javascript.SoulSdk;

public class SoulMessagingService extends FirebaseMessagingService {

    private final static String TAG = "SoulMessagingService";

    /**
     * 收到推送消息：带通知内容且标题不为空时交给 SoulSdk 显示通知
     * @param remoteMessage
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        //  Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getTitle());
            String title = remoteMessage.getNotification().getTitle();
            String body = remoteMessage.getNotification().getBody();
            // A notification is sent only when the title is non-null; body is passed on even
            // if it is null.
            if (remoteMessage.getNotification().getTitle() != null) {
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
