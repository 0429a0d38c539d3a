/*
 * A string setting backed by the shared preferences.
 */
package co.rallaro.sdk.settings;

import java.util.Objects;

public class StringSetting extends BaseSetting<String> {
    public StringSetting(Settings settings, String key, String defaultValue) {
        super(settings, key, defaultValue);
    }

    @Override
    public String get() {
        return settings.preferences().getString(key, defaultValue);
    }

    @Override
    public void set(String value) {
        // Objects.equals tolerates a null stored or new value. Writing null acts as removing the
        // key, so the next get returns the default.
        boolean changed = !Objects.equals(get(), value);
        settings.preferences().edit().putString(key, value).apply();
        if (changed) {
            settings.changed(key);
        }
    }
}
