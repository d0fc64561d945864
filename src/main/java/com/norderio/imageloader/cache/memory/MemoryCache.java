/*
 * Contract for an in-memory bitmap cache keyed by string, where put reports success.
 */
package com.norderio.imageloader.cache.memory;

import android.graphics.Bitmap;

import java.util.Collection;

public interface MemoryCache {
    void clear();

    Bitmap get(String key);

    Collection<String> keys();

    boolean put(String key, Bitmap value);

    Bitmap remove(String key);
}
