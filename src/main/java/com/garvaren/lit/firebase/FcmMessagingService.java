/*
 * Turns incoming push data messages into local notifications, but only while no account session is
 * logged in. The type, user_id and nickname data entries are read and passed to
 * NotificationHelper. A message is dropped whenever a user is logged in or any of these three
 * entries is missing.
 */
package com.garvaren.lit.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garvaren.lit.Utility.NotificationHelper;
import com.garvaren.lit.Utility.AccountManager;

public class FcmMessagingService extends FirebaseMessagingService {
    @SuppressWarnings("unused")
    private String logTag = "FCM Notification, FcmMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only handle notification message when there is no login session.
        if (!AccountManager.getInstance().isLoggedIn()) {
            String messageType = remoteMessage.getData().get("type");
            String userId = remoteMessage.getData().get("user_id");
            String username = remoteMessage.getData().get("nickname");

            // Prints to standard output even when the message is later dropped.
            System.out.println("FCM Debug, FcmMessagingService, messageType: " + messageType + ", userId: " + userId + ", username: " + username);

            // A null or empty value in any of the three entries drops the message without a
            // notification.
            if (messageType != null && messageType.length() != 0 && userId != null && userId.length() != 0 && username != null && username.length() != 0) {
                NotificationHelper.showNotification(this, messageType, userId, username);
            }
        }
    }
}
