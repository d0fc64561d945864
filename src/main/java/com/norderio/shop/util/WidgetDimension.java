package com.norderio.shop.util;

/**
 * Sizes of the widgets laid out around the camera's 3:4 picture area.
 */
public class WidgetDimension {

    /**
     * Height of the 3:4 preview area for the given width, e.g. 1080 gives 1440.
     */
    public static int getRatioHeight(int width) {
        return width * 4 / 3;
    }
}
