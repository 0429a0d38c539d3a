/*
 * Receives the Setting whose stored value changed, as passed by BaseSetting.
 */
package co.rallaro.sdk.settings;

public interface OnSettingChangeListener {
    void onSettingChanged(Setting<?> setting);
}
