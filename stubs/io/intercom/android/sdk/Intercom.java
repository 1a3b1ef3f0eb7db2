/*
 * Stand-in for Intercom's io.intercom.android.sdk.Intercom (not served): no Intercom service is
 * reached; the client keeps the registered user and writes each event to the Android log.
 */
package io.intercom.android.sdk;

import android.app.Application;
import android.util.Log;

import io.intercom.android.sdk.identity.Registration;

import java.util.Map;

public class Intercom {

    private static Intercom client;

    private Registration user;

    public static synchronized void initialize(Application application, String apiKey, String appId) {
        if (client == null) {
            client = new Intercom();
        }
    }

    /**
     * Null until initialize has run.
     */
    public static synchronized Intercom client() {
        return client;
    }

    public synchronized void registerIdentifiedUser(Registration registration) {
        user = registration;
        Log.d("Intercom", "user " + registration);
    }

    public synchronized void reset() {
        user = null;
        Log.d("Intercom", "reset");
    }

    public synchronized void logEvent(String name, Map<String, ?> metaData) {
        Log.d("Intercom", "event " + name + " " + metaData + (user != null ? " by " + user : ""));
    }
}
