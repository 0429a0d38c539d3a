/*
 * Static helpers for the BLE reader SDK: building the BLE notification and its text, colour and
 * icon, checking Bluetooth, location and power-save state, and splitting a reader's beacon type
 * value into major and minor halves. Other helpers decide when reader data must be fetched again
 * and map reader types and door modes to localized labels. The startup sync, logout cleanup and
 * remote unlock requests are also run from here. No state is kept in the class itself. Shared
 * state lives in KSAppPreference, KSConfigurationPreference and the KSBLEServiceDataModel and
 * KSPKOCCredentialsManager singletons, so the order of calls on those stores matters, as noted at
 * each step.
 */
package com.dallanex.kastlesdk.ble.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.R;
import com.dallanex.kastlesdk.alarm.KSMorningAlarmManager;
import com.dallanex.kastlesdk.ble.KSBLEManager;
import com.dallanex.kastlesdk.ble.model.KSBLEServiceDataModel;
import com.dallanex.kastlesdk.ble.pkoc.KSEncryptedPreferenceManager;
import com.dallanex.kastlesdk.ble.pkoc.KSPKOCCredentialsManager;
import com.dallanex.kastlesdk.ble.touring.KSAllegionTouringUtil;
import com.dallanex.kastlesdk.config.KSConfigurationPreference;
import com.dallanex.kastlesdk.geofence.KSGeofenceUtil;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.KSBLEReliableRemoteUnlockAPI;
import com.dallanex.kastlesdk.services.api.KSUpdatePKOCCredentialsService;
import com.dallanex.kastlesdk.services.api.KSUpdateReadersDataService;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.common.Utils;
import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSReaderNetworkData;
import com.dallanex.kastlesdk.services.api.model.request.KSRemoteUnlock;
import com.dallanex.kastlesdk.storage.database.KSReadersDatabaseService;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;
import com.dallanex.kastlesdk.storage.preference.KSOfflineUserPreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * All members are static and need no instance; methods that take no Context read the application
 * context from DallanexManager and do nothing, or return null, until that context is set.
 */
public class KSBLEUtil {

    /**
     * Posts one BLE notification whose body is the given text; the title, icon and colour come
     * from the configuration-driven helpers below, and a null context makes the call a no-op.
     */
    public static void showBleNotification(Context context, String title, int id) {
        if (context != null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = "";
            // Notification channels exist only from API 26, so on older devices channelId stays
            // empty and the builder falls back to its constructor's channel id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channelId = createBleNotificationChannel(notificationManager);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.dallanex.kastlesdk.ble_notification_id")
                    .setSmallIcon(KSBLEUtil.getNotificationSmallIcon(context))
                    .setContentTitle(KSBLEUtil.getNotificationTitle(context))
                    .setContentText(title)
                    .setChannelId(channelId)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setColor(KSBLEUtil.getNotificationColorResource(context));
            }
            // Android replaces an earlier notification posted with the same id, so callers reuse
            // an id to update a notification rather than stack a new one.
            notificationManager.notify(id, builder.build());
        }
    }

    /**
     * Returns the low 16 bits of the beacon type value, or -1 when the value is null, so -1 marks
     * a missing value.
     */
    public static int getReaderMinor(Integer beaconTypeValue) {
        int minor = -1;
        if (beaconTypeValue != null) {
            byte[] bytes = intToBytes(beaconTypeValue);
            int tmpValue1 = (bytes[0] & 0xFF);
            int tmpValue2 = (bytes[1] & 0xFF);
            // intToBytes puts the least significant byte at index 0. For 0x00020001 the bytes are
            // 01,00,02,00, so minor = 0x01 | (0x00 << 8) = 1.
            minor = (tmpValue1) | (tmpValue2 << 8);
        }
        return minor;
    }

    /**
     * Picks the text in priority order: the configured service text, then the dynamic template
     * filled with the app label, then the fixed default string, so the result is never left empty
     * by the last step.
     */
    public static CharSequence getNotificationContentText(Context context) {
        CharSequence contentText = KSConfigurationPreference.getNotificationBLEServiceContentText();
        if (TextUtils.isEmpty(contentText)) {
            String appName = getAppName(context);
            if (!TextUtils.isEmpty(appName)) {
                contentText = String.format(context.getString(R.string.notification_ble_service_dynamic_content), appName);
            }
        }

        if (TextUtils.isEmpty(contentText)) {
            contentText = context.getString(R.string.notification_ble_service_content);
        }
        return contentText;
    }

    /**
     * The returned int is a colour value passed straight to setColor: either the configured colour
     * or the SDK default colour resolved through ContextCompat.
     */
    public static int getNotificationColorResource(Context context) {
        int notificationColorResourceId;
        if (!KSConfigurationPreference.getIsNotificationColorConfigured()) {
            // For default color
            notificationColorResourceId = ContextCompat.getColor(context, R.color.notification_color);
        } else {
            notificationColorResourceId = KSConfigurationPreference.getNotificationColor();
        }
        return notificationColorResourceId;
    }

    /**
     * A configured title wins; an empty or unset one falls back to the application label from the
     * package manager.
     */
    public static CharSequence getNotificationTitle(Context context) {
        CharSequence contentText;
        if (TextUtils.isEmpty(KSConfigurationPreference.getNotificationContentTitle())) {
            contentText = context.getApplicationInfo().loadLabel(context.getPackageManager());
        } else {
            contentText = KSConfigurationPreference.getNotificationContentTitle();
        }
        return contentText;
    }

    /**
     * A configured icon id of 0 or one that does not resolve in this app's resources is replaced
     * by the SDK's own icon, the transparent variant on API 21 and later.
     */
    public static int getNotificationSmallIcon(Context context) {
        int resourceId = KSConfigurationPreference.getNotificationSmallIconResId();
        if (resourceId == 0 || !hasResource(context, resourceId)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                resourceId = R.drawable.ic_ble_notification_transparent;
            } else {
                resourceId = R.drawable.ic_ble_notification;
            }
        }
        return resourceId;
    }

    /**
     * Reports whether the id names a resource in this app's package; a null context gives false.
     */
    private static boolean hasResource(Context context, int id) {
        boolean status = false;
        if (context != null) {
            try {
                Resources resources = context.getResources();
                // getResourceName throws NotFoundException for an unknown id, and that path is
                // what leaves status false.
                String name = resources.getResourceName(id);
                if (name != null) {
                    status = true;
                }
            } catch (Resources.NotFoundException e) {
                KSLogger.e(null, "KSBLEUtil", "Resource does not exist.");
            }
        }
        return status;
    }

    /**
     * False when the Bluetooth service or adapter is absent, so devices without Bluetooth read as
     * disabled.
     */
    public static boolean isBluetoothEnabled(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if(bluetoothManager != null && bluetoothManager.getAdapter() != null) {
            return bluetoothManager.getAdapter().isEnabled();
        }
        return false;
    }

    /**
     * True if either the GPS or the network location provider is on; the network provider is
     * queried only when GPS is off.
     */
    public static boolean isLocationEnabled(Context context) {
        boolean locationEnabled = false;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            locationEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!locationEnabled) {
                locationEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }
        }
        return locationEnabled;
    }

    /**
     * Reads the system battery-saver flag from PowerManager.
     */
    public static boolean isPowerSaveModeOn(Context context){
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isPowerSaveMode();

    }

    /**
     * Staleness here is by calendar day, not elapsed time: data refreshed at any moment earlier
     * today counts as fresh.
     */
    private static boolean isReadersDataStale(Context context) {
        long previousDate   =  KSAppPreference.getReadersRefreshTime();
        Date  currentDate   =  new Date();
        if (isSameDay(new Date(previousDate), currentDate)) {
            KSLogger.i(null, "KSBLEUtil", "Reader's data has been refreshed for today");
            return false;
        }
        return true;
    }

    /**
     * Compares the two dates as yyyyMMdd strings in the default time zone, so 23:59 and 00:01 of
     * the next day differ although only two minutes apart.
     */
    private static boolean isSameDay(Date date1, Date date2) {
        String pattern = "yyyyMMdd";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date1).equals(sdf.format(date2));
    }

    /**
     * Enqueues a reader data fetch only when a context is given, the user is fully registered, and
     * the refresh interval has passed since the last stored refresh.
     */
    public static void refreshReadersIfStale(Context context) {

        if (context != null &&
                KSBLEUtil.isUserRegistered() &&
                KSBLEUtil.isReadersRefreshDue(KSAppPreference.getReadersRefreshTime(), 604800000L)) {

            KSLogger.i(null, "KSBLEUtil", "BLE Manager Service Start: Readers data refresh");
            Intent intent = new Intent("FETCH_READERS_DATA");
            KSUpdateReadersDataService.enqueue(context, intent);
        }
    }

    /**
     * The result is current time minus the refresh time read from KSAppPreference, compared with
     * intervalMillis; the timestamp argument and the prevTS calendar do not take part in the
     * result.
     */
    public static boolean isReadersRefreshDue(long timestamp, long intervalMillis) {
        Calendar prevTS = Calendar.getInstance();
        prevTS.set(Calendar.HOUR, 0);
        prevTS.set(Calendar.MINUTE, 0);
        prevTS.set(Calendar.MILLISECOND, 0);

        Calendar currentTS = Calendar.getInstance();

        long currentTime = currentTS.getTimeInMillis();
        long prevTime = KSAppPreference.getReadersRefreshTime();

        // Equality counts as due: exactly intervalMillis elapsed returns true.
        return ((currentTime - prevTime) >= intervalMillis);
    }

    /**
     * Force refresh on reader's data.
     *
     * @param context
     */
    public static void forceReadersRefresh(Context context) {
        // Unlike refreshReadersIfStale, neither registration nor elapsed time is checked; the
        // stored refresh time is reset and the fetch is enqueued unconditionally.
        KSAppPreference.resetReaderRefreshTime();
        Intent intent = new Intent("FETCH_READERS_DATA");
        KSUpdateReadersDataService.enqueue(context, intent);
    }

    /**
     * Returns the application label as shown by the launcher, or null for a null context.
     */
    public static String getAppName(Context context) {
        if (context != null) {
            return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        return null;
    }

    /**
     * Returns null until DallanexManager has an app context.
     */
    public static String getStringResource(int resId) {
        String label = null;
        Context context = DallanexManager.getInstance().getAppContext();
        if (context != null) {
            label = context.getString(resId);
        }
        return label;
    }

    /**
     * Returns the high 16 bits of the beacon type value, or -1 for null. For 0x00020001, bytes[2]
     * is 0x02 and bytes[3] is 0x00, giving major 2.
     */
    public static int getReaderMajor(Integer beaconTypeValue) {
        int major = -1;
        if (beaconTypeValue != null) {
            byte[] bytes = intToBytes(beaconTypeValue);
            int tmpValue1 = (bytes[2] & 0xFF);
            int tmpValue2 = (bytes[3] & 0xFF);
            major = (tmpValue1) | (tmpValue2 << 8);
        }
        return major;
    }

    /**
     * Splits an int into four bytes in little-endian order: index 0 holds the lowest byte and
     * index 3 the highest.
     */
    public static byte[] intToBytes(int value) {

        byte[] bytes = new byte[4];

        // The unsigned shift keeps the top byte in 0..255 for negative values; the other masks
        // already clear the sign bit, so a signed shift gives the same result there.
        int tmp0 = (value & 0xFF000000) >>> 24;
        int tmp1 = (value & 0x00FF0000) >> 16;
        int tmp2 = (value & 0x0000FF00) >> 8;
        int tmp3 = (value & 0x000000FF);

        bytes[3] = (byte) tmp0;
        bytes[2] = (byte) tmp1;
        bytes[1] = (byte) tmp2;
        bytes[0] = (byte) tmp3;
        return bytes;

    }

    /**
     * Stores major, minor and RSSI together so the three preferences describe the same reader; a
     * null type leaves all three unchanged.
     */
    public static void storeReaderInfo(Integer readerType, int readerRSSI) {
        if (readerType != null) {
            byte[] typeArray = intToBytes(readerType);
            // Because the shifted byte and the low byte never overlap in bits, adding them gives
            // the same value as the bitwise OR used in getReaderMinor and getReaderMajor.
            int minor = (typeArray[0] & 0xFF) + ((typeArray[1] & 0xFF) << 8);
            int major = (typeArray[2] & 0xFF) + ((typeArray[3] & 0xFF) << 8);
            KSAppPreference.setReaderMajor(major);
            KSAppPreference.setReaderMinor(minor);
            KSAppPreference.setReaderRSSI(readerRSSI);
        }
    }

    /**
     * Returns "1" or "2" only for those configured enterprise types and null for any other value.
     */
    public static String getEnterpriseTypeString() {
        int appConfiguredEnterpriseType = KSConfigurationPreference.getAppConfiguredEnterpriseType();
        if(appConfiguredEnterpriseType == 2 || appConfiguredEnterpriseType == 1){
            return Integer.toString(appConfiguredEnterpriseType);
        }
        return null;
    }

    /**
     * Formats the current time in the default time zone with a 24-hour clock and second precision.
     */
    public static String getCurrentTimestampString(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        return sdf.format(calendar.getTime());
    }

    /**
     * The checks run in a fixed order and the first matching predicate decides the code, so a
     * reader matching several predicates gets the earliest one; 0 means no predicate matched.
     */
    public static int getReaderTypeCode(KSReaderNetworkData reader) {
        int code = 0;
        if (KSBLEServiceHelper.isAutomaticReader(reader)) {
            code = 13;
        } else if (KSBLEServiceHelper.isWiredBeaconReader(reader)) {
            code = 12;
        } else if (KSBLEServiceHelper.isGarageExitWithLoopReader(reader)) {
            code = 11;
        } else if (KSBLEServiceHelper.isGarageEntryWithLoopReader(reader)) {
            code = 10;
        } else if (KSBLEServiceHelper.isStairwayReader(reader)) {
            code = 9;
        } else if (KSBLEServiceHelper.isBathroomReader(reader)) {
            code = 8;
        } else if (KSBLEServiceHelper.isTurnstileReader(reader)) {
            code = 7;
        } else if (KSBLEServiceHelper.isGarageExitReader(reader)) {
            code = 6;
        } else if (KSBLEServiceHelper.isGarageEntryReader(reader)) {
            code = 5;
        } else if (KSBLEServiceHelper.isOccupancyReader(reader)) {
            code = 4;
        } else if (KSBLEServiceHelper.isPerimeterReader(reader)) {
            code = 3;
        } else if (KSBLEServiceHelper.isInteriorReader(reader)) {
            code = 2;
        } else if (KSBLEServiceHelper.isElevatorReader(reader)) {
            code = 1;
        } else if (KSBLEServiceHelper.isApartmentReader(reader)) {
            code = 16;
        } else if (KSBLEServiceHelper.isOfflineReader(reader)) {
            code = 17;
        } else if (KSBLEServiceHelper.isWirelessReader(reader)) {
            code = 18;
        } else if (KSBLEServiceHelper.isNonBLEReader(reader)) {
            code = 15;
        }
        return code;
    }

    /**
     * Maps a code from getReaderTypeCode to its localized name; a null context or any unlisted
     * code, including 0, yields an empty string.
     */
    public static String getReaderTypeLabel(Context context, int code) {
        String readerType = "";
        if (context != null) {
            switch (code) {
                case 1: {
                    readerType = context.getString(R.string.label_reader_type_elevator);
                    break;
                }

                case 2: {
                    readerType = context.getString(R.string.label_reader_type_interior);
                    break;
                }

                case 4: {
                    readerType = context.getString(R.string.label_reader_type_occupancy);
                    break;
                }

                case 3: {
                    readerType = context.getString(R.string.label_reader_type_perimeter);
                    break;
                }

                case 5: {
                    readerType = context.getString(R.string.label_reader_type_garage_entry);
                    break;
                }

                case 6: {
                    readerType = context.getString(R.string.label_reader_type_garage_exit);
                    break;
                }

                case 7: {
                    readerType = context.getString(R.string.label_reader_type_truns_tile);
                    break;
                }

                case 8: {
                    readerType = context.getString(R.string.label_reader_type_bathroom);
                    break;
                }

                case 9: {
                    readerType = context.getString(R.string.label_reader_type_stairway);
                    break;
                }

                case 10: {
                    readerType = context.getString(R.string.label_reader_type_garage_entry_with_loop);
                    break;
                }

                case 11: {
                    readerType = context.getString(R.string.label_reader_type_garage_exit_with_loop);
                    break;
                }

                case 12: {
                    readerType = context.getString(R.string.label_reader_type_wired_beacon);
                    break;
                }

                case 13: {
                    readerType = context.getString(R.string.label_reader_type_automatic);
                    break;
                }

                case 15: {
                    readerType = context.getString(R.string.label_reader_type_non_ble);
                    break;
                }

                case 16: {
                    readerType = context.getString(R.string.label_reader_type_apartment);
                    break;
                }

                case 17: {
                    readerType = context.getString(R.string.label_reader_type_offline);
                    break;
                }

                case 18: {
                    readerType = context.getString(R.string.label_reader_type_wireless);
                    break;
                }
            }
        }
        return readerType;
    }

    /**
     * Runs once at startup: it schedules the offline preference sync, then the PKOC key check and
     * credential upload, then touring acknowledgements, and finally a regular reader refresh only
     * if no earlier step already started a sync.
     */
    public static void performStartupSync() {
        boolean performedSync = false;

        // Schedule service for offline user preference in sync
        KSOfflineUserPreferenceManager.scheduleServiceForOfflinePreferenceInSync();
        Context context = DallanexManager.getInstance().getAppContext();

        // Generate or Check for Exists of Old PKOC key and sync updated credentials if necessary
        try {
            // This check also sets the pending flag and resets the refresh time as side effects,
            // so they hold even if key creation below fails.
            if (isPkocKeyMissingOrPending()) {
                KSLogger.d(null, "KSBLEUtil", "Either PKOC Key Pair does not exists or PKOC Key syncing required.");
                // When a new key pair is created the pending flag is set again, so the credential
                // upload scheduled next covers the new key.
                if (Utils.createPkocKeyIfAbsent()) {
                    KSLogger.i(null, "KSBLEUtil", "New Key Pair generated successfully ");
                    KSAppPreference.setPKOCKeySyncingPending(true);
                    KSAppPreference.resetReaderRefreshTime();
                } else if (KSPKOCCredentialsManager.getInstance().hasKeyPair()) {
                    KSLogger.i(null, "KSBLEUtil", "New Key Pair already existed");
                } else {
                    KSLogger.i(null, "KSBLEUtil", "Error While generated Key Pair");
                }
                // The credential job is scheduled whether or not a key was created, and marking
                // performedSync keeps the regular reader refresh below from running.
                KSBLEUtil.updatePkocCredentials();
                performedSync = true;
            }
        } catch (Exception e) {
            KSLogger.exception(null, "KSBLEUtil", e);
        }

        // Touring-only users always get a reader fetch here when no PKOC sync ran, and their
        // pending acknowledgements are scheduled in every case.
        if (KSAllegionTouringUtil.isTouringOnlyUser()) {
            if (!performedSync) {
                // Fetch readers data; a stale refresh or an unsynced touring state also skips the regular refresh below
                if(isReadersDataStale(context) || !KSAllegionTouringUtil.isTouringSyncedToday()){
                    performedSync = true;
                }
                Intent intent = new Intent("FETCH_READERS_DATA");
                KSUpdateReadersDataService.enqueue(context, intent);
            }
            KSAllegionTouringUtil.schedulePendingAcknowledgements();
        }

        // Reaches the regular refresh only when neither the PKOC step nor the touring branch
        // marked a sync; refreshReadersIfStale then applies its own registration and seven-day
        // checks.
        if (!performedSync) {
            // Refresh Reader Data
            KSBLEUtil.refreshReadersIfStale(context);
        }
    }

    /**
     * Uses the offset at the current instant, so daylight saving time is included.
     */
    public static long getTimezoneOffsetMinutes() {
        long offSetMinutes = 0;
        TimeZone timezone = TimeZone.getDefault();
        Calendar mCalendar = GregorianCalendar.getInstance(timezone);
        long epochOffsetMillis = timezone.getOffset(mCalendar.getTimeInMillis());
        long epochOffsetMinutes = TimeUnit.MILLISECONDS.toMinutes(epochOffsetMillis);
        // The sign is inverted: a zone at UTC+5:30 has an offset of 19800000 ms, which is 330
        // minutes and is returned as -330.
        offSetMinutes = epochOffsetMinutes * -1;

        return offSetMinutes;
    }

    /**
     * Returns true when a key upload is still pending or no PKOC key pair is stored; any exception
     * is logged and leaves the result false.
     */
    public static boolean isPkocKeyMissingOrPending() {
        boolean newKeyPair = false;

        try {
            if (KSAppPreference.isPKOCKeySyncingPending() || !KSPKOCCredentialsManager.getInstance().hasKeyPair()) {
                KSLogger.i(null, "KSBLEUtil", "PKOC key pair does not exists or required syncing with server");
                newKeyPair = true;

                // Important to set the flag in app preferences
                KSAppPreference.setPKOCKeySyncingPending(true);
                // Resetting the refresh time here ties the reader data refresh to the pending key
                // upload.
                KSAppPreference.resetReaderRefreshTime();
            }
        } catch (Exception e) {
            KSLogger.exception(null, "KSBLEUtil", e);
        }
        return newKeyPair;
    }

    /**
     * True only on API 24 with a manufacturer string equal to "samsung", ignoring case.
     */
    public static boolean isSamsungAndroid7() {
        boolean status = false;
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N &&
                Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            status = true;
        }
        return status;
    }

    /**
     * All three must hold: the registered flag, a set PIN, and a stored security token.
     */
    public static boolean isUserRegistered() {
        return KSAppPreference.isRegisterUser() &&
                KSAppPreference.isPinSet() &&
                KSAppPreference.getSecurityToken() != null;
    }

    /**
     * Treats the in-memory registration flag as valid for 90 seconds after the stored registration
     * time and clears it once that window has passed.
     */
    public static boolean isRegistrationInProgress() {
        boolean status = false;
        boolean registrationInProgress = KSBLEServiceDataModel.getInstance().isRegistrationIsInProgress();
        if (registrationInProgress) {
            // if registration started more than 90 seconds ago, reset the flag
            long deviceRegistrationTime = KSAppPreference.getDeviceRegistrationTime();
            long currentTime = System.currentTimeMillis();
            // If registration started at time t and the current time is t + 100000 ms, then t +
            // 90000 is not greater than the current time, so the flag is cleared and false is
            // returned.
            if ((deviceRegistrationTime + 90 * 1000) > currentTime) {
                KSLogger.i(null, "KSBLEUtil", "Registration is in progress.");
                status = true;
            } else {
                KSLogger.i(null, "KSBLEUtil", "Registration is not in progress.");
                KSBLEServiceDataModel.getInstance().setRegistrationIsInProgress(false);
            }
        }
        return status;
    }

    /**
     * Matches the server's fixed not-enabled message, ignoring case; errorMessage must be
     * non-null.
     */
    public static boolean isNotEnabledMessage(String errorMessage) {
        return errorMessage.equalsIgnoreCase("You are not enabled for DallanexPresence.");
    }

    /**
     * Requires API 26 or later, since NotificationChannel does not exist earlier; creating a
     * channel whose id already exists does not add a second one.
     */
    public static String createBleNotificationChannel(NotificationManager notificationManager){
        String channelId = "com.dallanex.kastlesdk.ble_notification_id";
        NotificationChannel channel = new NotificationChannel(channelId, "com.dallanex.kastlesdk.ble_notification", NotificationManager.IMPORTANCE_HIGH);
        channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(channel);

        return channelId;
    }

    /**
     * Codes 1 to 6 map to specific modes; any other value, including 0 or negatives, maps to the
     * hands-free label, and a null context returns an empty string.
     */
    public static String getDoorModeLabel(Context context, int doorMode) {
        String doorModeLabel = "";
        if (context != null) {
            if(doorMode == 1){
                doorModeLabel = context.getString(R.string.label_door_mode_operation_vkk);
            } else if(doorMode == 2){
                doorModeLabel = context.getString(R.string.label_door_mode_operation_wave);
            } else if(doorMode == 3){
                doorModeLabel = context.getString(R.string.label_door_mode_operation_app_tap);
            } else if(doorMode == 4){
                doorModeLabel = context.getString(R.string.label_door_mode_operation_app_tap_pin);
            } else if(doorMode == 5){
                doorModeLabel = context.getString(R.string.label_door_mode_operation_app_tap_biometric);
            } else if(doorMode == 6){
                doorModeLabel = context.getString(R.string.label_door_mode_operation_remote_unlock);
            } else {
                doorModeLabel = context.getString(R.string.label_door_mode_operation_hands_free);
            }
        }
        return doorModeLabel;
    }

    /**
     * Returns the versionName from the app's own package info, or an empty string when the context
     * is null or the lookup fails.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        if(context != null) {
            try {
                PackageManager manager = context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(
                        context.getPackageName(), 0);
                versionName = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                KSLogger.exception(null, "KSBLEUtil", e);
            }
        }

        return versionName;
    }

    /**
     * Only schedules the credential upload job; the work runs later in
     * KSUpdatePKOCCredentialsService.
     */
    public static void updatePkocCredentials(){
        KSUpdatePKOCCredentialsService.scheduleJob();
    }

    /**
     * Returns null when no app context, Bluetooth service or adapter is available, or the adapter
     * is off; getRemoteDevice throws IllegalArgumentException for an address that is not a valid
     * Bluetooth address.
     */
    public static BluetoothDevice getBluetoothDevice(String macAddress) {
        BluetoothDevice bluetoothDevice = null;
        Context context = DallanexManager.getInstance().getAppContext();
        if (context != null) {
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    bluetoothDevice = bluetoothAdapter.getRemoteDevice(macAddress);
                }
            }
        }
        return bluetoothDevice;
    }

    /**
     * Stops the BLE service first so no scan works on data being cleared, then cancels alarms and
     * clears the database, geofences, preferences, in-memory state, the PKOC key and the encrypted
     * preferences.
     */
    public static void logoutAndClearData() {
        KSBLEManager.getInstance().stopBLEService();

        // Cancel morning alarms
        KSLogger.i(null, "KSBLEUtil", "Request to cancel morning alarms");
        KSMorningAlarmManager alarmManager = new KSMorningAlarmManager();
        alarmManager.cancelMorningAlarms();

        Intent intent;
        Context context = DallanexManager.getInstance().getAppContext();
        // Request to clear data
        if (context != null) {
            intent = new Intent("CLEAR_USER_DATA");
            KSReadersDatabaseService.enqueueWork(context, intent);
            // isGeofenceCreated must be read before clearAppPreferences runs below, or the flag
            // would already be gone when deciding what to remove.
            KSGeofenceUtil.startRemoveGeofence(context, KSAppPreference.isGeofenceCreated());
        }

        // The result only controls the log line; the remaining cleanup steps run whether or not
        // clearing succeeded.
        boolean status = KSAppPreference.clearAppPreferences();
        if (status) {
            KSLogger.i(null, "KSBLEUtil", "Cleared Preference Data Successfully");
        }

        KSBLEServiceDataModel.getInstance().clearBLEServiceProperties();

        try {
            // A failure to delete the key is logged and does not stop the encrypted preferences
            // from being cleared.
            KSPKOCCredentialsManager.getInstance().deleteKey();
        } catch (Exception e) {
            KSLogger.exception(null, "KSBLEUtil", e);
        }

        KSEncryptedPreferenceManager.getInstance().clear();
    }

    /**
     * Each call starts a new thread that builds and submits the remote unlock request; the caller
     * gets no result, since the callback only logs success or failure.
     */
    public static void performRemoteUnlock(KSRemoteUnlock remoteUnlock) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                KSBLEReliableRemoteUnlockAPI api = new KSBLEReliableRemoteUnlockAPI(remoteUnlock, new KSServiceCallback() {
                    @Override
                    public void onResponse(KSServiceResponse serviceResponse) {
                        // A null error in the response is the only sign of success checked here.
                        if (serviceResponse.getError() == null) {
                            KSLogger.i(null, "KSBLEUtil", "BLE Reliable Remote Unlock Operation executes as success");
                        } else {
                            KSLogger.i(null, "KSBLEUtil", "BLE Reliable Remote Unlock Operation executes as failure");
                        }
                    }
                });
                api.submit();
            }
        });
        thread.start();
    }
}
