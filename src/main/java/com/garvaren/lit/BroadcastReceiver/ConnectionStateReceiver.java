/*
 * On every broadcast it receives, posts a ToggleEvent on the default EventBus carrying the current
 * result of AppNetworkUtils.isConnected(), whatever the intent holds.
 */
package com.garvaren.lit.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garvaren.lit.Utility.AppNetworkUtils;
import com.garvaren.lit.event.ToggleEvent;

import org.greenrobot.eventbus.EventBus;

public class ConnectionStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("ConnectionStateReceiver", "onReceive");
        EventBus.getDefault().post(new ToggleEvent(AppNetworkUtils.isConnected()));
    }
}
