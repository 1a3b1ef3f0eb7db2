/*
 * Stand-in for Firebase's com.google.firebase.messaging.RemoteMessage (Firebase is not served and
 * needs Play services): a push message whose data are the string extras it was built from.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle bundle) {
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                String value = bundle.getString(key);
                // Keeps google. and gcm. keys, which Firebase leaves out of getData().
                if (value != null) {
                    data.put(key, value);
                }
            }
        }
    }

    public Map<String, String> getData() {
        return data;
    }
}
