/*
 * Stand-in for Play services' com.google.android.gms.common.api.GoogleApiClient (Play services are
 * not served and not present here); the app only implements its connection-failure listener.
 */
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public abstract class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
