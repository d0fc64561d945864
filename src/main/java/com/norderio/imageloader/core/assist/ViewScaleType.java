/*
 * Collapses an ImageView scale type into either FIT_INSIDE or CROP.
 */
package com.norderio.imageloader.core.assist;

import android.widget.ImageView;

public enum ViewScaleType {
    FIT_INSIDE,
    CROP;

    public static ViewScaleType fromImageView(ImageView imageView) {
        switch (imageView.getScaleType()) {
            case FIT_CENTER:
            case FIT_XY:
            case FIT_START:
            case FIT_END:
            case CENTER_INSIDE:
                return FIT_INSIDE;
            // All other modes, such as CENTER, CENTER_CROP and MATRIX, count as cropping.
            default:
                return CROP;
        }
    }
}
