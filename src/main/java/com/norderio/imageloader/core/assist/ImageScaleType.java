/*
 * Enumerates six image scaling modes as plain constants with no behavior.
 */
package com.norderio.imageloader.core.assist;

public enum ImageScaleType {
    NONE,
    NONE_SAFE,
    IN_SAMPLE_POWER_OF_2,
    IN_SAMPLE_INT,
    EXACTLY,
    EXACTLY_STRETCHED
}
