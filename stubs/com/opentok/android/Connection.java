/*
 * Stand-in for OpenTok's com.opentok.android.Connection (OpenTok is native and not served): one
 * client's connection to a session, carrying the data of the token it connected with.
 */
package com.opentok.android;

import java.util.UUID;

public class Connection {

    private final String connectionId = UUID.randomUUID().toString();
    private final String data;

    Connection(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public String getConnectionId() {
        return connectionId;
    }
}
