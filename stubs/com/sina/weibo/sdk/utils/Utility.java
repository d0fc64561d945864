/*
 * Stand-in for the Weibo SDK's helpers (com.sina.weibo.sdk.utils.Utility).
 */
package com.sina.weibo.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.UUID;

public class Utility {

    /** The package of the Weibo client app. */
    public static final String WEIBO_PACKAGE = "com.sina.weibo";

    /** A new random id, e.g. for a shared object's identify. */
    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }

    /** Whether the Weibo client app is installed. */
    public static boolean isWeiboInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
