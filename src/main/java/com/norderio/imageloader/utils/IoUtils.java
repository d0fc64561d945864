package com.norderio.imageloader.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils {
    private static final int BUFFER_SIZE = 32 * 1024;

    private IoUtils() {
    }

    /** Told of the progress of a copy; returning false stops it. */
    public interface CopyListener {
        boolean onBytesCopied(int current, int total);
    }

    /**
     * Copies the stream to the end, telling the listener (may be null) after each chunk. The total
     * passed on is what the stream had available at the start. Returns false when the listener
     * stopped the copy.
     */
    public static boolean copyStream(InputStream is, OutputStream os, CopyListener listener)
            throws IOException {
        int total = is.available();
        int current = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        int count;
        while ((count = is.read(buffer)) != -1) {
            os.write(buffer, 0, count);
            current += count;
            if (listener != null && !listener.onBytesCopied(current, total)) {
                return false;
            }
        }
        return true;
    }

    public static void closeSilently(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
