/*
 * Maps string keys to references made by createReference in a synchronized HashMap, so get and
 * remove return null both for an absent key and for one whose bitmap the reference has let go.
 */
package com.norderio.imageloader.cache.memory;

import android.graphics.Bitmap;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps bitmaps through the references that subclasses create; a collected bitmap reads as
 * missing.
 */
public abstract class BaseMemoryCache implements MemoryCache {
    private final Map<String, Reference<Bitmap>> mCache =
            Collections.synchronizedMap(new HashMap<String, Reference<Bitmap>>());

    @Override
    public Bitmap get(String key) {
        Reference<Bitmap> reference = mCache.get(key);
        return reference == null ? null : reference.get();
    }

    @Override
    public boolean put(String key, Bitmap value) {
        // Always reports success; an entry already under the key is replaced.
        mCache.put(key, createReference(value));
        return true;
    }

    @Override
    public Bitmap remove(String key) {
        Reference<Bitmap> reference = mCache.remove(key);
        return reference == null ? null : reference.get();
    }

    @Override
    public Collection<String> keys() {
        // Copied while holding the map's lock, since iterating a synchronized map's key set
        // requires the caller to lock it.
        synchronized (mCache) {
            return new ArrayList<>(mCache.keySet());
        }
    }

    @Override
    public void clear() {
        mCache.clear();
    }

    protected abstract Reference<Bitmap> createReference(Bitmap value);
}
