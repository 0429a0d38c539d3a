/*
 * Reads and writes single String, int and boolean values, and removes keys, in one private
 * SharedPreferences file named by APP_NAME. It fetches the app context from DallanexManager on
 * every call. When that context is null, each getter returns the caller's default, each setter
 * does nothing, and removal reports false, so values set before the SDK has a context are not
 * kept.
 */
package com.dallanex.kastlesdk.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.dallanex.kastlesdk.DallanexManager;

/**
 * Applies the selected value to a shared preference.
 *
 */
public class KSConfigurationPreferenceUtil {
    private static final String APP_NAME = "ks_config_app_prefs";

    static String getStringPreference(final String key, final String defaultValue) {
        Context context = DallanexManager.getInstance().getAppContext();
        if(context!=null) {
            SharedPreferences prefs = context.getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
            return prefs.getString(key, defaultValue);
        }
        return defaultValue;
    }

    static void setStringPreference(final String key, final String value) {
        Context context = DallanexManager.getInstance().getAppContext();
        if(context!=null) {
            SharedPreferences prefs = context.getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
            // commit writes synchronously and blocks the calling thread until the value is saved.
            // Its success result is discarded here, as in the other setters, unlike in
            // removePreference.
            prefs.edit().putString(key, value).commit();
        }

    }

    static int getIntPreference(final String key, final int defaultValue) {
        Context context = DallanexManager.getInstance().getAppContext();
        if(context!=null) {
            SharedPreferences prefs = context.getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
            return prefs.getInt(key, defaultValue);
        }
        return defaultValue;
    }

    static void setIntPreference(final String key, final int value) {
        Context context = DallanexManager.getInstance().getAppContext();
        if(context!=null) {
            SharedPreferences prefs = context.getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
            prefs.edit().putInt(key, value).commit();
        }
    }

    static boolean getBooleanPreference(final String key, final boolean defaultValue) {
        Context context = DallanexManager.getInstance().getAppContext();
        if(context!=null) {
            SharedPreferences prefs = context.getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
            return prefs.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    static void setBooleanPreference(final String key, final boolean value) {
        Context context = DallanexManager.getInstance().getAppContext();
        if(context!=null) {
            SharedPreferences prefs = context.getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
            prefs.edit().putBoolean(key, value).commit();
        }
    }

    static boolean removePreference(String key){
        Context context = DallanexManager.getInstance().getAppContext();
        if(context!=null) {
            SharedPreferences prefs = context.getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
            // Returns commit's result. Because the no-context case below also returns false, a
            // false result does not say whether the write failed or there was no context.
            return prefs.edit().remove(key).commit();
        }
        return false;
    }
}
