// Stand-in for Instabug's ChatStore (the Instabug SDK is not served). Its refresh reloads the chats from Instabug's
// chat server, which does not exist here: the chats are only those in ChatCache, so there is nothing to reload.
package com.instabug.library;

import android.app.Activity;

public class ChatStore {

    private static final ChatStore instance = new ChatStore();

    public static ChatStore getInstance() {
        return instance;
    }

    public void refresh(Activity activity) {
    }
}
