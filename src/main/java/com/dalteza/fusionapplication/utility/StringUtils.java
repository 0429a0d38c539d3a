package com.dalteza.fusionapplication.utility;

import android.util.Patterns;

import org.json.JSONObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Null-safe checks on strings and collections, and the small conversions the models use when they
 * read and write parcels and JSON.
 */
public final class StringUtils {

    private StringUtils() {}

    public static boolean isNotEmpty(CharSequence text) {
        return text != null && text.length() > 0;
    }

    public static boolean isNotEmpty(Collection<?> items) {
        return items != null && !items.isEmpty();
    }

    public static boolean hasText(CharSequence text) {
        return isNotEmpty(text);
    }

    public static boolean isNotBlank(CharSequence text) {
        return text != null && text.toString().trim().length() > 0;
    }

    public static boolean isValid(CharSequence text) {
        return isNotBlank(text);
    }

    public static boolean isValidInput(CharSequence text) {
        return isNotBlank(text);
    }

    public static boolean isNotNullOrEmpty(CharSequence text) {
        return isNotEmpty(text);
    }

    public static boolean hasItems(Collection<?> items) {
        return isNotEmpty(items);
    }

    public static boolean isListNotEmpty(Collection<?> items) {
        return isNotEmpty(items);
    }

    public static boolean isValidEmail(CharSequence email) {
        return isNotBlank(email) && Patterns.EMAIL_ADDRESS.matcher(email.toString().trim()).matches();
    }

    /** Parcels keep booleans as ints: 1 is true. */
    public static int toInt(boolean value) {
        return value ? 1 : 0;
    }

    public static boolean toBoolean(int value) {
        return value == 1;
    }

    /** The backend sends flags as "1"/"0" or "true"/"false". */
    public static boolean parseFlag(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /** The value under the key, or null when the key is missing or JSON null. */
    public static String getJsonString(JSONObject json, String key) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            return null;
        }
        return json.optString(key);
    }

    public static <K, V> Map<K, V> nonNullMap(Map<K, V> map) {
        return map != null ? map : new HashMap<>();
    }
}
