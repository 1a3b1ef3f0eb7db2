/*
 * Stand-in for OpenTok's com.opentok.android.BaseVideoCapturer, the object Publisher.getCapturer()
 * returns (OpenTok is native and not served). There is no camera here, so pausing and resuming
 * capture has nothing to do.
 */
package com.opentok.android;

public class BaseVideoCapturer {

    public void onPause() {}

    public void onResume() {}
}
