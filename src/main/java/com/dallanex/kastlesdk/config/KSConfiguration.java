package com.dallanex.kastlesdk.config;

/**
 * Application can use this class to set the customized configuration values.
 *
 */
public class KSConfiguration {
    /**
     * Drawable res id of the Small Icon to be used in Notification.
     */
    private int notificationSmallIconResId;
    /**
     * Null until the builder sets a title. KSConfigurationManager treats null and "" the same way
     * and removes any stored title.
     */
    private CharSequence notificationContentTitle;

    /**
     * Integer value of the Enterprise type.
     * Supported enterprise types are 1 and 2
     */
    private int enterpriseType;

    /**
     * Zero is a valid ARGB value (0x00000000, fully transparent), so 0 cannot mean "not set". The
     * flag on the next line records that instead.
     */
    private int notificationColor;
    /**
     * Only build() sets this flag, and only together with notificationColor, so the two always
     * agree.
     */
    private boolean notificationColorConfigured;
    /**
     * Null unless setBLEServiceNotificationContentText was called. A null or empty value clears
     * the stored text when the configuration is applied.
     */
    private CharSequence notificationBLEServiceContentText;

    /**
     * Configured value of the Enterprise type
     * @return enterprise type, zero if not set
     */
    public int getEnterpriseType() {
        return this.enterpriseType;
    }

    /**
     * Get Ble Service Text
     * @return the Text to be used in Notification when Background Bluetooth Scan Service is running, or
     * {@code null} if no text is provided. Use {@link KSConfiguration.Builder} setBLEServiceNotificationContentText
     *                                              method to provide the value
     */
    public CharSequence getNotificationBLEServiceContentText() {
        return this.notificationBLEServiceContentText;
    }

    /**
     * Configured value of the Notification Background color
     * @return notification color, zero if not set
     */
    public int getNotificationColor(){
        return this.notificationColor;
    }

    /**
     * Configured value of the Title text to be used in Notifications
     * @return title text, or {@code null} if not set
     */
    public CharSequence getNotificationContentTitle() {
        return this.notificationContentTitle;
    }

    /**
     * Configured value of the Small Icon
     * @return res id of the small icon, zero if not set
     */
    public int getNotificationSmallIconResId(){
        return this.notificationSmallIconResId;
    }

    /**
     * Whether a notification color was set on the builder
     * @return {@code false} if no color was set
     */
    public boolean isNotificationColorConfigured() {
        return this.notificationColorConfigured;
    }

    /**
     * Instances come only from Builder.build(). Fields are written only through the private
     * setters below, and those are called only from build(), so a built configuration never
     * changes.
     */
    private KSConfiguration() {
    }

     /**
     * Builder class to configure all or any of the customizable values.
     */
    public static class Builder {
        /**
         * Zero means "no icon". KSConfigurationManager removes the stored icon id when it sees 0.
         */
        private int notificationSmallIconResId = 0;
        private CharSequence notificationContentTitle;
        /**
         * Zero means "no type". Any value other than 1 or 2, including this default, removes a
         * previously stored type.
         */
        private int enterpriseType = 0;
        private int notificationColor;
        /**
         * Becomes true on any setNotificationColor call, even setNotificationColor(0).
         */
        private boolean notificationColorSet;
        private CharSequence notificationBLEServiceContentText;

        public Builder() {
        }

        /**
         * Method to construct the {@link KSConfiguration} instance
         * @return configuration instance
         */
        public KSConfiguration build() {

            // Each call returns a new instance, so the builder can be reused. Later setter calls
            // do not change configurations already built.
            KSConfiguration config = new KSConfiguration();

            // The type is copied without a range check here. Values other than 1 and 2 are dropped
            // by KSConfigurationManager.configure.
            config.setEnterpriseType(this.enterpriseType);

            // Without a setNotificationColor call, the result keeps color 0 and the flag false.
            if (this.notificationColorSet) {
                config.setNotificationColor(this.notificationColor);
                config.setNotificationColorConfigured(true);
            }

            config.setNotificationSmallIconResId(this.notificationSmallIconResId);

            config.setNotificationContentTitle(this.notificationContentTitle);

            config.setNotificationBLEServiceContentText(this.notificationBLEServiceContentText);

            return config;
        }

        /**
         * Text to be used in the Notification that is displayed
         * when Background Bluetooth Scan service is running.
         * @param notificationBLEServiceContentText content text to be used in Notification
         * @return builder instance
         */
        public KSConfiguration.Builder setBLEServiceNotificationContentText(CharSequence notificationBLEServiceContentText) {
            this.notificationBLEServiceContentText = notificationBLEServiceContentText;
            return this;
        }

        /**
         * Enterprise Type used for the Notification that is displayed
         * when Background Bluetooth Scan service is running.
         * Enterprise Type is Integer value.
         * Supported enterprise types are 1 and 2
         * Other Enterprise Type values will not be accepted.
         *
         * @param enterpriseType Integer value for Enterprise type
         * @return builder instance
         */
        public KSConfiguration.Builder setEnterpriseType(int enterpriseType) {
            // No validation here. The 1-or-2 rule is applied only when the configuration is passed
            // to KSConfigurationManager.configure.
            this.enterpriseType = enterpriseType;
            return this;
        }

        /**
         * Color to be used as background for notification. Supported format for color is #AARRGGBB with Alpha,
         * Red, Green, Blue values respectively in Hexadecimal format.
         * @param notificationColor color to use in notification
         * @return builder instance
         */
        public KSConfiguration.Builder setNotificationColor(int notificationColor) {
            // The int holds all four ARGB bytes. For example, 0xFF000000 (opaque black) is the
            // negative int -16777216, so negative values are valid colors.
            this.notificationColor = notificationColor;
            // Set even for 0, so a transparent color still counts as configured.
            this.notificationColorSet = true;
            return this;
        }

        /**
         * Title text to be used in the Notification
         * @param notificationContentTitle title text
         * @return builder instance
         */
        public KSConfiguration.Builder setNotificationContentTitle(CharSequence notificationContentTitle) {
            this.notificationContentTitle = notificationContentTitle;
            return this;
        }

        /**
         * Drawable res id of the Small Icon to be used in Notification.
         * @param notificationSmallIconResId res id of the Small Icon
         * @return builder instance
         */
        public KSConfiguration.Builder setNotificationSmallIconResId(int notificationSmallIconResId){
            this.notificationSmallIconResId = notificationSmallIconResId;
            return this;
        }
    }

    private void setNotificationSmallIconResId(int notificationSmallIconResId){
        this.notificationSmallIconResId = notificationSmallIconResId;
    }

    private void setNotificationContentTitle(CharSequence notificationContentTitle){
        this.notificationContentTitle = notificationContentTitle;
    }

    private void setEnterpriseType(int enterpriseType){
        this.enterpriseType = enterpriseType;
    }

    private void setNotificationColor(int notificationColor){
        this.notificationColor = notificationColor;
    }

    private void setNotificationBLEServiceContentText(CharSequence text){
        this.notificationBLEServiceContentText = text;
    }

    private void setNotificationColorConfigured(boolean notificationColorConfigured){
        this.notificationColorConfigured = notificationColorConfigured;
    }
}
