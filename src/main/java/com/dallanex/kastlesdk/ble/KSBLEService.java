/*
 * Runs a started Android service that keeps the BLE access features active, with the
 * KSBLEServiceDataModel singleton as the state it shares with the rest of the SDK. onCreate checks
 * permissions, marks the model as running and seeds its timestamps. In hands-free or low-power
 * mode on Android O and later it goes foreground, and it then registers its receivers and sensors
 * and schedules the alarm and geofence work. onStartCommand starts the engine once setup is
 * complete, or otherwise waits for the local "SETUP_BLE_MODEL" broadcast. onDestroy undoes each of
 * these steps.
 */
package com.dallanex.kastlesdk.ble;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.core.app.NotificationCompat;

import com.dallanex.kastlesdk.R;
import com.dallanex.kastlesdk.alarm.KSMorningAlarmManager;
import com.dallanex.kastlesdk.ble.model.KSBLEServiceDataModel;
import com.dallanex.kastlesdk.ble.receiver.KSBLESetupCompletedReceiver;
import com.dallanex.kastlesdk.ble.receiver.KSPhoneCallStateReceiver;
import com.dallanex.kastlesdk.ble.receiver.KSScreenActionReceiver;
import com.dallanex.kastlesdk.ble.util.KSBLEUtil;
import com.dallanex.kastlesdk.ble.util.KSPermissionUtil;
import com.dallanex.kastlesdk.geofence.KSGeofenceUtil;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.storage.preference.KSUserPreferenceUtil;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * onBind returns null, so the service can only be started, never bound.
 */
public class KSBLEService extends Service {
    private static final String TAG = KSBLEService.class.getCanonicalName();
    private KSScreenActionReceiver screenActionReceiver;
    private KSPhoneCallStateReceiver phoneCallStateReceiver;
    private KSBLESetupCompletedReceiver setupCompletedReceiver;

    /**
     * Records whether startForeground was called in onCreate, so that onDestroy calls
     * stopForeground only in that case.
     */
    private boolean foregroundStarted = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds a silent, high-importance channel whose content is private on the lock screen, and
     * returns its fixed id for the notification. NotificationChannel exists only from Android O,
     * and the one caller here runs only on O or later.
     */
    public static String createNotificationChannel(NotificationManager manager) {
        final String NOTIF_CHANNEL_ID = "com.dallanex.kastlesdk.ble_solution_service_notification_id";
        final String NOTIF_CHANNEL_NAME = "com.dallanex.kastlesdk.ble_solution_service_notification_name";
        NotificationChannel s = new NotificationChannel(NOTIF_CHANNEL_ID, NOTIF_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        s.setImportance(NotificationManager.IMPORTANCE_HIGH);
        s.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        s.setSound(null, null);
        manager.createNotificationChannel(s);
        return NOTIF_CHANNEL_ID;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        KSLogger.i(null, TAG, "KSBLEService onCreate executed");
        // Ensure that there is permission to start the service
        if (!KSPermissionUtil.areAllPermissionsGranted(this)) {
            stopSelf();
            return;
        }

        KSBLEServiceDataModel s = KSBLEServiceDataModel.getInstance();
        s.setBLEServiceRunning(true);

        // The foreground notification is used only in hands-free or low-power mode, and only on O
        // or later; in every other case the flag stays false.
        if (KSUserPreferenceUtil.isHandsFreeAccessMode() || KSUserPreferenceUtil.isLowPowerAccessMode()) {
            // Create the foreground service
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundNotification();
                foregroundStarted = true;
            } else {
                foregroundStarted = false;
            }
        } else {
            foregroundStarted = false;
        }
        // All four model timestamps start from the moment the service is created.
        s.setIsDeviceScreenActionOn(true);
        s.setDeviceScreenActionOnTime(System.currentTimeMillis());
        s.setLastReaderScanStartTime(System.currentTimeMillis());
        s.setLastStepDetectedTime(System.currentTimeMillis());

        // The screen receiver is registered only in low-power mode, so screenActionReceiver stays
        // null in the other modes.
        if (KSUserPreferenceUtil.isLowPowerAccessMode()) {
            registerScreenActionReceiver();
            KSBLEServiceDataModel.getInstance().setLowPowerModeScanningTime(System.currentTimeMillis());
        }
        // The call-state listener is set up in every mode, but only when phone-state permission
        // has been granted.
        registerPhoneCallStateReceiver();

        KSBLESensorManager.getInstance().registerSensors();

        KSMorningAlarmManager.scheduleMorningAlarmJob();
        KSGeofenceUtil.startCreateGeofence(this);
        // A missing activity-recognition permission is only logged, and the service keeps running
        // without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && (KSUserPreferenceUtil.isHandsFreeAccessMode() || KSUserPreferenceUtil.isLowPowerAccessMode())) {
            if (!KSPermissionUtil.isActivityRecognitionPermissionGranted(this)) {
                KSLogger.i(null, TAG, "Activity Recognition permission is not granted. BLE Performance might impacted for Handsfree and LPM mode.");
            }
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onDestroy() {
        // The running flag is cleared first, so the model already reports the service as stopped
        // while teardown runs.
        KSBLEServiceDataModel.getInstance().setBLEServiceRunning(false);
        KSLogger.i(null, TAG, "KSBLEService onDestroy executed");
        // Stop the foreground service
        if (foregroundStarted) {
            // Passing true also removes the notification posted in startForegroundNotification.
            stopForeground(true);
            KSLogger.i(null, TAG, "KSBLEService Stop Foreground Service");
            foregroundStarted = false;
        }

        unregisterReceivers();

        // Teardown runs in this order: sensors first, then the engine, then the manager's service
        // properties.
        KSBLESensorManager.getInstance().reset();
        KSBLEServiceEngine.getInstance().shutdown();
        KSBLEManager.getInstance().clearServiceProperties();
        KSBLEServiceDataModel.getInstance().setIsDeviceScreenActionOn(false);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        KSLogger.i(null, TAG, "KSBLEService onStartCommand executed");
        // The intent is null when the system restarts a sticky service, hence the null check.
        // stopSelf only requests the stop; the code below still runs for this call.
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("com.dallanex.kastlesdk.intent_action_stop_ble_service")) {
                stopSelf();
            }
        }
        // When setup is already complete, each start command calls start on the engine. Otherwise
        // the service waits for the setup broadcast.
        if (KSBLEServiceDataModel.getInstance().isSetupCompleted()) {
            if (!KSBLEServiceDataModel.getInstance().isIsInitializationDone()) {
                KSBLEServiceDataModel.getInstance().setIsInitializationDone(true);
            }
            KSBLEServiceEngine.getInstance().start();
        } else {
            registerSetupCompletedReceiver();
        }
        // START_STICKY makes the system recreate the service after it is killed, calling this
        // method again with a null intent.
        return START_STICKY;
    }

    private void registerScreenActionReceiver() {
        // Screen on and off broadcasts reach only receivers registered at runtime, so this
        // receiver cannot be declared in the manifest.
        screenActionReceiver = new KSScreenActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenActionReceiver, filter);
    }

    private void registerPhoneCallStateReceiver() {
        if (KSPermissionUtil.hasReadPhoneStatePermission(this)) {
            phoneCallStateReceiver = new KSPhoneCallStateReceiver();
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                    .listen(phoneCallStateReceiver, PhoneStateListener.LISTEN_CALL_STATE);
        } else {
            KSLogger.i(null, TAG, "Not possible to register to listen Phone Call Hook Event " +
                    "as READ PHONE STATE Permission not provided by user");
        }
    }

    /**
     * The null check keeps repeated start commands from registering a second receiver, but
     * setupBLEServiceData is called on every call.
     */
    private void registerSetupCompletedReceiver() {
        if (setupCompletedReceiver == null) {
            setupCompletedReceiver = new KSBLESetupCompletedReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver(setupCompletedReceiver, new IntentFilter("SETUP_BLE_MODEL"));
        }
        KSBLEServiceDataModel.getInstance().setupBLEServiceData(this);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void startForegroundNotification() {
        // The channel id is filled in from createNotificationChannel. This method is called only
        // on O or later.
        String NOTIFICATION_CHANNEL_ID = "";

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NOTIFICATION_CHANNEL_ID = createNotificationChannel(notificationManager);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(KSBLEUtil.getNotificationSmallIcon(this))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setChannelId(NOTIFICATION_CHANNEL_ID)
                .setContentTitle(KSBLEUtil.getNotificationTitle(this))
                .setContentText(KSBLEUtil.getNotificationContentText(this))
                .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                .setColor(KSBLEUtil.getNotificationColorResource(this))
                .addAction(1001, getString(R.string.notification_ble_service_action_stop_service), createStopServicePendingIntent())
                .build();
        int NOTIFICATION_ID = 101;
        // The notification id passed here is the one that stopForeground(true) removes in
        // onDestroy.
        startForeground(NOTIFICATION_ID, notification);
        KSLogger.i(null, TAG, "KSBLEService running in foreground");
    }

    private void unregisterReceivers() {
        if (setupCompletedReceiver != null) {
            // The field is set back to null so that a later registerSetupCompletedReceiver call
            // registers again.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(setupCompletedReceiver);
            setupCompletedReceiver = null;
        }
        if (screenActionReceiver != null) {
            // This unregisters the receiver registered in registerScreenActionReceiver.
            unregisterReceiver(screenActionReceiver);
        }
        if (phoneCallStateReceiver != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                    .listen(phoneCallStateReceiver, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Targets this same service with the stop action. FLAG_ONE_SHOT lets the intent be sent once,
     * and FLAG_IMMUTABLE stops its holder from changing the wrapped intent.
     */
    private PendingIntent createStopServicePendingIntent() {
        Intent stopServiceIntent = new Intent(this, KSBLEService.class);
        stopServiceIntent.setAction("com.dallanex.kastlesdk.intent_action_stop_ble_service");

        return PendingIntent.getService(this, 1001, stopServiceIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
    }
}
