package com.dallanex.kastlesdk.services.api.model.request;

import dh.c_2;

public class KSNotificationData {
    /**
     * Package-private, unlike the other fields. Its annotated string "default" could not itself be
     * a Java field name.
     */
    @c_2("default")
    KSData mData;

    public KSData getData() {
        return mData;
    }

    public void setData(KSData data) {
        mData = data;
    }

    /**
     * Non-static inner class, so each KSData has to be created through an enclosing
     * KSNotificationData instance.
     */
    public class KSData {
        @c_2("alert")
        private String mAlert;

        /**
         * Primitive, so an unset badge reads 0.
         */
        @c_2("badge")
        private int mBadge;

        /**
         * Separate from the outer mData; this one is a String.
         */
        @c_2("data")
        private String mData;

        @c_2("sound")
        private String mSound;

        @c_2("title")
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
