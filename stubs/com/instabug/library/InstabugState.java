// Stand-in for Instabug's InstabugState (the Instabug SDK is not served): the SDK's global state.
package com.instabug.library;

public enum InstabugState {
    DISABLED, ENABLED, TAKING_SCREENSHOT_FOR_CHAT, IMPORTING_IMAGE_FROM_GALLERY_FOR_CHAT, RECORDING_VIDEO_FOR_CHAT
}
