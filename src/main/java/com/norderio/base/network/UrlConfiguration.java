/*
 * Loads key–value URL settings from the app asset url_config.properties into a static map, then
 * serves lookups by key, with getters for three fixed keys. loadUrlConfiguration must run before
 * any getter, or assertMap throws a RuntimeException.
 */
package com.norderio.base.network;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class UrlConfiguration {
    private static Map<String, String> map;

    public static void loadUrlConfiguration(Context context) {
        // The map is replaced before reading, so if the asset cannot be opened or read, the map
        // stays empty and later lookups return null instead of throwing.
        map = new HashMap<String, String>();
        Properties pro = new Properties();
        try {
            String properties = "url_config.properties";
            try (InputStream in = context.getAssets().open(properties)) {
                pro.load(in);
            }
            // Copies every loaded property; if a key appears twice in the file, Properties.load
            // keeps the last value.
            Enumeration<String> keys = (Enumeration<String>) pro.propertyNames();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                map.put(key, pro.getProperty(key));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getSearchUrl() {
        return getElementByName(PRODUCT_SEARCH);
    }

    public static final String PRODUCT_SEARCH = "product_search";
    public static final String FEEDBACK = "feedback";
    public static final String CHECK_UPDATE = "checkupdate";

    public static String getFeedbackUrl() {
        return getElementByName(FEEDBACK);
    }

    public static String getCheckUpdate() {
        return getElementByName(CHECK_UPDATE);
    }

    public static String getElementByName(String name) {
        assertMap();
        return map.get(name);
    }

    static void assertMap() {
        if (map == null) {
            throw new RuntimeException("should loadUrlConfiguration(context) first");
        }
    }
}
