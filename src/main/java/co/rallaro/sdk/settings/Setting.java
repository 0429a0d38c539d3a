package co.rallaro.sdk.settings;

/**
 * One value kept in the SDK's {@link Settings}, with listeners told of each change.
 */
public interface Setting<T> {
    T get();

    void set(T value);

    void registerOnSettingChangeListener(OnSettingChangeListener listener);

    void unregisterOnSettingChangeListener(OnSettingChangeListener listener);
}
