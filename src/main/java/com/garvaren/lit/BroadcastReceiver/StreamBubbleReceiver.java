/*
 * On any broadcast, starts MainActivity by explicit class name; FLAG_ACTIVITY_NEW_TASK is required
 * because a receiver's context is not an activity.
 */
package com.garvaren.lit.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StreamBubbleReceiver extends BroadcastReceiver {

    public StreamBubbleReceiver() {}

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent();

        i.setClassName("com.garvaren.lit", "com.garvaren.lit.View.Main.MainActivity");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
