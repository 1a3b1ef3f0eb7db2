// Stand-in for Instabug's memory-cache listener (the Instabug SDK is not served).
package com.instabug.library.internal.storage.cache;

public interface CacheChangedListener<V> {

    void onChatAdded(V added);

    void onChatRemoved(V removed);

    void onChatUpdated(V oldValue, V newValue);

    void onChatsCacheInvalidated();
}
