// Stand-in for Instabug's SessionStateReceiver (the Instabug SDK is not served): hands the session state broadcast
// ("Session state changed", sent by Instabug.Builder.build through sendSessionState) to its listener.
package com.instabug.library.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class SessionStateReceiver extends BroadcastReceiver {

    private static final String ACTION = "Session state changed";
    private static final String EXTRA_STATE = "session_state";
    private final SessionStateListener listener;

    public SessionStateReceiver(SessionStateListener listener) {
        this.listener = listener;
    }

    public static void sendSessionState(Context context, SessionState state) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION).putExtra(EXTRA_STATE, state));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onSessionStateChanged((SessionState) intent.getSerializableExtra(EXTRA_STATE));
    }

    public enum SessionState {
        Start
    }

    public interface SessionStateListener {
        void onSessionStateChanged(SessionState state);
    }
}
