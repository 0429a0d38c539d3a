package com.mellarel.security.mobileaccess;

import android.app.Activity;
import android.os.Bundle;

import rx.Observable;

/**
 * Tracks whether the app has a visible activity.
 */
interface ActivityMonitoringService {
    Observable<Activity> applicationEnteredBackground();

    Observable<Activity> applicationEnteredForeground();

    boolean hasActiveActivity();
}
