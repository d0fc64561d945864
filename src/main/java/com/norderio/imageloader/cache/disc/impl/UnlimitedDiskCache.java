package com.norderio.imageloader.cache.disc.impl;

import android.graphics.Bitmap;

import com.norderio.imageloader.cache.disc.DiskCache;
import com.norderio.imageloader.cache.disc.naming.FileNameGenerator;
import com.norderio.imageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.norderio.imageloader.utils.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps every saved picture as a file in one directory, named by its URI's hash code, with no
 * size limit.
 */
public class UnlimitedDiskCache implements DiskCache {
    private final File mCacheDir;
    private final FileNameGenerator mFileNameGenerator = new HashCodeFileNameGenerator();

    public UnlimitedDiskCache(File cacheDir) {
        mCacheDir = cacheDir;
    }

    private File getFile(String imageUri) {
        return new File(mCacheDir, mFileNameGenerator.generate(imageUri));
    }

    @Override
    public File get(String imageUri) {
        File file = getFile(imageUri);
        return file.exists() ? file : null;
    }

    @Override
    public File getDirectory() {
        return mCacheDir;
    }

    @Override
    public boolean save(String imageUri, Bitmap bitmap) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        return bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes)
                && save(imageUri, new ByteArrayInputStream(bytes.toByteArray()), null);
    }

    /**
     * Writes to a temporary file first, so a stopped or failed copy never leaves a partial entry.
     */
    @Override
    public boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener)
            throws IOException {
        // The directory may have been cleared away while the app runs.
        mCacheDir.mkdirs();
        File tmp = File.createTempFile("img", ".tmp", mCacheDir);
        FileOutputStream os = new FileOutputStream(tmp);
        boolean saved = false;
        try {
            saved = IoUtils.copyStream(imageStream, os, listener);
        } finally {
            IoUtils.closeSilently(os);
            saved = saved && tmp.renameTo(getFile(imageUri));
            if (!saved) {
                tmp.delete();
            }
        }
        return saved;
    }

    @Override
    public boolean remove(String imageUri) {
        return getFile(imageUri).delete();
    }

    @Override
    public void clear() {
        File[] files = mCacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    @Override
    public void close() {
        // Nothing is held open between calls.
    }
}
