/*
 * Contract for a file-backed image cache keyed by image URI: save writes a bitmap or a stream, get
 * returns the cached File, and remove and clear evict entries.
 */
package com.norderio.imageloader.cache.disc;

import android.graphics.Bitmap;

import com.norderio.imageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface DiskCache {
    void clear();

    void close();

    File get(String imageUri);

    File getDirectory();

    boolean remove(String imageUri);

    boolean save(String imageUri, Bitmap bitmap) throws IOException;

    boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException;
}
