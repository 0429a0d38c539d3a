package com.mellarel.security.mobileaccess;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Null-safe reads of parsed JSON: a missing member or element gives a wrapper of null, and the as* readers give null for a value of another type.
 */
class JSONWrapper {
    private final Object mValue;

    JSONWrapper(Object value) {
        if (value instanceof String && (((String) value).trim().startsWith("{") || ((String) value).trim().startsWith("["))) {
            Object parsed = value;
            try {
                parsed = new JSONTokener((String) value).nextValue();
            } catch (JSONException e) {
                // not JSON text: kept as the plain string
            }
            mValue = parsed;
        } else {
            mValue = value == JSONObject.NULL ? null : value;
        }
    }

    /** The wrapped value (JSONObject, JSONArray, String, Number, Boolean) or null. */
    Object get() {
        return mValue;
    }

    /** The member of an object, or a wrapper of null when absent. */
    JSONWrapper get(String key) {
        return new JSONWrapper(mValue instanceof JSONObject ? ((JSONObject) mValue).opt(key) : null);
    }

    /** The element of an array, or a wrapper of null when absent. */
    JSONWrapper get(int index) {
        return new JSONWrapper(mValue instanceof JSONArray ? ((JSONArray) mValue).opt(index) : null);
    }

    boolean isEmpty() {
        return mValue == null;
    }

    String asString() {
        return mValue instanceof String ? (String) mValue : null;
    }

    String asStringOrDefault(String defaultValue) {
        String text = asString();
        return text != null ? text : defaultValue;
    }

    Integer asInteger() {
        return mValue instanceof Number ? Integer.valueOf(((Number) mValue).intValue()) : null;
    }

    URI asURI() {
        String text = asString();
        if (text == null) {
            return null;
        }
        try {
            return new URI(text);
        } catch (URISyntaxException e) {
            return null;
        }
    }

    JSONArray asJsonArray() {
        return mValue instanceof JSONArray ? (JSONArray) mValue : null;
    }

    JSONObject asJsonObject() {
        return mValue instanceof JSONObject ? (JSONObject) mValue : null;
    }

    /** The elements of an array as wrappers, or null when this is not an array. */
    Collection<JSONWrapper> asCollection() {
        if (!(mValue instanceof JSONArray)) {
            return null;
        }
        JSONArray array = (JSONArray) mValue;
        List<JSONWrapper> items = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            items.add(new JSONWrapper(array.opt(i)));
        }
        return items;
    }
}
