// Stand-in for Instabug's ChatBroadcastReceiver (the Instabug SDK is not served): tells its listener that a chat got a new id.
package com.instabug.library.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ChatBroadcastReceiver extends BroadcastReceiver {

    private final Listener listener;

    public ChatBroadcastReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onChatIdChanged(intent.getStringExtra("old_chat_id"), intent.getStringExtra("new_chat_id"));
    }

    public interface Listener {
        void onChatIdChanged(String oldChatId, String newChatId);
    }
}
