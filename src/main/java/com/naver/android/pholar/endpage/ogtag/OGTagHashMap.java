/*
 * Insertion-ordered map that evicts its oldest entry once an insert brings the size to 50, so it
 * holds at most 49 entries.
 */
package com.naver.android.pholar.endpage.ogtag;

import java.util.LinkedHashMap;
import java.util.Map;

public class OGTagHashMap<K, V> extends LinkedHashMap<K, V> {
    private final int MAX_SIZE = 50;

    @Override
    protected boolean removeEldestEntry(Map.Entry eldest) {
        return size() >= MAX_SIZE;
    }
}
