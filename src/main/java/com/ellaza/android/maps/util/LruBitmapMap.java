/*
 * Access-ordered map that drops its least recently used entry once it holds more than its owner's
 * maxSize, recycling that entry's value if it is a Bitmap.
 */
package com.ellaza.android.maps.util;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LruMap--内存管理
 * 
 */

final class LruBitmapMap extends LinkedHashMap {
    private CacheBase owner;

    LruBitmapMap(CacheBase c, int initialCapacity, float loadFactor,
            boolean accessOrder) {
        // The constructor's arguments are ignored; capacity 101, load factor 0.75 and access order
        // are fixed.
        super(101, 0.75f, true);
        owner = c;
    }

    @Override
    protected final boolean removeEldestEntry(Map.Entry eldest) {
        if (size() > owner.maxSize) {
            if (eldest.getValue() instanceof Bitmap) {
                Bitmap bmp = (Bitmap) eldest.getValue();
                try {
                    bmp.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
        return false;
    }
}
