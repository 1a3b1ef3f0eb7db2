/*
 * Stand-in for OpenTok's com.opentok.android.Stream (OpenTok is native and not served): a
 * published stream; its video and audio follow the publisher's current settings.
 */
package com.opentok.android;

public class Stream {

    private final Connection connection;
    private final PublisherKit publisher;

    Stream(Connection connection, PublisherKit publisher) {
        this.connection = connection;
        this.publisher = publisher;
    }

    public Connection getConnection() {
        return connection;
    }

    public boolean hasVideo() {
        return publisher.getPublishVideo();
    }

    public boolean hasAudio() {
        return publisher.getPublishAudio();
    }
}
