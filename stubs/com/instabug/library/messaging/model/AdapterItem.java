// Stand-in for Instabug's messaging.model.AdapterItem (the Instabug SDK is not served): one row of the conversation list.
package com.instabug.library.messaging.model;

import java.util.List;

public class AdapterItem {

    public enum Type {
        IMAGE, VIDEO, AUDIO, MESSAGE
    }

    public enum AudioState {
        NONE
    }

    private String body;
    private String senderName;
    private long messagedAt;
    private String attachmentUrl;
    private String attachmentLocalPath;
    private boolean inbound;
    private Type type;
    private boolean videoEncoded;
    private AudioState audioState;
    private List<String> actions;

    public String getBody() {
        return body;
    }

    public AdapterItem setBody(String body) {
        this.body = body;
        return this;
    }

    public String getSenderName() {
        return senderName;
    }

    public AdapterItem setSenderName(String senderName) {
        this.senderName = senderName;
        return this;
    }

    public AdapterItem setMessagedAt(long messagedAt) {
        this.messagedAt = messagedAt;
        return this;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public AdapterItem setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
        return this;
    }

    public String getAttachmentLocalPath() {
        return attachmentLocalPath;
    }

    public AdapterItem setAttachmentLocalPath(String attachmentLocalPath) {
        this.attachmentLocalPath = attachmentLocalPath;
        return this;
    }

    public boolean isInbound() {
        return inbound;
    }

    public AdapterItem setInbound(boolean inbound) {
        this.inbound = inbound;
        return this;
    }

    public Type getType() {
        return type;
    }

    public AdapterItem setType(Type type) {
        this.type = type;
        return this;
    }

    public void setVideoEncoded(boolean videoEncoded) {
        this.videoEncoded = videoEncoded;
    }

    public void setAudioState(AudioState audioState) {
        this.audioState = audioState;
    }

    public void setActions(List<String> actions) {
        this.actions = actions;
    }
}
