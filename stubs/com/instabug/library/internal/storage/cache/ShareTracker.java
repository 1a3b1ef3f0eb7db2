// Stand-in for Instabug's memory-cache listener (here named internal.storage.cache.ShareTracker; the Instabug SDK is not served).
package com.instabug.library.internal.storage.cache;

public interface ShareTracker<V> {

    void onChatAdded(V added);

    void onChatRemoved(V removed);

    void onChatUpdated(V oldValue, V newValue);

    void onChatsCacheInvalidated();
}
