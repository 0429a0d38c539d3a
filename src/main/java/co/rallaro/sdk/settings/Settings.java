/*
 * Wraps one private SharedPreferences file and a per-key list of notifiers. Settings register
 * through onChange and call changed after a write, so every notifier for that key runs on the
 * caller's thread.
 */
package co.rallaro.sdk.settings;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's stored settings, kept in their own shared preferences; listeners are kept per key.
 */
public class Settings {
    static final String PREFERENCES_NAME = "proxy_sdk_settings";

    private final SharedPreferences preferences;
    /**
     * A ConcurrentHashMap holding copy-on-write lists lets notifiers be registered and run from
     * different threads.
     */
    private final Map<String, List<Runnable>> notifiers = new ConcurrentHashMap<>();

    public Settings(Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    SharedPreferences preferences() {
        return preferences;
    }

    void onChange(String key, Runnable notifier) {
        notifiers.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(notifier);
    }

    void changed(String key) {
        List<Runnable> list = notifiers.get(key);
        // The list is null when nothing was registered for the key, so such a change notifies no
        // one.
        if (list != null) {
            for (Runnable notifier : list) {
                notifier.run();
            }
        }
    }
}
