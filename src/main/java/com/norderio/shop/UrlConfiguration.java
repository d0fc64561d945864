/*
 * Loads key-to-URL settings from a properties asset into a static map and serves them by key.
 * loadUrlConfiguration must run before any lookup, because getElementByName and the three named
 * getters throw through assertMap until then. A key that is not present returns null.
 */
package com.norderio.shop;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 *
 * url handler
 */

public class UrlConfiguration {

    // 搜索地址
    final static String PRODUCT_SEARCH = "product_search";

    // 意见
    final static String FEEDBACK = "feedback";

    // 检查更新
    final static String CHECK_UPDATE = "checkupdate";

    /**
     * Null until loadUrlConfiguration runs, and each later load replaces it with a new map.
     */
    private static Map<String, String> map;

    public static void loadUrlConfiguration(Context context) {
        map = new HashMap<String, String>();
        Properties pro = new Properties();

        try {
            String properties = "url_config.properties";
            // try-with-resources closes the asset stream even if load throws.
            try (InputStream in = context.getAssets().open(properties)) {
                pro.load(in);
            }

            Enumeration<String> keys = (Enumeration<String>) pro.propertyNames();
            while (keys.hasMoreElements()){
                String key = keys.nextElement();
                map.put(key, pro.getProperty(key));
            }
        } catch (IOException e) {
            // The map is assigned before the read, so a failed read leaves it empty or partly
            // filled, and lookups then return null instead of throwing.
            e.printStackTrace();
        }

    }

    public static String getSearchUrl(){
        return getElementByName(PRODUCT_SEARCH);
    }

    public static String getFeedbackUrl(){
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
