package com.dalteza.fusionapplication.common.base;

import android.content.Context;

/**
 * Holds the application context for code that has none of its own (models, the resource wrapper).
 * CbreApplication creates it first thing in onCreate; the newest instance is the one handed out.
 */
public class AppContextHolder {
    public static AppContextHolder instance;

    private final Context appContext;

    public AppContextHolder(Context context) {
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        instance = this;
    }

    public static AppContextHolder getInstance() {
        return instance;
    }

    public Context getContext() {
        return appContext;
    }

    public Context getAppContext() {
        return appContext;
    }
}
