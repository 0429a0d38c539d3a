package com.dallanex.kastlesdk.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PersistableBundle;

import androidx.core.app.JobIntentService;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.KSInitBLECallback;
import com.dallanex.kastlesdk.KSServiceManagerInteractor;
import com.dallanex.kastlesdk.permission.KSPermission;
import com.dallanex.kastlesdk.services.api.KSUpdatePKOCCredentialsService;
import com.dallanex.kastlesdk.services.api.KSUpdateReadersDataService;
import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;
import com.dallanex.kastlesdk.services.api.model.request.KSRegisterUserWithPin;
import com.dallanex.kastlesdk.services.api.model.request.KSValidateUser;
import com.dallanex.kastlesdk.storage.database.KSReadersDatabaseService;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import kastleserver.KastleServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * What Android does for the Kastle-style SDK on a phone, done by hand under Robolectric: the user's
 * grants with Bluetooth and location on, starting the service the SDK asked for, and running the
 * JobIntentService work it queued (on a worker thread, as JobIntentService does).
 */
public final class KastleHost {
    private KastleHost() {
    }

    public static BluetoothAdapter grantBluetoothAndLocation(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACTIVITY_RECOGNITION);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    /**
     * Validates and registers the user with the temporary PIN the server sent, then syncs the
     * reader data (the SDK's FETCH_READERS_DATA work).
     */
    public static void registerUser(KastleServer server, String email) throws InterruptedException {
        // The phone's key store, where the SDK keeps its PKOC key pair.
        androidkeystore.AndroidKeyStoreProvider.install();
        KSServiceManagerInteractor services = DallanexManager.getInstance().fetchServiceManagerInteractor();
        KSValidateUser user = new KSValidateUser();
        user.setEmailId(email);
        AtomicReference<KSServiceResponse> validated = new AtomicReference<>();
        services.validateUser(user, validated::set);
        waitFor(() -> validated.get() != null && !KSAppPreference.getSecurityToken().isEmpty());
        KSRegisterUserWithPin pin = new KSRegisterUserWithPin();
        pin.setTemporaryPin(server.state().tempPin(email));
        AtomicReference<KSServiceResponse> registered = new AtomicReference<>();
        services.registerUserWithPin(pin, registered::set);
        waitFor(() -> registered.get() != null);
        assertNull(registered.get().getError());
        runWork(KSUpdateReadersDataService.class, "FETCH_READERS_DATA");
        // Without an uploaded PKOC key the sync first schedules the key upload, which queues the
        // reader sync again when it is done.
        Application app = DallanexManager.getInstance().getApplication();
        if (((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1008) != null) {
            try {
                runScheduledJob(app, KSUpdatePKOCCredentialsService.class, 1008);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            waitFor(() -> !KSAppPreference.isPKOCKeySyncingPending());
            runWork(KSUpdateReadersDataService.class, "FETCH_READERS_DATA");
        }
    }

    /** Starts BLE as the app does (initBLE), then runs the service and its reader data setup. */
    public static ServiceController<KSBLEService> startBle(Application app) throws InterruptedException {
        AtomicReference<Boolean> started = new AtomicReference<>();
        DallanexManager.getInstance().initBLE(new KSInitBLECallback() {
            @Override
            public void onInitSuccess() {
                started.set(true);
            }

            @Override
            public void onInitFailure(int initBLEErrorState, String errorMessage) {
                started.set(false);
            }

            @Override
            public void onInitFailure(int initBLEErrorState, String errorMessage, List<KSPermission> nonGranted) {
                started.set(false);
            }
        });
        assertEquals(Boolean.TRUE, started.get());
        ServiceController<KSBLEService> service = startRequestedBleService(app);
        runWork(KSReadersDatabaseService.class, "SETUP_BLE_MODEL");
        return service;
    }

    /** Turns the main looper until the condition holds (20 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Creates and starts the BLE service the SDK asked Android to start. */
    public static ServiceController<KSBLEService> startRequestedBleService(Application app) {
        Intent start;
        do {
            start = shadowOf(app).getNextStartedService();
        } while (start != null && !KSBLEService.class.getName().equals(start.getComponent().getClassName()));
        assertNotNull("the SDK did not start its BLE service", start);
        return Robolectric.buildService(KSBLEService.class, start).create().startCommand(0, 1);
    }

    /**
     * Starts the job the SDK scheduled with JobScheduler under this id, with the parameters the
     * system hands a job service (built through their hidden constructor).
     */
    public static <T extends JobService> T runScheduledJob(Application app, Class<T> type, int jobId) throws Exception {
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(jobId);
        assertNotNull("job " + jobId + " not scheduled", job);
        Constructor<?> constructor = null;
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (constructor == null || c.getParameterCount() > constructor.getParameterCount()) {
                constructor = c;
            }
        }
        Class<?>[] types = constructor.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i] == PersistableBundle.class) {
                values[i] = job.getExtras();
            } else if (types[i] == int.class) {
                values[i] = jobId;
            } else if (types[i] == boolean.class) {
                values[i] = false;
            }
        }
        constructor.setAccessible(true);
        T service = Robolectric.setupService(type);
        service.onStartJob((JobParameters) constructor.newInstance(values));
        return service;
    }

    /** Runs one queued piece of the SDK's JobIntentService work. */
    public static void runWork(Class<? extends JobIntentService> type, String action) throws InterruptedException {
        JobIntentService service = Robolectric.setupService(type);
        Thread worker = new Thread(() -> {
            try {
                Method work = type.getDeclaredMethod("onHandleWork", Intent.class);
                work.setAccessible(true);
                work.invoke(service, new Intent(action));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        worker.start();
        while (worker.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
