/*
 * Stand-in for the Umeng analytics SDK's settings (com.umeng.analytics.AnalyticsConfig): the
 * setting is written to the log, tag "MobclickAgent".
 */
package com.umeng.analytics;

import android.util.Log;

public class AnalyticsConfig {

    public static void enableEncrypt(boolean encrypt) {
        Log.i(MobclickAgent.TAG, "enableEncrypt " + encrypt);
    }
}
