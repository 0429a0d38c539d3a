/*
 * Holds the settings used to build app notifications. Instances are created through Builder, and
 * the intent service and feedback action are set afterwards through setters. The launcher activity
 * is kept as a class name string and resolved back to a Class with Class.forName on every call to
 * getLauncherActivity. The text given to Builder.setText is read back through getMessage.
 */
package co.rallaro.sdk.services;

import timber.log.Timber;

public class NotificationInfo {

    private int smallIcon;
    private String title;
    private String text;
    /**
     * Fully qualified class name, taken from Class.getName in the constructor.
     */
    private String launcherActivity;
    private int color;
    private int geoFenceNotificationId;
    private int foregroundServiceNotificationId;
    private String notificationChannelName;
    private int appNotificationId;
    private String intentService;
    private String intentActionSendFeedback;

    public int getAppNotificationId() {
        return appNotificationId;
    }

    public int getColor() {
        return color;
    }

    public int getForegroundServiceNotificationId() {
        return foregroundServiceNotificationId;
    }

    public int getGeoFenceNotificationId() {
        return geoFenceNotificationId;
    }

    public String getIntentService() {
        return intentService;
    }

    /**
     * Resolves the stored name on each call; a name that cannot be loaded is logged and yields
     * null, so callers must handle a null class.
     */
    public Class getLauncherActivity() {
        try {
            return Class.forName(launcherActivity);
        }
        catch (ClassNotFoundException e) {
            Timber.e(new Exception(e), "Could not load class from name (launcher activity class)");
        }
       return null;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return text;
    }

    public String getNotificationChannelName() {
        return notificationChannelName;
    }

    /**
     * Despite its name, this stores the value rather than returning it.
     */
    public void intentActionSendFeedback(String intentActionSendFeedback) {
        this.intentActionSendFeedback = intentActionSendFeedback;
    }

    /**
     * Returns the same field as getIntentService.
     */
    public String intentService() {
        return intentService;
    }


    /**
     * intentService is not part of Builder, so it can only be set through this method after build.
     */
    public void setIntentService(String s) {
        intentService = s;
    }

    /**
     * Unset int fields default to 0 and unset strings to null. setLauncherActivity must be called
     * before build, because the constructor calls getName on the class and a null class
     * throws NullPointerException.
     */
    public static class Builder {

        private int smallIcon;
        private String title;
        private String text;
        /**
         * Held as a Class here; the constructor keeps only its name.
         */
        private Class launcherActivity;
        private int color;
        private int geoFenceNotificationId;
        private int foregroundServiceNotificationId;
        private String notificationChannelName;
        private int appNotificationId;

        public Builder() {
        }

        /**
         * Copies the current values into a new instance on each call, so one Builder can build
         * several objects, and later setter calls do not affect the ones already built.
         */
        public NotificationInfo build() {
            return new NotificationInfo(this.smallIcon, this.title,this.text, this.launcherActivity, this.color,
                    this.geoFenceNotificationId, this.foregroundServiceNotificationId, this.notificationChannelName, this.appNotificationId);
        }

        public Builder setAppNotificationId(int appNotificationId) {
            this.appNotificationId = appNotificationId;
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setForegroundServiceNotificationId(int foregroundServiceNotificationId) {
            this.foregroundServiceNotificationId = foregroundServiceNotificationId;
            return this;
        }

        public Builder setGeoFenceNotificationId(int geoFenceNotificationId) {
            this.geoFenceNotificationId = geoFenceNotificationId;
            return this;
        }

        public Builder setLauncherActivity(Class launcherActivityClass) {
            launcherActivity = launcherActivityClass;
            return this;
        }

        public Builder setNotificationChannelName(String notificationChannelNameString) {
            notificationChannelName = notificationChannelNameString;
            return this;
        }

        public Builder setSmallIcon(int smallIcon) {
            this.smallIcon = smallIcon;
            return this;
        }

        public Builder setText(String message) {
            this.text = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
    }

    /**
     * Private, so instances come only from Builder.build.
     */
    private NotificationInfo(int smallIcon, String title, String text, final Class launcherActivityClass, int color,
                             int geoFenceNotificationId, int foregroundServiceNotificationId, String notificationChannelName, int appNotificationId) {
        this.smallIcon = smallIcon;
        this.title = title;
        this.text = text;
        // Only the name is stored, so the Class object is not retained and getLauncherActivity has
        // to load it again.
        launcherActivity = launcherActivityClass.getName();
        this.color = color;
        this.geoFenceNotificationId = geoFenceNotificationId;
        this.foregroundServiceNotificationId = foregroundServiceNotificationId;
        this.notificationChannelName = notificationChannelName;
        this.appNotificationId = appNotificationId;
    }
}
