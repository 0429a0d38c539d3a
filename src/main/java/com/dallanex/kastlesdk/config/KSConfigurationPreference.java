/*
 * Stores and reads each KSConfiguration value under its own key, passing every read, write and
 * removal to KSConfigurationPreferenceUtil. KSConfigurationManager.configure writes a key when the
 * app supplied a value and removes it otherwise, so after a configure call a getter returns its
 * default whenever that value was not configured. The color key is paired with the
 * NOTIFICATION_COLOR_IS_CONFIGURED flag, because the manager writes and removes both together, and
 * only the flag tells a configured color apart from the default.
 */
package com.dallanex.kastlesdk.config;

/**
 * Shared preference implementation for {@link KSConfiguration} values
 *
 */
public class KSConfigurationPreference {

    /*package access*/ static final String APP_CONFIGURED_ENTERPRISE_TYPE = "app_configured_enterprise_type";

    /*package access*/ static final String NOTIFICATION_BLE_SERVICE_CONTENT_TEXT = "notification_ble_service_content_text";
    /*package access*/ static final String NOTIFICATION_COLOR = "notification_color";
    /*package access*/ static final String NOTIFICATION_COLOR_IS_CONFIGURED = "notification_color_is_configured";
    /*package access*/ static final String NOTIFICATION_CONTENT_TITLE = "notification_content_title";
    /*package access*/ static final String NOTIFICATION_SMALL_ICON_RES_ID = "notification_small_icon_res_id";

    /**
     * Default value should be equal to {@link KSConfiguration#getEnterpriseType()}
     */
    public static int getAppConfiguredEnterpriseType(){
        // Returns 0 when the key is absent or there is no app context. Through configure only 1 or
        // 2 is ever stored, so 0 means none was configured.
        return KSConfigurationPreferenceUtil.getIntPreference(APP_CONFIGURED_ENTERPRISE_TYPE, 0);
    }

    /**
     * Default value should be equal to {@link KSConfiguration#isNotificationColorConfigured()}
     */
    public static boolean getIsNotificationColorConfigured(){
        return KSConfigurationPreferenceUtil.getBooleanPreference(NOTIFICATION_COLOR_IS_CONFIGURED, false);
    }

    public static CharSequence getNotificationBLEServiceContentText(){
        // Returns an empty string rather than null when unset, so a text that was never configured
        // and one the manager removed for being empty read the same.
        return KSConfigurationPreferenceUtil.getStringPreference(NOTIFICATION_BLE_SERVICE_CONTENT_TEXT, "");
    }

    public static int getNotificationColor(){
        // Returns -1 when no color is stored, but -1 can also be a stored color, so check
        // getIsNotificationColorConfigured before trusting this value.
        return KSConfigurationPreferenceUtil.getIntPreference(NOTIFICATION_COLOR, -1);
    }

    public static CharSequence getNotificationContentTitle(){
        return KSConfigurationPreferenceUtil.getStringPreference(NOTIFICATION_CONTENT_TITLE, "");
    }

    /**
     * Default value should be equal to {@link KSConfiguration#getNotificationSmallIconResId()}
     */
    public static int getNotificationSmallIconResId(){
        return KSConfigurationPreferenceUtil.getIntPreference(NOTIFICATION_SMALL_ICON_RES_ID, 0);
    }

    public static boolean removeAppConfiguredEnterpriseTypeValue() {
        // Returns the result of the preference commit, or false when there is no app context.
        return KSConfigurationPreferenceUtil.removePreference(APP_CONFIGURED_ENTERPRISE_TYPE);
    }

    public static boolean removeIsNotificationColorConfiguredValue(){
        return KSConfigurationPreferenceUtil.removePreference(NOTIFICATION_COLOR_IS_CONFIGURED);
    }

    public static boolean removeNotificationBLEServiceContentTextValue(){
        return KSConfigurationPreferenceUtil.removePreference(NOTIFICATION_BLE_SERVICE_CONTENT_TEXT);
    }

    public static boolean removeNotificationColorValue(){
        return KSConfigurationPreferenceUtil.removePreference(NOTIFICATION_COLOR);
    }

    public static boolean removeNotificationContentTitleValue(){
        return KSConfigurationPreferenceUtil.removePreference(NOTIFICATION_CONTENT_TITLE);
    }

    public static boolean removeNotificationSmallIconResIdValue(){
        return KSConfigurationPreferenceUtil.removePreference(NOTIFICATION_SMALL_ICON_RES_ID);
    }

    public static void setAppConfiguredEnterpriseType(int enterpriseType) {
        // Stores whatever value is passed; the check that allows only 1 or 2 lives in
        // KSConfigurationManager, not here.
        KSConfigurationPreferenceUtil.setIntPreference(APP_CONFIGURED_ENTERPRISE_TYPE, enterpriseType);
    }

    public static void setIsNotificationColorConfigured(boolean isConfigured){
        KSConfigurationPreferenceUtil.setBooleanPreference(NOTIFICATION_COLOR_IS_CONFIGURED, isConfigured);
    }

    public static void setNotificationBLEServiceContentText(CharSequence text){
        // The CharSequence is flattened with toString, so any styling spans are dropped. The text
        // must be non-null, and the manager only calls this for non-empty text.
        KSConfigurationPreferenceUtil.setStringPreference(NOTIFICATION_BLE_SERVICE_CONTENT_TEXT, text.toString());
    }

    public static void setNotificationColor(int notificationColor){
        KSConfigurationPreferenceUtil.setIntPreference(NOTIFICATION_COLOR, notificationColor);
    }

    public static void setNotificationContentTitle(CharSequence notificationContentTitle){
        // Same flattening as the BLE text: spans are lost and null input is not handled, so
        // callers pass only non-empty titles.
        KSConfigurationPreferenceUtil.setStringPreference(NOTIFICATION_CONTENT_TITLE, notificationContentTitle.toString());
    }

    public static void setNotificationSmallIconResId(int notificationSmallIconResId) {
        KSConfigurationPreferenceUtil.setIntPreference(NOTIFICATION_SMALL_ICON_RES_ID, notificationSmallIconResId);
    }
}
