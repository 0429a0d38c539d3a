/*
 * Sets up process-wide state in onCreate in a fixed order. The order is Firebase, the Crashlytics
 * Timber tree, any stored debug configuration, AppContextHolder and the SessionCache. Then come a
 * PolicyManager, notification channels, the mobile access and beacon managers, and a scheduled
 * cleanup of cached custom-field responses. It then observes ProcessLifecycleOwner to keep
 * isInForeground current. Activities and fragments read the session through getCbreConfig; other
 * code reaches the managers and a lazily created AppPreferences through getters.
 */
package com.dalteza.fusionapplication.common.base;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.ApplicationObserver;
import com.dalteza.fusionapplication.common.consts.AppSettings;
import com.dalteza.fusionapplication.data.HostDatabase;
import com.dalteza.fusionapplication.data.repository.CustomFieldsRepository;
import com.dalteza.fusionapplication.data.repository.PolicyRepository;
import com.dalteza.fusionapplication.feature.braxos.BraxosBeaconScanner;
import com.dalteza.fusionapplication.feature.mobileaccess.MobileAccessController;
import com.dalteza.fusionapplication.utility.CrashlyticsTree;
import com.dalteza.fusionapplication.utility.UserUtils;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;

import com.dalteza.fusionapplication.data.model.CustomFieldUserResponseDao;

import policy.PolicyManager;

import timber.log.Timber;

public class CbreApplication extends Hilt_CbreApplication implements DefaultLifecycleObserver {

    /**
     * Created in onCreate and null before it. CbreActivity and CbreFragment fetch it from here in
     * their own onCreate, and getAppConfig returns the same object.
     */
    private SessionCache cbreConfig;

    private MobileAccessController mobileAccessManager;
    private BraxosBeaconScanner braxosManager;

    /**
     * False until the process lifecycle reaches ON_START, set true there and false at ON_STOP, so
     * it tracks whether any activity of the process is started. ProcessLifecycleOwner delivers
     * these events on the main thread.
     */
    public boolean isInForeground;

    @Override
    public void onCreate() {
        super.onCreate();

        // Firebase is initialized before anything else uses it, such as the FirebaseMessaging
        // token request in CbreActivity.
        FirebaseApp.initializeApp(this);
        initLogging();

        // When AppSettings.debugEnabled is set, a configuration saved in preferences is re-applied
        // through UserUtils before the session is built.
        if (AppSettings.debugEnabled) {
            setupDebugTools();
        }

        // Created only for its side effects. ResourceWrapper reads AppContextHolder.getInstance(),
        // so this must come before the first ResourceWrapper.getInstance(), for example any
        // CbreFragment constructor.
        new AppContextHolder(this);
        cbreConfig = new SessionCache(this);

        // The PolicyManager instance is not kept here.
        new PolicyManager(new AppPreferences(this), new PolicyRepository());

        createNotificationChannels();
        deleteDefaultNotificationChannel();

        mobileAccessManager = new MobileAccessController(this);
        braxosManager = new BraxosBeaconScanner(this);

        refreshCachedData();
        // This class is added as an observer too. Only onStart and onStop change isInForeground; the
        // other callbacks keep DefaultLifecycleObserver's defaults.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new ApplicationObserver(this));
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private void setupDebugTools() {
        AppPreferences sharedPrefWrapper = new AppPreferences(this);
        if (sharedPrefWrapper.hasConfiguration()) {
            UserUtils.applyConfiguration(sharedPrefWrapper.getConfiguration());
        }
    }

    /**
     * Gets the DAO from the HostDatabase singleton and asks CustomFieldsRepository to schedule
     * cleanup of stale custom-field user responses; the repository itself is not kept.
     */
    private void refreshCachedData() {
        HostDatabase db = HostDatabase.getInstance(this);
        CustomFieldUserResponseDao customFieldUserResponseDao = db.getDao();

        CustomFieldsRepository repository = new CustomFieldsRepository(customFieldUserResponseDao);
        repository.scheduleStaleCleanup();
    }

    private NotificationChannel createBadgeNotificationChannel() {
        // Returns null below API 26, where NotificationChannel does not exist.
        // createNotificationChannels only calls this on API 26 and up, so no null reaches its
        // list.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return null;
        CharSequence name = getString(R.string.badge_channel_name);
        String description = getString(R.string.badge_channel_description);

        // For badge notifications
        int notificationImportance = NotificationManager.IMPORTANCE_HIGH;
        // Android keys channels by this id, and the user's channel settings stay with it. Renaming
        // the id therefore creates a separate channel rather than changing this one.
        NotificationChannel channel = new NotificationChannel("badge notification channel", name, notificationImportance);
        channel.setShowBadge(true);
        channel.setDescription(description);
        channel.enableVibration(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        return channel;
    }

    private NotificationChannel createGeneralNotificationChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return null;

        CharSequence name = getString(R.string.general_channel_name);
        String description = getString(R.string.general_channel_name);
        int notificationImportance = NotificationManager.IMPORTANCE_DEFAULT;

        NotificationChannel channel = new NotificationChannel("General notification channel", name, notificationImportance);
        channel.setShowBadge(true);
        channel.setDescription(description);
        channel.enableVibration(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        return channel;
    }

    private NotificationChannel createMobileAccessNotificationChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return null;

        CharSequence name = getString(R.string.mobile_access_channel_name);
        String description = getString(R.string.mobile_access_channel_name);
        // Low importance, no badge and no vibration, so this channel stays quieter than the
        // general (default) and badge (high) channels.
        int notificationImportance = NotificationManager.IMPORTANCE_LOW;

        // Channel for mobile access
        NotificationChannel channel = new NotificationChannel("Mobile access notification channel", name, notificationImportance);
        channel.setShowBadge(false);
        channel.setDescription(description);
        channel.enableVibration(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        return channel;
    }

    /**
     * All three channels are registered in one call. Registering an id that already exists does
     * not reset the user's settings for it.
     */
    private void createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            List<NotificationChannel> channels = new ArrayList<>();

            channels.add(createGeneralNotificationChannel());
            channels.add(createBadgeNotificationChannel());
            channels.add(createMobileAccessNotificationChannel());

            notificationManager.createNotificationChannels(channels);
        }
    }

    private void initLogging() {
        // CrashlyticsTree is the only Timber tree this class plants.
        Timber.plant(new CrashlyticsTree());
    }

    /**
     * Runs after the new channels exist and removes any channel with the id "default notification
     * channel"; on a device with none, nothing changes.
     */
    private void deleteDefaultNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.deleteNotificationChannel("default notification channel");
        }
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        isInForeground = true;
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        isInForeground = false;
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }

    public SessionCache getCbreConfig() {
        return cbreConfig;
    }

    /** The session under the name the views read it by (FabLabel). */
    public SessionCache getAppConfig() {
        return cbreConfig;
    }

    public BraxosBeaconScanner getBraxosManager() { return braxosManager; }

    public MobileAccessController getMobileAccessManager() { return mobileAccessManager; }

    private AppPreferences sharedPrefs;

    /** The app's preferences, made on first use. */
    public synchronized AppPreferences getSharedPrefs() {
        if (sharedPrefs == null) {
            sharedPrefs = new AppPreferences(this);
        }
        return sharedPrefs;
    }
}
