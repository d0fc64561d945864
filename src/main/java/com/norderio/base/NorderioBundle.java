package com.norderio.base;

import java.util.HashMap;
import java.util.Map;

/**
 * The extras one page hands to another. Values are kept as they are, so objects such as a
 * SearchResult or a List reach the next page without copying.
 */
public class NorderioBundle {

    private final Map<String, Object> mValues = new HashMap<String, Object>();

    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    /**
     * Returns null for a missing key.
     */
    public String getString(String key) {
        return (String) mValues.get(key);
    }

    public void putBoolean(String key, boolean value) {
        mValues.put(key, value);
    }

    /**
     * Returns false for a missing key.
     */
    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(mValues.get(key));
    }

    public void putObj(String key, Object value) {
        mValues.put(key, value);
    }

    public Object getObj(String key) {
        return mValues.get(key);
    }
}
