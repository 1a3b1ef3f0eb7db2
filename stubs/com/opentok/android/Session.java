/*
 * Stand-in for OpenTok's com.opentok.android.Session (the OpenTok Android SDK is native and not
 * served). There is no OpenTok server here: sessions with the same session id in this process
 * meet each other, so a stream one of them publishes is received by the others. Every callback
 * runs on the main looper.
 */
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps a static list of connected sessions per id. Connect, disconnect, publish, unpublish and
 * subscribe change it only inside tasks posted to the main looper, so each call returns before
 * anything changes, and callbacks fire in the order the tasks were posted. The Context and apiKey
 * arguments are ignored here, whereas the SDK uses the key to reach OpenTok's servers. This stub
 * never calls onSignalReceived.
 */
public class Session {

    // Connected sessions by session id; only touched on the main looper.
    private static final Map<String, List<Session>> connected = new HashMap<>();

    protected Set<PublisherKit> activePublishers = new HashSet<>();
    protected Set<Stream> activeStreams = new HashSet<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String sessionId;
    private Connection connection;

    public Session(Context context, String apiKey, String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * The token becomes the data of this session's connection, which peers read from it.
     */
    public void connect(final String token) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connection != null) return;
                connection = new Connection(token);
                List<Session> peers = peers();
                List<Session> others = new ArrayList<>(peers);
                peers.add(Session.this);
                onConnected();
                for (Session peer : others) {
                    peer.onConnectionCreated(connection);
                    onConnectionCreated(peer.connection);
                    for (PublisherKit publisher : peer.activePublishers) {
                        receive(publisher.getStream());
                    }
                }
            }
        });
    }

    public void disconnect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connection == null) return;
                for (PublisherKit publisher : new ArrayList<>(activePublishers)) {
                    withdraw(publisher);
                }
                peers().remove(Session.this);
                for (Session peer : peers()) {
                    peer.onConnectionDestroyed(connection);
                }
                connection = null;
                activeStreams.clear();
                onDisconnected();
            }
        });
    }

    public void publish(final PublisherKit publisher) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connection == null) {
                    onError(new OpentokError("Session is not connected"));
                    return;
                }
                if (!activePublishers.add(publisher)) return;
                publisher.attach(Session.this, new Stream(connection, publisher));
                for (Session peer : peers()) {
                    if (peer != Session.this) peer.receive(publisher.getStream());
                }
            }
        });
    }

    public void unpublish(final PublisherKit publisher) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                withdraw(publisher);
            }
        });
    }

    public void subscribe(final SubscriberKit subscriber) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (activeStreams.contains(subscriber.getStream())) {
                    subscriber.connect();
                }
            }
        });
    }

    void withdraw(PublisherKit publisher) {
        if (!activePublishers.remove(publisher)) return;
        Stream stream = publisher.getStream();
        publisher.attach(null, null);
        for (Session peer : peers()) {
            if (peer != this) peer.drop(stream);
        }
    }

    private void receive(Stream stream) {
        if (activeStreams.add(stream)) onStreamReceived(stream);
    }

    private void drop(Stream stream) {
        if (activeStreams.remove(stream)) onStreamDropped(stream);
    }

    private List<Session> peers() {
        List<Session> peers = connected.get(sessionId);
        if (peers == null) {
            peers = new ArrayList<>();
            connected.put(sessionId, peers);
        }
        return peers;
    }

    protected void onConnected() {}

    protected void onDisconnected() {}

    protected void onConnectionCreated(Connection connection) {}

    protected void onConnectionDestroyed(Connection connection) {}

    protected void onStreamReceived(Stream stream) {}

    protected void onStreamDropped(Stream stream) {}

    protected void onSignalReceived(String type, String data, Connection connection) {}

    protected void onError(OpentokError error) {}
}
