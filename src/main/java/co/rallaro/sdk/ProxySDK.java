/*
 * Static entry point that an app calls to set up the SDK, run the BLE scanner and advertiser
 * services, and call the REST backend. init builds the SDKComponent and the Dagger component from
 * a ProxySDKConfig, saves that config for later restores, and sets up logging, notification
 * channels, telemetry and background jobs. BLE work goes to two bound services: the start methods
 * start and bind them, most fixture and presence methods send a Bundle-carrying Message through
 * the outbox Messenger, and replies come back through an inbox Messenger whose main-looper Handler
 * forwards them to app listeners. REST methods use Retrofit or OkHttp and report through
 * ApiCallback. All state sits in static fields shared by every caller, and most methods
 * dereference getComponent() directly, so init must have succeeded before they are called.
 */
package co.rallaro.sdk;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.ImageView;

import co.rallaro.sdk.api.AlertRequest;
import co.rallaro.sdk.api.Api;
import co.rallaro.sdk.api.AuxApi;
import co.rallaro.sdk.api.Card;
import co.rallaro.sdk.api.ColorTest;
import co.rallaro.sdk.api.CommandRequest;
import co.rallaro.sdk.api.CommandSetting;
import co.rallaro.sdk.api.CommandSettings;
import co.rallaro.sdk.api.CreateOrgRequest;
import co.rallaro.sdk.api.Fixture;
import co.rallaro.sdk.api.GroupMembersResponse;
import co.rallaro.sdk.api.GroupsResponse;
import co.rallaro.sdk.api.HealthStatus;
import co.rallaro.sdk.api.HistoryEntry;
import co.rallaro.sdk.api.MoshiBuilders;
import co.rallaro.sdk.api.Name;
import co.rallaro.sdk.api.OAuth;
import co.rallaro.sdk.api.Org;
import co.rallaro.sdk.api.OrgMember;
import co.rallaro.sdk.api.OrgMemberResponse;
import co.rallaro.sdk.api.OrgRequest;
import co.rallaro.sdk.api.OrgsResponse;
import co.rallaro.sdk.api.Presence;
import co.rallaro.sdk.api.PublicKeyRequest;
import co.rallaro.sdk.api.SelfReportSurvey;
import co.rallaro.sdk.api.SelfReportSurveyResponses;
import co.rallaro.sdk.api.Token;
import co.rallaro.sdk.api.User;
import co.rallaro.sdk.api.UserRequest;
import co.rallaro.sdk.api.VaccineResultBody;
import co.rallaro.sdk.api.VaccineTestResult;
import co.rallaro.sdk.api.cards.CardsResponse;
import co.rallaro.sdk.api.http.ApiCallback;
import co.rallaro.sdk.api.http.OAuthException;
import co.rallaro.sdk.api.user.UserJsonResponse;
import co.rallaro.sdk.component.SDKComponent;
import co.rallaro.sdk.di.DaggerSdkComponent;
import co.rallaro.sdk.di.NetworkDependencies;
import co.rallaro.sdk.di.SdkComponent;
import co.rallaro.sdk.dimodules.SdkNetworkDependenciesModule;
import co.rallaro.sdk.dimodules.SdkScheduledTasksDependenciesModule;
import co.rallaro.sdk.services.BaseService;
import co.rallaro.sdk.services.BleAdminScannerServiceListener;
import co.rallaro.sdk.services.BleAdvertiserService;
import co.rallaro.sdk.services.BleAdvertiserServiceListener;
import co.rallaro.sdk.services.BleOtaUpdateProgress;
import co.rallaro.sdk.services.BleScannerService;
import co.rallaro.sdk.services.BleScannerServiceListener;
import co.rallaro.sdk.services.NotificationInfo;
import co.rallaro.sdk.services.ProxyOperation;
import co.rallaro.sdk.services.RxBleClientStateListener;
import co.rallaro.sdk.settings.Setting;
import co.rallaro.sdk.tasks.advertiserguard.AdvertiserReStarterImpl;
import co.rallaro.sdk.util.CryptoUtil;
import co.rallaro.sdk.util.LocationSettingsRequestListener;
import co.rallaro.sdk.util.LocationSettingsResponseListener;
import co.rallaro.sdk.util.MarketAwareAnalyticsLogListener;
import co.rallaro.sdk.util.OAuthTokenStore;
import co.rallaro.sdk.util.ProxyEventListener;
import co.rallaro.sdk.util.ProxySDKPreferences;
import co.rallaro.sdk.util.SharedPreferencesUtil;
import com.github.slugify.Slugify;
import co.rallaro.sdk.util.SysLog;
import co.rallaro.sdk.util.TimberUtil;
import co.rallaro.telemetry.core.PxTelemetry;

import com.polidea.rxandroidble2.RxBleClient;
import com.squareup.moshi.JsonAdapter;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.polidea.rxandroidble2.LogOptions;
import com.polidea.rxandroidble2.LogConstants;

import androidx.core.os.ConfigurationCompat;

import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

import service.ApiService;

import di.ProxyDataDiProvider;

import timber.log.Timber;

/**
 * Every member is static, so the whole process shares one SDK state. Calls made before init, or
 * after a failed re-init, mostly fail with a NullPointerException because getComponent() returns
 * null.
 */
public class ProxySDK {
    /**
     * Set to false at the start of init(Context, ProxySDKConfig) and to true only after the
     * component is created. While it is false, getComponent() returns null and the BLE start
     * methods refuse to run.
     */
    private static boolean initSuccess;
    /**
     * Wall-clock time in milliseconds, recorded near the end of a successful init. It stays 0
     * until then.
     */
    private static long initAt;
    // Used for accessing Component dependencies
    private static SDKComponent component;
    // Used for accessing Dagger (ProxySDK) Component dependencies
    private static SdkComponent daggerSdkComponent;
    /**
     * Copied from the config during init. The token and verification calls read the client id from
     * the component instead of this field.
     */
    private static String clientId;
    /**
     * Used as the id of the general notification channel and as the prefix of the other three
     * channel ids. It is null until init runs.
     */
    private static String appId;
    /**
     * Filled by createUserAgent at the start of every init call, before the config is checked, and
     * returned as is by getUserAgent.
     */
    private static String UA;
    /**
     * Starts as PROD, and init replaces it only when the config carries a non-null env. A later
     * init with a null env therefore keeps the previous value. The photo URLs, the default card
     * picture and isProduction all read it.
     */
    private static ProxySDKEnv env = ProxySDKEnv.PROD;
    /**
     * init refuses to proceed when this is absent from the config. The channel-name getters
     * dereference it, so they fail before a successful init.
     */
    private static NotificationInfo defaultNotificationInfo;
    /**
     * Holds the config's theme, or a NORMAL-mode theme built in init when the config has none.
     */
    private static ProxySDKUITheme UITheme;
    /**
     * When true, startBleAdvertiserService returns at once without starting, binding or calling
     * its listener.
     */
    private static boolean unlockAutoDisabled;
    /**
     * Copied from the config during init and exposed unchanged through getApdm1.
     */
    private static boolean apdm1;
    /**
     * Holds the single RxBleClient state subscription. observeRxBleClientState subscribes again
     * only when this is null or disposed.
     */
    private static Disposable rxBleClientSubscription;
    /**
     * Disposed and cleared by disposeNearByKitSubscription.
     */
    private static Disposable rxNearbyDevicesSubscription;
    // BLE Scanner Messenger and connection
    private static Messenger scannerInboxMessenger;
    /**
     * Built from the binder in onServiceConnected and cleared on disconnect. Every scanner command
     * checks it for null and, when it is null, drops the command without logging. Commands issued
     * between start and connection are lost.
     */
    private static Messenger scannerOutboxMessenger;
    /**
     * True after bindService accepted the scanner binding. The unbind and stop methods check it so
     * that unbindService is only called for a registered connection.
     */
    private static boolean scannerBound;
    /**
     * On connect, the outbox is created first and a STATUS request is sent at once with the inbox
     * as replyTo, so the listener receives an initial status without any app action.
     */
    private static final ServiceConnection scannerServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Timber.i("ProxySDK BLE Scanner Service connected");
            // This must be assigned before any reply arrives, because BleScannerServiceHandler
            // accepts only messages whose replyTo equals this Messenger.
            scannerOutboxMessenger = new Messenger(service);
            try {
                Message msg = Message.obtain(null, BaseService.STATUS);
                // If no listener was ever passed, replyTo is null here and the service has no
                // inbox to answer to.
                msg.replyTo = scannerInboxMessenger;
                scannerOutboxMessenger.send(msg);
            } catch (RemoteException e) {
                // A RemoteException here means the service died between binding and this first
                // send. It is only logged.
                Timber.e(new Exception(e));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Timber.i("ProxySDK BLE Scanner Service disconnected");
            // Once this is null, later commands are dropped and the handler rejects replies, until
            // the system reconnects and onServiceConnected runs again.
            scannerOutboxMessenger = null;
        }
    };

    // BLE Advertiser Messenger and connection
    private static Messenger advertiserInboxMessenger;
    /**
     * Non-null only while the advertiser is connected. updateAdvertiserServiceData uses it to
     * decide whether its request was sent.
     */
    private static Messenger advertiserOutboxMessenger;
    /**
     * True after bindService accepted the advertiser binding. It guards unbindService in the
     * unbind and stop methods.
     */
    private static boolean advertiserBound;
    /**
     * Works like the scanner connection: it builds the outbox from the binder and asks for an
     * initial STATUS reply, which BleAdvertiserServiceHandler forwards to onAdvertiserStatus.
     */
    private static ServiceConnection advertiserServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Timber.i("ProxySDK BLE Advertiser Service connected");
            advertiserOutboxMessenger = new Messenger(service);
            try {
                Message msg = Message.obtain(null, BaseService.STATUS);
                msg.replyTo = advertiserInboxMessenger;
                advertiserOutboxMessenger.send(msg);
            } catch (RemoteException e) {
                Timber.e(new Exception(e));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Timber.i("ProxySDK BLE Advertiser Service disconnected");
            // Clearing the outbox makes the advertiser handler ignore later replies and makes
            // updateAdvertiserServiceData return false.
            advertiserOutboxMessenger = null;
        }
    };

    /**
     * Builds the two modules that ProxyDataDiProvider needs: a network module with a user-agent
     * builder and an OAuth token provider, and a tasks module with an AdvertiserReStarterImpl.
     * init calls it after the notification channels are created and before telemetry is
     * configured.
     */
    private static void configureSdkDi() {

        SdkNetworkDependenciesModule networkDependenciesModule =
                new SdkNetworkDependenciesModule(
                        NetworkDependencies.buildUserAgentBuilder(),
                        NetworkDependencies.buildOauthTokenProvider());

        SdkScheduledTasksDependenciesModule tasksModule =
                new SdkScheduledTasksDependenciesModule(new AdvertiserReStarterImpl());

        ProxyDataDiProvider.init(networkDependenciesModule, tasksModule);
    }

    /**
     * Determines if the services have been started and are running
     *
     * @param context The context of the application
     * @return True if both the advertiser and scanner are running and false in all other cases
     */
    public static boolean areBleServicesRunning(Context context) {
        boolean advertiserStatus = isBleAdvertiserRunning(context);
        boolean scannerStatus = isBleScannerRunning(context);

        return advertiserStatus && scannerStatus;
    }

    /**
     * Determines if the advertiser service has been started and is running
     *
     * @param context The context of the application
     * @return True if the advertiser is running and false in all other cases
     */
    public static boolean isBleAdvertiserRunning(Context context) {
        // Integer.MAX_VALUE asks for every running service entry. The match is on the fully
        // qualified class name only, so the check finds the service whichever process of the app
        // hosts it. Since Android O the platform returns only the caller's own services, which
        // still covers these classes.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null ActivityManager is treated as "not running" instead of throwing.
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (BleAdvertiserService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Determines if the scanner service has been started and is running
     *
     * @param context The context of the application
     * @return True if the scanner is running and false in all other cases
     */
    public static boolean isBleScannerRunning(Context context) {
        // Same lookup as isBleAdvertiserRunning, matching the BleScannerService class name
        // instead.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (BleScannerService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Determines if the current process is the one that hosts the BLE Scanner Service
     *
     * @param context The context of the application
     * @return True only if the scanner runs in its own process and this is that process
     */
    public static boolean isInServiceProcess(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            // GET_SERVICES is the flag requested, although only applicationInfo.processName is
            // read from the result. Any failure here yields false.
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
        } catch (Exception e) {
            Timber.e(new Exception(e), "Could not get package info for %s", context.getPackageName());
            return false;
        }
        // processName on ApplicationInfo is the default process that components use unless they
        // declare their own.
        String mainProcessName = packageInfo.applicationInfo.processName;
        ComponentName serviceComponent = new ComponentName(context, BleScannerService.class);
        ServiceInfo serviceInfo;
        try {
            // MATCH_DISABLED_COMPONENTS lets the lookup succeed even when the service component is
            // disabled in the manifest or at runtime.
            serviceInfo = packageManager.getServiceInfo(serviceComponent, PackageManager.MATCH_DISABLED_COMPONENTS);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        // When the service shares the main process there is no separate service process, so the
        // answer is false whichever process is calling.
        if (serviceInfo.processName.equals(mainProcessName)) {
            Timber.d("Did not expect service %s to run in main process %s", BleScannerService.class, mainProcessName);
            return false;
        }
        // The current process is identified by matching its pid in the running-process list,
        // because Process itself does not expose its name.
        int myPid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses;
        try {
            // Some devices or policies throw SecurityException here. The method then answers false
            // rather than propagating.
            runningAppProcesses = manager.getRunningAppProcesses();
        } catch (SecurityException e) {
            Timber.e(new Exception(e), "Could not get running app processes");
            return false;
        }
        ActivityManager.RunningAppProcessInfo myProcess = null;
        if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
                if (processInfo.pid == myPid) {
                    myProcess = processInfo;
                    break;
                }
            }
        }
        // If the pid is not in the list, for example because the list was null, the method answers
        // false.
        if (myProcess == null) {
            Timber.d("Could not find running process for %d", myPid);
            return false;
        }
        // Only an exact name match with the service's declared process counts as true.
        return myProcess.processName.equals(serviceInfo.processName);
    }

    /**
     * True when env is PROD, which is the default before init or when the config leaves env null.
     */
    public static boolean isProduction() {
        return env == ProxySDKEnv.PROD;
    }

    /**
     * Starts BLE Advertiser Service
     *
     * @param context the application context
     */
    public static void startBleAdvertiserService(Context context, boolean cmd1, boolean cmd2, BleAdvertiserServiceListener advertiserServiceListener) {
        Timber.i("ProxySDK start BLE Advertiser Service");
        // This early return skips the listener entirely, unlike the other failure paths below.
        if (unlockAutoDisabled) {
            Timber.d("Auto-Unlock is disabled by config, not starting Advertiser Service");
            return;
        }
        if (initSuccess) {
            // A null context falls back to the component's context. This is non-null here because
            // initSuccess is true only after the component is assigned.
            Context appContext = context == null ? getComponent().context() : context;
            ComponentName serviceName;
            Intent intent = new Intent(appContext, BleAdvertiserService.class);
            // Both flags write the same extra key, so when cmd1 and cmd2 are both true the value 3
            // replaces 1. When neither is set the intent carries no command extra at all.
            if (cmd1) {
                intent.putExtra("co.rallaro.sdk.services.command", 1);
            }
            if(cmd2) {
                intent.putExtra("co.rallaro.sdk.services.command", 3);
            }
            // BaseService.start returns the ComponentName of the service it started. A null
            // result, or one with an empty class name, is treated as a failed start.
            serviceName = BaseService.start(intent);
            String serviceNameStr = serviceName != null ? serviceName.getClassName() : null;
            if (!TextUtils.isEmpty(serviceNameStr)) {
                if (advertiserServiceListener != null) {
                    // A new inbox is created only when a listener is supplied, so a call with a
                    // null listener keeps any earlier inbox and its listener as the reply target.
                    advertiserInboxMessenger = new Messenger(new BleAdvertiserServiceHandler(advertiserServiceListener));
                }
                // Flags 0 omit BIND_AUTO_CREATE, so this binding does not create the service by
                // itself. The same intent, command extra included, is used for binding.
                boolean bindSucceed = appContext.bindService(intent, advertiserServiceConnection, 0);
                if (bindSucceed) {
                    // The bound flag is what later lets unbind and stop call unbindService without
                    // an IllegalArgumentException for an unregistered connection.
                    advertiserBound = true;
                    if (advertiserServiceListener != null) {
                        advertiserServiceListener.onStart(true);
                    }
                } else {
                    advertiserBound = false;
                    if (advertiserServiceListener != null) {
                        advertiserServiceListener.onStart(false);
                    }
                    Timber.w("ProxySDK failed to bind to advertiser");
                }
            } else {
                // Start failed, so no bind is attempted and advertiserBound keeps whatever value
                // it had.
                if (advertiserServiceListener != null) {
                    advertiserServiceListener.onStart(false);
                }
            }
        } else {
            Timber.e(new Exception(), "ProxySDK startBleAdvertiserService unable to start successfully - not initialized");
            if (advertiserServiceListener != null) {
                advertiserServiceListener.onStart(false);
            }
        }
    }

    /**
     * Starts BLE Scanner Service
     * Pass an instance of {@link BleScannerServiceListener} to be notified of status updates
     *
     * @param context         the application context
     */
    public static void startBleScannerService(Context context, boolean cmd1, boolean cmd2, BleScannerServiceListener scannerServiceListener) {
        Timber.i("ProxySDK start BLE Scanner Service");
        if (initSuccess) {
            Context appContext = context == null ? getComponent().context() : context;
            ComponentName serviceName;
            Intent intent = new Intent(appContext, BleScannerService.class);
            // As with the advertiser, cmd2's value 3 replaces cmd1's value 1 when both are true,
            // because they share the extra key.
            if (cmd1) {
                intent.putExtra("co.rallaro.sdk.services.command", 1);
            }
            if(cmd2) {
                intent.putExtra("co.rallaro.sdk.services.command", 3);
            }
            serviceName = BaseService.start(intent);
            String serviceNameStr = serviceName != null ? serviceName.getClassName() : null;
            if (!TextUtils.isEmpty(serviceNameStr)) {
                if (scannerServiceListener != null) {
                    // Only a non-null listener replaces the inbox. The inbox is the replyTo of
                    // every later scanner command, so this also redirects replies to earlier
                    // commands' outcomes.
                    scannerInboxMessenger = new Messenger(new BleScannerServiceHandler(scannerServiceListener));
                }
                // Flags 0 mean the bind only attaches to a service that already exists;
                // onServiceConnected fills scannerOutboxMessenger asynchronously.
                boolean bindSucceed = appContext.bindService(intent, scannerServiceConnection, 0);
                if (bindSucceed) {
                    scannerBound = true;
                    if (scannerServiceListener != null) {
                        // Reported before the connection exists. Scanner commands sent right after
                        // this callback can still be dropped because the outbox is not set yet.
                        scannerServiceListener.onStart(true);
                    }
                } else {
                    scannerBound = false;
                    if (scannerServiceListener != null) {
                        scannerServiceListener.onStart(false);
                    }
                    Timber.w("ProxySDK failed to bind to scanner");
                }
            } else {
                if (scannerServiceListener != null) {
                    scannerServiceListener.onStart(false);
                }
            }
        } else {
            Timber.e(new Exception(), "ProxySDK startBleScannerService unable to start successfully - not initialized");
            if (scannerServiceListener != null) {
                scannerServiceListener.onStart(false);
            }
        }
    }


    /**
     * Start BLE Advertiser and BLE Scanner Service
     * Pass an instance of {@link BleAdvertiserServiceListener} to be notified of advertiser status updates
     * Pass an instance of {@link BleScannerServiceListener} to be notified of scanner status updates
     *
     * @param context the application context
     */
    public static void startBleServices(Context context, boolean cmd1, BleAdvertiserServiceListener advertiserServiceListener, BleScannerServiceListener scannerServiceListener) {
        startBleAdvertiserService(context, cmd1, false, advertiserServiceListener);
        startBleScannerService(context, cmd1, false, scannerServiceListener);
    }

    /**
     * Unbind  BLE Advertiser Service
     *
     * @param context the application context
     */
    public static void unbindBleAdvertiserService(Context context) {
        Context appContext = context == null ? getComponent().context() : context;
        if (advertiserBound) {
            Timber.i("ProxySDK unbind BLE Advertiser Service");
            try {
                appContext.unbindService(advertiserServiceConnection);
            } catch (Exception e) {
                Timber.e(new Exception("ProxySDK failure to unbind BLE Advertiser Service"));
            }
            // Cleared even when unbindService threw, so the SDK never retries an unbind it
            // believes has already happened.
            advertiserBound = false;
        }
    }

    /**
     * Unbind BLE Scanner Service
     *
     * @param context the application context
     */
    public static void unbindBleScannerService(Context context) {
        Context appContext = context == null ? getComponent().context() : context;
        if (scannerBound) {
            Timber.i("ProxySDK unbind BLE Scanner Service");
            try {
                appContext.unbindService(scannerServiceConnection);
            } catch (Exception e) {
                Timber.e(new Exception("ProxySDK failure to unbind BLE Scanner Service"));
            }
            // The outbox Messenger is not cleared here; only onServiceDisconnected clears it.
            scannerBound = false;
        }
    }

    /**
     * Unbind BLE Advertiser and Scanner service
     *
     * @param context the application context
     */
    public static void unbindBleServices(Context context) {
        // The advertiser is unbound first, then the scanner. Neither service is stopped.
        unbindBleAdvertiserService(context);
        unbindBleScannerService(context);
    }

    /**
     * Stops BLE Advertiser Service
     *
     * @param context the application context
     */
    public static void stopBleAdvertiserService(Context context) {
        Timber.i("ProxySDK stop BLE Advertiser Service");
        Context appContext = context == null ? getComponent().context() : context;
        if (advertiserBound) {
            Timber.i("ProxySDK unbind BLE Advertiser Service");
            try {
                appContext.unbindService(advertiserServiceConnection);
            } catch (IllegalArgumentException e) {
                Timber.e(new Exception(e), "ProxySDK failed to unbind advertiser, service not registered");
            }
            advertiserBound = false;
        }
        Intent intent = new Intent(appContext, BleAdvertiserService.class);
        // The stop request is sent even when the advertiser was never bound, so a
        // started-but-unbound service is still stopped.
        BaseService.stop(intent);
    }

    /**
     * Stops BLE Scanner Service
     *
     * @param context the application context
     */
    public static void stopBleScannerService(Context context) {
        Timber.i("ProxySDK stop BLE Scanner Service");
        Context appContext = context == null ? getComponent().context() : context;
        if (scannerBound) {
            Timber.i("ProxySDK unbind BLE Scanner Service");
            try {
                appContext.unbindService(scannerServiceConnection);
            } catch (IllegalArgumentException e) {
                Timber.e(new Exception(e), "ProxySDK failed to unbind scanner, service not registered");
            }
            scannerBound = false;
        }
        Intent intent = new Intent(appContext, BleScannerService.class);
        // Sent regardless of binding state, mirroring the advertiser path.
        BaseService.stop(intent);
    }

    /**
     * Stops BLE Advertiser and BLE Scanner Service
     *
     * @param context the application context
     */
    public static void stopBleServices(Context context) {
        stopBleAdvertiserService(context);
        stopBleScannerService(context);
    }

    /**
     * Asks the scanner service to clear its cache for one fixture. Like every scanner command in
     * this class, it builds a Bundle (the constructor capacity is only a sizing hint), sets
     * replyTo to the inbox so the answer can return, and sends only when the outbox exists;
     * otherwise the request is dropped silently. The reply comes back as FIXTURE_CLEAR_CACHE and
     * reaches onFixtureClearCacheStatus for admin listeners.
     */
    public static void clearCache(String fixtureId) {
        Timber.i("[%s] ProxySDK clearCache", fixtureId);
        Bundle bundle = new Bundle(1);
        bundle.putString("co.rallaro.sdk.services.fixture_id", fixtureId);
        Message msg = Message.obtain(null, BaseService.FIXTURE_CLEAR_CACHE);
        msg.replyTo = scannerInboxMessenger;
        msg.setData(bundle);
        try {
            // A null outbox means the scanner is not connected yet or was disconnected. No error
            // is logged or reported in that case.
            if (scannerOutboxMessenger != null) scannerOutboxMessenger.send(msg);
        } catch (RemoteException e) {
            Timber.e(new Exception(e), "[%s] ProxySDK failed to clearCache, service is gone", fixtureId);
        }
    }

    /**
     * Carries the same fixture-id key as clearCache but a different what code.
     * BleScannerServiceHandler has no case for FIXTURE_CLEAR_CACHE_PRESENCEID_MAP, so any reply
     * with that code falls to the default branch and reaches no listener.
     */
    public static void clearFixtureCache(String fixtureId) {
        Timber.i("[%s] ProxySDK clearFixtureCache", fixtureId);
        Bundle bundle = new Bundle(1);
        bundle.putString("co.rallaro.sdk.services.fixture_id", fixtureId);
        Message msg = Message.obtain(null, BaseService.FIXTURE_CLEAR_CACHE_PRESENCEID_MAP);
        msg.replyTo = scannerInboxMessenger;
        msg.setData(bundle);
        try {
            if (scannerOutboxMessenger != null) scannerOutboxMessenger.send(msg);
        } catch (RemoteException e) {
            Timber.e(new Exception(e), "[%s] ProxySDK failed to clearFixtureCache, service is gone", fixtureId);
        }
    }

    /**
     * Sends an empty Bundle; the what code alone selects the operation in the service.
     */
    public static void refreshAllFixtureCache() {
        Timber.i("ProxySDK refreshAllFixtureCache");
        Bundle bundle = new Bundle(0);
        Message msg = Message.obtain(null, BaseService.PRESENCE_MANAGER_REFRESH_ALL_FIXTURES);
        msg.replyTo = scannerInboxMessenger;
        msg.setData(bundle);
        try {
            if (scannerOutboxMessenger != null) scannerOutboxMessenger.send(msg);
        } catch (RemoteException e) {
            Timber.e(new Exception(e), "ProxySDK failed to refreshAllFixtureCache, service is gone");
        }
    }

    /**
     * Passes the image as an absolute file path, not as file contents, so the scanner service must
     * be able to open that path. A null file throws at the first log line before anything is sent.
     * Progress returns later as FIXTURE_BLE_OTA_PROGRESS to
     * BleAdminScannerServiceListener.onBleOtaUpdateProgress.
     */
    public static void bleOtaUpdateFixtureSw(String fixtureId, File softwareImageFile) {
        Timber.i("Request update fixture id [%s] with image file=%s", fixtureId, softwareImageFile.getName());
        Bundle bundle = new Bundle(1);
        bundle.putString("co.rallaro.sdk.services.ota.fixture_id", fixtureId);
        // Only the path string crosses the process boundary, which keeps the Binder transaction
        // small regardless of image size.
        bundle.putString("co.rallaro.sdk.services.ota.image_file_path", softwareImageFile.getAbsolutePath());
        Message msg = Message.obtain(null, BaseService.FIXTURE_BLE_OTA);
        msg.replyTo = scannerInboxMessenger;
        msg.setData(bundle);
        try {
            if (scannerOutboxMessenger != null) scannerOutboxMessenger.send(msg);
        } catch (RemoteException e) {
            Timber.e(new Exception(e), "ProxySDK failed to update fixture: [%s] via BLE OTA to image [%s], service is gone", fixtureId, softwareImageFile.getName());
        }
    }

    /**
     * Sends the cancel code with no data Bundle. Like the other commands, it is dropped if the
     * scanner is not connected.
     */
    public static void bleOtaStop() {
        Message msg = Message.obtain(null, BaseService.CANCEL_BLE_OTA);
        msg.replyTo = scannerInboxMessenger;
        try {
            if (scannerOutboxMessenger != null) scannerOutboxMessenger.send(msg);
        } catch (RemoteException e) {
            Timber.e(new Exception(e), "ProxySDK failed to stop the current ota update, service is gone");
        }
    }

    /**
     * Close all ignored sessions on the BLE Scanner Service
     */
    public static void closeAllIgnoredSessions() {
        Timber.i("ProxySDK close all ignored sessions");
        Bundle bundle = new Bundle(1);
        Message msg = Message.obtain(null, BaseService.CLOSE_IGNORED_SESSIONS);
        msg.replyTo = scannerInboxMessenger;
        msg.setData(bundle);
        try {
            if (scannerOutboxMessenger != null) scannerOutboxMessenger.send(msg);
        } catch (RemoteException e) {
            Timber.e(new Exception(e), "ProxySDK failed to close all ignored sessions, service is gone");
        }
    }

    /**
     * Close all sessions on the BLE Scanner Service
     */
    public static void closeAllSessions() {
        Timber.i("ProxySDK close all sessions");
        Bundle bundle = new Bundle(1);
        Message msg = Message.obtain(null, BaseService.CLOSE_ALL_SESSIONS);
        msg.replyTo = scannerInboxMessenger;
        msg.setData(bundle);
        try {
            if (scannerOutboxMessenger != null) scannerOutboxMessenger.send(msg);
        } catch (RemoteException e) {
            Timber.e(new Exception(e), "ProxySDK failed to close all sessions, service is gone");
        }
    }

    /**
     * Sends the fixture id, presence id and network credentials to the scanner service as Bundle
     * strings. The answer arrives as FIXTURE_CONFIGURE_NETWORK and reaches
     * BleAdminScannerServiceListener.onConnectNetwork with the fixture id, status, code and an
     * optional message.
     */
    public static void configureFixtureNetwork(String presenceId, String fixtureId, String ssid, String password) {
        Timber.i("ProxySDK configure fixture= %s", fixtureId);
        Bundle bundle = new Bundle(1);
        bundle.putString("co.rallaro.sdk.services.presence_id", presenceId);
        bundle.putString("co.rallaro.sdk.services.fixture_id", fixtureId);
        bundle.putString("co.rallaro.sdk.services.ssid", ssid);
        bundle.putString("co.rallaro.sdk.services.password", password);
        Message msg = Message.obtain(null, BaseService.FIXTURE_CONFIGURE_NETWORK);
        msg.replyTo = scannerInboxMessenger;
        msg.setData(bundle);
        try {
            if (scannerOutboxMessenger != null) scannerOutboxMessenger.send(msg);
        } catch (RemoteException e) {
            Timber.e(new Exception(e), "ProxySDK failed to configure fixture to network, service is gone");
        }
    }

    /**
     * The outcome comes back as FIXTURE_DELETE and is forwarded to onFixtureDeleteStatus with the
     * fixture id echoed by the service.
     */
    public static void deleteFixture(String fixtureId) {
        Timber.i("[%s] ProxySDK deleteFixture", fixtureId);
        Bundle bundle = new Bundle(1);
        bundle.putString("co.rallaro.sdk.services.fixture_id", fixtureId);
        Message msg = Message.obtain(null, BaseService.FIXTURE_DELETE);
        msg.replyTo = scannerInboxMessenger;
        msg.setData(bundle);
        try {
            if (scannerOutboxMessenger != null) scannerOutboxMessenger.send(msg);
        } catch (RemoteException e) {
            Timber.e(new Exception(e), "[%s] ProxySDK failed to deleteFixture, service is gone", fixtureId);
        }
    }

    /**
     * The MAC address is sent under the formatted_name key together with the org id and presence
     * id. The result returns as FIXTURE_PROVISION and reaches onPresenceConfigure with an optional
     * provision message.
     */
    public static void provisionFixture(String fixtureMacAddress, String presenceOrgId, String presenceId) {
        Timber.i("ProxySDK provision fixture");
        Bundle bundle = new Bundle(1);
        bundle.putString("co.rallaro.sdk.services.formatted_name", fixtureMacAddress);
        bundle.putString("co.rallaro.sdk.services.org_id", presenceOrgId);
        bundle.putString("co.rallaro.sdk.services.presence_id", presenceId);
        Message msg = Message.obtain(null, BaseService.FIXTURE_PROVISION);
        msg.replyTo = scannerInboxMessenger;
        msg.setData(bundle);
        try {
            if (scannerOutboxMessenger != null) scannerOutboxMessenger.send(msg);
        } catch (RemoteException e) {
            Timber.e(new Exception(e), "ProxySDK failed to provision fixture, service is gone");
        }
    }

    /**
     * The reply is FIXTURE_HEALTH carrying a parcelable HealthStatus. The handler forwards it to
     * onHealthRead only when the status is present and non-null.
     */
    public static void readFixtureHealth(String fixture) {
        Timber.i("ProxySDK readFixtureHealth: %s", fixture);
        Bundle bundle = new Bundle(1);
        bundle.putString("co.rallaro.sdk.services.fixture_id", fixture);
        Message msg = Message.obtain(null, BaseService.FIXTURE_HEALTH);
        msg.replyTo = scannerInboxMessenger;
        msg.setData(bundle);
        try {
            if (scannerOutboxMessenger != null) scannerOutboxMessenger.send(msg);
        } catch (RemoteException e) {
            Timber.e(new Exception(e), "ProxySDK failed to read fixture health, service is gone");
        }
    }

    /**
     * A null or empty list sends nothing.
     */
    public static void refreshCard(List<String> refreshIds) {
        Timber.i("ProxySDK refresh presences");
        if (refreshIds != null && refreshIds.size() > 0) {
            // The ids are copied into an ArrayList because Bundle.putStringArrayList accepts only
            // that type.
            ArrayList<String> presenceIds = new ArrayList<>(refreshIds.size());
            presenceIds.addAll(refreshIds);
            Bundle bundle = new Bundle(1);
            bundle.putStringArrayList("co.rallaro.sdk.services.presence_list", presenceIds);
            Message msg = Message.obtain(null, BaseService.PRESENCE_REFRESH);
            msg.replyTo = scannerInboxMessenger;
            msg.setData(bundle);
            try {
                if (scannerOutboxMessenger != null) scannerOutboxMessenger.send(msg);
            } catch (RemoteException e) {
                Timber.e(new Exception(e), "ProxySDK failed to refresh card, service is gone");
            }
        }
    }

    /**
     * A null card id sends nothing, though the request is still logged.
     */
    public static void refreshCardPresences(String cardId) {
        Timber.i("ProxySDK refreshCardPresences for cardId=%s", cardId);
        if (cardId != null) {
            Bundle bundle = new Bundle(1);
            bundle.putString("co.rallaro.sdk.services.card_id", cardId);
            Message msg = Message.obtain(null, BaseService.CARD_REFRESH);
            msg.replyTo = scannerInboxMessenger;
            msg.setData(bundle);
            try {
                if (scannerOutboxMessenger != null) scannerOutboxMessenger.send(msg);
            } catch (RemoteException e) {
                Timber.e(new Exception(e), "ProxySDK failed to refresh card presences, service is gone");
            }
        }
    }

    /**
     * Sends the same PRESENCE_MANAGER_REFRESH_ALL code that invalidatePresenceCache sends, but
     * without the process check or the local cache invalidation.
     */
    public static void resetPresenceManager() {
        Timber.i("ProxySDK resetPresenceManager");
        Bundle bundle = new Bundle(0);
        Message msg = Message.obtain(null, BaseService.PRESENCE_MANAGER_REFRESH_ALL);
        msg.replyTo = scannerInboxMessenger;
        msg.setData(bundle);
        try {
            if (scannerOutboxMessenger != null) scannerOutboxMessenger.send(msg);
        } catch (RemoteException e) {
            Timber.e(new Exception(e), "ProxySDK failed to resetPresenceManager, service is gone");
        }
    }

    /**
     * Sends presence id, fixture id and update type id as strings. The service's answer arrives as
     * FIXTURE_SOFTWARE_UPDATE and is forwarded to onPresenceSoftwareUpdate with an optional
     * message.
     */
    public static void triggerSoftwareUpdate(String presenceId, String fixtureId, String softwareUpdateTypeId) {
        Timber.i("ProxySDK trigger software update");
        Bundle bundle = new Bundle(1);
        bundle.putString("co.rallaro.sdk.services.presence_id", presenceId);
        bundle.putString("co.rallaro.sdk.services.fixture_id", fixtureId);
        bundle.putString("co.rallaro.sdk.services.pdate_type_id", softwareUpdateTypeId);
        Message msg = Message.obtain(null, BaseService.FIXTURE_SOFTWARE_UPDATE);
        msg.replyTo = scannerInboxMessenger;
        msg.setData(bundle);
        try {
            if (scannerOutboxMessenger != null) scannerOutboxMessenger.send(msg);
        } catch (RemoteException e) {
            Timber.e(new Exception(e), "ProxySDK failed to update fixture software, service is gone");
        }
    }

    /**
     * The presence id travels under its own refresh_presence_id key, separate from the presence_id
     * key the other commands use.
     */
    public static void refreshPresenceById(String presenceId) {
        Timber.i("ProxySDK refreshPresenceById");
        Bundle bundle = new Bundle(1);
        bundle.putString("co.rallaro.sdk.services.refresh_presence_id", presenceId);
        Message msg = Message.obtain(null, BaseService.REFRESH_SINGLE_PRESENCE);
        msg.replyTo = scannerInboxMessenger;
        msg.setData(bundle);
        try {
            if (scannerOutboxMessenger != null) scannerOutboxMessenger.send(msg);
        } catch (RemoteException e) {
            Timber.e(new Exception(e), "ProxySDK refresh presence by id, service is gone");
        }
    }

    /**
     * Updates the name of a fixture through the BLE Scanner Service
     * @param fixtureId
     * @param updatedName
     */
    public static void updateName(String fixtureId, String updatedName) {
        Timber.i("[%s] updateName to name=%s", fixtureId, updatedName);
        Bundle bundle = new Bundle(1);
        bundle.putString("co.rallaro.sdk.services.fixture_id", fixtureId);
        bundle.putString("co.rallaro.sdk.services.fixture_name", updatedName);
        Message msg = Message.obtain(null, BaseService.FIXTURE_UPDATE_NAME);
        msg.replyTo = scannerInboxMessenger;
        msg.setData(bundle);
        try {
            if (scannerOutboxMessenger != null) scannerOutboxMessenger.send(msg);
        } catch (RemoteException e) {
            Timber.e(new Exception(e), "[%s] ProxySDK failed to update name, service is gone", fixtureId);
        }
    }

    /**
     * After this request, diagnostic lines arrive as FIXTURE_DIAG_EVENTS messages and are passed
     * one by one to onDiagnosticLog until diagEventStop is sent.
     */
    public static void diagEventSubscribe(String fixtureId) {
        Timber.i("diagEventSubscribe Request diag events of fixture id [%s]", fixtureId);
        Bundle bundle = new Bundle(1);
        bundle.putString("co.rallaro.sdk.services.diag_fixture_id", fixtureId);
        Message msg = Message.obtain(null, BaseService.FIXTURE_DIAG_EVENTS);
        msg.replyTo = scannerInboxMessenger;
        msg.setData(bundle);
        try {
            if (scannerOutboxMessenger != null) scannerOutboxMessenger.send(msg);
        } catch (RemoteException e) {
            Timber.e(new Exception(e), "ProxySDK failed to get diag events of fixture: [%s]e", fixtureId);
        }
    }

    /**
     * Sends the stop code with an empty Bundle and no fixture id, so it ends whatever diagnostic
     * stream is active.
     */
    public static void diagEventStop() {
        Timber.i("diagEventStop Request stop diag events");
        Bundle bundle = new Bundle(1);
        Message msg = Message.obtain(null, BaseService.FIXTURE_STOP_DIAG_EVENTS);
        msg.replyTo = scannerInboxMessenger;
        msg.setData(bundle);
        try {
            if (scannerOutboxMessenger != null) scannerOutboxMessenger.send(msg);
        } catch (RemoteException e) {
            Timber.e(new Exception(e), "ProxySDK failed to stop events.");
        }
    }

    /**
     * Merges the server's card list into the user object and the cards cache. Cards are keyed by
     * id in a LinkedHashMap, so a repeated id keeps its first position but takes the later card's
     * value. Nothing is replaced or cached when user or user.cards is null. The sorted list is
     * written to the cache only after the cache is invalidated, so stale entries do not survive.
     */
    private static void updateCardsFromUserAndIdentity(User user, CardsResponse cardsResponse) {
        Map<String, Card> cards = new LinkedHashMap<>();

        if (cardsResponse != null && cardsResponse.items != null) {
            for (Card card : cardsResponse.items) {
                Timber.i("Card received of name=%s, schema=%s, id=%s, status=%s", card.name(), card.type(), card.id(), card.status());
                // A null card id is still accepted as a map key, so all cards with a null id
                // collapse into one entry.
                cards.put(card.id(), card);
            }
        }

        if (user != null && user.cards != null) {
            // The user's list is cleared and refilled in place, so other holders of the same list
            // object see the new contents.
            user.cards.clear();
            user.cards.addAll(cards.values());

            // sort the cards
            Collections.sort(user.cards, (c1, c2) -> {
                // Enabled cards sort before disabled ones. For example, enabled "B", disabled "A"
                // and enabled "C" end up as B, C, A: the enabled pair is ordered by name, and A
                // goes last despite its name.
                int cmp = c1.enabled() == c2.enabled() ? 0 : c1.enabled() ? -1 : 1;
                if (cmp == 0) {
                    // When either name is null, the two cards compare equal and keep their
                    // relative order.
                    if (c1.name() != null && c2.name() != null) {
                        cmp = c1.name().compareTo(c2.name());
                    }
                }
                return cmp;
            });

            for (Card c : user.cards) {
                // Each card's owner data is refreshed from the user's ownerOfOrg list before the
                // list is cached.
                c.updateOwnerFromOrgList(user.ownerOfOrg);
            }
            getComponent().invalidateCardsCache();
            putCachedCards(user.cards);
        }
    }

    /**
     * Invalidate presence cache
     */
    private static void invalidatePresenceCache() {
        getComponent().invalidatePresenceCache();
        Timber.i("ProxySDK close all sessions");
        // Uses the component field directly; getComponent() on the previous line has already been
        // dereferenced, so an uninitialized SDK fails there first.
        if (!isInServiceProcess(component.context())) {
            Bundle bundle = new Bundle(1);
            Message msg = Message.obtain(null, BaseService.PRESENCE_MANAGER_REFRESH_ALL);
            msg.replyTo = scannerInboxMessenger;
            msg.setData(bundle);
            try {
                if (scannerOutboxMessenger != null) scannerOutboxMessenger.send(msg);
            } catch (RemoteException e) {
                Timber.e(new Exception(e), "ProxySDK failed to close all sessions, service is gone");
            }
        }
    }

    /**
     * Invalidate cards, timeline, geofences and presence cache
     */
    public static void invalidateCaches() {
        Timber.i("ProxySDK invalidate all caches");
        try {
            getComponent().invalidateTimelineCache();
            getComponent().invalidateGeoFencesCache();
            getComponent().invalidateExpirablesCache();
            getComponent().invalidateCardsCache();
            getComponent().invalidatePicasso();
            closeAllSessions();
            invalidatePresenceCache();
        } catch (Exception e) {
            Timber.e(new Exception(e));
        }
    }

    /**
     * Returns true once the geofence watch is scheduled. The method refuses when init has not
     * succeeded, and init itself calls it as its last step.
     */
    public static boolean startGeoFencesService() {
        if (initSuccess) {
            SDKComponent component = getComponent();
            if (component != null) {
                component.geoFencesManager().scheduleStartWatch();
                return true;
            }
        } else {
            Timber.e(new Exception(), "ProxySDK startGeoFencesService unable to start successfully - SDK not initialized");
        }
        return false;
    }

    /**
     * Unlike the start method it does not check initSuccess, but getComponent() returns null
     * before init, so the result is false there.
     */
    public static boolean stopGeoFencesService() {
        SDKComponent component = getComponent();
        if (component != null) {
            component.geoFencesManager().scheduleStopWatch();
            return true;
        }
        return false;
    }

    /**
     * Sends the org ids to the scanner and reports through callback exactly once. Success means
     * only that the message reached the scanner's Messenger, not that the presences were fetched.
     * When the outbox is null or send throws, the finally block reports failure. A null orgIds
     * list throws in the ArrayList copy before any callback.
     */
    public static void preFetchPresencesByOrgIdList(List<String> orgIds,ApiCallback<Boolean> callback) {
        Timber.i("ProxySDK preFetchCards");
        Bundle bundle = new Bundle(1);
        boolean resultSuccess=false;
        // putStringArrayList requires an ArrayList, hence the copy of the caller's List.
        ArrayList<String> orgIdsArrayList = new ArrayList<String>(orgIds);

        bundle.putStringArrayList("co.rallaro.sdk.services.presence_pre_fetch_list", orgIdsArrayList);

        Message msg = Message.obtain(null, BaseService.PRESENCE_PRE_FETCH);
        msg.replyTo = scannerInboxMessenger;
        msg.setData(bundle);
        try {
            if (scannerOutboxMessenger != null) {
                scannerOutboxMessenger.send(msg);
                // The flag is set before onSuccess runs, so an exception thrown inside the
                // caller's onSuccess does not also trigger onFailure from the finally block.
                resultSuccess=true;
                callback.onSuccess(true);
            }
        } catch (RemoteException e) {
            Timber.e(new Exception(e), "ProxySDK failed to preFetch cards, service is gone");

        } finally {
            // Covers both a missing outbox and a RemoteException, since neither path sets
            // resultSuccess.
            if(!resultSuccess){
                callback.onFailure(new Exception("Error prefetching Presences by Org Id"));
            }
        }

    }

    /**
     * Sends the public key to the server. The callback is optional. A non-2xx response fails with
     * the status code as the exception message, for example "403", without parsing the error body.
     */
    public static void updateSessionPublicKey(String publicKey, ApiCallback<Void> callback) {
        PublicKeyRequest pkR = new PublicKeyRequest(publicKey);
        getComponent().api().updatePublicKey(pkR).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    Timber.d("updateSessionPublicKey Success");
                    if (callback != null) callback.onSuccess((Void) response.body());
                } else {
                    Timber.w("updateSessionPublicKey Failed status=%d", response.code());
                    if (callback != null) callback.onFailure(new Exception(String.valueOf(response.code())));
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                Timber.e(new Exception(t), "updateSessionPublicKey Failed: %s", t.getMessage());
                if (callback != null) callback.onFailure(t);
            }
        });
    }

    /**
     * Sends a command request whose auto-unlock setting is marked disabled. On success it calls
     * the callback first and then sends a "reset" presence command to the scanner, passing the
     * fixture id as the presence id. The callback must be non-null here, unlike in
     * updateSessionPublicKey.
     */
    public static void disableAutoUnlock(String fixtureId, ApiCallback<Void> callback) {
        Api api = getComponent().api();
        CommandSetting autoUnlock = new CommandSetting();
        autoUnlock.disabled = true;
        CommandSettings commandSettings = new CommandSettings();
        commandSettings.unlockAuto = autoUnlock;
        CommandRequest commandRequest = new CommandRequest();
        commandRequest.commandSettings = commandSettings;
        api.disableAutoUnlock(fixtureId, commandRequest).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    Timber.d("[%s] disableAutoUnlock success", fixtureId);
                    callback.onSuccess((Void) response.body());
                    // The reset runs only after the server accepted the change. It is dropped
                    // silently if the scanner is not connected.
                    ProxySDK.sendPresenceCommand(fixtureId, "reset");
                } else {
                    Timber.w("[%s] disableAutoUnlock Failed status=%d", fixtureId, response.code());
                    callback.onFailure(new Exception(String.valueOf(response.code())));
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Timber.e(new Exception(t), "[%s] disableAutoUnlock Failed: %s", fixtureId, t.getMessage());
                callback.onFailure(t);
            }
        });
    }

    /**
     * Same flow as disableAutoUnlock, but the request carries the range as the auto-unlock RSSI
     * threshold instead of the disabled flag. The value is passed through unchecked.
     */
    public static void saveRange(String fixtureId, int range, ApiCallback<Void> callback) {
        Api api = getComponent().api();
        CommandSetting autoUnlock = new CommandSetting();
        autoUnlock.rssiThreshold = range;
        CommandSettings commandSettings = new CommandSettings();
        commandSettings.unlockAuto = autoUnlock;
        CommandRequest commandRequest = new CommandRequest();
        commandRequest.commandSettings = commandSettings;
        api.saveRange(fixtureId, commandRequest).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    Timber.d("[%s] saveRange Success", fixtureId);
                    callback.onSuccess((Void) response.body());
                    // As in disableAutoUnlock, the scanner is asked to reset that fixture after
                    // the server confirms the new threshold.
                    ProxySDK.sendPresenceCommand(fixtureId, "reset");
                } else {
                    Timber.w("[%s] saveRange Failed status=%d", fixtureId, response.code());
                    callback.onFailure(new Exception(String.valueOf(response.code())));
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Timber.e(new Exception(t), "[%s] saveRange Failed: %s", fixtureId, t.getMessage());
                callback.onFailure(t);
            }
        });
    }

    /**
     * Fire-and-forget request with no callback. Results appear only in the logs.
     */
    public static void sendTestNotification(String title, String message) {
        AlertRequest alertRequest = new AlertRequest();
        // An AlertRequest without arguments is sent only when both strings are empty. If either
        // one has text, both are passed on, even if the other is null or empty.
        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(message)) {
            alertRequest = new AlertRequest(title, message);
        }
        getComponent().api().sendTestNotification(alertRequest).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    Timber.d("sendTestNotification Success");
                } else {
                    Timber.w("sendTestNotification Failed status=%d", response.code());
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                Timber.e(new Exception(t), "sendTestNotification Failed: %s", t.getMessage());
            }
        });
    }

    /**
     * The id may be a presence id or a roaming id. The scanner's reply returns as PRESENCE_COMMAND
     * and reaches onPresenceCommand only for admin listeners, and only when the reply carries both
     * an id and a type.
     */
    public static void sendPresenceCommand(String presenceIdOrRoamingId, String command) {
        Timber.i("ProxySDK send presence command to id=%s, type=%s", presenceIdOrRoamingId, command);
        Bundle bundle = new Bundle(2);
        bundle.putString("co.rallaro.sdk.services.id", presenceIdOrRoamingId);
        bundle.putString("co.rallaro.sdk.services.type", command);
        Message msg = Message.obtain(null, BaseService.PRESENCE_COMMAND);
        msg.replyTo = scannerInboxMessenger;
        msg.setData(bundle);
        try {
            if (scannerOutboxMessenger != null) scannerOutboxMessenger.send(msg);
        } catch (RemoteException e) {
            Timber.e(new Exception(e), "ProxySDK failed to send command, service is gone");
        }
    }

    /**
     * Stores the list under the single key "cards" and logs any failure. Callers see no error when
     * the SDK is not initialized.
     */
    private static void putCachedCards(List<Card> cards) {
        try {
            getComponent().cardsCache().put("cards", cards);
        }catch (Exception e){
            Timber.e(new Exception(e),"putCachedCards Failed: %s", e.getMessage());
        }
    }

    /**
     * Returns null when nothing is cached, when the SDK is not initialized, or when the read
     * fails. The cast is unchecked, so a value of another type would fail only when its elements
     * are used.
     */
    public static List<Card> getCachedCards() {
        List<Card> cards = null;
        try {
            cards = (List<Card>) getComponent().cardsCache().get("cards");
        } catch (Exception e) {
            Timber.e(new Exception(e));
        }
        return cards;
    }

    /**
     * Stores the timeline under the single key "timeline"; failures are logged and ignored.
     */
    public static void putCachedTimeline(List<HistoryEntry> timeline) {
        try {
            getComponent().timelineCache().put("timeline", timeline);
        }catch (Exception e){
            Timber.e(new Exception(e),"putCachedTimeline Failed: %s", e.getMessage());
        }
    }

    /**
     * Returns null when the timeline is absent or cannot be read. The cast is unchecked, as in
     * getCachedCards.
     */
    public static List<HistoryEntry> getCachedTimeline() {
        List<HistoryEntry> timeline = null;
        try {
            timeline = (List<HistoryEntry>) getComponent().timelineCache().get("timeline");
        } catch (Exception e) {
            Timber.e(new Exception(e));
        }
        return timeline;
    }

    /**
     * Looks only in the cards cache and never calls the server. Ids match case-insensitively, and
     * the loop does not stop at the first match, so the last matching card wins. A null cardId
     * matches nothing and yields null.
     */
    public static Card getCard(String cardId) {
        Card card = null;
        List<Card> cards = getCachedCards();
        if (cards != null) {
            for (Card c : cards) {
                if (c != null && c.id() != null && c.id().equalsIgnoreCase(cardId)) {
                    card = c;
                }
            }
        }
        return card;
    }

    /**
     * Delegates to the component, so it throws before init.
     */
    public static String getDeviceId() {
        return getComponent().deviceId();
    }

    /**
     * Returns the id set by init from the old preferences, or by getUser or updateUser after their
     * responses.
     */
    public static String getUserid() {
        return getComponent().userId();
    }

    public static String getAppId() {
        return appId;
    }

    public static boolean getApdm1() {
        return apdm1;
    }

    /**
     * Returns the id of the presence manager's immediate self presence, or null when there is no
     * presence manager or no self presence yet.
     */
    public static String getRoamingId(){
        if(getComponent().presenceManager() != null && getComponent().presenceManager().getImmediateSelf() != null){
            return getComponent().presenceManager().getImmediateSelf().id;
        }
        return null;
    }
    /**
     * Returns true only when a token can be loaded. Before init it returns false, and
     * getComponent() logs an error with a stack trace on every call.
     */
    public static boolean isAuth() {
        return getComponent() != null &&
                getComponent().oAuthResolver() != null &&
                getComponent().oAuthResolver().loadToken() != null;
    }

    /**
     * Returns null, and logs an exception with its stack trace, whenever init has not succeeded.
     * Most public methods dereference the result directly, so they throw a NullPointerException in
     * that state.
     */
    public static SDKComponent getComponent() {
        if (!initSuccess || component == null) {
            Timber.e(new Exception(), "ProxySDK has not been initialized");
            return null;
        }
        return component;
    }

    /**
     * Returns null until the first init call builds the Dagger component. Every later init
     * replaces the instance.
     */
    public static synchronized SdkComponent getDaggerSdkComponent() {
        return daggerSdkComponent;
    }

    /**
     * Returns null instead of throwing before init, unlike most component-backed getters.
     */
    public static OAuthTokenStore getOAuthTokenStore() {
        return getComponent() != null ? getComponent().oAuthResolver() : null;
    }

    public static String getUserAgent() {
        return UA;
    }

    /**
     * No separator is inserted: the photo base URL is followed directly by ".default/coral", so
     * the base URL's own ending decides the path.
     */
    public static String getDefaultCardPicture() {
        return String.format("%s.default/coral", env.photoBaseUrl);
    }

    /**
     * Example: an appId of "com.example.app" gives "com.example.app.alerts". Before init, appId is
     * null and the result is "null.alerts".
     */
    public static String getAlertsChannelId() {
        return appId + ".alerts";
    }

    /**
     * Example: a channel name of "Door" gives "Door Alerts". It throws before init because
     * defaultNotificationInfo is null then.
     */
    public static String getAlertsChannelName() {
        return defaultNotificationInfo.getNotificationChannelName() + " Alerts";
    }

    /**
     * Same scheme as the alerts id, with the ".battery" suffix.
     */
    public static String getBatteryChannelId() {
        return appId + ".battery";
    }

    /**
     * Appends " Battery Saver" to the configured channel name.
     */
    public static String getBatteryChannelName() {
        return defaultNotificationInfo.getNotificationChannelName() + " Battery Saver";
    }

    /**
     * Same scheme as the alerts id, with the ".experience" suffix.
     */
    public static String getExperienceChannelId() {
        return appId + ".experience";
    }

    /**
     * Appends " Experience" to the configured channel name.
     */
    public static String getExperienceChannelName() {
        return defaultNotificationInfo.getNotificationChannelName() + " Experience";
    }

    /**
     * A null or empty registration token skips initialization and only logs. Otherwise the token
     * and context are handed to the component's push notifications client manager.
     */
    public static void initPushNotificationsClient(Context context, String registrationToken) {
        if (!TextUtils.isEmpty(registrationToken)) {
            Timber.i("initPushNotificationsClient: %s", registrationToken);
            getComponent().pushNotificationsClientManager().init(context, registrationToken);
        } else {
            Timber.i("initPushNotificationsClient: skipping init - no clientId passed");
        }
    }

    /**
     * Reads the JSON config that the last successful-enough init saved under the config preference
     * key. It returns null when nothing is stored or when the JSON cannot be parsed. init(Context)
     * relies on this to start without a caller-supplied config.
     */
    public static ProxySDKConfig fetchConfig(Context context) {
        JsonAdapter<ProxySDKConfig> adapter = MoshiBuilders.buildPlainMoshi().adapter(ProxySDKConfig.class);
        ProxySDKPreferences preferences = new ProxySDKPreferences(context);
        String serializedConfig = preferences.getString("co.rallaro.sdk.tray.PREFERENCE_CONFIG_KEY", null);
        ProxySDKConfig config = null;
        if (serializedConfig != null) {
            try {
                config = adapter.fromJson(serializedConfig);
            } catch (IOException e) {
                Timber.e(new IOException(e), "Could not de-serialize sdk config");
            }
        }
        return config;
    }

    /**
     * Serializes with the same plain Moshi adapter that fetchConfig reads with, so the two stay
     * compatible.
     */
    private static void saveConfig(Context context, ProxySDKConfig config) {
        String serializedConfig = MoshiBuilders.buildPlainMoshi().adapter(ProxySDKConfig.class).toJson(config);
        new ProxySDKPreferences(context).put("co.rallaro.sdk.tray.PREFERENCE_CONFIG_KEY", serializedConfig);
    }

    /**
     * After this, init(Context) finds no config and logs an error instead of initializing.
     */
    public static void clearConfig(Context context) {
        new ProxySDKPreferences(context).remove("co.rallaro.sdk.tray.PREFERENCE_CONFIG_KEY");
    }

    /**
     * Does nothing when the SDK is already initialized. Otherwise it restores the config saved by
     * an earlier init and runs the full init. A missing or unreadable config is logged and leaves
     * the SDK uninitialized.
     */
    public static void init(Context context) {
        if (!initSuccess || component == null) {
            ProxySDKConfig config = fetchConfig(context);
            if (config == null) {
                Timber.e(new Exception(), "ProxySDK config not found!");
            } else {
                init(context, config);
            }
        }
    }

    /**
     * Full initialization; the order of steps matters. Clearing initSuccess first makes
     * getComponent() return null during re-init. The Dagger component and user agent are built
     * before the config is checked, so they are rebuilt even when init then returns false. A
     * config without notification info returns false and leaves initSuccess false, which also
     * turns off an SDK that was working before this call.
     */
    public static boolean init(Context context, ProxySDKConfig config) {
        Timber.i("ProxySDK init");
        initSuccess = false;
        // The application context is used so the Dagger component does not hold on to an Activity
        // passed in as context.
        buildDaggerSdkComponent(context.getApplicationContext());
        createUserAgent(context);

        if(config.defaultNotificationInfo == null) {
            Timber.e(new Exception(), "ProxySDK Notification Info not provided - not able to init SDK");
            return false;
        }
        appId = config.appId;
        clientId = config.clientId;
        // A null env in the config keeps the current value, which starts as PROD.
        env = config.env != null ? config.env : env;
        defaultNotificationInfo = config.defaultNotificationInfo;
        ProxySDKUITheme defaultTheme = new ProxySDKUITheme.Builder()
                .setProxySDKUIThemeMode(ProxySDKUITheme.ProxySDKUIThemeMode.NORMAL)
                .build();
        // Callers always get a theme from getUITheme after init, falling back to NORMAL mode.
        UITheme = config.uiTheme != null ? config.uiTheme : defaultTheme;
        unlockAutoDisabled = config.unlockAutoDisabled;
        apdm1 = config.apdm1;
        // The component is created after env is settled, so it is built for the configured
        // environment.
        component = SDKComponent.create(context, config.clientId, new OAuthTokenStore(context), env, config.fileLoggingEnabled, config.fileLogUploadingEnabled, config.fileLogUploadingDomains, config.fileLogUploadingUsers, config.debugNotifications);
        // Set right after the component exists, because the remaining steps call getComponent(),
        // which would otherwise return null.
        initSuccess = true;

        // hydrate component from old preferences
        Map<String, ?> prefs = SharedPreferencesUtil.getAppSharedPreferences(context);
        if (prefs != null) {
            String userId = (String) prefs.get("co.rallaro.sdk.PREFERENCE_USER_INFO_ID");
            if (userId != null) {
                getComponent().setUserId(userId);
            }
        }

        // The config is saved after the component is built but before the remaining setup, so a
        // later init(Context) can restore it even if a following step throws.
        saveConfig(context, config);

        // global rx error handler
        RxJavaPlugins.setErrorHandler(e -> Timber.e(e, "RxJava unexpected error."));

        // RxAndroidBle output goes to Timber under the library's own tag, with full MAC addresses,
        // full UUIDs and attribute values logged, but not every scanned peripheral.
        RxBleClient.updateLogOptions(new LogOptions.Builder()
                .setLogLevel(LogConstants.INFO)
                .setMacAddressLogSetting(LogConstants.MAC_ADDRESS_FULL)
                .setUuidsLogSetting(LogConstants.UUIDS_FULL)
                .setShouldLogAttributeValues(true)
                .setShouldLogScannedPeripherals(false)
                .setLogger((level, tag, msg) -> Timber.tag(tag).log(level, msg))
                .build());

        // Needs appId and defaultNotificationInfo, both assigned above.
        createNotificationChannel(context, appId);

        configureSdkDi();

        // Needs the Dagger component built at the start of init, since telemetry is read from it.
        configureTelemetry(context);

        // File logging and background jobs are set up only when a token is already stored. A fresh
        // install gets them on the next init after login.
        if (isAuth()) {
            if (getComponent().logsEnabledSetting().get()) {
                Timber.i("ProxySDK Planting file logging timber tree");
                TimberUtil.plantFileLoggingTree(getComponent().context());
            }
            softJobsSchedule();
        }
        // Recorded after the auth-dependent setup, so it reflects when initialization finished
        // rather than when it began.
        initAt = System.currentTimeMillis();

        SysLog.d("1.1.1.2.1");

        // Called on every init; whether an existing key pair is kept is up to CryptoUtil.
        CryptoUtil.generateKeypair(context);
        // Runs after initSuccess is true, so the start check inside it passes.
        startGeoFencesService();

        return true;
    }

    /**
     * Skips telemetry entirely inside the scanner's separate process, so only the other processes
     * initialize it and register the collector named after ApiService.
     */
    private static void configureTelemetry(Context context) {
        // Don't do anything else with telemetry while we're in the service process
        if (isInServiceProcess(context)) {
            return;
        }
        PxTelemetry pxTelemetry = ProxySDK.getDaggerSdkComponent().getTelemetry();
        pxTelemetry.initialize();
        pxTelemetry.registerCollector(ApiService.class.getName());
    }

    /**
     * Channels exist only on Android O and later; on older versions this does nothing. Four
     * channels are created: the general one with the appId as id at minimum importance, and the
     * alerts, battery and experience channels at default importance. Creating a channel whose id
     * already exists only updates its name, so repeated init calls do not duplicate channels.
     */
    private static void createNotificationChannel(Context context, String id) {
        Timber.d("ProxySDK create notification channels");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            List<NotificationChannel> channels = new ArrayList<>();
            NotificationChannel generalChannel = new NotificationChannel(id,
                    defaultNotificationInfo.getNotificationChannelName(),
                    NotificationManager.IMPORTANCE_MIN);
            NotificationChannel alertsChannel = new NotificationChannel(getAlertsChannelId(),
                    getAlertsChannelName(),
                    NotificationManager.IMPORTANCE_DEFAULT);
            NotificationChannel batteryChannel = new NotificationChannel(getBatteryChannelId(),
                    getBatteryChannelName(),
                    NotificationManager.IMPORTANCE_DEFAULT);
            NotificationChannel experienceChannel = new NotificationChannel(getExperienceChannelId(),
                    getExperienceChannelName(),
                    NotificationManager.IMPORTANCE_DEFAULT);
            channels.add(generalChannel);
            channels.add(alertsChannel);
            channels.add(batteryChannel);
            channels.add(experienceChannel);
            if (notificationManager != null)
                notificationManager.createNotificationChannels(channels);
        }
    }

    /**
     * Builds the user-agent string from package data, build data and locale. Every app field
     * starts as "unknown" and versionCode as -1, so a failed package lookup still produces a
     * complete string. On versions before N the label is not read, and because "unknown" is not
     * empty, the package-name fallback does not apply there.
     */
    private static void createUserAgent(Context context) {
        PackageInfo pInfo;
        String appName = "unknown";
        String packageName = appName;
        String versionName = appName;
        int versionCode = -1;

        try {
            // If this lookup throws, packageName and versionName stay "unknown", since they are
            // assigned only after both lookups succeed.
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(pInfo.packageName, 0);
            packageName = pInfo.packageName;
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                appName = context.getPackageManager().getApplicationLabel(applicationInfo).toString();
                // The label is slugified with lowercasing turned off, so spaces and symbols are
                // replaced but case is kept, which keeps it usable as a user-agent product token.
                Slugify slugify = new Slugify();
                slugify.withLowerCase(false);
                appName = slugify.slugify(appName);
            }
            // Covers a label that slugifies to an empty string; the package name is used instead.
            if (TextUtils.isEmpty(appName)) {
                appName = packageName;
            }
        } catch (Exception e) {
            Timber.e(new Exception(e));
        }

        // Uses the first locale in the current configuration's locale list.
        Locale locale = ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
        String language = locale.getLanguage() != null ? locale.getLanguage() : "n/a";
        // Build.MODEL loses parentheses and semicolons because they delimit the user agent fields;
        // "ABC (1);" becomes "ABC 1". A full result reads: ProxySDK/1.9.2 (android; 30 11 XYZ1 ABC
        // 1; release; co.rallaro.sdk:3646; en_US) my-app/2.0 (a.b.app:42).
        String isoCountry = locale.getCountry() != null ? locale.getCountry() : "n/a";

        // ProxySDK/SDK_VERSION (android; API_LEVEL RELEASE ID MODEL; BUILD_TYPE; co.rallaro.sdk:SDK_BUILD;
        // LANGUAGE_COUNTRY) APP_NAME/APP_VERSION (PACKAGE_NAME:APP_VERSION_CODE)
        UA = String.format(Locale.US, "ProxySDK/%s (android; %d %s %s %s; %s; co.rallaro.sdk:%d; %s_%s) %s/%s (%s:%d)",
                "1.9.2",
                Build.VERSION.SDK_INT, Build.VERSION.RELEASE, Build.ID, Build.MODEL.replaceAll("([();])", ""),
                "release",
                3646,
                language, isoCountry,
                appName, versionName, packageName, versionCode);
    }

    /**
     * Loads the user, collects the ids of every org the user belongs to or owns, and hands them to
     * preFetchPresencesByOrgIdList with the caller's callback. The HashSet removes duplicates, so
     * membership of A and B plus ownership of B sends [A, B], in no guaranteed order. A user with
     * no orgs still sends an empty list.
     */
    public static void refresh(ApiCallback<Boolean> callback) {
        ProxySDK.getUser(new ApiCallback<User>() {
            @Override
            public void onSuccess(User user) {
                Set<String> orgIds = new HashSet<>();
                if (user.memberOfOrg != null) {
                    for (Org org : user.memberOfOrg) {
                        orgIds.add(org.id);
                    }
                }
                if (user.ownerOfOrg != null) {
                    for (Org org : user.ownerOfOrg) {
                        orgIds.add(org.id);
                    }
                }
                // The same callback is passed on, so its success or failure comes from the
                // prefetch step, not from loading the user.
                preFetchPresencesByOrgIdList(new ArrayList<>(orgIds), callback);
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onFailure(t);

            }
        });
    }

    /**
     * Asks the OAuth service to start verification for the email, passing the literal "code" and
     * the component's client id. A parsed error body becomes the failure message. If the error
     * body cannot be parsed, the failure message is "requestVerification failed -- " followed by
     * the parse error.
     */
    public static void requestVerification(String email, final ApiCallback<Void> callback) {
        String myclientId = getComponent().clientId();
        OAuth oAuth = getComponent().oAuth();
        Converter<ResponseBody, co.rallaro.sdk.api.Error> converter = getComponent().oAuthErrorConverter();

        oAuth.requestVerification(email, "code", myclientId).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    callback.onSuccess((Void) response.body());
                } else {
                    try {
                        co.rallaro.sdk.api.Error myError = converter.convert(response.errorBody());
                        Timber.w("requestVerification Failed: %s, status=%d", myError, response.code());
                        callback.onFailure(new Exception(myError.error));
                    } catch (IOException e) {
                        Timber.w("requestVerification Failed: status=%d message:%s", response.code(), e.getMessage());
                        Timber.e(new Exception(e));
                        callback.onFailure(new Exception("requestVerification failed -- " + e.getMessage()));

                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Timber.e(new Exception(t), "Failed: %s", t.getMessage());
                callback.onFailure(t);
            }
        });
    }

    /**
     * Gets the user and then loads the user's identity cards.
     * use {@link ProxySDK#getUser(ApiCallback)} for the user only
     */
    public static void getUserWithLegacyCard(ApiCallback<User> callback) {
        getUser(new ApiCallback<User>() {
            @Override
            public void onSuccess(User user) {
                getIdentityCards(callback, user);
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    /**
     * Fails immediately with "Proxy SDK is not auth yet" when no token is stored. On success it
     * stores the user id in the component before calling back, so getUserid reflects the latest
     * user. The callback may be null.
     */
    public static void getUser(ApiCallback<User> callback) {
        if (isAuth()) {
            Api api = getComponent().api();
            Converter<ResponseBody, co.rallaro.sdk.api.Error> converter = getComponent().apiErrorConverter();
            api.getUser().enqueue(new Callback<UserJsonResponse>() {
                @Override
                public void onResponse(Call<UserJsonResponse> call, Response<UserJsonResponse> response) {
                    if (response.isSuccessful()) {
                        // A 2xx response is expected to carry a body; toUser converts the JSON
                        // response into the User model.
                        User user = response.body().toUser();
                        getComponent().setUserId(user.id);
                        if (callback != null) callback.onSuccess(user);
                    } else {
                        try {
                            co.rallaro.sdk.api.Error myError = converter.convert(response.errorBody());
                            Timber.w("Failed: %s, status=%d", myError, response.code());
                            if (callback != null)
                                callback.onFailure(new Exception(myError.error));
                        } catch (IOException e) {
                            Timber.w("Failed: status=%d", response.code());
                            Timber.w("Failed: %s", e.getMessage());
                            Timber.e(new Exception(e));
                            // An error body that cannot be parsed produces the failure "Unknown error".
                            if (callback != null)
                                callback.onFailure(new Exception("Unknown error"));
                        }
                    }
                }

                @Override
                public void onFailure(Call<UserJsonResponse> call, Throwable t) {
                    Timber.e(new Exception(t), "Failed: %s", t.getMessage());
                    if (callback != null) callback.onFailure(t);
                }
            });
        } else {
            if (callback != null)
                callback.onFailure(new Exception("Proxy SDK is not auth yet"));
        }
    }


    /**
     * Pulls all cards of the user and refreshes the cached cards.
     * @param callback
     */
    public static void getIdentityCards(final ApiCallback<User> callback, User user) {
        AuxApi api = getComponent().auxApi();
        Converter<ResponseBody, co.rallaro.sdk.api.Error> converter = getComponent().apiErrorConverter();
        api.getCards().enqueue(new Callback<CardsResponse>() {
            @Override
            public void onResponse(Call<CardsResponse> call, Response<CardsResponse> response) {
                if (response.isSuccessful()) {
                    CardsResponse resp = response.body();
                    resp.items = filterNullCards(resp.items);
                    // This also refreshes the cards cache, so getCachedCards and getCard see the
                    // new list once the callback runs.
                    updateCardsFromUserAndIdentity(user, resp);
                    if (callback != null) callback.onSuccess(user);
                } else {
                    try {
                        co.rallaro.sdk.api.Error myError = converter.convert(response.errorBody());
                        Timber.w("Failed: %s, status=%d", myError, response.code());
                        if (callback != null)
                            callback.onFailure(new Exception(myError.error));
                    } catch (IOException e) {
                        Timber.w("Failed: status=%d", response.code());
                        Timber.w("Failed: %s", e.getMessage());
                        Timber.e(new Exception(e));
                        if (callback != null) callback.onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(Call<CardsResponse> call, Throwable t) {
                Timber.e(new Exception(t), "Failed: %s", t.getMessage());
                if (callback != null) callback.onFailure(t);
            }
        });
    }

    /**
     * Returns a new list in the original order without nulls; the input list is left unchanged.
     */
    private static List<Card> filterNullCards(List<Card> cards) {
        List<Card> filtered = new ArrayList<Card>();
        for (Card card : cards) {
            if (card != null) {
                filtered.add(card);
            }
        }
        return filtered;
    }

    /**
     * Loads a single card and adds it, together with the cached cards, to the user's cards.
     * @param cardId
     * @param callback
     * @param user
     */
    public static void getIdentityCard(String cardId, final ApiCallback<User> callback, User user) {
        AuxApi api = getComponent().auxApi();
        Converter<ResponseBody, co.rallaro.sdk.api.Error> converter = getComponent().apiErrorConverter();
        api.getCard(cardId).enqueue(new Callback<Card>() {
            @Override
            public void onResponse(Call<Card> call, Response<Card> response) {
                if (response.isSuccessful()) {
                    Card card = response.body();
                    Map<String, Card> cards = new LinkedHashMap<>();
                    Timber.i("Card received of name=%s, schema=%s, id=%s, status=%s", card.name(), card.type(), card.id(), card.status());
                    // The fetched card goes in first. A cached card with the same id then replaces
                    // its value but keeps its first position: fetching "c1" with cache [c0, c1]
                    // yields [c1, c0], where c1 is the cached copy.
                    cards.put(card.id(), card);
                    //add all cached cards to this list
                    List<Card> cachedCards = getCachedCards();
                    if (cachedCards != null && cachedCards.size() > 0) {
                        for (Card cachedCard : cachedCards) {
                            cards.put(cachedCard.id(), cachedCard);
                        }
                    }
                    if (user.cards == null) {
                        user.cards = new ArrayList<>();
                    }
                    // Appended, not replaced, so cards already in user.cards stay alongside the
                    // merged ones.
                    user.cards.addAll(cards.values());
                    getComponent().invalidateCardsCache();
                    putCachedCards(user.cards);
                    callback.onSuccess(user);
                } else {
                    try {
                        co.rallaro.sdk.api.Error myError = converter.convert(response.errorBody());
                        Timber.w("Failed: %s, status=%d", myError, response.code());
                        callback.onFailure(new Exception(myError.error));
                    } catch (IOException e) {
                        Timber.w("Failed: status=%d", response.code());
                        Timber.w("Failed: %s", e.getMessage());
                        Timber.e(new Exception(e));
                        callback.onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(Call<Card> call, Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    /**
     * Passes -1, which the two-argument form sends as the string "-1". The requestToken methods
     * turn -1 into null instead.
     */
    public static Token refreshToken(String myRefreshToken) throws OAuthException {
        return refreshToken(myRefreshToken, -1);
    }

    /**
     * Synchronous refresh using execute(), so it blocks the calling thread and cannot run on
     * Android's main thread. A successful token is saved before it is returned. Errors become
     * OAuthException: 400 gives code 8, 401 gives code 9, any other status gives code 3.
     * Exceptions other than OAuthException are also wrapped with code 3.
     */
    public static Token refreshToken(String myRefreshToken, int expire) throws OAuthException {
        String myclientId = getComponent().clientId();
        String fingerprint = getComponent().formattedDeviceId();
        String myPushNotificationKey = getComponent().fcmTokenSetting().get();
        // The lifetime is always sent as a string, for example 3600 becomes "3600" and the default
        // -1 becomes "-1".
        String desiredLifetime = String.valueOf(expire);
        OAuth oAuth = getComponent().oAuth();
        Converter<ResponseBody, co.rallaro.sdk.api.Error> converter = getComponent().oAuthErrorConverter();

        try {
            Response<Token> response =
                    oAuth.refreshToken(myRefreshToken,
                            fingerprint,
                            myclientId,
                            myPushNotificationKey,
                            desiredLifetime).execute();

            if (response.isSuccessful()) {
                Token token = (Token) response.body();
                // Stored before returning, so isAuth and later API calls see the new token at
                // once.
                getComponent().oAuthResolver().saveToken(token);
                return token;
            } else {
                co.rallaro.sdk.api.Error myError = converter.convert(response.errorBody());
                Timber.w("Failed: %s, status=%d", myError, response.code());
                OAuthException theException;
                switch (response.code()) {
                    case 400:
                        theException = new OAuthException(8, myError.toString());
                        Timber.e(theException, "OAuthException: code=%d, message=%s", 8, myError.toString());
                        // Only this specific error code clears the stored token and fires the
                        // auth-revoke event. Other 400 errors keep the token.
                        if (myError.errorCode != null && myError.errorCode.equals("invalid_grant/invalid_refresh_token")) {
                            getComponent().oAuthResolver().clearToken();
                            getComponent().proxyEventUtil().onAuthRevokeEvent(null);
                        }
                        break;
                    case 401:
                        theException = new OAuthException(9, myError.toString());
                        Timber.e(theException, "OAuthException: code=%d, message=%s", 9, myError.toString());
                        break;
                    default:
                        theException = new OAuthException(3, myError.toString());
                        Timber.e(theException, "OAuthException: code=%d, message=%s", 3, myError.toString());
                }
                throw theException;
            }
        } catch (OAuthException e) {
            throw e;
        } catch (Exception e) {
            Timber.e(new Exception(e), "Failed: %s", e.getMessage());
            // Covers network failures, error bodies that cannot be converted, and any other
            // runtime failure inside the try block.
            throw new OAuthException(3, e.getMessage());
        }
    }

    /**
     * The argument is forwarded as the code parameter of the three-argument requestToken, with the
     * default lifetime.
     */
    public static void requestToken(String accessToken, ApiCallback<Token> callback) {
        requestToken(accessToken, -1, callback);
    }

    /**
     * Delegates with -1, which becomes a null lifetime.
     */
    public static void requestTokenForCode(String code, String verifier, ApiCallback<Token> callback) {
        requestTokenForCode(code, verifier, -1, callback);
    }

    /**
     * Exchanges a code for a token together with the device fingerprint, client id and push key.
     * An expire of -1 sends a null lifetime; any other value is sent as its string, for example
     * 3600 as "3600". A successful response without a body is treated as an error. The received
     * token is saved before the callback runs.
     */
    public static void requestToken(String code, int expire, ApiCallback<Token> callback) {
        String myclientId = getComponent().clientId();
        String fingerprint = getComponent().formattedDeviceId();
        String myPushNotificationKey = getComponent().fcmTokenSetting().get();
        String desiredLifetime = expire == -1 ? null : String.valueOf(expire);
        OAuth oAuth = getComponent().oAuth();
        Converter<ResponseBody, co.rallaro.sdk.api.Error> converter = getComponent().oAuthErrorConverter();

        oAuth.requestToken(code,
                fingerprint,
                myclientId,
                myPushNotificationKey,
                desiredLifetime).enqueue(new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {
                if (response.isSuccessful() && response.body() != null) {
                    Token token = response.body();
                    getComponent().oAuthResolver().saveToken(token);
                    callback.onSuccess(token);
                } else {
                    try {
                        co.rallaro.sdk.api.Error myError = converter.convert(response.errorBody());
                        Timber.w("Failed: %s, status=%d", myError, response.code());
                        callback.onFailure(new Exception(myError.error));
                    } catch (IOException e) {
                        Timber.w("Failed: status=%d", response.code());
                        Timber.w("Failed: %s", e.getMessage());
                        Timber.e(new Exception(e));
                        callback.onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                Timber.e(new Exception(t), "Failed: %s", t.getMessage());
                callback.onFailure(t);
            }
        });
    }

    /**
     * Same as requestToken but also sends the verifier with the code. The -1 lifetime, the body
     * check and the save-then-callback order all match.
     */
    public static void requestTokenForCode(String code, String verifier, int expire, ApiCallback<Token> callback) {
        String myclientId = getComponent().clientId();
        String fingerprint = getComponent().formattedDeviceId();
        String myPushNotificationKey = getComponent().fcmTokenSetting().get();
        String desiredLifetime = expire == -1 ? null : String.valueOf(expire);
        OAuth oAuth = getComponent().oAuth();
        Converter<ResponseBody, co.rallaro.sdk.api.Error> converter = getComponent().oAuthErrorConverter();

        oAuth.requestTokenForCode(code,
                verifier,
                fingerprint,
                myclientId,
                myPushNotificationKey,
                desiredLifetime).enqueue(new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {
                if (response.isSuccessful() && response.body() != null) {
                    Token token = response.body();
                    getComponent().oAuthResolver().saveToken(token);
                    callback.onSuccess(token);
                } else {
                    try {
                        co.rallaro.sdk.api.Error myError = converter.convert(response.errorBody());
                        Timber.w("Failed: %s, status=%d", myError, response.code());
                        callback.onFailure(new Exception(myError.error));
                    } catch (IOException e) {
                        Timber.w("Failed: status=%d", response.code());
                        Timber.w("Failed: %s", e.getMessage());
                        Timber.e(new Exception(e));
                        callback.onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                Timber.e(new Exception(t), "Failed: %s", t.getMessage());
                callback.onFailure(t);
            }
        });
    }

    /**
     * Enqueues the revoke call and then clears the local token at once, without waiting for the
     * server. Locally the user is signed out even if the server request later fails, and isAuth is
     * false as soon as this returns.
     */
    public static void revokeToken(String accessToken, ApiCallback<Void> callback) {
        OAuth oAuth = getComponent().oAuth();
        Converter<ResponseBody, co.rallaro.sdk.api.Error> converter = getComponent().oAuthErrorConverter();

        oAuth.revokeToken(accessToken).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    callback.onSuccess((Void) response.body());
                } else {
                    try {
                        co.rallaro.sdk.api.Error myError = converter.convert(response.errorBody());
                        Timber.w("revokeToken Failed: %s, status=%d", myError, response.code());
                        callback.onFailure(new Exception(myError.error));
                    } catch (IOException e) {
                        Timber.w("revokeToken Failed: status=%d", response.code());
                        Timber.w("revokeToken Failed: %s", e.getMessage());
                        Timber.e(new Exception(e));
                        callback.onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Timber.e(new Exception(t), "revokeToken Failed: %s", t.getMessage());
                callback.onFailure(t);
            }
        });
        getComponent().oAuthResolver().clearToken();
    }

    /**
     * Revokes using the stored token's refresh token. With no stored token it reports success with
     * null and makes no network call.
     */
    public static void revokeToken(final ApiCallback<Void> callback) {
        if (getComponent().oAuthResolver().loadToken() != null) {
            revokeToken(getComponent().oAuthResolver().loadToken().refreshToken, callback);
        } else {
            callback.onSuccess(null);
        }
    }

    /**
     * A 2xx response with no body still counts as success, and the callback receives null.
     */
    public static void getOrgs(final ApiCallback<OrgsResponse> callback) {
        Api api = getComponent().api();
        Converter<ResponseBody, co.rallaro.sdk.api.Error> converter = getComponent().apiErrorConverter();
        api.getOrgs().enqueue(new Callback<OrgsResponse>() {
            @Override
            public void onResponse(Call<OrgsResponse> call, Response<OrgsResponse> response) {
                if (response.isSuccessful()) {
                    OrgsResponse resp = response.body();
                    if (resp != null) {
                        callback.onSuccess(resp);
                    } else {
                        callback.onSuccess(null);
                    }
                } else {
                    try {
                        co.rallaro.sdk.api.Error myError = converter.convert(response.errorBody());
                        Timber.w("Failed: %s, status=%d", myError, response.code());
                        callback.onFailure(new Exception(myError.error));
                    } catch (IOException e) {
                        Timber.w("Failed: status=%d", response.code());
                        Timber.w("Failed: %s", e.getMessage());
                        Timber.e(new Exception(e));
                        callback.onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(Call<OrgsResponse> call, Throwable t) {
                Timber.e(new Exception(t), "Failed: %s", t.getMessage());
                callback.onFailure(t);
            }
        });
    }

    /**
     * The body is passed straight to the callback, so a 2xx with no body yields null. The result
     * is not cached here; putCachedTimeline is separate.
     */
    public static void getTimeline(final ApiCallback<List<HistoryEntry>> callback) {
        Api api = getComponent().api();
        Converter<ResponseBody, co.rallaro.sdk.api.Error> converter = getComponent().apiErrorConverter();
        api.getTimeline().enqueue(new Callback<List<HistoryEntry>>() {
            @Override
            public void onResponse(Call<List<HistoryEntry>> call, Response<List<HistoryEntry>> response) {
                if (response.isSuccessful()) {
                    List<HistoryEntry> resp = response.body();
                    callback.onSuccess(resp);
                } else {
                    try {
                        co.rallaro.sdk.api.Error myError = converter.convert(response.errorBody());
                        Timber.w("Failed: %s, status=%d", myError, response.code());
                        callback.onFailure(new Exception(myError.error));
                    } catch (IOException e) {
                        Timber.w("Failed: status=%d", response.code());
                        Timber.w("Failed: %s", e.getMessage());
                        Timber.e(new Exception(e));
                        callback.onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<HistoryEntry>> call, Throwable t) {
                Timber.e(new Exception(t), "Failed: %s", t.getMessage());
                callback.onFailure(t);
            }
        });
    }


    /**
     * Uploads the file at the Uri's path as a JPEG with a raw OkHttp PUT through the component's
     * Picasso client. Only a 303 counts as success, and its Location header is the new photo URL.
     * Any other status, 200 included, is treated as an error body. Callbacks run on OkHttp's
     * background thread, not the main thread.
     */
    public static void setOrgPhoto(final String orgId, Uri uri, final ApiCallback<String> callback) {
        MediaType MEDIA_TYPE = MediaType.get("image/jpeg");
        // Same URL that loadOrgPhoto loads, so invalidating it below makes later loads fetch the
        // new image.
        String putOrgURL  = env.apiBaseUrl()+"v1/orgs/"+orgId+"/photo";
        Request newRequest = new Request.Builder().url(putOrgURL)
                .put(RequestBody.create(MEDIA_TYPE, new File(uri.getPath())))
                .build();
        OkHttpClient okClient = getComponent().picassoClient();
        Converter<ResponseBody, co.rallaro.sdk.api.Error> converter = getComponent().apiErrorConverter();

        okClient.newCall(newRequest).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Timber.e(new Exception(e), "setOrgPhoto Failed: %s", e.getMessage());
                callback.onFailure(e);
            }

            @Override public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                if (response.code() == 303){
                    String newImgUrl = response.header("Location");
                    // The 303 body is not used, so the response is closed at once to release the
                    // connection.
                    response.close();
                    //Picasso invalidate cache now
                    getComponent().picasso().invalidate(putOrgURL);

                    // Cached cards belonging to this org, matched case-insensitively, are updated
                    // in place with the new URL, so no cache write is needed.
                    if(ProxySDK.getCachedCards() != null){
                        for(Card card: ProxySDK.getCachedCards()){
                            if(card.orgId()!=null && card.orgId().equalsIgnoreCase(orgId)){
                                //set photo Url
                                card.setPhoto(newImgUrl);
                            }
                        }
                    }
                    callback.onSuccess(newImgUrl);

                } else {
                    try {
                        // The raw OkHttp body is parsed as the API error format.
                        co.rallaro.sdk.api.Error myError = converter.convert(response.body());
                        Timber.w("setOrgPhoto Failed: %s, status=%d", myError, response.code());
                        callback.onFailure(new IOException(myError.error));
                    } catch (IOException e) {
                        Timber.w("setOrgPhoto Failed: status=%d", response.code());
                        Timber.w("setOrgPhoto Failed: %s", e.getMessage());
                        Timber.e(new Exception(e));
                        callback.onFailure(e);
                    }
                }
            }
        });
    }

    /**
     * Updates the org name on the server. Success is reported only when the returned org's name,
     * compared by toString, equals the name sent; otherwise a 2xx still fails. On a match, cached
     * cards of that org get the new name in place. The callback receives null on success and may
     * itself be null.
     */
    public static void updateOrgName(String orgId, Name name, final ApiCallback<Void> callback) {
        OrgRequest orgRequest = new OrgRequest(name);

        Api api = getComponent().api();
        Converter<ResponseBody, co.rallaro.sdk.api.Error> converter = getComponent().apiErrorConverter();
        api.updateOrgName(orgId, orgRequest).enqueue(new Callback<Org>() {
            @Override
            public void onResponse(Call<Org> call, Response<Org> response) {
                if (response.isSuccessful()) {
                    Org myOrg = response.body();
                    Timber.w("updateOrgName after update orgName= %s",myOrg.name);
                    if(myOrg.name!=null && myOrg.name.toString().equals(name.toString())) {
                        if (ProxySDK.getCachedCards() != null) {
                            for (Card card : ProxySDK.getCachedCards()) {
                                if (card.orgId() != null && card.orgId().equalsIgnoreCase(orgId)) {
                                    card.setName(name);
                                }
                            }
                        }
                        if (callback != null) callback.onSuccess(null);
                    }else {
                        if (callback != null) callback.onFailure(new Exception("updateOrgName failed to update name at server"));
                    }
                } else {
                    try {
                        co.rallaro.sdk.api.Error myError = converter.convert(response.errorBody());
                        Timber.w("updateOrgName failed: %s, status=%d", myError, response.code());
                        if (callback != null) callback.onFailure(new Exception(myError.error));
                    } catch (IOException e) {
                        Timber.w("updateOrgName failed: status=%d message=%s", response.code(), e.getMessage());
                        Timber.e(new Exception(e));
                        if (callback != null) callback.onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(Call<Org> call, Throwable t) {
                Timber.e(new Exception(t), "updateOrgName failed: %s", t.getMessage());
                if (callback != null) callback.onFailure(t);
            }
        });
    }


    /**
     * Sends the new name and passes the name returned by the server to the callback, so any
     * server-side normalization is visible to the caller. The returned user id is stored in the
     * component as in getUser.
     */
    public static void updateUser(Name name, final ApiCallback<Name> callback) {
        UserRequest userRequest = new UserRequest(name);

        Api api = getComponent().api();
        Converter<ResponseBody, co.rallaro.sdk.api.Error> converter = getComponent().apiErrorConverter();
        api.updateUser(userRequest).enqueue(new Callback<UserJsonResponse>() {
            @Override
            public void onResponse(Call<UserJsonResponse> call, Response<UserJsonResponse> response) {
                if (response.isSuccessful()) {
                    UserJsonResponse user = response.body();
                    getComponent().setUserId(user.id);
                    callback.onSuccess(user.name);
                } else {
                    try {
                        co.rallaro.sdk.api.Error myError = converter.convert(response.errorBody());
                        Timber.w("Failed: %s, status=%d", myError, response.code());
                        callback.onFailure(new Exception(myError.error));
                    } catch (IOException e) {
                        Timber.w("Failed: status=%d", response.code());
                        Timber.w("Failed: %s", e.getMessage());
                        Timber.e(new Exception(e));
                        callback.onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(Call<UserJsonResponse> call, Throwable t) {
                Timber.e(new Exception(t), "Failed: %s", t.getMessage());
                callback.onFailure(t);
            }
        });
    }


    public static ProxySDKUITheme getUITheme() {
        return UITheme;
    }

    public static boolean getUnlockAutoDisabled() {
        return unlockAutoDisabled;
    }

    public static NotificationInfo getDefaultNotificationInfo() {
        return defaultNotificationInfo;
    }

    /**
     * Schedules the background jobs after an authenticated init. The file logging job runs only
     * when its setting is on. The expirable job is always rescheduled, with a two-hour value
     * (7,200,000 ms). The scanner guard, advertiser guard and health jobs are scheduled only when
     * the signal setting is on and Bluetooth is READY at that moment; otherwise they wait for a
     * later init.
     */
    private static void softJobsSchedule() {
        if ((boolean) getComponent().fileLoggingEnabledSetting().get()) {
            Timber.i("ProxySDK schedule file logging job");
            getComponent().fileLoggingManager().schedule(false);
        }
        Timber.i("ProxySDK schedule expirable job");
        getComponent().expirableManager().reschedule(TimeUnit.HOURS.toMillis(2), false);

        if ((boolean) getComponent().signalEnabledSetting().get() && getComponent().rxBleClient().getState().equals(RxBleClient.State.READY)) {
            Timber.i("ProxySDK schedule scanner guard manager job");
            getComponent().scannerGuardManager().schedule(false);
            Timber.i("ProxySDK schedule advertiser guard manager job");
            ProxySDK.getDaggerSdkComponent().tasksScheduler().schedulePeriodicAdvertiserGuard(getComponent().context().getApplicationContext());
            Timber.i("ProxySDK schedule health manager job");
            getComponent().healthManager().schedule(false);
        }
    }

    /**
     * Delegates to the component; it throws before init.
     */
    public static BluetoothAdapter getBluetoothAdapter() {
        return getComponent().bluetoothAdapter();
    }

    /**
     * Reports whether the last init call completed. A re-init in progress or a failed re-init
     * reads false.
     */
    public static boolean getInitStatus() {
        return initSuccess;
    }

    public static long getInitAt() {
        return initAt;
    }

    /**
     * Cancels through the component's Picasso instance, the one the photo loaders use.
     */
    public static void cancelPhotoRequest(ImageView imageView) {
        Picasso picasso = getComponent().picasso();
        picasso.cancelRequest(imageView);
    }

    /**
     * Both user-photo loaders start from this request for the current user's photo endpoint; they
     * differ only in cache policy.
     */
    private static RequestCreator getUserPhotoRequestCreator() {
        Picasso picasso = getComponent().picasso();
        return picasso.load(env.apiBaseUrl() + "v1/me/photo");
    }

    /**
     * Skips both memory and network caches and disables the fade, so a newly uploaded photo is
     * shown right away.
     */
    public static void loadUserPhoto(ImageView imageView, ApiCallback<Void> callback, Drawable errorDrawable) {
        loadUserPhoto(getUserPhotoRequestCreator().noFade().memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE),
                imageView, callback, errorDrawable);
    }

    /**
     * Uses Picasso's default cache policies, so a cached image may be shown until getPhoto
     * invalidates the URL.
     */
    public static void loadAndCacheUserPhoto(ImageView imageView, ApiCallback<Void> callback, Drawable errorDrawable) {
        loadUserPhoto(getUserPhotoRequestCreator(), imageView, callback, errorDrawable);
    }

    /**
     * Requires a stored token and fails with "Proxy SDK is not auth yet" otherwise. The
     * placeholder is cleared and errorDrawable is shown on failure. Picasso calls back on the main
     * thread. The callback must be non-null.
     */
    private static void loadUserPhoto(RequestCreator requestCreator, ImageView imageView, ApiCallback<Void> callback, Drawable errorDrawable) {
        if (isAuth()) {
            requestCreator.placeholder(null).error(errorDrawable).into(imageView, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    callback.onSuccess(null);
                }

                // A plain helper, not an override; onError(Exception) below routes to it so every
                // failure gives the same message.
                public void onError() {
                    callback.onFailure(new Exception("Failure to load user photo"));
                }

                @Override
                public void onError(Exception e) {
                    onError();
                }
            });
        } else {
            callback.onFailure(new Exception("Proxy SDK is not auth yet"));
        }
    }

    /**
     * No auth check, unlike the user photo. Both caches are skipped, so the photo is always
     * fetched from the network. setOrgPhoto invalidates this same URL.
     */
    public static void loadOrgPhoto(String orgId, ImageView imageView, ApiCallback<Void> callback) {
        Picasso picasso = getComponent().picasso();
        String URL = env.apiBaseUrl() + "v1/orgs/" + orgId + "/photo";
        picasso.load(URL)
                .noFade()
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .placeholder(null)
                .into(imageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess(null);
                    }

                    public void onError() {
                        callback.onFailure(new Exception("Failure to load org photo"));
                    }

                    @Override
                    public void onError(Exception e) {
                        onError();
                    }
                });
    }

    /**
     * Returns without doing anything for a null or empty URL, leaving whatever the view already
     * shows. Resizing with center-crop happens only when both dimensions are positive; otherwise
     * the image loads at its natural size.
     */
    public static void loadCardPicture(String url, ImageView imageView, int height, int width) {
        if (url == null || url.isEmpty()) {
            return;
        }
        Picasso picasso = getComponent().picasso();
        // Any request already attached to the view through the Picasso.get() instance is cancelled
        // before the new load starts.
        Picasso.get().cancelRequest(imageView);

        RequestCreator request = picasso.load(url).placeholder(null);
        if (height > 0 && width > 0) {
            request.resize(width, height).centerCrop();
        }
        request.into(imageView);
    }

    /**
     * Uploads the image at the Uri's path as the current user's photo with a raw OkHttp PUT. It
     * does not download anything. As in setOrgPhoto, only a 303 counts as success and its Location
     * header is passed to the callback. The callback runs on OkHttp's background thread.
     */
    public static void getPhoto(Uri photoUri, final ApiCallback<String> callback) {

        MediaType MEDIA_TYPE = MediaType.get("image/jpeg");

        String photoUrl  = env.apiBaseUrl()+"v1/me/photo";
        Request newRequest = new Request.Builder().url(photoUrl)
                        .put(RequestBody.create(MEDIA_TYPE, new File(photoUri.getPath())))
                        .build();

        OkHttpClient okClient = getComponent().picassoClient();
        Converter<ResponseBody, co.rallaro.sdk.api.Error> converter = getComponent().apiErrorConverter();
        okClient.newCall(newRequest).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Timber.e(new Exception(e), "Failed: %s", e.getMessage());
                callback.onFailure(e);
            }

            @Override public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                if (response.code() == 303){
                    String newImgUrl = response.header("Location");
                    response.close();
                    //Picasso invalidate cache now
                    getComponent().picasso().invalidate(photoUrl);
                    callback.onSuccess(newImgUrl); // you will get the new image Url.

                } else {
                    try {
                        co.rallaro.sdk.api.Error myError = converter.convert(response.body());
                        Timber.w("Failed: %s, status=%d", myError, response.code());
                        callback.onFailure(new IOException(myError.error));
                    } catch (IOException e) {
                        Timber.w("Failed: status=%d", response.code());
                        Timber.w("Failed: %s", e.getMessage());
                        Timber.e(new Exception(e));
                        callback.onFailure(e);
                    }

                }
            }
        });
    }

    /**
     * Loads the self-report survey. A 2xx with a null body calls neither onSuccess nor onFailure,
     * so a caller waiting on the callback is never answered in that case. Error bodies become
     * failures with the server's error text.
     */
    public static void getHealthSurvey(final ApiCallback<SelfReportSurvey> callback) {
        AuxApi aptx = getComponent().auxApi();
        Converter<ResponseBody, co.rallaro.sdk.api.Error> converter = getComponent().apiErrorConverter();
        aptx.getHealthSurvey().enqueue(new Callback<SelfReportSurvey>() {
            @Override
            public void onResponse(Call<SelfReportSurvey> call, Response<SelfReportSurvey> response) {
                if (response.isSuccessful()) {
                    SelfReportSurvey selfReportSurvey = null;
                    try {
                         selfReportSurvey  = response.body();
                    } catch (Exception e) {
                        callback.onFailure(new Exception(e));
                    }
                    if (selfReportSurvey != null) {
                        Timber.d("getHealthSurvey success");
                        callback.onSuccess(selfReportSurvey);
                    }
                } else {
                    try {
                        co.rallaro.sdk.api.Error error = converter.convert(response.errorBody());
                        Timber.w("getHealthSurvey Failed: %s, status=%d", error, response.code());
                        callback.onFailure(new Exception(error.error));
                    } catch (IOException e) {
                        Timber.w("getHealthSurvey Failed: status=%d", response.code());
                        Timber.w("getHealthSurvey Failed: %s", e.getMessage());
                        Timber.e(new Exception(e));
                        callback.onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(Call<SelfReportSurvey> call, Throwable t) {
                Timber.e(new Exception(t), "getHealthSurvey failed: %s", t.getMessage());
                callback.onFailure(t);
            }
        });

    }

    /**
     * Same flow as getHealthSurvey for a color test result identified by test id and user id,
     * including the silent null-body case.
     */
    public static void getColorResult(String testId, String userId, final ApiCallback<ColorTest> callback) {
        AuxApi aptx = getComponent().auxApi();
        Converter<ResponseBody, co.rallaro.sdk.api.Error> converter = getComponent().apiErrorConverter();
        aptx.getColorTest(testId, userId).enqueue(new Callback<ColorTest>() {
            @Override
            public void onResponse(Call<ColorTest> call, Response<ColorTest> response) {
                if (response.isSuccessful()) {
                    ColorTest colorTest = null;
                    try {
                        colorTest = response.body();
                    } catch (Exception e) {
                        callback.onFailure(new Exception(e));
                    }
                    if (colorTest != null) {
                        Timber.d("getColorResult success");
                        callback.onSuccess(colorTest);
                    }
                } else {
                    try {
                        co.rallaro.sdk.api.Error error = converter.convert(response.errorBody());
                        Timber.w("getColorResult Failed: %s, status=%d", error, response.code());
                        callback.onFailure(new Exception(error.error));
                    } catch (IOException e) {
                        Timber.w("getColorResult Failed: status=%d", response.code());
                        Timber.w("getColorResult Failed: %s", e.getMessage());
                        Timber.e(new Exception(e));
                        callback.onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(Call<ColorTest> call, Throwable t) {
                Timber.e(new Exception(t), "getColorResult failed: %s", t.getMessage());
                callback.onFailure(t);
            }
        });
    }

    /**
     * Reads the whole response body into memory and returns the bytes. A non-2xx status fails with
     * the status code as the message, without parsing the error body. A read failure is reported
     * through onFailure even though the success path allows a null callback.
     */
    public static void getColorPdf(String testId, String userId, final ApiCallback<byte[]> callback) {
        AuxApi aptx = getComponent().auxApi();
        Converter<ResponseBody, co.rallaro.sdk.api.Error> converter = getComponent().apiErrorConverter();
        aptx.getColorPdf(testId, userId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        byte[] data = response.body().bytes();
                        if (callback != null) {
                            Timber.d("getColorPdf Success");
                            callback.onSuccess(data);
                        }
                    } catch (Exception e) {
                        Timber.e(new Exception(e), "getColorPdf failed: %s", e.getMessage());
                        callback.onFailure(e);
                    }
                } else {
                    Timber.w("getColorPdf Failed status=%d", response.code());
                    if (callback != null)
                        callback.onFailure(new Exception(String.valueOf(response.code())));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Timber.e(new Exception(t), "getColorPdf failed: %s", t.getMessage());
                callback.onFailure(t);
            }
        });
    }

    /**
     * Posts the survey answers. On success the callback receives null, since the response has no
     * body type.
     */
    public static void postHealthSurvey(SelfReportSurveyResponses responses, final ApiCallback<Void> callback) {
        AuxApi aptx = getComponent().auxApi();
        Converter<ResponseBody, co.rallaro.sdk.api.Error> converter = getComponent().apiErrorConverter();
        aptx.postHealthSurvey(responses).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    Timber.d("postHealthSurvey success");
                    callback.onSuccess((Void) response.body());
                } else {
                    try {
                        co.rallaro.sdk.api.Error error = converter.convert(response.errorBody());
                        Timber.w("Failed: %s, status=%d", error, response.code());
                        callback.onFailure(new Exception(error.error));
                    } catch (IOException e) {
                        Timber.w("Failed: status=%d", response.code());
                        Timber.w("Failed: %s", e.getMessage());
                        Timber.e(new Exception(e));
                        callback.onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Timber.e(new Exception(t), "postHealthSurvey failed: %s", t.getMessage());
                callback.onFailure(t);
            }
        });

    }

    /**
     * Uses the auxApiWithNullSerialisation instance instead of the auxApi instance the other posts
     * use. Error handling matches postHealthSurvey.
     */
    public static void postVaccinationResult(VaccineResultBody vaccinePostbody, final ApiCallback<Void> callback) {
        AuxApi aptx = getComponent().auxApiWithNullSerialisation();
        Converter<ResponseBody, co.rallaro.sdk.api.Error> converter = getComponent().apiErrorConverter();
        aptx.postVaccinationResult(vaccinePostbody).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    Timber.d("postVaccinationResult success");
                    callback.onSuccess((Void) response.body());
                } else {
                    try {
                        co.rallaro.sdk.api.Error error = converter.convert(response.errorBody());
                        Timber.w("Failed: %s, status=%d", error, response.code());
                        callback.onFailure(new Exception(error.error));
                    } catch (IOException e) {
                        Timber.w("Failed: status=%d", response.code());
                        Timber.w("Failed: %s", e.getMessage());
                        Timber.e(new Exception(e));
                        callback.onFailure(e);
                    }

                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Timber.e(new Exception(t), "postVaccinationResult failed: %s", t.getMessage());
                callback.onFailure(t);
            }
        });
    }


    /**
     * When the error body cannot be parsed, the failure is a new Exception carrying only the parse
     * error's message, not the IOException itself.
     */
    public static void postVaccinationOrTestResult(VaccineTestResult vaccineTestResult, final ApiCallback<Void> callback) {
        AuxApi aptx = getComponent().auxApi();
        Converter<ResponseBody, co.rallaro.sdk.api.Error> converter = getComponent().apiErrorConverter();
        aptx.postVaccinationOrTestResult(vaccineTestResult).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    Timber.d("postVaccinationOrTestResult success");
                    callback.onSuccess((Void) response.body());
                } else {
                    try {
                        co.rallaro.sdk.api.Error error = converter.convert(response.errorBody());
                        Timber.w("Failed: %s, status=%d", error, response.code());
                        callback.onFailure(new Exception(error.error));
                    } catch (IOException e) {
                        Timber.w("Failed: status=%d", response.code());
                        Timber.w("Failed: %s", e.getMessage());
                        Timber.e(new Exception(e));
                        callback.onFailure(new Exception(e.getMessage()));
                    }

                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Timber.e(new Exception(t), "postVaccinationOrTestResult failed: %s", t.getMessage());
                callback.onFailure(t);
            }
        });
    }

    /**
     * Asks the BLE Advertiser Service to update the user's health data version.
     *
     * @return True if the request was sent to the advertiser service
     */
    public static boolean updateAdvertiserServiceData() {
        boolean isUpdated = false;
        Bundle bundle = new Bundle(0);
        SDKComponent component = getComponent();
        if (component == null) return isUpdated;

        Message msg = Message.obtain(null, BaseService.UPDATE_SERVICE_DATA);
        msg.replyTo = advertiserInboxMessenger;
        msg.setData(bundle);
        try {
            if (advertiserOutboxMessenger != null) {
                advertiserOutboxMessenger.send(msg);
                isUpdated = true;
            }
        } catch (RemoteException e) {
            Timber.e(e, "ProxySDK failed to request to update the users health data version. The service is gone.");
        }
        return isUpdated;
    }

    /**
     * A 2xx response without an org body is reported as a failure rather than as success with
     * null. The callback may be null.
     */
    public static void createOrg(Name name, ApiCallback<Org> cb) {
        CreateOrgRequest request = new CreateOrgRequest(name);
        Api api = getComponent().api();
        Converter<ResponseBody, co.rallaro.sdk.api.Error> converter = getComponent().apiErrorConverter();
        api.createOrg(request).enqueue(new Callback<Org>() {
            @Override
            public void onResponse(Call<Org> call, Response<Org> response) {
                if (response.isSuccessful()) {
                    Org org = response.body();
                    if (org != null) {
                        if (cb != null) cb.onSuccess(org);
                    } else {
                        if(cb!=null) cb.onFailure(new Exception("Org not returned from create org API call"));
                    }

                } else {
                    try {
                        co.rallaro.sdk.api.Error myError = converter.convert(response.errorBody());
                        Timber.w("createOrg failed: %s, status=%d", myError, response.code());
                        if (cb != null) cb.onFailure(new Exception(myError.error));
                    } catch (IOException e) {
                        Timber.w("createOrg failed: status=%d message: %s", response.code(), e.getMessage());
                        Timber.e(new Exception(e));
                        if (cb != null) cb.onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(Call<Org> call, Throwable t) {
                Timber.e(new Exception(t), "createOrg failed: %s", t.getMessage());
                if (cb != null) cb.onFailure(t);
            }
        });
    }

    /**
     * Success requires a non-null body with a non-null item list; otherwise the failure message is
     * "getOrgMembers is null".
     */
    public static void getOrgMembers(String orgId, final ApiCallback<OrgMemberResponse> callback) {
        Api api = getComponent().api();
        Converter<ResponseBody, co.rallaro.sdk.api.Error> converter = getComponent().apiErrorConverter();
        api.getOrgMembers(orgId).enqueue(new Callback<OrgMemberResponse>() {
            @Override
            public void onResponse(Call<OrgMemberResponse> call, Response<OrgMemberResponse> response) {
                if (response.isSuccessful()) {
                    OrgMemberResponse resp = response.body();
                    if (resp != null && resp.items != null) {
                        callback.onSuccess(resp);
                    } else {
                        callback.onFailure(new Exception("getOrgMembers is null"));
                    }
                } else {
                    try {
                        co.rallaro.sdk.api.Error myError = converter.convert(response.errorBody());
                        Timber.w("getOrgMembers failed: %s, status=%d", myError, response.code());
                        callback.onFailure(new Exception(myError.error));
                    } catch (IOException e) {
                        Timber.w("getOrgMembers failed: status=%d message=%s", response.code(), e.getMessage());
                        Timber.e(new Exception(e));
                        callback.onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(Call<OrgMemberResponse> call, Throwable t) {
                Timber.e(new Exception(t), "getOrgMembers failed: %s", t.getMessage());
                callback.onFailure(t);
            }
        });
    }


    /**
     * Same success rule as getOrgMembers: a body and an item list must both be present.
     */
    public static void getGroupMembers(String groupId, final ApiCallback<GroupMembersResponse> callback) {
        Api api = getComponent().api();
        Converter<ResponseBody, co.rallaro.sdk.api.Error> converter = getComponent().apiErrorConverter();
        api.getGroupMembers(groupId).enqueue(new Callback<GroupMembersResponse>() {
            @Override
            public void onResponse(Call<GroupMembersResponse> call, Response<GroupMembersResponse> response) {
                if (response.isSuccessful()) {
                    GroupMembersResponse resp = response.body();
                    if (resp != null && resp.items != null) {
                        callback.onSuccess(resp);
                    } else {
                        callback.onFailure(new Exception("getGroupMembers is null"));
                    }
                } else {
                    try {
                        co.rallaro.sdk.api.Error myError = converter.convert(response.errorBody());
                        Timber.w("getGroupMembers failed: %s, status=%d", myError, response.code());
                        callback.onFailure(new Exception(myError.error));
                    } catch (IOException e) {
                        Timber.w("getGroupMembers failed: status=%d message=%s", response.code(), e.getMessage());
                        Timber.e(new Exception(e));
                        callback.onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(Call<GroupMembersResponse> call, Throwable t) {
                Timber.e(new Exception(t), "getGroupMembers failed: %s", t.getMessage());
                callback.onFailure(t);
            }
        });
    }

    /**
     * Reports success with null only when the server returned an OrgMember body; a 2xx without one
     * is a failure. The callback may be null.
     */
    public static void addOrgMember(String orgId, String userIdentifier, final ApiCallback<Void> cb) {
        Api api = getComponent().api();
        Converter<ResponseBody, co.rallaro.sdk.api.Error> converter = getComponent().apiErrorConverter();
        api.addOrgMember(orgId, userIdentifier).enqueue(new Callback<OrgMember>() {
            @Override
            public void onResponse(Call<OrgMember> call, Response<OrgMember> response) {
                if (response.isSuccessful()) {
                    OrgMember orgMember = response.body();
                    if (cb != null) {
                        if (orgMember != null) {
                            cb.onSuccess(null);
                        } else {
                            cb.onFailure(new Exception("addOrgMember is null"));
                        }
                    }
                } else {
                    try {
                        co.rallaro.sdk.api.Error myError = converter.convert(response.errorBody());
                        Timber.w("addOrgMember failed: %s, status=%d", myError, response.code());
                        if (cb != null) cb.onFailure(new Exception(myError.error));
                    } catch (IOException e) {
                        Timber.w("addOrgMember failed: status=%d message=%s", response.code(), e.getMessage());
                        Timber.e(new Exception(e));
                        if (cb != null) cb.onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(Call<OrgMember> call, Throwable t) {
                Timber.e(new Exception(t), "addOrgMember failed: %s", t.getMessage());
                if (cb != null) cb.onFailure(t);
            }
        });
    }

    /**
     * Accepting closes the scanner's ignored sessions first and then reloads the user and cards;
     * rejecting only reloads. In both cases the caller's callback fires only after the reload, so
     * the cards cache already reflects the change. A reload failure is reported as the failure of
     * the whole operation.
     */
    public static void updateCardAccepted(String cardId, boolean accepted, final ApiCallback<Void> callback) {
        AuxApi api = getComponent().auxApi();
        Converter<ResponseBody, co.rallaro.sdk.api.Error> converter = getComponent().apiErrorConverter();
        if (accepted) {
            api.acceptCard(cardId).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (response.isSuccessful()) {
                        // Sent before the reload and dropped if the scanner is not connected. The
                        // reload still runs.
                        ProxySDK.closeAllIgnoredSessions();
                        ProxySDK.getUserWithLegacyCard(new ApiCallback<User>() {
                            @Override
                            public void onSuccess(User user) {
                                callback.onSuccess(null);
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                callback.onFailure(t);
                            }
                        });
                    } else {
                        try {
                            co.rallaro.sdk.api.Error myError = converter.convert(response.errorBody());
                            Timber.w("[%s] updateCardAccepted failed error=%s status=%d", cardId, myError, response.code());
                            callback.onFailure(new Exception(myError.error));
                        } catch (IOException e) {
                            Timber.w("[%s] updateCardAccepted failed error=%s status=%d", cardId, e.getMessage(), response.code());
                            Timber.e(new Exception(e));
                            callback.onFailure(e);
                        }
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    Timber.w("[%s] updateCardAccepted failed error=%s", cardId, t.getMessage());
                    callback.onFailure(t);
                }
            });
        } else {
            api.rejectCard(cardId).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (response.isSuccessful()) {
                        ProxySDK.getUserWithLegacyCard(new ApiCallback<User>() {
                            @Override
                            public void onSuccess(User user) {
                                callback.onSuccess(null);
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                callback.onFailure(t);
                            }
                        });
                    } else {
                        try {
                            co.rallaro.sdk.api.Error myError = converter.convert(response.errorBody());
                            Timber.w("[%s] updateCardAccepted failed error=%s status=%d", cardId, myError, response.code());
                            callback.onFailure(new Exception(myError.error));
                        } catch (IOException e) {
                            Timber.w("[%s] updateCardAccepted failed error=%s status=%d", cardId, e.getMessage(), response.code());
                            Timber.e(new Exception(e));
                            callback.onFailure(e);
                        }
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    Timber.w("[%s] updateCardAccepted failed error=%s", cardId, t.getMessage());
                    callback.onFailure(t);
                }
            });
        }
    }

    /**
     * A 2xx with no body is passed on as success with null, unlike the members and groups calls,
     * which treat it as a failure.
     */
    public static void getFixture(String fixtureId, final ApiCallback<Fixture> callback) {
        Api api = getComponent().api();
        Converter<ResponseBody, co.rallaro.sdk.api.Error> converter = getComponent().apiErrorConverter();
        api.getFixture(fixtureId).enqueue(new Callback<Fixture>() {
            @Override
            public void onResponse(Call<Fixture> call, Response<Fixture> response) {
                if (response.isSuccessful()) {
                    Fixture fixture = response.body();
                    if (fixture != null) {
                        callback.onSuccess(fixture);
                    } else {
                        callback.onSuccess(null);
                    }
                } else {
                    try {
                        co.rallaro.sdk.api.Error myError = converter.convert(response.errorBody());
                        Timber.w("[%s] getFixture Failed error=%s status=%d", fixtureId, myError, response.code());
                        callback.onFailure(new Exception(myError.error));
                    } catch (IOException e) {
                        Timber.w("[%s] getFixture Failed error=%s status=%d", fixtureId, e.getMessage(), response.code());
                        Timber.e(new Exception(e));
                        callback.onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(Call<Fixture> call, Throwable t) {
                Timber.w("[%s] getFixture Failed error=%s", fixtureId, t.getMessage());
                callback.onFailure(t);
            }
        });
    }

    /**
     * Success requires a non-null body with a non-null item list.
     */
    public static void getGroups(final ApiCallback<GroupsResponse> callback) {
        Api api = getComponent().api();
        Converter<ResponseBody, co.rallaro.sdk.api.Error> converter = getComponent().apiErrorConverter();
        api.getGroups().enqueue(new Callback<GroupsResponse>() {
            @Override
            public void onResponse(Call<GroupsResponse> call, Response<GroupsResponse> response) {
                if (response.isSuccessful()) {
                    GroupsResponse resp = response.body();
                    if (resp != null && resp.items != null) {
                        callback.onSuccess(resp);
                    } else {
                        callback.onFailure(new Exception("getGroups is null"));
                    }
                } else {
                    try {
                        co.rallaro.sdk.api.Error mgError = converter.convert(response.errorBody());
                        Timber.w("getGroups failed: %s, status=%d", mgError, response.code());
                        callback.onFailure(new Exception(mgError.error));
                    } catch (IOException e) {
                        Timber.w("getGroups failed: status=%d message=%s", response.code(), e.getMessage());
                        Timber.e(new Exception(e));
                        callback.onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(Call<GroupsResponse> call, Throwable t) {
                Timber.e(new Exception(t), "getGroups failed: %s", t.getMessage());
                callback.onFailure(t);
            }
        });
    }

    /**
     * The callback is required here; a null cb throws on the response thread.
     */
    public static void addGroupMember(String groupId, String userIdentifier, final ApiCallback<Void> cb) {
        Api api = getComponent().api();
        Converter<ResponseBody, co.rallaro.sdk.api.Error> converter = getComponent().apiErrorConverter();
        api.addGroupMember(groupId, userIdentifier).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    cb.onSuccess((Void) response.body());
                } else {
                    try {
                        co.rallaro.sdk.api.Error myError = converter.convert(response.errorBody());
                        Timber.w("addGroupMember failed: %s, status=%d", myError, response.code());
                        cb.onFailure(new Exception(myError.error));
                    } catch (IOException e) {
                        Timber.w("addGroupMember failed: status=%d message=%s", response.code(), e.getMessage());
                        Timber.e(new Exception(e));
                        cb.onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Timber.e(new Exception(t), "addGroupMember failed: %s", t.getMessage());
                cb.onFailure(t);
            }
        });
    }

    /**
     * The callback is required, as in addGroupMember.
     */
    public static void deleteGroupMember(String groupId, String memberId, final ApiCallback<Void> cb) {
        Api api = getComponent().api();
        Converter<ResponseBody, co.rallaro.sdk.api.Error> converter = getComponent().apiErrorConverter();
        api.deleteGroupMember(groupId, memberId).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    cb.onSuccess((Void) response.body());
                } else {
                    try {
                        co.rallaro.sdk.api.Error myError = converter.convert(response.errorBody());
                        Timber.w("deleteGroupMember failed: %s, status=%d", myError, response.code());
                        cb.onFailure(new Exception(myError.error));
                    } catch (IOException e) {
                        Timber.w("deleteGroupMember failed: status=%d message=%s", response.code(), e.getMessage());
                        Timber.e(new Exception(e));
                        cb.onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Timber.e(new Exception(t), "deleteGroupMember failed: %s", t.getMessage());
                cb.onFailure(t);
            }
        });
    }

    /**
     * Unlike the group member methods, the callback may be null.
     */
    public static void deleteOrgMember(String orgId, String userId, final ApiCallback<Void> cb) {
        Api api = getComponent().api();
        Converter<ResponseBody, co.rallaro.sdk.api.Error> converter = getComponent().apiErrorConverter();
        api.deleteOrgMember(orgId, userId).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    if (cb != null) cb.onSuccess((Void) response.body());
                } else {
                    try {
                        co.rallaro.sdk.api.Error myError = converter.convert(response.errorBody());
                        Timber.w("deleteOrgMember failed: %s, status=%d", myError, response.code());
                        if (cb != null) cb.onFailure(new Exception(myError.error));
                    } catch (IOException e) {
                        Timber.w("deleteOrgMember failed: status=%d message=%s", response.code(), e.getMessage());
                        Timber.e(new Exception(e));
                        if (cb != null) cb.onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Timber.e(new Exception(t), "deleteOrgMember failed: %s", t.getMessage());
                if (cb != null) cb.onFailure(t);
            }
        });
    }

    /**
     * Writes the value into the component's setting; it throws before init.
     */
    public static void setUserOrgWhiteListedForAutoReport(boolean serverSetting) {
        getComponent().fileUploadingOrgWhiteListedSetting().set(serverSetting);
    }

    /**
     * Stored on the component, so it is lost when a later init builds a new component.
     */
    public static void setAnalyticsLogListener(MarketAwareAnalyticsLogListener listener) {
        getComponent().setAnalyticsLogListener(listener);
    }

    /**
     * Stored on the component and replaced together with it on re-init. refreshToken reports auth
     * revocation through the component's event utility.
     */
    public static void setProxyEventListener(ProxyEventListener proxyEventListener) {
        getComponent().setProxyEventListener(proxyEventListener);
    }

    /**
     * The four Setting getters return null before init instead of throwing.
     */
    public static Setting<Boolean> getLogsEnabledSetting() {
        return getComponent() != null ? getComponent().logsEnabledSetting() : null;
    }

    public static Setting<Boolean> getSignalEnabledSetting() {
        return getComponent() != null ? getComponent().signalEnabledSetting() : null;
    }

    public static Setting<Boolean> getAutoLogReportingSetting() {
        return getComponent() != null ? getComponent().autoLogReportingEnabledSetting() : null;
    }

    public static Setting<String> getHealthQrPayload() {
        return getComponent() != null ? getComponent().healthQrPayload() : null;
    }

    /**
     * Both overloads pass through to the component's location utility; this one also carries the
     * caller's code.
     */
    public static void checkLocationSettings(Activity activity, LocationSettingsResponseListener locationSettingsResponseListener, int code) {
        getComponent().locationUtil().checkLocationSettings(activity, locationSettingsResponseListener, code);
    }

    public static void checkLocationSettings(Activity activity, LocationSettingsRequestListener locationSettingsResponseListener) {
        getComponent().locationUtil().checkLocationSettings(activity, locationSettingsResponseListener);
    }

    /**
     * Rebuilt on every init call, before the config is validated.
     */
    private static void buildDaggerSdkComponent(Context context) {
        daggerSdkComponent = DaggerSdkComponent
                .factory()
                .create(context);
    }

    /**
     * Turns scanner replies into listener calls on the main thread. STATUS, PRESENCE_LIST,
     * PRESENCE_NOTIFY, PROXY_SCANNER_EVENT, OPERATION_ERROR and FIXTURE_DIAG_EVENTS reach any
     * BleScannerServiceListener. The fixture administration replies reach only a
     * BleAdminScannerServiceListener and are otherwise logged and dropped.
     */
    private static class BleScannerServiceHandler extends Handler {
        private BleScannerServiceListener scannerListener;

        BleScannerServiceHandler(BleScannerServiceListener listener) {
            // Bound to the main looper, so every listener callback runs on the UI thread whichever
            // thread the Messenger delivered on.
            super(Looper.getMainLooper());
            scannerListener = listener;
        }

        private void handleScannerMessage(Message msg) {
            switch (msg.what) {
                case BaseService.STATUS:
                    // arg1 carries the status and arg2 the error, passed through unchanged.
                    Timber.i("ProxySDK BLE Scanner Service status=%d error=%d", msg.arg1, msg.arg2);
                    scannerListener.onScannerStatus(msg.arg1, msg.arg2);
                    break;
                case BaseService.PRESENCE_COMMAND:
                    Bundle presenceBundle = msg.getData();
                    String presenceId = null;
                    String type = null;
                    // getCharSequence also returns values stored with putString, so either form of
                    // string from the service is accepted.
                    if (presenceBundle.getCharSequence("co.rallaro.sdk.services.id") != null) {
                        presenceId = String.valueOf(presenceBundle.getCharSequence("co.rallaro.sdk.services.id"));
                    }
                    if (presenceBundle.getCharSequence("co.rallaro.sdk.services.type") != null) {
                        type = String.valueOf(presenceBundle.getCharSequence("co.rallaro.sdk.services.type"));
                    }
                    Timber.i("ProxySDK BLE Scanner Service presence id=%s command=%s status=%d, code=%d", presenceId, type, msg.arg1, msg.arg2);
                    // An admin callback needs both the id and the command type; a reply missing
                    // either is only logged.
                    if (presenceId != null && type != null && scannerListener instanceof BleAdminScannerServiceListener) {
                        ((BleAdminScannerServiceListener) scannerListener).onPresenceCommand(presenceId, type, msg.arg1, msg.arg2);
                    }
                    break;
                case BaseService.FIXTURE_PROVISION:
                    Timber.i("ProxySDK BLE Scanner Service fixture provision status=%d, code=%d", msg.arg1, msg.arg2);
                    Bundle provisionresponseBundle = msg.getData();
                    String provisionMessage = null;
                    if (provisionresponseBundle.getCharSequence("co.rallaro.sdk.services.provision_message") != null) {
                        provisionMessage = String.valueOf(provisionresponseBundle.getCharSequence("co.rallaro.sdk.services.provision_message"));
                    }
                    if (scannerListener instanceof BleAdminScannerServiceListener) {
                        ((BleAdminScannerServiceListener) scannerListener).onPresenceConfigure(msg.arg1, msg.arg2, provisionMessage);
                    }
                    break;
                case BaseService.FIXTURE_UPDATE_NAME:
                    Bundle updateNameResponseBundle = msg.getData();
                    String updateNameFixtureId = null;
                    if (updateNameResponseBundle.getCharSequence("co.rallaro.sdk.services.fixture_id") != null) {
                        updateNameFixtureId = String.valueOf(updateNameResponseBundle.getCharSequence("co.rallaro.sdk.services.fixture_id"));
                    }
                    Timber.i("[%s] ProxySDK BLE Scanner Service FIXTURE_UPDATE_NAME status=%d, code=%d", updateNameFixtureId, msg.arg1, msg.arg2);
                    if (scannerListener instanceof BleAdminScannerServiceListener) {
                        ((BleAdminScannerServiceListener) scannerListener).onUpdateNameStatus(updateNameFixtureId, msg.arg1, msg.arg2);
                    }
                    break;
                case BaseService.FIXTURE_DELETE:
                    Bundle deleteFixtureResponseBundle = msg.getData();
                    String deleteFixtureId = null;
                    if (deleteFixtureResponseBundle.getCharSequence("co.rallaro.sdk.services.fixture_id") != null) {
                        deleteFixtureId = String.valueOf(deleteFixtureResponseBundle.getCharSequence("co.rallaro.sdk.services.fixture_id"));
                    }
                    Timber.i("[%s] ProxySDK BLE Scanner Service FIXTURE_DELETE status=%d, code=%d", deleteFixtureId, msg.arg1, msg.arg2);
                    if (scannerListener instanceof BleAdminScannerServiceListener) {
                        ((BleAdminScannerServiceListener) scannerListener).onFixtureDeleteStatus(deleteFixtureId, msg.arg1, msg.arg2);
                    }
                    break;
                case BaseService.FIXTURE_CLEAR_CACHE:
                    Bundle clearCacheResponseBundle = msg.getData();
                    String clearCacheFixtureId = null;
                    if (clearCacheResponseBundle.getCharSequence("co.rallaro.sdk.services.fixture_id") != null) {
                        clearCacheFixtureId = String.valueOf(clearCacheResponseBundle.getCharSequence("co.rallaro.sdk.services.fixture_id"));
                    }
                    Timber.i("[%s] ProxySDK BLE Scanner Service FIXTURE_CLEAR_CACHE status=%d, code=%d", clearCacheFixtureId, msg.arg1, msg.arg2);
                    if (scannerListener instanceof BleAdminScannerServiceListener) {
                        ((BleAdminScannerServiceListener) scannerListener).onFixtureClearCacheStatus(clearCacheFixtureId, msg.arg1, msg.arg2);
                    }
                    break;
                case BaseService.FIXTURE_CONFIGURE_NETWORK:
                    Bundle responseBundle = msg.getData();
                    String fixtureId = null;
                    if (responseBundle.getCharSequence("co.rallaro.sdk.services.fixture_id") != null) {
                        fixtureId = String.valueOf(responseBundle.getCharSequence("co.rallaro.sdk.services.fixture_id"));
                    }
                    Timber.i("ProxySDK BLE Scanner Service fixture configure network for: %s status=%d, code=%d", fixtureId, msg.arg1, msg.arg2);
                    String info = null;
                    if (responseBundle.getCharSequence("co.rallaro.sdk.services.message") != null) {
                        info = String.valueOf(responseBundle.getCharSequence("co.rallaro.sdk.services.message"));
                    }
                    if (scannerListener instanceof BleAdminScannerServiceListener) {
                        ((BleAdminScannerServiceListener) scannerListener).onConnectNetwork(fixtureId, msg.arg1, msg.arg2, info);
                    }
                    break;
                case BaseService.FIXTURE_SOFTWARE_UPDATE:
                    Timber.i("ProxySDK BLE Scanner Service fixture software update status=%d, code=%d", msg.arg1, msg.arg2);
                    Bundle softwareUpdateResponseBundle = msg.getData();
                    String softwareUpdateMessage = null;
                    if (softwareUpdateResponseBundle.getCharSequence("co.rallaro.sdk.services.software_update_message") != null) {
                        softwareUpdateMessage = String.valueOf(softwareUpdateResponseBundle.getCharSequence("co.rallaro.sdk.services.software_update_message"));
                    }
                    if (scannerListener instanceof BleAdminScannerServiceListener) {
                        ((BleAdminScannerServiceListener) scannerListener).onPresenceSoftwareUpdate(msg.arg1, msg.arg2, softwareUpdateMessage);
                    }
                    break;
                case BaseService.FIXTURE_HEALTH:
                    Timber.i("ProxySDK BLE Scanner Service health read");
                    Bundle responseMsg = msg.getData();
                    // A Bundle that came from another process needs this class loader before
                    // getParcelable can rebuild a HealthStatus.
                    responseMsg.setClassLoader(HealthStatus.class.getClassLoader());
                    String fixtureHealthId = null;
                    if (responseMsg.getCharSequence("co.rallaro.sdk.services.fixture_id") != null) {
                        fixtureHealthId = String.valueOf(responseMsg.getCharSequence("co.rallaro.sdk.services.fixture_id"));
                    }

                    // A reply without the status key, or with a null status, is dropped without a
                    // callback.
                    if (responseMsg.containsKey("co.rallaro.sdk.services.health_status")) {
                        HealthStatus healthStatus = responseMsg.getParcelable("co.rallaro.sdk.services.health_status");
                        if (healthStatus != null && scannerListener instanceof BleAdminScannerServiceListener) {
                            ((BleAdminScannerServiceListener) scannerListener).onHealthRead(fixtureHealthId, healthStatus);
                        }
                    }
                    break;
                case BaseService.PRESENCE_LIST: {
                    Bundle bundle = msg.getData();
                    bundle.setClassLoader(Presence.class.getClassLoader());

                    // The service stores the presence list under a null key, so it is read the
                    // same way.
                    ArrayList<Presence> presenceList = bundle.getParcelableArrayList((String) null);

                    if (presenceList != null) {
                        scannerListener.onPresenceList(presenceList);
                    }
                    break;
                }
                case BaseService.PRESENCE_NOTIFY: {
                    Bundle bundle = msg.getData();
                    bundle.setClassLoader(Presence.class.getClassLoader());
                    Presence presence = bundle.getParcelable((String) null);
                    if (presence != null) {
                        // A single notification produces two callbacks: a NOTIFY scanner event
                        // with empty data, then onPresence.
                        scannerListener.onScannerEvent(presence, ProxyOperation.OperationEvent.NOTIFY,"");
                        scannerListener.onPresence(presence);
                    }
                    break;
                }
                case BaseService.PROXY_SCANNER_EVENT:
                    try {
                        Bundle presenceEventBundle = msg.getData();
                        presenceEventBundle.setClassLoader(Presence.class.getClassLoader());
                        Presence presence = presenceEventBundle.getParcelable("co.rallaro.sdk.services.proxy_scanner_event_presence");
                        String presenceData = presenceEventBundle.getString("co.rallaro.sdk.services.proxy_scanner_event_data");
                        ProxyOperation.OperationEvent presenceEvent = ProxyOperation.OperationEvent.fromDescription(presenceEventBundle.getString("co.rallaro.sdk.services.proxy_scanner_event_type"));
                        // "NONE" is used only in the log line when the presence or its target is
                        // missing.
                        String targetId = presence != null && presence.target != null ? presence.target.id : "NONE";
                        Timber.i("[%s] ProxySDK BLE onScannerEvent type-%s data=%s", targetId, presenceEvent!=null? presenceEvent.toString() : null, presenceData);
                        // The presence and event type may be null; the listener receives them as
                        // they came.
                        scannerListener.onScannerEvent(presence, presenceEvent, presenceData);
                    } catch (Exception e) {
                        //Unable to forward
                        Timber.e(e,"ProxySDK Unable to forward Scanner Event");
                    }
                    break;
                case BaseService.OPERATION_ERROR:
                    Bundle presenceErrorBundle = msg.getData();
                    String id = presenceErrorBundle.getString("co.rallaro.sdk.services.operation_error_target");
                    String errorType = presenceErrorBundle.getString("co.rallaro.sdk.services.operation_error_name");
                    ProxyOperation.OperationErrorType operationErrorType = ProxyOperation.OperationErrorType.fromDescription(presenceErrorBundle.getString("co.rallaro.sdk.services.operation_error_type"));
                    // A missing code key reads as 0 before fromCode converts it.
                    ProxyOperation.OperationErrorCode operationErrorCode = ProxyOperation.OperationErrorCode.fromCode(presenceErrorBundle.getInt("co.rallaro.sdk.services.operation_error_code_type"));
                    int errorCode = presenceErrorBundle.getInt("co.rallaro.sdk.services.operation_error_code");
                    Timber.i("[%s] ProxySDK BLE onScannerError type:%s errorCodeType:%s code:%d",errorType, operationErrorType!=null? operationErrorType.toString() : null, operationErrorCode!=null? operationErrorCode.toString():null ,errorCode);
                    // Forwarded even when the type and code could not be resolved to enum values.
                    scannerListener.onScannerError(id, errorType, operationErrorType, operationErrorCode, errorCode);
                    break;
                case BaseService.FIXTURE_BLE_OTA_PROGRESS:
                    try {
                        // Progress updates reach admin listeners only; a plain listener gets
                        // nothing for an OTA update.
                        if (scannerListener instanceof BleAdminScannerServiceListener) {
                            Bundle bundle = msg.getData();
                            bundle.setClassLoader(BleOtaUpdateProgress.class.getClassLoader());
                            BleOtaUpdateProgress progress = bundle.getParcelable("co.rallaro.sdk.services.ota.progress");
                            ((BleAdminScannerServiceListener) scannerListener).onBleOtaUpdateProgress(progress);
                        }
                    } catch (Throwable e) {
                        ((BleAdminScannerServiceListener) scannerListener).onBleOtaUpdateProgress(BleOtaUpdateProgress.ERROR(e.getMessage()));
                    }
                    break;
                case BaseService.FIXTURE_DIAG_EVENTS:
                    try {
                        Bundle bundle = msg.getData();
                        bundle.setClassLoader(BleOtaUpdateProgress.class.getClassLoader());
                        String diagMessage = bundle.getString("co.rallaro.sdk.services.diag.message");
                        // Each diagnostic message is forwarded as it arrives; failures are logged
                        // at info level and the message is dropped.
                        scannerListener.onDiagnosticLog(diagMessage);
                    } catch (Throwable e) {
                        Timber.i(e);

                    }

                    break;
                default:
                    // Handler's default handleMessage does nothing, so unknown codes,
                    // FIXTURE_CLEAR_CACHE_PRESENCEID_MAP among them, are discarded.
                    super.handleMessage(msg);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Only messages whose replyTo equals the current scanner outbox are handled; Messenger
            // equality compares the underlying binders. Replies from a previous binding, or
            // arriving after a disconnect, are ignored.
            boolean isScanner = msg.replyTo != null && msg.replyTo.equals(scannerOutboxMessenger);
            if (isScanner) {
                handleScannerMessage(msg);
            }
        }
    }

    /**
     * Handles advertiser replies on the main thread; only STATUS reaches the listener.
     */
    private static class BleAdvertiserServiceHandler extends Handler {
        private BleAdvertiserServiceListener advertiserListener;

        BleAdvertiserServiceHandler(BleAdvertiserServiceListener listener) {
            super(Looper.getMainLooper());
            advertiserListener = listener;
        }

        /**
         * Any code other than STATUS falls to Handler's empty default and is discarded.
         */
        private void handleAdvertiserMessage(Message msg) {
            switch (msg.what) {
                case BaseService.STATUS:
                    Timber.i("ProxySDK BLE Advertiser Service status=%d error=%d", msg.arg1, msg.arg2);
                    advertiserListener.onAdvertiserStatus(msg.arg1, msg.arg2);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // As with the scanner, only replies whose replyTo matches the current advertiser
            // outbox are accepted.
            boolean isAdvertiser = msg.replyTo != null && msg.replyTo.equals(advertiserOutboxMessenger);
            if (isAdvertiser) {
                handleAdvertiserMessage(msg);
            }
        }
    }

    /**
     * Mirrors RxBleClient.State by name. observeRxBleClientState converts with
     * valueOf(state.name()), so these constants must keep the library's names exactly or the
     * conversion throws.
     */
    public enum RxBleClientState {
        BLUETOOTH_NOT_AVAILABLE,
        LOCATION_PERMISSION_NOT_GRANTED,
        BLUETOOTH_NOT_ENABLED,
        LOCATION_SERVICES_NOT_ENABLED,
        READY
    }

    /**
     * Keeps a single subscription: while one is active, a later call does nothing and its listener
     * is never registered. State changes are observed on an io thread and delivered on the main
     * thread, and stream errors go to listener.onFailure. It throws before init.
     */
    public static void observeRxBleClientState(RxBleClientStateListener listener) {
        if (rxBleClientSubscription == null || rxBleClientSubscription.isDisposed()) {
            Timber.i("ProxySDK set up RxBleClient observable");
            rxBleClientSubscription =
                    getComponent().rxBleClient().observeStateChanges()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(state -> listener.onStateChanged(RxBleClientState.valueOf(state.name())),
                                    listener::onFailure);
        }
    }

    /**
     * Returns the current RxBleClient state name, such as "READY", or an empty string before init
     * or when no state is available.
     */
    public static String getRxBleClientState(){
        if (getComponent() != null) {
            RxBleClient bleClientInstance = getComponent().rxBleClient();
            if (bleClientInstance != null) {
                RxBleClient.State state =  bleClientInstance.getState();
                if(state !=null)
                    return state.name();
            }
        }
        Timber.d("RxBleClientState not yet initialized.");
        return "";
    }

    /**
     * Disposes the nearby-devices subscription and clears the field so a new one can be stored. It
     * does nothing when none is active.
     */
    public static void disposeNearByKitSubscription() {
        // Remove the Nearby Kit devices observable subscription
        if (rxNearbyDevicesSubscription != null && !rxNearbyDevicesSubscription.isDisposed()) {
            Timber.i("ProxySDK dispose NearByKit devices observable");
            rxNearbyDevicesSubscription.dispose();
            rxNearbyDevicesSubscription = null;
        }
    }

    /**
     * After this, observeRxBleClientState subscribes again on its next call, since the field is
     * null.
     */
    public static void disposeRxBleClientSubscription() {
        // Remove the rxBleClient observable subscription
        if (rxBleClientSubscription != null && !rxBleClientSubscription.isDisposed()) {
            Timber.i("ProxySDK dispose RxBleClient observable");
            rxBleClientSubscription.dispose();
            rxBleClientSubscription = null;
        }
    }
}
