// Stand-in for Instabug's settings.SettingsManager (the Instabug SDK is not served): the SDK's chat settings, in memory.
package com.instabug.library.settings;

public class SettingsManager {

    private static final SettingsManager instance = new SettingsManager();
    private final boolean chatAttachmentsEnabled = true;
    private String currentChatId;
    private boolean videoEncoding;

    public static SettingsManager getInstance() {
        return instance;
    }

    public boolean isChatAttachmentsEnabled() {
        return chatAttachmentsEnabled;
    }

    public String getCurrentChatId() {
        return currentChatId;
    }

    public void setCurrentChatId(String currentChatId) {
        this.currentChatId = currentChatId;
    }

    public boolean isVideoEncoding() {
        return videoEncoding;
    }

    public void setVideoEncoding(boolean videoEncoding) {
        this.videoEncoding = videoEncoding;
    }
}
