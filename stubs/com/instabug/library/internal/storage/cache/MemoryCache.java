// Stand-in for Instabug's MemoryCache (the Instabug SDK is not served): an in-memory map that tells its listeners of each change.
package com.instabug.library.internal.storage.cache;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MemoryCache<K, V> {

    private final Map<K, V> map = new LinkedHashMap<>();
    private final List<CacheChangedListener<V>> listeners = new CopyOnWriteArrayList<>();

    public V get(K key) {
        synchronized (map) {
            return map.get(key);
        }
    }

    public List<V> getValues() {
        synchronized (map) {
            return new ArrayList<>(map.values());
        }
    }

    public void put(K key, V value) {
        V old;
        synchronized (map) {
            old = map.put(key, value);
        }
        for (CacheChangedListener<V> listener : listeners) {
            if (old == null) {
                listener.onChatAdded(value);
            } else {
                listener.onChatUpdated(old, value);
            }
        }
    }

    public void delete(K key) {
        V old;
        synchronized (map) {
            old = map.remove(key);
        }
        if (old != null) {
            for (CacheChangedListener<V> listener : listeners) {
                listener.onChatRemoved(old);
            }
        }
    }

    void addListener(CacheChangedListener<V> listener) {
        listeners.add(listener);
    }

    void removeListener(CacheChangedListener<V> listener) {
        listeners.remove(listener);
    }
}
