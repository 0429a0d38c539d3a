/*
 * Gson model for a notification whose payload sits under the JSON key default, an object mapped to
 * the inner KSData with alert, badge, data, sound and title.
 */
package com.dallanex.kastlesdk.services.api.model.request;

import com.google.gson.annotations.SerializedName;

public class KSNotificationData {
    /**
     * Package-private, unlike the other fields; it is null when the default key is missing.
     */
    @SerializedName("default")
    KSData mData;

    public KSData getData() {
        return mData;
    }

    public void setData(KSData data) {
        mData = data;
    }

    /**
     * KSData is a non-static inner class, so building one by hand needs an outer instance, as in
     * outer.new KSData().
     */
    public class KSData {
        @SerializedName("alert")
        private String mAlert;

        /**
         * A primitive int, so a missing badge key reads 0.
         */
        @SerializedName("badge")
        private int mBadge;

        /**
         * Kept as a String, so any structure inside it is not parsed here.
         */
        @SerializedName("data")
        private String mData;

        @SerializedName("sound")
        private String mSound;

        @SerializedName("title")
        private String mTitle;

        public String getAlert() {
            return mAlert;
        }

        public int getBadge() {
            return mBadge;
        }

        public String getData() {
            return mData;
        }

        public String getSound() {
            return mSound;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setAlert(String alert) {
            mAlert = alert;
        }

        public void setBadge(int badge) {
            mBadge = badge;
        }

        public void setData(String data) {
            mData = data;
        }

        public void setSound(String sound) {
            mSound = sound;
        }

        public void setTitle(String title) {
            mTitle = title;
        }
    }
}
