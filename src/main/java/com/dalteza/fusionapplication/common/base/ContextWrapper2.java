package com.dalteza.fusionapplication.common.base;

import android.content.Context;

/**
 * Holds the application context for code that has none of its own (models, the resource wrapper).
 * CbreApplication creates it first thing in onCreate; the newest instance is the one handed out.
 */
public class ContextWrapper2 {
    public static ContextWrapper2 instance;

    private final Context appContext;

    public ContextWrapper2(Context context) {
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        instance = this;
    }

    public static ContextWrapper2 getInstance() {
        return instance;
    }

    public Context getContext() {
        return appContext;
    }

    public Context getAppContext() {
        return appContext;
    }
}
