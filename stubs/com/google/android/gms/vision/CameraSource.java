/*
 * Stand-in for Play services vision's com.google.android.gms.vision.CameraSource (Play services
 * are not served and not present here). There is no camera on this machine, so the source opens
 * nothing and never delivers frames to its detector.
 */
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraSource {

    public void start(SurfaceHolder holder) throws IOException {}

    public void stop() {}

    public void release() {}

    public static class Builder {
        public Builder(Context context, Detector<?> detector) {
        }

        /**
         * Ignored here, as is autofocus; Play services passes both to the camera.
         */
        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource();
        }
    }
}
