/*
 * Groups an enum of two constants, name and time, under a constants holder.
 */
package com.norderio.shop;

public class SharedPreferencesConstant {

    public enum PREFERENCE_JS_MONITOR {
        name, time
    }
}
