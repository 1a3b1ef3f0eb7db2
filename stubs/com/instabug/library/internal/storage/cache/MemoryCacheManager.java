// Stand-in for Instabug's MemoryCacheManager (the Instabug SDK is not served): the named memory caches and their listeners.
package com.instabug.library.internal.storage.cache;

import java.util.HashMap;
import java.util.Map;

public class MemoryCacheManager {

    private static final MemoryCacheManager instance = new MemoryCacheManager();
    private final Map<String, MemoryCache> caches = new HashMap<>();

    public static MemoryCacheManager getInstance() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    public synchronized <K, V> MemoryCache<K, V> getCache(String cacheId) {
        MemoryCache<K, V> cache = caches.get(cacheId);
        if (cache == null) {
            cache = new MemoryCache<>();
            caches.put(cacheId, cache);
        }
        return cache;
    }

    @SuppressWarnings("unchecked")
    public void registerListener(String cacheId, CacheChangedListener listener) {
        getCache(cacheId).addListener(listener);
    }

    @SuppressWarnings("unchecked")
    public void unregisterListener(String cacheId, CacheChangedListener listener) {
        getCache(cacheId).removeListener(listener);
    }
}
