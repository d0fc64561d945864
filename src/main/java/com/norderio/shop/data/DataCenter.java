package com.norderio.shop.data;

import com.norderio.base.poi.Poi;

/**
 * Data the pages share while the app runs.
 */
public class DataCenter {

    private static final DataCenter sInstance = new DataCenter();

    /** The user's place; no location source sets it yet, so it stays null. */
    private Poi mPoi;

    public static DataCenter getInstance() {
        return sInstance;
    }

    public Poi getPoi() {
        return mPoi;
    }
}
