/*
 * Stand-in for OpenTok's com.opentok.android.OpentokError (OpenTok is native and not served).
 */
package com.opentok.android;

public class OpentokError {

    private final String message;

    OpentokError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "OpentokError: " + message;
    }
}
