/*
 * Stand-in for OpenTok's com.opentok.android.BaseVideoRenderer (OpenTok is native and not
 * served). No video frames exist here, so pausing and resuming the renderer has nothing to do.
 */
package com.opentok.android;

public class BaseVideoRenderer {

    public static final String STYLE_VIDEO_SCALE = "STYLE_VIDEO_SCALE";
    public static final String STYLE_VIDEO_FILL = "STYLE_VIDEO_FILL";

    public void onPause() {}

    public void onResume() {}
}
