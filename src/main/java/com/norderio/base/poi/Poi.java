package com.norderio.base.poi;

/**
 * A place (point of interest) the user is at.
 */
public class Poi {

    private String mAddress;

    public String getAddress() {
        return mAddress;
    }
}
