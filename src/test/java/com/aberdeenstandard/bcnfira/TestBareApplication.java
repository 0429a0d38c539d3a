package com.aberdeenstandard.bcnfira;

import android.app.Application;

/**
 * The SDK tests' bare host: a plain Application in its default process, as the platform starts it.
 */
public class TestBareApplication extends Application {

    @Override
    public void onCreate() {
        inDefaultProcess(this);
        super.onCreate();
    }

    /**
     * Android names the default process after the package in the app's ApplicationInfo; Robolectric leaves the
     * app's own copy without it once <application> has meta-data, and WorkManager, a singleton that outlives the
     * test that first reaches it, would then take the process for a secondary one and run no work in it.
     */
    static void inDefaultProcess(Application app) {
        app.getApplicationInfo().processName = app.getPackageName();
    }
}
