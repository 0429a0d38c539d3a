/*
 * Stand-in for net.grandcentrix.tray (Tray, not served by Maven Central): a versioned preference
 * module kept in the app's SharedPreferences, with the calls the Proxy-style SDK makes.
 */
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class TrayPreferences {
    private static final String VERSION_KEY = "tray.module.version";

    private final SharedPreferences preferences;

    public TrayPreferences(Context context, String module, int version) {
        preferences = context.getSharedPreferences("tray_" + module, Context.MODE_PRIVATE);
        int stored = preferences.getInt(VERSION_KEY, 0);
        if (stored == 0) {
            onCreate(version);
        } else if (stored < version) {
            onUpgrade(stored, version);
        } else if (stored > version) {
            onDowngrade(stored, version);
        }
        if (stored != version) {
            preferences.edit().putInt(VERSION_KEY, version).apply();
        }
    }

    protected void onCreate(int initialVersion) {
    }

    protected void onUpgrade(int oldVersion, int newVersion) {
    }

    protected void onDowngrade(int oldVersion, int newVersion) {
    }

    public boolean put(String key, String value) {
        return preferences.edit().putString(key, value).commit();
    }

    public boolean put(String key, long value) {
        return preferences.edit().putString(key, Long.toString(value)).commit();
    }

    public String getString(String key, String defaultValue) {
        Object value = preferences.getAll().get(key);
        return value != null ? value.toString() : defaultValue;
    }

    public long getLong(String key, long defaultValue) {
        String value = getString(key, null);
        try {
            return value != null ? Long.parseLong(value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean remove(String key) {
        return preferences.edit().remove(key).commit();
    }

    /** The stored items, without the module's version. */
    public Collection<Map.Entry<String, ?>> getAll() {
        // Entries come straight from the SharedPreferences map, so each item is a Map.Entry with
        // the value in its stored type, whereas Tray's getAll gives TrayItem objects.
        List<Map.Entry<String, ?>> items = new ArrayList<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (!VERSION_KEY.equals(entry.getKey())) {
                items.add(entry);
            }
        }
        return items;
    }
}
