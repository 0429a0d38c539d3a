/*
 * Tracks resumed activities through application lifecycle callbacks and derives foreground and
 * background transitions from them. The count goes to one on resume and back to empty 500 ms after
 * a pause, which the main-thread handler delays. These transitions are emitted on two
 * PublishSubjects, so subscribers only see transitions that happen after they subscribe. On
 * resume, it also makes the dialog fragment of one specific activity class non-cancelable.
 */
package com.mellarel.security.mobileaccess;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;

import rx.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;

class DefaultActivityMonitoringService implements ActivityMonitoringService, Application.ActivityLifecycleCallbacks {
    private static final Logger LOG = LoggerFactory.getLogger(DefaultActivityMonitoringService.class);

    private final PublishSubject<Activity> mApplicationEnteredForegroundSubject;
    private final PublishSubject<Activity> mApplicationEnteredBackgroundSubject;
    /**
     * Holds the currently resumed activities. A List allows duplicates, and remove drops one
     * occurrence per call.
     */
    private final List<Activity> mActiveActivities;
    private final Handler mHandler;

    public DefaultActivityMonitoringService(Application application) {
        mApplicationEnteredForegroundSubject = PublishSubject.create();
        mApplicationEnteredBackgroundSubject = PublishSubject.create();
        mActiveActivities = new ArrayList<>();
        // The main looper makes the delayed removals run on the main thread, the same thread as
        // the lifecycle callbacks that touch the list.
        mHandler = new Handler(application.getMainLooper());
        // Registration happens in the constructor, so events start flowing as soon as the object
        // exists.
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * This applies only to the activity whose class name matches case-insensitively, and only when
     * fragment ID 0 is a DialogFragment.
     */
    private static void improveNokNokFingerprintUsability(Activity activity) {
        if (!"com.noknok.android.client.asm.authui.fps.FpActivity".equalsIgnoreCase(activity.getClass().getName())) {
            return;
        }

        Fragment fragment = activity.getFragmentManager().findFragmentById(0);
        if (!(fragment instanceof DialogFragment)) {
            return;
        }
        ((DialogFragment) fragment).setCancelable(false);
    }

    @Override
    public Observable<Activity> applicationEnteredBackground() {
        return mApplicationEnteredBackgroundSubject;
    }

    @Override
    public Observable<Activity> applicationEnteredForeground() {
        return mApplicationEnteredForegroundSubject;
    }

    @Override
    public boolean hasActiveActivity() {
        return !mActiveActivities.isEmpty();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Trace: A pauses at t=0 and B resumes at t=100, making the list [A, B]. That is size 2, so no
     * foreground event fires. At t=500 A is removed, leaving size 1, so no background event fires
     * either.
     */
    @Override
    public void onActivityPaused(final Activity activity) {
        // Wait for some time before determining the application is in the background, so
        // another activity resuming in the meantime keeps it in the foreground.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mActiveActivities.remove(activity);

                if (mActiveActivities.size() == 0) {
                    LOG.debug("applicationEnteredBackground (lastActivity={})", activity);
                    mApplicationEnteredBackgroundSubject.onNext(activity);
                }
            }
        }, 500);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mActiveActivities.add(activity);
        // The foreground event fires only on the change from zero to one activity, not on every
        // resume.
        if (mActiveActivities.size() == 1) {
            LOG.debug("applicationEnteredForeground (newActivity={})", activity);
            mApplicationEnteredForegroundSubject.onNext(activity);
        }

        improveNokNokFingerprintUsability(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }
}
