// Stand-in for Instabug's messaging.model.Chat (the Instabug SDK is not served): one support conversation and its messages.
package com.instabug.library.messaging.model;

import android.app.Activity;

import com.instabug.library.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class Chat {

    private String id;
    private final List<Message> messages = new ArrayList<>();

    public Chat(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public void markAsRead() {
        for (Message message : messages) {
            if (message.getReadAt() == 0) {
                message.setReadAt(DateUtils.getCurrentTime());
            }
        }
    }

    // The name of the newest support writer, else the app's label.
    public String getTitle(Activity activity) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message message = messages.get(i);
            if (!message.isInbound() && message.getSenderName() != null) {
                return message.getSenderName();
            }
        }
        return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
    }

    @Override
    public String toString() {
        return "Chat{id=" + id + ", messages=" + messages.size() + "}";
    }
}
