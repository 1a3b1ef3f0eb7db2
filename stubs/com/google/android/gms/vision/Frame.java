/*
 * Stand-in for Play services vision's com.google.android.gms.vision.Frame (Play services are not
 * served and not present here): a still picture handed to a detector.
 */
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class Frame {

    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class Builder {
        private final Frame frame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            return this;
        }

        /**
         * Builds even with no bitmap set, unlike Play services, which throws
         * IllegalStateException.
         */
        public Frame build() {
            return frame;
        }
    }
}
