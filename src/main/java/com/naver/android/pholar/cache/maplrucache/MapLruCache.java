package com.naver.android.pholar.cache.maplrucache;

import android.support.v4.util.LruCache;

/**
 * Process-wide memory of recently shown keys (image URLs), so an image's fade-in plays only the
 * first time it appears. Holds the most recent 500 entries.
 */
public class MapLruCache {
    private static final LruCache<String, String> cache = new LruCache<String, String>(500);

    public static void put(String key, String value) {
        if (key == null || value == null) {
            return;
        }
        cache.put(key, value);
    }

    public static String get(String key) {
        return key == null ? null : cache.get(key);
    }

    public static boolean contains(String key) {
        return get(key) != null;
    }

    public static void clear() {
        cache.evictAll();
    }
}
