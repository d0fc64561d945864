/*
 * Displays pictures from local paths and http(s) URLs in ImageViews through one shared instance.
 * displayImage records the URI each view wants, serves a memory-cache hit at once, and otherwise
 * shows the loading resource and queues a LoadTask on a three-thread pool. The task reads a local
 * file directly or fetches the URL into a disk cache, then decodes it with a power-of-two sample
 * size fitted to the view. It optionally turns local files by EXIF, caches the picture in memory
 * and posts it to the main thread. Each step compares the task's URI with the view's latest entry
 * in mUris, so a reused view never gets a stale picture.
 */
package com.norderio.imageloader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norderio.imageloader.cache.disc.DiskCache;
import com.norderio.imageloader.cache.disc.impl.UnlimitedDiskCache;
import com.norderio.imageloader.cache.memory.MemoryCache;
import com.norderio.imageloader.cache.memory.impl.WeakMemoryCache;
import com.norderio.imageloader.core.assist.ViewScaleType;
import com.norderio.imageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows file:// and http(s):// pictures in ImageViews. A picture in the memory cache is set at
 * once; any other is loaded and decoded off the main thread, sized for the view, and set on the
 * main thread only if the view has not been asked for another URI since (list cells are reused).
 */
public class ImageLoader {
    private static ImageLoader sInstance;

    /**
     * Used by the two-argument displayImage, with memory and disk caching switched on.
     */
    private final DisplayImageOptions mDefaultOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();
    private final MemoryCache mMemoryCache = new WeakMemoryCache();
    /** The URI each view was asked for last. */
    private final Map<ImageView, String> mUris =
            Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * At most three pictures load at once; further tasks wait in the pool's queue.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);

    /**
     * Created on the first call; the lock keeps two threads from building two instances.
     */
    public static synchronized ImageLoader getInstance() {
        if (sInstance == null) {
            sInstance = new ImageLoader();
        }
        return sInstance;
    }

    public void displayImage(String uri, ImageView imageView) {
        displayImage(uri, imageView, mDefaultOptions);
    }

    /** A null URI only shows the loading picture. */
    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        // Recorded before the cache check, so any task still running for this view's previous URI
        // sees it is no longer wanted, even when the new picture comes straight from the cache.
        mUris.put(imageView, uri);
        Bitmap cached = uri == null ? null : mMemoryCache.get(uri);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // Zero means no loading resource, so the view keeps what it showed until the task posts.
        if (options.mImageOnLoading != 0) {
            imageView.setImageResource(options.mImageOnLoading);
        }
        if (uri != null) {
            mExecutor.execute(new LoadTask(uri, imageView, options));
        }
    }

    /** The view's size, else its layout size, else its maximum size, else the screen's. */
    private static int targetSize(int size, int param, int max, int screen) {
        // Layout sizes MATCH_PARENT and WRAP_CONTENT are negative and an unset maximum is
        // Integer.MAX_VALUE, so both fall through; e.g. an unmeasured view (size 0) with
        // MATCH_PARENT and no maximum on a 1080-pixel-wide screen gets 1080.
        return size > 0 ? size : param > 0 ? param
                : max > 0 && max < Integer.MAX_VALUE ? max : screen;
    }

    /**
     * Loads one picture for one view. As a copy listener it stops a download once the view wants
     * another picture.
     */
    private class LoadTask implements Runnable, IoUtils.CopyListener {
        private final String mUri;
        private final ImageView mImageView;
        private final DisplayImageOptions mOptions;
        private final DiskCache mDiskCache;
        private final int mWidth;
        private final int mHeight;
        private final boolean mCrop;

        LoadTask(String uri, ImageView imageView, DisplayImageOptions options) {
            mUri = uri;
            mImageView = imageView;
            mOptions = options;
            // Each task makes its own cache instance over the same "images" folder in the app's
            // cache directory.
            mDiskCache = new UnlimitedDiskCache(
                    new File(imageView.getContext().getCacheDir(), "images"));
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            DisplayMetrics metrics = imageView.getResources().getDisplayMetrics();
            // Sizes are read here, on the thread calling displayImage, not on the pool thread.
            mWidth = targetSize(imageView.getWidth(), params == null ? 0 : params.width,
                    imageView.getMaxWidth(), metrics.widthPixels);
            mHeight = targetSize(imageView.getHeight(), params == null ? 0 : params.height,
                    imageView.getMaxHeight(), metrics.heightPixels);
            // Crop scale types make decode keep both sides at least as large as the target.
            mCrop = ViewScaleType.fromImageView(imageView) == ViewScaleType.CROP;
        }

        private boolean isWanted() {
            return mUri.equals(mUris.get(mImageView));
        }

        @Override
        public boolean onBytesCopied(int current, int total) {
            // Returning false once the view wants another URI lets the copy stop mid-download.
            return isWanted();
        }

        @Override
        public void run() {
            // Skips the load when the view was given another URI while the task waited in the
            // queue.
            if (!isWanted()) {
                return;
            }
            final Bitmap bitmap;
            try {
                bitmap = load();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            if (bitmap == null) {
                return;
            }
            if (mOptions.mCacheInMemory) {
                // Cached even if the view has moved on, so a later request for the same URI is
                // served at once.
                mMemoryCache.put(mUri, bitmap);
            }
            // Views may only be touched on the main thread, and the view is checked again there
            // because it may have been reassigned during decoding.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (isWanted()) {
                        mImageView.setImageBitmap(bitmap);
                    }
                }
            });
        }

        private Bitmap load() throws IOException {
            // Anything not starting with "http" is taken as a local path; the prefix also covers
            // https.
            if (!mUri.startsWith("http")) {
                // "file:///" put before an absolute path gives extra slashes.
                String path = mUri.replaceFirst("^file:/+", "/");
                Bitmap bitmap = decode(path, mWidth, mHeight, mCrop);
                return bitmap != null && mOptions.mConsiderExifParams ? upright(path, bitmap)
                        : bitmap;
            }
            File file = mDiskCache.get(mUri);
            // A file already on disk is kept; a fresh download is kept only when disk caching is
            // asked for, and is otherwise removed after decoding.
            boolean keep = file != null || mOptions.mCacheOnDisk;
            if (file == null) {
                InputStream in = new URL(mUri).openStream();
                try {
                    // When save returns false nothing is decoded and the task ends without a
                    // picture.
                    if (!mDiskCache.save(mUri, in, this)) {
                        return null;
                    }
                } finally {
                    IoUtils.closeSilently(in);
                }
                file = mDiskCache.get(mUri);
            }
            // EXIF rotation is applied to local files only, not to downloads.
            Bitmap bitmap = decode(file.getPath(), mWidth, mHeight, mCrop);
            if (!keep) {
                mDiskCache.remove(mUri);
            }
            return bitmap;
        }
    }

    /**
     * Decodes at the largest power-of-two reduction that still covers the target (crop) or still
     * reaches it on one side (fit inside).
     */
    private static Bitmap decode(String path, int width, int height, boolean crop) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // E.g. a 4000x3000 picture for a 1080x1920 target: cropping, 2000x1500 fails 1500 >= 1920,
        // so the sample size stays 1; fitting inside, 2000 >= 1080 gives 2, then 1000x750 reaches
        // neither side, so it decodes at 2000x1500.
        for (int w = options.outWidth / 2, h = options.outHeight / 2;
                crop ? w >= width && h >= height : w >= width || h >= height; w /= 2, h /= 2) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Turns the picture by the rotation its EXIF orientation names. */
    private static Bitmap upright(String path, Bitmap bitmap) throws IOException {
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        // Pictures with no turn are returned as decoded, without a copy.
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                true);
    }
}
