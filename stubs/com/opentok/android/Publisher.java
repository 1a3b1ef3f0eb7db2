/*
 * Stand-in for OpenTok's com.opentok.android.Publisher (OpenTok is native and not served): a
 * camera publisher with no camera, so the preview and the camera switch have nothing to do.
 */
package com.opentok.android;

import android.content.Context;

public class Publisher extends PublisherKit {

    private final BaseVideoCapturer capturer = new BaseVideoCapturer();

    /**
     * The name is ignored here, while OpenTok gives it to the published stream as its name.
     */
    public Publisher(Context context, String name) {
        super(context);
    }

    public BaseVideoCapturer getCapturer() {
        return capturer;
    }

    public void startPreview() {}

    public void cycleCamera() {}
}
