/*
 * Wraps each cached bitmap in a weak reference, so the garbage collector may reclaim it once
 * nothing else strongly references it.
 */
package com.norderio.imageloader.cache.memory.impl;

import android.graphics.Bitmap;

import com.norderio.imageloader.cache.memory.BaseMemoryCache;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class WeakMemoryCache extends BaseMemoryCache {
    @Override
    protected Reference<Bitmap> createReference(Bitmap value) {
        return new WeakReference<>(value);
    }
}
