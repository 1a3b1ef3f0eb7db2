// Stand-in for Instabug's messaging.cache.ReadQueue (the Instabug SDK is not served): read receipts waiting to be sent.
package com.instabug.library.messaging.cache;

import com.instabug.library.messaging.model.ReadRequest;

import java.util.ArrayList;
import java.util.List;

public class ReadQueue {

    private static final ReadQueue instance = new ReadQueue();
    private final List<ReadRequest> requests = new ArrayList<>();

    public static ReadQueue getInstance() {
        return instance;
    }

    public synchronized void add(ReadRequest request) {
        requests.add(request);
    }
}
