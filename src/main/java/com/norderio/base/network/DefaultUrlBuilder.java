package com.norderio.base.network;

import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Default UrlBuilder: the url is the one url_config.properties gives for the annotation's host,
 * the parameters are the entity's own fields that hold a value, named after the fields.
 */
public class DefaultUrlBuilder implements UrlBuilder {
    private String mUrl;
    private final Map<String, Object> mParameters = new LinkedHashMap<String, Object>();

    @Override
    public String getUrl() {
        return mUrl;
    }

    /**
     * Text, numbers and booleans go as text and a File as the file; any other object, such as a
     * feedback content, goes as the JSON text of its fields.
     */
    @Override
    public void parse(UrlDeclaredEntity obj, NorderioNetWorkParameter parameter) {
        mUrl = UrlConfiguration.getElementByName(parameter.host());
        for (Map.Entry<String, Object> entry : fieldValues(obj).entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                value = String.valueOf(value);
            } else if (!(value instanceof File)) {
                value = new JSONObject(fieldValues(value)).toString();
            }
            mParameters.put(entry.getKey(), value);
        }
    }

    @Override
    public Map<String, Object> getParameters() {
        return mParameters;
    }

    /**
     * The object's own non-null field values by name, in declaration order. Static fields and
     * synthetic ones (such as an inner class's reference to its outer instance) are left out.
     */
    private static Map<String, Object> fieldValues(Object obj) {
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        for (Field field : obj.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            field.setAccessible(true);
            try {
                Object value = field.get(obj);
                if (value != null) {
                    values.put(field.getName(), value);
                }
            } catch (IllegalAccessException e) {
                // Cannot happen once the field is accessible.
                throw new IllegalStateException(e);
            }
        }
        return values;
    }
}
