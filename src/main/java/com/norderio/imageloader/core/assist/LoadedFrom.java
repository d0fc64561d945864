/*
 * Enumerates where an image was obtained: network, disc cache or memory cache.
 */
package com.norderio.imageloader.core.assist;

public enum LoadedFrom {
    NETWORK,
    DISC_CACHE,
    MEMORY_CACHE
}
