// Stand-in for Instabug's messaging FeedManager (the Instabug SDK is not served): the listeners told of newly received messages.
package com.instabug.library.messaging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FeedManager {

    private static final FeedManager instance = new FeedManager();
    private final List<NewMessagesListener> listeners = new CopyOnWriteArrayList<>();

    public static FeedManager getInstance() {
        return instance;
    }

    public void addListener(NewMessagesListener listener) {
        listeners.add(listener);
    }

    public void removeListener(NewMessagesListener listener) {
        listeners.remove(listener);
    }
}
