/*
 * Abstract base for the SDK's Android services that are controlled through Messenger messages:
 * clients bind to obtain the binder of `messenger`, whose MessageHandler is built around this
 * service, and a start intent becomes a command message posted to that same messenger by
 * StartCommandRunnable. The static start, stop and onServiceCreated methods share a set of
 * class-wide flags so that a stop requested while a service is still being created is deferred
 * until creation finishes. Status is reported as a STATUS message built by obtainStatusMessage and
 * fanned out to every registered client messenger, pruning dead ones. The foreground notification
 * is posted by startForeground, rewritten by updateServiceNotification according to the BLE client
 * state, and cancelled in onDestroy after the service disables itself.
 */
package co.rallaro.sdk.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;

import co.rallaro.sdk.ProxySDK;
import co.rallaro.sdk.ProxySDKConfig;
import co.rallaro.sdk.R;
import co.rallaro.sdk.settings.OnSettingChangeListener;
import co.rallaro.sdk.settings.Setting;
import co.rallaro.sdk.util.NotificationUtil;
import co.rallaro.sdk.util.SharedPreferencesUtil;
import co.rallaro.sdk.util.TimberUtil;

import com.polidea.rxandroidble2.RxBleClient;

import java.util.ArrayList;

import timber.log.Timber;

public abstract class BaseService extends Service {

    /**
     * Bundle keys for data attached to client-facing messages; each key's full string is the
     * identity a receiver must use to read the value back.
     */
    public static final String KEY_OPERATION_CODE = "co.rallaro.sdk.services.operation_error_code";
    public static final String KEY_OPERATION_CODE_TYPE = "co.rallaro.sdk.services.operation_error_code_type";
    public static final String KEY_OPERATION_NAME = "co.rallaro.sdk.services.operation_error_name";
    public static final String KEY_OPERATION_TYPE = "co.rallaro.sdk.services.operation_error_type";
    public static final String KEY_OPERATION_TARGET = "co.rallaro.sdk.services.operation_error_target";

    public static final String KEY_NEARBY_KIT_SHARE_USER_PASS = "co.rallaro.services.scanner.nearbykit.share.user.pass";
    public static final String KEY_NEARBY_KIT_UPDATE_USER_DATA = "co.rallaro.services.scanner.nearbykit.update.user";
    public static final String KEY_NEARBY_KIT_UPDATE_HEALTH_DATA = "co.rallaro.services.scanner.nearbykit.update.health";

    public static final String KEY_PROXY_SCANNER_EVENT_DATA = "co.rallaro.sdk.services.proxy_scanner_event_data";
    public static final String KEY_PROXY_SCANNER_EVENT_PRESENCE = "co.rallaro.sdk.services.proxy_scanner_event_presence";
    public static final String KEY_PROXY_SCANNER_EVENT_TYPE = "co.rallaro.sdk.services.proxy_scanner_event_type";

    public static final String KEY_CONTACT_DATA = "co.rallaro.sdk.services.health.contact";

    public static final String KEY_REFRESH_PRESENCE_ID = "co.rallaro.sdk.services.refresh_presence_id";
    public static final String KEY_PRESENCE_PRE_FETCH_LIST = "co.rallaro.sdk.services.presence_pre_fetch_list";

    public static final String PRESENCE_REFRESH_PRESENCE_LIST = "co.rallaro.sdk.services.presence_list";

    public static final String KEY_DIAG_MESSAGE = "co.rallaro.sdk.services.diag.message";
    public static final String KEY_FIXTURE_DIAG_ID = "co.rallaro.sdk.services.diag_fixture_id";

    public static final String KEY_BLE_OTA_FIXTURE_ID = "co.rallaro.sdk.services.ota.fixture_id";
    public static final String KEY_BLE_OTA_PROGRESS = "co.rallaro.sdk.services.ota.progress";
    public static final String KEY_BLE_OTA_IMAGE_FILE_PATH = "co.rallaro.sdk.services.ota.image_file_path";

    /**
     * Int extra read by StartCommandRunnable to choose the command; its value becomes the `what`
     * of the message posted to the service's own messenger.
     */
    public static final String EXTRA_COMMAND = "co.rallaro.sdk.services.command";
    public static final String CARD_REFRESH_CARD_ID = "co.rallaro.sdk.services.card_id";
    public static final int CARD_REFRESH = 15;
    public static final int CLOSE_IGNORED_SESSIONS = 16;
    public static final int CLOSE_ALL_SESSIONS = 17;

    /**
     * The several FIXTURE_*_FIXTURE_ID keys share one string, so a value stored under any of them
     * reads back under the others.
     */
    public static final String FIXTURE_CLEAR_CACHE_FIXTURE_ID = "co.rallaro.sdk.services.fixture_id";
    public static final int FIXTURE_CLEAR_CACHE_SUCCESS = 0;
    public static final int FIXTURE_CLEAR_CACHE_SUCCESS_CLEARED = 1;
    public static final int FIXTURE_CLEAR_CACHE_FAILURE = 1;

    public static final String FIXTURE_DELETE_FIXTURE_ID = "co.rallaro.sdk.services.fixture_id";
    public static final int FIXTURE_DELETE_SUCCESS = 0;
    public static final int FIXTURE_DELETE_SUCCESS_HTTP = 1;
    public static final int FIXTURE_DELETE_FAILURE = 1;
    public static final int FIXTURE_DELETE_FAILURE_MISSING_FIXTURE_ID = 1;
    public static final int FIXTURE_DELETE_FAILURE_MISSING_SESSION = 2;
    public static final int FIXTURE_DELETE_FAILURE_MISSING_PRESENCE = 3;
    public static final int FIXTURE_DELETE_FAILURE_HTTP = 4;

    public static final String FIXTURE_NETWORK_FIXTURE_ID = "co.rallaro.sdk.services.fixture_id";
    public static final String FIXTURE_NETWORK_MESSAGE = "co.rallaro.sdk.services.message";
    public static final String FIXTURE_NETWORK_PRESENCE_ID = "co.rallaro.sdk.services.presence_id";
    public static final String FIXTURE_NETWORK_SSID = "co.rallaro.sdk.services.ssid";
    public static final String FIXTURE_NETWORK_PASSWORD = "co.rallaro.sdk.services.password";

    public static final int FIXTURE_CONFIGURE_NETWORK_SUCCESS = 0;
    public static final int FIXTURE_CONFIGURE_NETWORK_SUCCESS_HTTP = 1;
    public static final int FIXTURE_CONFIGURE_NETWORK_SUCCESS_COMMAND_WRITTEN = 2;
    public static final int FIXTURE_CONFIGURE_NETWORK_FAILURE = 1;
    public static final int FIXTURE_CONFIGURE_NETWORK_FAILURE_MISSING_FIXTURE_ID = 2;
    public static final int FIXTURE_CONFIGURE_NETWORK_FAILURE_MISSING_SESSION = 4;
    public static final int FIXTURE_CONFIGURE_NETWORK_FAILURE_MISSING_PRESENCE = 5;
    public static final int FIXTURE_CONFIGURE_NETWORK_FAILURE_MISSING_SSID_PASSWORD = 1;
    public static final int FIXTURE_CONFIGURE_NETWORK_FAILURE_COMMAND_NOT_ENQUEUED = 9;
    public static final int FIXTURE_CONFIGURE_NETWORK_FAILURE_COMMAND_NOT_WRITTEN = 11;
    public static final int FIXTURE_CONFIGURE_NETWORK_FAILURE_HTTP = 10;
    public static final int FIXTURE_CONFIGURE_NETWORK_FAILURE_MISSING_NONCE = 7;
    public static final int FIXTURE_CONFIGURE_NETWORK_FAILURE_MISSING_NONCE_TIMESTAMP = 8;

    public static final int FIXTURE_UPDATE_NAME_SUCCESS = 0;
    public static final int FIXTURE_UPDATE_NAME_FAILURE = 1;
    public static final int FIXTURE_UPDATE_NAME_FAILURE_MISSING_PRESENCE = 2;
    public static final int FIXTURE_UPDATE_NAME_FAILURE_MISSING_NONCE = 3;
    public static final int FIXTURE_UPDATE_NAME_FAILURE_HTTP = 4;
    public static final int FIXTURE_UPDATE_NAME_FAILURE_MISSING_SESSION = 1;

    public static final String FIXTURE_NAME_UPDATE_NAME = "co.rallaro.sdk.services.fixture_name";
    public static final String FIXTURE_NAME_UPDATE_FIXTURE_ID = "co.rallaro.sdk.services.fixture_id";
    public static final String FIXTURE_SOFTWARE_UPDATE_FIXTURE_ID = "co.rallaro.sdk.services.fixture_id";
    public static final String FIXTURE_SOFTWARE_UPDATE_MESSAGE = "co.rallaro.sdk.services.software_update_message";
    public static final String FIXTURE_PROVISION_MESSAGE = "co.rallaro.sdk.services.provision_message";
    public static final String FIXTURE_PROVISION_PRESENCE_ID = "co.rallaro.sdk.services.presence_id";
    public static final String FIXTURE_PROVISION_ORG_ID = "co.rallaro.sdk.services.org_id";
    public static final String FIXTURE_PROVISION_FORMATTED_NAME = "co.rallaro.sdk.services.formatted_name";
    public static final String FIXTURE_HEALTH_FIXTURE_ID = "co.rallaro.sdk.services.fixture_id";
    public static final String FIXTURE_HEALTH_STATUS = "co.rallaro.sdk.services.health_status";

    public static final String FIXTURE_SOFTWARE_UPDATE_PRESENCE_ID = "co.rallaro.sdk.services.presence_id";
    public static final String FIXTURE_SOFTWARE_UPDATE_TYPE_ID = "co.rallaro.sdk.services.pdate_type_id";

    /**
     * Message `what` codes for fixture operations, sent through the same messenger as the
     * ENABLE/DISABLE/STATUS commands below.
     */
    public static final int FIXTURE_HEALTH = 10;
    public static final int FIXTURE_CLEAR_CACHE = 14;
    public static final int FIXTURE_CLEAR_CACHE_PRESENCEID_MAP = 20;
    public static final int FIXTURE_DELETE = 13;
    public static final int FIXTURE_CONFIGURE_NETWORK = 9;
    public static final int FIXTURE_SOFTWARE_UPDATE = 11;
    public static final int FIXTURE_PROVISION = 8;
    public static final int FIXTURE_UPDATE_NAME = 12;

    /**
     * Core command codes used as Message.what; StartCommandRunnable falls back to ENABLE or
     * DISABLE, and obtainStatusMessage always uses STATUS.
     */
    public static final int ENABLE = 1;
    public static final int DISABLE = 0;
    public static final int STATUS = 2;
    public static final int TOGGLE = 3;
    public static final int PRESENCE_COMMAND = 4;
    public static final int PRESENCE_LIST = 5;
    public static final int PRESENCE_NOTIFY = 6;
    public static final int PRESENCE_REFRESH = 7;
    public static final int PRESENCE_PRE_FETCH = 21;
    public static final int PRESENCE_MANAGER_REFRESH_ALL = 22;
    public static final int PRESENCE_MANAGER_REFRESH_ALL_FIXTURES = 36;
    public static final int OPERATION_ERROR = 18;
    public static final int PROXY_SCANNER_EVENT = 19;

    public static final int REFRESH_SINGLE_PRESENCE = 32;
    public static final int UPDATE_SERVICE_DATA = 33;

    public static final int FIXTURE_DIAG_EVENTS = 34;
    public static final int FIXTURE_STOP_DIAG_EVENTS = 35;

    public static final int PRESENCE_COMMAND_ENQUEUE = 0;
    public static final int PRESENCE_COMMAND_WRITE = 1;
    public static final int PRESENCE_COMMAND_SUCCESS = 2;
    public static final int PRESENCE_COMMAND_ERROR = 3;

    public static final int PRESENCE_COMMAND_ENQUEUE_SUCCESS = 0;
    public static final int PRESENCE_COMMAND_ENQUEUE_FAILURE = 1;

    public static final int PRESENCE_COMMAND_WRITE_SUCCESS = 2;
    public static final int PRESENCE_COMMAND_WRITE_FAILURE = 3;

    /**
     * Match arg1 of the status message: obtainStatusMessage puts 1 there when isEnabled() is true
     * and 0 otherwise.
     */
    public static final int STATUS_DISABLED = 0;
    public static final int STATUS_ENABLED = 1;

    public static final String PRESENCE_COMMAND_ID        = "co.rallaro.sdk.services.id";
    public static final String PRESENCE_COMMAND_TYPE      = "co.rallaro.sdk.services.type";

    public static final int FIXTURE_BLE_OTA = 23;
    public static final int FIXTURE_BLE_OTA_PROGRESS = 24;
    public static final int CANCEL_BLE_OTA = 25;

    /**
     * Error codes stored in lastError and reported in arg2 of the status message while the service
     * is disabled; getErrorCodeFromBleState maps BLE client states onto some of them.
     */
    public static final int FAILED_BLUETOOTH_DENIED = 16;
    public static final int FAILED_BLUETOOTH_DISABLED = 17;
    public static final int FAILED_BLUETOOTH_UNAVAILABLE = 18;
    public static final int FAILED_ADVERTISER_NOT_STARTED = 22;
    public static final int FAILED_SCANNER_NOT_STARTED = 21;
    public static final int FAILED_GATT_SERVER_UNAVAILABLE = 21;
    public static final int FAILED_BLE_CENTRAL_UNAVAILABLE = 19;
    public static final int FAILED_BLE_PERIPHERAL_UNAVAILABLE = 20;
    public static final int FAILED_LOCATION_PERMISSION_DENIED = 23;
    public static final int FAILED_LOCATION_SERVICES_DENIED = 24;
    public static final int FAILED_BLUETOOTH_CANNOT_START = 25;
    public static final int FAILED_SCAN_ALREADY_STARTED = 32;
    public static final int FAILED_APPLICATION_REGISTRATION = 33;
    public static final int FAILED_INTERNAL_ERROR = 34;
    public static final int FAILED_FEATURE_UNSUPPORTED = 35;
    public static final int FAILED_OUT_OF_HARDWARE_RESOURCES = 36;
    public static final int FAILED_UNDOCUMENTED_SCAN_THROTTLE = 37;
    public static final int FAILED_UNKNOWN_ERROR_CODE = 38;

    /**
     * Returned by getErrorCodeFromBleState for any BLE state it does not map explicitly.
     */
    public static final int FAILED_GENERIC_ERROR = 22; // non-specific error


    //Non-specified public error codes for firmware update notifications
    public static final int FIXTURE_SOFTWARE_UPDATE_SUCCESS = 0;
    public static final int FIXTURE_SOFTWARE_UPDATE_SUCCESS_HTTP = 1;
    public static final int FIXTURE_SOFTWARE_UPDATE_SUCCESS_COMMAND_WRITTEN = 2;
    public static final int FIXTURE_SOFTWARE_UPDATE_FAILURE = 1;
    public static final int FIXTURE_SOFTWARE_UPDATE_FAILURE_COMMAND_NOT_ENQUEUED = 9;
    public static final int FIXTURE_SOFTWARE_UPDATE_FAILURE_COMMAND_NOT_WRITTEN = 12;
    public static final int FIXTURE_SOFTWARE_UPDATE_FAILURE_HTTP = 10;
    public static final int FIXTURE_SOFTWARE_UPDATE_FAILURE_MISSING_PRESENCE_ID = 3;
    public static final int FIXTURE_SOFTWARE_UPDATE_FAILURE_MISSING_FIXTURE_ID = 2;
    public static final int FIXTURE_SOFTWARE_UPDATE_FAILURE_MISSING_SESSION = 4;
    public static final int FIXTURE_SOFTWARE_UPDATE_FAILURE_MISSING_PRESENCE = 5;
    public static final int FIXTURE_SOFTWARE_UPDATE_FAILURE_MISSING_NONCE = 7;
    public static final int FIXTURE_SOFTWARE_UPDATE_FAILURE_MISSING_NONCE_TIMESTAMP = 8;
    public static final int FIXTURE_SOFTWARE_UPDATE_FAILURE_MISSING_HEALTH = 1;
    public static final int FIXTURE_SOFTWARE_UPDATE_FAILURE_MISSING_UPDATETYPE_ID = 11;


    //Non-specified public error codes for Provisioning notifications
    public static final int FIXTURE_PROVISION_SUCCESS = 0;
    public static final int FIXTURE_PROVISION_SUCCESS_HTTP = 1;
    public static final int FIXTURE_PROVISION_SUCCESS_COMMAND_WRITTEN = 2;
    public static final int FIXTURE_PROVISION_FAILURE = 1;
    public static final int FIXTURE_PROVISION_FAILURE_COMMAND_NOT_ENQUEUED = 9;
    public static final int FIXTURE_PROVISION_FAILURE_COMMAND_NOT_WRITTEN = 11;
    public static final int FIXTURE_PROVISION_FAILURE_HTTP = 10;
    public static final int FIXTURE_PROVISION_FAILURE_MISSING_PRESENCE_ID = 3;
    public static final int FIXTURE_PROVISION_FAILURE_MISSING_ORG_ID = 2;
    public static final int FIXTURE_PROVISION_FAILURE_MISSING_PRESENCE = 5;
    public static final int FIXTURE_PROVISION_FAILURE_MISSING_NONCE = 7;
    public static final int FIXTURE_PROVISION_FAILURE_MISSING_NONCE_TIMESTAMP = 8;
    public static final int FIXTURE_PROVISION_FAILURE_MISSING_NAME = 1;
    public static final int FIXTURE_PROVISION_FAILURE_MISSING_MODEL = 6;
    public static final int FIXTURE_PROVISION_FAILURE_MISSING_SESSION = 4;
    /**
     * Single messenger for the life of the service: onBind hands out its binder,
     * StartCommandRunnable posts commands to it, and status messages carry it as replyTo so
     * clients can answer.
     */
    final Messenger messenger = new Messenger(new MessageHandler(this));
    /**
     * Set by onBind and onRebind, cleared by onUnbind.
     */
    boolean isBound = false;
    /**
     * Zero means no error (READY maps to 0); only reported to clients while isEnabled() is false.
     */
    int lastError = 0;

    /**
     * Targets of sendToAll; entries whose binder has died or that throw on send are removed there,
     * and the whole list is emptied in onUnbind.
     */
    final ArrayList<Messenger> messengerClients = new ArrayList<>();
    /**
     * Static, so one set of flags serves every BaseService subclass; all three are read and
     * written only inside the static synchronized methods, which lock on the class.
     */
    private static boolean isStarting;
    private static boolean isRunning;
    private static boolean shouldStop;

    /**
     * Casts the setting value to boolean, so a non-Boolean setting throws ClassCastException and a
     * null value throws on unboxing; true plants the file logging tree, false removes it.
     */
    OnSettingChangeListener logsChangeListener = new OnSettingChangeListener() {
        @Override
        public void onSettingChanged(Setting<?> setting) {
            boolean enabled = (boolean) setting.get();
            if(!enabled){
                TimberUtil.removeFileLoggingTree();
            }else{
                TimberUtil.plantFileLoggingTree(BaseService.this);
            }
        }
    };

    /**
     * Only logs the new value and reports it through the analytics helper; it does not start or
     * stop anything.
     */
    OnSettingChangeListener signalEnabledChangeListener = new OnSettingChangeListener() {
        @Override
        public void onSettingChanged(Setting<?> setting) {
            boolean enabled = (boolean) setting.get();
            Timber.i("Proxy Signal changed -- enabled:%s", enabled);
            ProxySDK.getComponent().answersUtil().logSignalEnabled(enabled);
        }
    };

    /**
     * Inner class, so BaseService.this is the enclosing service while `service` is the instance
     * passed in; the command is chosen and then posted as a message rather than acted on directly.
     */
    protected class StartCommandRunnable implements Runnable {
        private Intent intent;
        private BaseService service;

        StartCommandRunnable(BaseService service, Intent intent) {
            this.service = service;
            this.intent = intent;
        }

        @Override
        public void run() {
            // An explicit EXTRA_COMMAND wins; otherwise the stored enabled state picks ENABLE or
            // DISABLE. Example: an intent with EXTRA_COMMAND = 3 posts a message with what 3
            // (TOGGLE), while a null intent with getEnabledState() true posts what 1 (ENABLE).
            int command = ENABLE;
            if (intent != null && intent.hasExtra(EXTRA_COMMAND)) {
                command = intent.getIntExtra(EXTRA_COMMAND, ENABLE);
            } else {
                command = service.getEnabledState() ? ENABLE : DISABLE;
            }

            try {

                if (service.messenger != null) {
                    // Sent with value 0 in arg2; the handler processes it asynchronously, so
                    // errors thrown while handling it are not caught here.
                    service.messenger.send(obtainCommandMessage(command, 0));

                } else {
                    Timber.d("Service messenger doesn't exist!");
                }

            } catch (Exception e) {
                // On failure only scanner and advertiser subclasses record a start-failure code
                // and broadcast status; any other subclass just logs.
                Timber.e(new Exception(e), "Failed: %s", e.toString());
                if(service instanceof BleScannerService) {
                    BaseService.this.lastError = FAILED_SCANNER_NOT_STARTED;
                    BaseService.this.sendStatus();
                } else if(service instanceof  BleAdvertiserService) {
                    BaseService.this.lastError = FAILED_ADVERTISER_NOT_STARTED;
                    BaseService.this.sendStatus();
                }
            }
        }
    }

    /**
     * Returns true when no time was ever recorded (null or 0) or when more than 86400000 ms have
     * passed. Example: shown at time T, checked at T + 86400001 gives true; at exactly T +
     * 86400000 it gives false because the comparison is strict.
     */
    private boolean isShowPowerSavingNotificationNecessary() {
        Long timeMillsLastShown = SharedPreferencesUtil.getPowerSavingNotificationShown(getApplicationContext());
        if (timeMillsLastShown == null || timeMillsLastShown == 0) {
            return true;
        }
        // If it's been more than 24 hours, return true
        return (System.currentTimeMillis() - timeMillsLastShown > 86400000);
    }

    /**
     * When the service is created, mark it as running and stop it if a stop was requested meanwhile
     */
    public static synchronized void onServiceCreated(BaseService service) {
        // Ends the starting window, so later stop() calls go straight to stopService; a deferred
        // stop is consumed exactly once and then cleared.
        isStarting = false;
        isRunning = true;
        if (shouldStop) {
            shouldStop = false;
            service.stopSelf();
        }
    }

    /**
     * Records the current time that isShowPowerSavingNotificationNecessary compares against.
     */
    private void setPowerSavingNotificationShownTimeMills() {
        SharedPreferencesUtil.savePowerSavingNotificationShown(getApplicationContext(), System.currentTimeMillis());
    }

    /**
     * Flags are reset to the starting state only when the caller runs in the service process; in
     * any other process the existing flags are kept before the start attempt.
     */
    public static synchronized ComponentName start(Intent intent) {
        if(ProxySDK.isInServiceProcess(ProxySDK.getComponent().context())) {
            Timber.d("In service process, set isStarting to true");
            isStarting = true;
            shouldStop = false;
            isRunning = false;
        }
        ComponentName cn = null;
        try {
            // On API 26 and above the service is started as a foreground service, which obliges it
            // to call startForeground soon after; the startForeground(Class) helper below does
            // that.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                cn = ProxySDK.getComponent().context().startForegroundService(intent);
            } else {
                cn = ProxySDK.getComponent().context().startService(intent);
            }
            // Marked running as soon as the start request is accepted, before the service's own
            // onCreate runs; any exception leaves both flags false and the method returns null
            // instead of throwing.
            isRunning = true;
            isStarting = false;
        } catch (SecurityException e) {
            isStarting = false;
            isRunning = false;
            Timber.e(new Exception(e), "ProxySDK SecurityException: %s", e.getMessage());

        } catch (Exception e) {
            isStarting = false;
            isRunning = false;
            Timber.e(new Exception(e), "ProxySDK Exception: %s", e.getMessage());
        }
        return cn;
    }


    /**
     * Three cases: while starting, the stop is deferred by setting shouldStop for
     * onServiceCreated; while running, stopService is called now; otherwise only a warning is
     * logged.
     */
    public static synchronized void stop(Intent intent) {
        if (isStarting) {
            shouldStop = true;
        } else if (isRunning) {
            ProxySDK.getComponent().context().stopService(intent);
        } else {
            isRunning = false;
            Timber.w("Cannot stop service name=" + intent.getComponent().getClassName() + " it is not currently running and is not starting.");
        }
    }


    /**
     * Persisted enabled preference; StartCommandRunnable uses it when the intent carries no
     * command.
     */
    public abstract boolean getEnabledState();

    /**
     * Current live state; drives arg1 of the status message and whether lastError is reported.
     */
    public abstract boolean isEnabled();

    public abstract void enable();

    public abstract void disable(int reason);

    /**
     * Uses reason 0; onDestroy disables through this overload.
     */
    public void disable() {
        disable(0);
    }

    /**
     * No-op by default; subclasses that support TOGGLE override it.
     */
    public void toggle() {
        return;
    }

    /**
     * Default handles nothing and returns false.
     */
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Example: BLUETOOTH_NOT_ENABLED gives 17 (FAILED_BLUETOOTH_DISABLED), READY gives 0, and any
     * state not listed gives 22 (FAILED_GENERIC_ERROR).
     */
    int getErrorCodeFromBleState(RxBleClient.State state) {
        switch (state) {
            case READY:
                return 0;
            case LOCATION_PERMISSION_NOT_GRANTED:
                return FAILED_LOCATION_PERMISSION_DENIED;
            case BLUETOOTH_NOT_AVAILABLE:
                return FAILED_BLUETOOTH_UNAVAILABLE;
            case LOCATION_SERVICES_NOT_ENABLED:
                return FAILED_LOCATION_SERVICES_DENIED;
            case BLUETOOTH_NOT_ENABLED:
                return FAILED_BLUETOOTH_DISABLED;
            default:
                return FAILED_GENERIC_ERROR;
        }
    }

    /**
     * Built with no target handler, so it has to be delivered through a Messenger; arg1 is always
     * 0 and the value travels in arg2.
     */
    public Message obtainCommandMessage(int command, int value) {
        return Message.obtain(null, command, 0, value);
    }

    /**
     * Example: disabled with lastError 24 gives what STATUS, arg1 0, arg2 24; enabled gives arg1 1
     * and arg2 0 whatever lastError holds.
     */
    public Message obtainStatusMessage() {
        Message message = Message.obtain(null, STATUS, isEnabled() ? 1 : 0, isEnabled() ? 0 : lastError);
        message.replyTo = messenger;
        return message;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Timber.i("[%s] Service onBind", System.identityHashCode(this));
        isBound = true;
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        Timber.i("[%s] Service Destroyed", System.identityHashCode(this));
        disable();
        NotificationInfo notificationInfo = ProxySDK.getDefaultNotificationInfo();
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        if(notificationManager != null) {
            notificationManager.cancel(notificationInfo.getForegroundServiceNotificationId());
            notificationManager.cancel(NotificationUtil.BASIC_NOTIFICATION_ID);
        }
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        Timber.i("[%s] Service onRebind", System.identityHashCode(this));
        isBound = true;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Timber.i("[%s] Service onUnbind", System.identityHashCode(this));
        messengerClients.clear();
        isBound = false;
        return true;
    }

    /**
     * Broadcasts the current status to every registered client.
     */
    public void sendStatus() {
        Message message = obtainStatusMessage();
        if (message != null) {
            sendToAll(message);
        }
    }

    /**
     * Walks backwards so remove(i) does not shift entries not yet visited; each client gets its
     * own copy from Message.obtain(message) because a single Message can be sent only once, and
     * the original is left for the caller.
     */
    public void sendToAll(Message message) {
        for (int i = messengerClients.size() - 1; i >= 0; i--) {
            try {
                final Messenger client = messengerClients.get(i);
                if (client == null || client.getBinder() == null || !client.getBinder().isBinderAlive()) {
                    messengerClients.remove(i);
                } else {
                    messengerClients.get(i).send(Message.obtain(message));
                }
            } catch (RemoteException e) {
                messengerClients.remove(i);
                Timber.e(new Exception(e));
            }
        }
    }

    /**
     * Without a config the service stops without entering the foreground; without notification
     * info it enters the foreground with the basic notification and then stops; otherwise it uses
     * the configured id, title and message.
     */
    public void startForeground(Class<?> serviceClass) {
        Notification notification = NotificationUtil.getBasicNotification(getApplicationContext());
        int notificationId = NotificationUtil.BASIC_NOTIFICATION_ID;
        ProxySDKConfig proxySDKConfig = ProxySDK.fetchConfig(this);
        if (proxySDKConfig == null) {
            Timber.d("getApplicationContext config could not be fetched");
            stop(new Intent(ProxySDK.getComponent().context(), serviceClass));
            return;
        }

        NotificationInfo notificationInfo = proxySDKConfig.defaultNotificationInfo;
        if (notificationInfo == null) {
            Timber.e(new Exception(), "[%s] Service Notification Info not provided - not able to start", System.identityHashCode(this));
            // Enters the foreground before stopping, which keeps a start made through
            // startForegroundService from ending without startForeground having been called.
            startForeground(notificationId, notification);
            stop(new Intent(ProxySDK.getComponent().context(), serviceClass));
        } else {
            notificationId = notificationInfo.getForegroundServiceNotificationId();
            startForeground(notificationId, NotificationUtil.getServiceNotification(this, notificationInfo.getTitle(), notificationInfo.getMessage(), false, true, notificationInfo));
        }
    }

    /***
     * Should be called when Foreground notification needs update
     */
    protected void updateServiceNotification(RxBleClient.State state) {

        // Rewrites the foreground notification for the given BLE state; any state not listed
        // leaves it unchanged.
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        if(notificationManager != null) {
            NotificationInfo notificationInfo = ProxySDK.getDefaultNotificationInfo();
            switch (state) {
                case READY:
                    String title = notificationInfo.getTitle();
                    String message = notificationInfo.getMessage();
                    // While power save mode is on, the battery saver alert is posted under id 3 at
                    // most once per 24 hours; in all other cases that notification is cancelled.
                    if (((PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE)).isPowerSaveMode() &&
                        isShowPowerSavingNotificationNecessary()) {
                        Timber.d("Showing Battery Saver enabled notification");
                        notificationManager.notify(3, NotificationUtil.getBatteryNotification(this,
                                getString(R.string.power_mode_notification_alert_title),
                                getString(R.string.power_mode_notification_alert_message),
                                getString(R.string.power_mode_notification_alert_big_message)));
                        // Recorded right after posting, which suppresses the alert for the next 24
                        // hours.
                        setPowerSavingNotificationShownTimeMills();
                    } else {
                        notificationManager.cancel(3);
                    }
                    // Reposting under the foreground id replaces any earlier error text with the
                    // configured title and message.
                    notificationManager.notify(notificationInfo.getForegroundServiceNotificationId(), NotificationUtil.getServiceNotification(this, title, message, false, true));
                    break;
                case LOCATION_PERMISSION_NOT_GRANTED:
                    title = getString(R.string.notification_title_location_not_granted);
                    message = getString(R.string.notification_content_location_not_granted);
                    notificationManager.notify(notificationInfo.getForegroundServiceNotificationId(), NotificationUtil.getServiceNotification(this, title, message, false, true));
                    break;
                case LOCATION_SERVICES_NOT_ENABLED:
                    title = getString(R.string.notification_title_location_not_enabled);
                    message = getString(R.string.notification_content_location_not_enabled);
                    notificationManager.notify(notificationInfo.getForegroundServiceNotificationId(), NotificationUtil.getServiceNotification(this, title, message, false, true));
                    break;
                case BLUETOOTH_NOT_ENABLED:
                    title = getString(R.string.notification_title_bluetooth_disabled);
                    message = getString(R.string.notification_content_bluetooth_disabled);
                    notificationManager.notify(notificationInfo.getForegroundServiceNotificationId(), NotificationUtil.getServiceNotification(this, title, message, false, true));
                    break;
                default:

            }
        }
    }

    /**
     * Replies to one messenger directly; unlike sendToAll, a RemoteException is passed on to the
     * caller and nothing is removed from messengerClients.
     */
    public void sendStatus(Messenger messenger) throws RemoteException {
        Message message = obtainStatusMessage();
        if (message != null && messenger != null) {
            messenger.send(message);
        }
    }
}
