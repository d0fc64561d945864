package com.norderio.imageloader.core;

/** How ImageLoader shows one kind of picture; made with {@link Builder}. */
public final class DisplayImageOptions {
    final boolean mCacheInMemory;
    final boolean mCacheOnDisk;
    final boolean mConsiderExifParams;
    /** Drawable shown while the picture loads; 0 for none. */
    final int mImageOnLoading;

    private DisplayImageOptions(Builder builder) {
        mCacheInMemory = builder.mCacheInMemory;
        mCacheOnDisk = builder.mCacheOnDisk;
        mConsiderExifParams = builder.mConsiderExifParams;
        mImageOnLoading = builder.mImageOnLoading;
    }

    public static class Builder {
        private boolean mCacheInMemory;
        private boolean mCacheOnDisk;
        private boolean mConsiderExifParams;
        private int mImageOnLoading;

        public Builder cacheInMemory(boolean cacheInMemory) {
            mCacheInMemory = cacheInMemory;
            return this;
        }

        /** Keeps downloaded pictures as files for later displays. */
        public Builder cacheOnDisk(boolean cacheOnDisk) {
            mCacheOnDisk = cacheOnDisk;
            return this;
        }

        /** Turns local pictures upright by their EXIF orientation. */
        public Builder considerExifParams(boolean considerExifParams) {
            mConsiderExifParams = considerExifParams;
            return this;
        }

        public Builder showImageOnLoading(int imageRes) {
            mImageOnLoading = imageRes;
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(this);
        }
    }
}
