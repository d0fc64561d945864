/*
 * Chooses first-in-first-out or last-in-first-out order for processing queued work.
 */
package com.norderio.imageloader.core.assist;

public enum QueueProcessingType {
    FIFO,
    LIFO
}
