/*
 * Prints the int extra notificationId when the broadcast arrives; getInt yields 0 if the key is
 * missing, and an intent with no extras throws.
 */
package com.garvaren.lit.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationDismissedReceiver extends BroadcastReceiver {
    public NotificationDismissedReceiver() {}

    @Override
    public void onReceive(Context context, Intent intent) {
        int notificationId = intent.getExtras().getInt("notificationId");
        System.out.println("FCM Notification, NotificationDismissedReceiver, onReceive: "+ notificationId);
    }
}
