// Stand-in for Instabug's messaging.model.Message (the Instabug SDK is not served): one chat message.
package com.instabug.library.messaging.model;

import com.instabug.library.model.Attachment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Message {

    // INBOUND: written by the app's user, towards support; OUTBOUND: written by support.
    public enum Direction {
        INBOUND, OUTBOUND
    }

    public enum State {
        READY_TO_BE_SENT
    }

    private String id;
    private String chatId;
    private String body;
    private String senderName;
    private long messagedAt;
    private long readAt;
    private Direction direction;
    private State messageState;
    private final List<Attachment> attachments = new ArrayList<>();
    private final List<String> actions = new ArrayList<>();

    public String getId() {
        return id;
    }

    public Message setId(String id) {
        this.id = id;
        return this;
    }

    public String getChatId() {
        return chatId;
    }

    public Message setChatId(String chatId) {
        this.chatId = chatId;
        return this;
    }

    public String getBody() {
        return body;
    }

    public Message setBody(String body) {
        this.body = body;
        return this;
    }

    public String getSenderName() {
        return senderName;
    }

    public Message setSenderName(String senderName) {
        this.senderName = senderName;
        return this;
    }

    public long getMessagedAt() {
        return messagedAt;
    }

    public Message setMessagedAt(long messagedAt) {
        this.messagedAt = messagedAt;
        return this;
    }

    public long getReadAt() {
        return readAt;
    }

    public Message setReadAt(long readAt) {
        this.readAt = readAt;
        return this;
    }

    public Message setDirection(Direction direction) {
        this.direction = direction;
        return this;
    }

    public boolean isInbound() {
        return direction == Direction.INBOUND;
    }

    public State getMessageState() {
        return messageState;
    }

    public Message setMessageState(State messageState) {
        this.messageState = messageState;
        return this;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public List<String> getActions() {
        return actions;
    }

    @Override
    public String toString() {
        return "Message{id=" + id + ", chatId=" + chatId + ", body=" + body + "}";
    }

    // Oldest first.
    public static class Sorter implements Comparator<Message> {
        @Override
        public int compare(Message m1, Message m2) {
            return m1.messagedAt < m2.messagedAt ? -1 : (m1.messagedAt == m2.messagedAt ? 0 : 1);
        }
    }
}
