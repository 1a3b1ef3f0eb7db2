// Stand-in for Instabug's messaging.cache.ChatCache (the Instabug SDK is not served): the chats, kept in the "chats_memory_cache" memory cache.
package com.instabug.library.messaging.cache;

import android.content.Context;

import com.instabug.library.internal.storage.cache.MemoryCache;
import com.instabug.library.internal.storage.cache.MemoryCacheManager;
import com.instabug.library.messaging.model.Chat;
import com.instabug.library.settings.SettingsManager;

import java.util.List;

public class ChatCache {

    private static final String CACHE_ID = "chats_memory_cache";

    public static MemoryCache<String, Chat> getCache() {
        return MemoryCacheManager.getInstance().getCache(CACHE_ID);
    }

    public static Chat getChat(String chatId) {
        return getCache().get(chatId);
    }

    public static List<Chat> getChats() {
        return getCache().getValues();
    }

    /**
     * The chat stored as current in the settings, else the newest cached chat, else a new empty
     * chat that is added to the cache.
     */
    public static String getActiveChatId(Context context) {
        String currentChatId = SettingsManager.getInstance().getCurrentChatId();
        if (currentChatId != null && getChat(currentChatId) != null) {
            return currentChatId;
        }
        List<Chat> chats = getChats();
        if (!chats.isEmpty()) {
            return chats.get(chats.size() - 1).getId();
        }
        Chat chat = new Chat(String.valueOf(System.currentTimeMillis()));
        getCache().put(chat.getId(), chat);
        return chat.getId();
    }
}
