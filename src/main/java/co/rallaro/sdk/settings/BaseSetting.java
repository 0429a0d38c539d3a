/*
 * Each instance registers one notifier with Settings for its key. When Settings reports that key
 * as changed, the notifier passes this setting to every listener registered here.
 */
package co.rallaro.sdk.settings;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A setting stored under one key of {@link Settings}, with a default for when none is stored.
 */
abstract class BaseSetting<T> implements Setting<T> {
    protected final Settings settings;
    protected final String key;
    protected final T defaultValue;
    /**
     * Copy-on-write, so a listener may unregister itself during the notify loop without a
     * ConcurrentModificationException.
     */
    private final List<OnSettingChangeListener> listeners = new CopyOnWriteArrayList<>();

    BaseSetting(Settings settings, String key, T defaultValue) {
        this.settings = settings;
        this.key = key;
        this.defaultValue = defaultValue;
        // The lambda holds this setting, so Settings keeps it reachable for as long as Settings
        // itself lives.
        settings.onChange(key, () -> {
            for (OnSettingChangeListener listener : listeners) {
                listener.onSettingChanged(this);
            }
        });
    }

    @Override
    public void registerOnSettingChangeListener(OnSettingChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterOnSettingChangeListener(OnSettingChangeListener listener) {
        listeners.remove(listener);
    }
}
