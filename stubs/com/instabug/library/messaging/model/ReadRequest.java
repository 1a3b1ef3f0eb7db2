// Stand-in for Instabug's messaging.model.ReadRequest (the Instabug SDK is not served): a read receipt for one message.
package com.instabug.library.messaging.model;

public class ReadRequest {

    private String chatId;
    private String messageId;
    private long readAt;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public long getReadAt() {
        return readAt;
    }

    public void setReadAt(long readAt) {
        this.readAt = readAt;
    }
}
