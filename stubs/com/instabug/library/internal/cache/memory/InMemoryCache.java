// Stand-in for Instabug's generic memory cache (the Instabug SDK is not served).
package com.instabug.library.internal.cache.memory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InMemoryCache<K, V> {

    private final Map<K, V> map = new LinkedHashMap<>();

    public synchronized V get(K key) {
        return map.get(key);
    }

    public synchronized void put(K key, V value) {
        map.put(key, value);
    }

    public synchronized List<V> getValues() {
        return new ArrayList<>(map.values());
    }

    public synchronized void clear() {
        map.clear();
    }
}
