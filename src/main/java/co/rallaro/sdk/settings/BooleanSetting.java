/*
 * A boolean setting read from and written to the shared preferences.
 */
package co.rallaro.sdk.settings;

public class BooleanSetting extends BaseSetting<Boolean> {
    public BooleanSetting(Settings settings, String key, boolean defaultValue) {
        super(settings, key, defaultValue);
    }

    @Override
    public Boolean get() {
        return settings.preferences().getBoolean(key, defaultValue);
    }

    @Override
    public void set(Boolean value) {
        // apply() writes to disk later, but the in-memory preferences already hold the new value
        // when the listeners run.
        boolean changed = !get().equals(value);
        settings.preferences().edit().putBoolean(key, value != null ? value : defaultValue).apply();
        if (changed) {
            settings.changed(key);
        }
    }
}
