/*
 * Typed read and write helpers over a single private preferences file, used by the other storage
 * classes with keys from KSAppPreferenceConstants. Each call fetches the app context and reopens
 * the file by name, so no handle or state is cached between calls. Writes go through commit, which
 * saves synchronously and blocks the calling thread until the file is written. Only the remove and
 * reset methods hand commit's success flag back to the caller.
 */
package com.dallanex.kastlesdk.storage.preference;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.dallanex.kastlesdk.DallanexManager;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Every method opens the same private preferences file by name. Calls made before DallanexManager
 * has an app context are silently ignored: reads return the given default and writes are dropped.
 */
class KSSharedPrefsUtil {

    /**
     * Every method, the explicit-context variants included, opens the file by this name. Changing
     * it points all of them at a new, empty file and strands the saved entries.
     */
    private static final String NATIVE_APP_PREFS = "ks_native_app_prefs";

    /**
     * Without an app context this returns an empty HashMap, so callers cannot tell a missing
     * context from an empty file.
     */
    static Map<String, ?> getAllKeys() {
        Map<String, ?> allEntries = new HashMap<>();
        Context context = DallanexManager.getInstance().getAppContext();
        if (context != null) {
            SharedPreferences sharedPreferences =
                    context.getSharedPreferences(NATIVE_APP_PREFS, Context.MODE_PRIVATE);
            allEntries = sharedPreferences.getAll();
        }

        return allEntries;
    }

    static boolean getBoolean(@NonNull String key, boolean defaultValue) {
        Context context = DallanexManager.getInstance().getAppContext();
        boolean booleanValue = defaultValue;
        if (context != null) {
            SharedPreferences sharedPreferences =
                    context.getSharedPreferences(NATIVE_APP_PREFS, Context.MODE_PRIVATE);
            // A key stored under another type throws ClassCastException here instead of yielding
            // the default.
            booleanValue = sharedPreferences.getBoolean(key, defaultValue);
        }

        return booleanValue;
    }

    static int getInt(@NonNull String key, int defaultValue) {
        Context context = DallanexManager.getInstance().getAppContext();
        int intValue = defaultValue;
        if (context != null) {
            SharedPreferences sharedPreferences =
                    context.getSharedPreferences(NATIVE_APP_PREFS, Context.MODE_PRIVATE);
            intValue = sharedPreferences.getInt(key, defaultValue);
        }

        return intValue;
    }

    static long getLong(@NonNull String key, long defaultValue) {
        Context context = DallanexManager.getInstance().getAppContext();
        long longValue = defaultValue;
        if (context != null) {
            SharedPreferences sharedPreferences =
                    context.getSharedPreferences(NATIVE_APP_PREFS, Context.MODE_PRIVATE);
            longValue = sharedPreferences.getLong(key, defaultValue);
        }

        return longValue;
    }

    /**
     * The default, which may be null, comes back unchanged both when there is no context and when
     * the key is absent.
     */
    static String getString(@NonNull String key, String defaultValue) {
        Context context = DallanexManager.getInstance().getAppContext();
        String stringValue = defaultValue;
        if (context != null) {
            SharedPreferences sharedPreferences =
                    context.getSharedPreferences(NATIVE_APP_PREFS, Context.MODE_PRIVATE);
            stringValue = sharedPreferences.getString(key, defaultValue);
        }

        return stringValue;
    }

    /**
     * With no context or no stored set, the fresh empty LinkedHashSet is returned. When a set is
     * stored, the returned instance belongs to the preferences store. Copy it before changing it,
     * and save the copy through putStringSet.
     */
    static Set<String> getStringSet(@NonNull String key) {
        Context context = DallanexManager.getInstance().getAppContext();
        Set<String> strings = new LinkedHashSet<>();
        if (context != null) {
            SharedPreferences sharedPreferences =
                    context.getSharedPreferences(NATIVE_APP_PREFS, Context.MODE_PRIVATE);
            strings = sharedPreferences.getStringSet(key, strings);
        }

        return strings;
    }

    static void putBoolean(@NonNull String key, boolean value) {
        Context context = DallanexManager.getInstance().getAppContext();
        if (context != null) {
            context.getSharedPreferences(NATIVE_APP_PREFS, Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean(key, value)
                    .commit();
        }
    }

    static void putInt(@NonNull String key, int value) {
        Context context = DallanexManager.getInstance().getAppContext();
        if (context != null) {
            context.getSharedPreferences(NATIVE_APP_PREFS, Context.MODE_PRIVATE)
                    .edit()
                    .putInt(key, value)
                    .commit();
        }
    }

    static void putLong(@NonNull String key, long value) {
        Context context = DallanexManager.getInstance().getAppContext();
        if (context != null) {
            context.getSharedPreferences(NATIVE_APP_PREFS, Context.MODE_PRIVATE)
                    .edit()
                    .putLong(key, value)
                    .commit();
        }
    }

    /**
     * Passing a null value to the editor's putString removes the key, so a later getString returns
     * the caller's default.
     */
    static void putString(@NonNull String key, String value) {
        Context context = DallanexManager.getInstance().getAppContext();
        if (context != null) {
            context.getSharedPreferences(NATIVE_APP_PREFS, Context.MODE_PRIVATE)
                    .edit()
                    .putString(key, value)
                    .commit();
        }
    }

    static void putStringSet(@NonNull String key, Set<String> value) {
        Context context = DallanexManager.getInstance().getAppContext();
        if (context != null) {
            context.getSharedPreferences(NATIVE_APP_PREFS, Context.MODE_PRIVATE)
                    .edit()
                    .putStringSet(key, value)
                    .commit();
        }
    }

    /**
     * Returns false when there is no context or the commit failed; true means the removal was
     * written.
     */
    static boolean removeSpecificKeyValue(@NonNull String key) {
        Context context = DallanexManager.getInstance().getAppContext();
        boolean isKeyRemoved = false;
        if (context != null) {
            isKeyRemoved =
                    context.getSharedPreferences(NATIVE_APP_PREFS, Context.MODE_PRIVATE)
                            .edit()
                            .remove(key)
                            .commit();
        }

        return isKeyRemoved;
    }

    /**
     * clear removes every entry in this file, including every key from KSAppPreferenceConstants,
     * not only user settings. Returns false without a context or on a failed commit.
     */
    static boolean reset() {
        Context context = DallanexManager.getInstance().getAppContext();
        boolean isPrefsClean = false;
        if (context != null) {
            isPrefsClean = context.getSharedPreferences(NATIVE_APP_PREFS, Context.MODE_PRIVATE)
                                  .edit()
                                  .clear()
                                  .commit();
        }

        return isPrefsClean;
    }

    // Variants that write through an explicitly given context
    static void putBoolean(Context context, @NonNull String key, boolean value) {
        // Does not go through DallanexManager. A null context throws NullPointerException here
        // instead of being skipped. The application context opens the same file as the other
        // methods.
        context.getApplicationContext()
                .getSharedPreferences(NATIVE_APP_PREFS, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(key, value)
                .commit();
    }

    /**
     * Like the context-taking putBoolean, this writes even when DallanexManager has no app
     * context, and a null context throws.
     */
    static void putLong(Context context, @NonNull String key, long value) {
        context.getApplicationContext()
                .getSharedPreferences(NATIVE_APP_PREFS, Context.MODE_PRIVATE)
                .edit()
                .putLong(key, value)
                .commit();
    }
}
