/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): instead of sending
 * statistics it writes each setting, event and page start/end to the log, tag "MobclickAgent".
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    static final String TAG = "MobclickAgent";

    public static void updateOnlineConfig(Context context) {
        Log.i(TAG, "updateOnlineConfig");
    }

    public static void openActivityDurationTrack(boolean track) {
        Log.i(TAG, "openActivityDurationTrack " + track);
    }

    public static void setDebugMode(boolean debug) {
        Log.i(TAG, "setDebugMode " + debug);
    }

    /**
     * Logs "onEvent <eventId> <attributes>".
     */
    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        Log.i(TAG, "onEvent " + eventId + " " + attributes);
    }

    public static void onPageStart(String page) {
        Log.i(TAG, "onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        Log.i(TAG, "onPageEnd " + page);
    }
}
