package com.dallanex.kastlesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.dallanex.kastlesdk.allegion.KSAllegionCMSSetupInteractor;
import com.dallanex.kastlesdk.allegion.KSAllegionCMSetupImplementor;
import com.dallanex.kastlesdk.ble.KSBLECallback;
import com.dallanex.kastlesdk.ble.KSBLEManager;
import com.dallanex.kastlesdk.ble.KSReaderInteractorImplementor;
import com.dallanex.kastlesdk.ble.model.KSBLEReaderErrorModel;
import com.dallanex.kastlesdk.ble.model.KSBLEReaderModel;
import com.dallanex.kastlesdk.config.KSConfiguration;
import com.dallanex.kastlesdk.config.KSConfigurationManager;
import com.dallanex.kastlesdk.lifecycle.AppLifecycleObserver;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.permission.KSPermissionsStatusCallback;
import com.dallanex.kastlesdk.pushnotification.KSPushNotificationImplementor;
import com.dallanex.kastlesdk.services.api.KSUpdateReadersDataService;
import com.dallanex.kastlesdk.services.api.common.KSServiceManagerImplementor;
import com.dallanex.kastlesdk.services.api.common.KSServiceManagerInternalInteractor;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;
import com.dallanex.kastlesdk.storage.preference.KSUserPreferenceImplementor;

import java.lang.ref.WeakReference;

/**
 * Public entry point of the SDK. One process-wide instance holds the Application, its context and
 * the BLE failure callback; the other SDK classes read the context from here.
 */
@SuppressWarnings("WeakerAccess")
public class DallanexManager {

    public final static int PERMISSION_REQUEST_CODE = 1001;

    private static final String logTag = DallanexManager.class.getName();
    /**
     * Stays null until the first getInstance() call. After that the same instance is returned for
     * the life of the process.
     */
    private static DallanexManager instance;
    private KSAllegionCMSetupImplementor allegionSetupImplementor;
    /**
     * Held weakly so the SDK does not keep the app's callback object alive. Once the app drops it,
     * failures are only logged.
     */
    private WeakReference<KSBLEFailureCallback> failureCallbackRef;
    private Application application;
    private Context appContext;
    private KSLoggingImplementor loggingImplementor;

    private DallanexManager() {
    }

    /*
        Method to initialize KSLogger
     */
    private void initLogger() {
        // Skipped while init() has not set the context yet, so calling this earlier leaves
        // KSLogger uninitialized.
        if (appContext != null) {
            KSLogger.initialize(appContext);
        }
    }

    /*
     * Method to register {@link AppLifecycleObserver}
     */
    private void registerLifecycleObserver() {
        // ProcessLifecycleOwner reports the whole process's foreground and background changes. Its
        // lifecycle registry expects addObserver on the main thread, so init() should be called
        // from there.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleObserver());
    }

    /***
     * Used to initialize {@link DallanexManager}
     *
     * @return instance of {@link DallanexManager}
     */
    public static DallanexManager getInstance() {
        // Double-checked creation: the unsynchronized check avoids locking on every call, and the
        // second check inside the lock stops two threads from both creating an instance.
        if (instance == null) {
            // The lock is KSBLEManager.class, so this shares a monitor with any code that
            // synchronizes on that class.
            synchronized (KSBLEManager.class) {
                if (instance == null) {
                    instance = new DallanexManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until fetchLoggingInteractor() has created the implementor, and again after
     * clearLoggingImplementor().
     */
    KSLoggingImplementor getLoggingImplementor() {
        return loggingImplementor;
    }

    /**
     * The next fetchLoggingInteractor() call then builds a fresh implementor.
     */
    void clearLoggingImplementor() {
        loggingImplementor = null;
    }

    /**
     * Used to fetch instance of {@link KSAllegionCMSSetupInteractor}
     *
     * @return instance of {@link KSAllegionCMSSetupInteractor}
     */
    public KSAllegionCMSSetupInteractor fetchAllegionCMSSetupInteractor() {
        // Created lazily and then reused, so every caller gets the same setup implementor.
        if (allegionSetupImplementor == null) {
            allegionSetupImplementor = new KSAllegionCMSetupImplementor();
        }

        return allegionSetupImplementor;
    }

    /**
     * Used to fetch instance of {@link KSServiceManagerInternalInteractor}
     * @return instance of {@link KSServiceManagerInternalInteractor}
     */
    public KSServiceManagerInternalInteractor fetchInternalServiceManagerInteractor() {
        // Unlike the Allegion and logging interactors, this and the other fetch methods below
        // return a new implementor on every call.
        return new KSServiceManagerImplementor();
    }

    /**
     * Used to fetch instance of {@link KSLoggingInteractor}
     *
     * @return instance of {@link KSLoggingInteractor}
     */
    public KSLoggingInteractor fetchLoggingInteractor() {
        if (loggingImplementor == null) {
            loggingImplementor = new KSLoggingImplementor();
        }

        return loggingImplementor;
    }

    /***
     * Used to fetch instance of {@link KSPushNotificationInteractor}
     *
     * @return instance of {@link KSPushNotificationInteractor}
     */
    public KSPushNotificationInteractor fetchPushNotificationInteractor() {
        return new KSPushNotificationImplementor();
    }

    /**
     * Used to fetch instance of {@link KSReaderInteractor}
     * @return instance of {@link KSReaderInteractor}
     */
    public KSReaderInteractor fetchReaderInteractor() {
        return new KSReaderInteractorImplementor();
    }

    /**
     * Used to fetch instance of {@link KSServiceManagerInteractor}
     * @return instance of {@link KSServiceManagerInteractor}
     */
    public KSServiceManagerInteractor fetchServiceManagerInteractor() {
        return new KSServiceManagerImplementor();
    }

    /**
     * Used to fetch instance of {@link KSUserPreferenceInteractor}
     *
     * @return instance of {@link KSUserPreferenceInteractor}
     */
    @Deprecated
    public KSUserPreferenceInteractor fetchUserPreferenceInteractor() {
        return new KSUserPreferenceImplementor();
    }

    /**
     * Used to force stop on-going BLE process
     */
    public void forceStopBLEService() {
        // Stop BLE Service
        KSBLEManager.getInstance().stopBLEService();

        // Save BLE service force stoped flag in the preference
        KSAppPreference.saveBLEServiceForceStopFlag(true);
    }

    /**
     * Used to get instance of application context
     *
     * @return instance of Context.
     */
    public Context getAppContext() {
        return appContext;
    }

    /**
     * Method to get instance of Application
     *
     * @return instance of Application
     */
    public Application getApplication() {
        return application;
    }

    /***
     * Used to initialize {@link DallanexManager}
     *
     * @param application     {@link Application}.
     * @param failureCallback callback instance of {@link KSBLEFailureCallback}
     */
    public void init(Application application, KSBLEFailureCallback failureCallback) {
        // The Application is kept as passed. The base context is what getAppContext() hands to
        // alarms, services and the logger.
        this.application = application;
        // Must be set before initLogger() below, which does nothing while the context is null.
        this.appContext = application.getBaseContext();

        // Register failure callback
        failureCallbackRef = new WeakReference<>(failureCallback);

        // Register App Lifecycle Observer
        registerLifecycleObserver();

        // Initialize KSLogger
        initLogger();
    }

    /**
     * Method to initialize BLE.
     *
     * @deprecated onwards use {@link DallanexManager#initBLE(KSInitBLECallback)}
     */
    @Deprecated
    public synchronized void initBLE(Activity activity) {
        KSBLEManager.getInstance().initialize(activity);
    }

    /**
     * Method to notify app about any error occurred while establishing BLE connection
     * through the registered {@link KSBLEFailureCallback}
     */
    public synchronized void notifyBLEFailure(@NonNull final KSBLEReaderErrorModel readerError) {
        // Does nothing before init(): without a context there is no main looper to post to, and
        // there is no callback to reach.
        if (appContext != null && failureCallbackRef != null) {
            // The callback is posted to the main thread, so the app receives failures on its UI
            // thread whatever thread reported them.
            new Handler(appContext.getMainLooper())
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again inside the Runnable because it runs later, and the
                            // weak referent may have been collected by then.
                            if (failureCallbackRef != null) {
                                KSBLEFailureCallback failureCallback = failureCallbackRef.get();
                                if (failureCallback != null) {
                                    KSLogger.i(null, logTag, "Notified app to restart process.");
                                    failureCallback.onBLEProcessFailed(readerError);
                                } else
                                    KSLogger.i(null, logTag, "Unable to notified app about error as no subscriber");
                            } else {
                                KSLogger.i(null, logTag, "Unable to notified app about error as no subscriber ");
                            }
                        }
                    });
        }
    }

    /**
     * Performs appropriate actions post user response for succeeded permission(s) request
     */
    @Deprecated
    public void onRequestPermissionsResult() {
        KSBLEManager.getInstance().updateOnRequestPermissionsResult();
    }

    /**
     * Performs appropriate actions post user response for permission(s) request
     */
    public void onRequestPermissionsResult(KSPermissionsStatusCallback callback) {
        KSBLEManager.getInstance().updateOnRequestPermissionsResult(callback);
    }

    /**
     * Method to connect to {@link KSBLEReaderModel}.
     *
     * @param readerModel BLE device details.
     */
    @Deprecated
    public void openDoorForIntentType(KSBLEReaderModel readerModel) {
        KSBLEManager.getInstance().connectToDevice(readerModel);
    }

    /**
     * Updates the BLE readers data into cache.
     */
    @Deprecated
    public void refreshReaderData() {
        KSLogger.i(null, logTag, "Refresh Reader Data from App Interface");
        Context context = getAppContext();

        // Nothing is queued when init() has not run yet.
        if (null != context) {
            fetchReadersData(context);
        } else {
            KSLogger.i(null, logTag, "Null instance of Context. Skip syncing readers data");
        }
    }

    /**
     * Register callback to get notify about BLE Reader(s) response
     *
     * @param readerCallback Callback instance
     */
    @Deprecated
    public void registerReaderCallback(@NonNull KSBLECallback readerCallback) {
        KSBLEManager.getInstance().registerReaderCallback(readerCallback);
    }

    /**
     * Method to update SDK with custom configuration settings
     *
     * @param configuration instance of {@link KSConfiguration}
     */
    public synchronized void setConfiguration(@NonNull KSConfiguration configuration) {
        // Synchronized on this manager, like the initBLE and notifyBLEFailure methods, so these
        // calls never run at the same time.
        KSConfigurationManager.configure(configuration);
    }

    /**
     * Unregister callback from BLE Reader(s)
     */
    @Deprecated
    public void unregisterReaderCallback() {
        KSBLEManager.getInstance().unregisterReaderCallback();
    }

    /**
     * @param callback A non-null callback, KSInitBLECallback instance.
     *                 It also returns whether the init action was success or failure.
     * @deprecated A delegate to {@link com.dallanex.kastlesdk.DallanexManager#initBLE(KSInitBLECallback)} method. Use
     * {@link com.dallanex.kastlesdk.DallanexManager#initBLE(KSInitBLECallback)}
     */
    @Deprecated
    public synchronized void initBLE(
            @SuppressWarnings("UnusedParameters") @Nullable Activity activity,
            KSInitBLECallback callback) {
        // The Activity is ignored; this behaves exactly like initBLE(KSInitBLECallback).
        KSBLEManager.getInstance()
                .initialize(callback);
    }

    /**
     * Method to initialize BLE. callback is used to get result of BLE initialization
     *
     * @param callback A non-null callback, KSInitBLECallback instance.
     *                 It also returns whether the init action was success or failure.
     */
    public synchronized void initBLE(@NonNull KSInitBLECallback callback) {
        KSBLEManager.getInstance()
                .initialize(callback);
    }

    /**
     * A delegate method to refresh readers data.
     *
     * @param context Android context
     */
    private void fetchReadersData(Context context) {
        // The passed context only decides whether to proceed. The work is queued with the
        // manager's own app context.
        if (null != context) {
            // Same action string that the morning alarm presenter uses for its weekly refresh.
            Intent intent = new Intent("FETCH_READERS_DATA");
            KSUpdateReadersDataService.enqueue(DallanexManager.getInstance().getAppContext(), intent);
        }
    }

}
