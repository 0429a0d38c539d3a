/*
 * Exercises the background BLE service through the public ReaderConnectionController and
 * Robolectric's service shadows, and BleNfcReaderController on its own. A scanning request only
 * queues a start intent; each test builds the queued service itself through startedService or as a
 * RecordingService, so the assertions see it after onCreate and onStartCommand. Whether the
 * service stays up or stops itself depends on BLUETOOTH_SCAN and BLUETOOTH_CONNECT being granted.
 * Stopping scanning stops and disables the component, and starting again re-enables it. setUp
 * marks BLE as supported and initializes the SDK before each test, and tearDown stops the service
 * afterwards.
 */
package app.ble.gatt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.BleScanService;
import com.assaabloy.mobilekeys.api.ble.BluetoothMode;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.ScanMode;
import com.assaabloy.mobilekeys.api.internal.StandInMobileKeys;
import com.assaabloy.mobilekeys.api.ble.ServiceNotInForegroundException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Background BLE service: the app asks the SDK's reader connection for foreground scanning; the
 * background service (MobileKeysBleService, public name BleScanService) runs in the foreground with
 * the app's notification and starts its reader controller, until the app stops scanning. The scan
 * itself needs the controller's scan session, which holds a ConnectionResult, whose class reads its
 * descriptor UUID from a hidden string: no scan session is made, so no reader is scanned for here.
 */
@RunWith(RobolectricTestRunner.class)
public class BleScanServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The SDK's reader connection, fetched after initialize in setUp.
     */
    private ReaderConnectionController readers;

    @Before
    public void setUp() {
        // The shadow package manager reports BLE support before the SDK is initialized.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        MobileKeysApi.getInstance().initialize(app);
        readers = MobileKeysApi.getInstance().getReaderConnectionController();
    }

    @After
    public void tearDown() {
        // Stops the service after each test, including those that never started it.
        MobileKeysBleService.stop(app);
    }

    @Test
    public void foregroundScanningRunsTheServiceWithTheAppsNotificationUntilScanningStops() {
        // Both permissions granted, so the service keeps running instead of stopping itself as in
        // the next test.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        Notification notification = new Notification.Builder(app, "keys").setSmallIcon(android.R.drawable.ic_lock_lock).build();

        readers.startForegroundScanning(notification);
        // Builds the service from the intent the request queued; until this step no service object
        // exists.
        BleScanService service = startedService();

        // assertSame: the service entered the foreground with the very notification object the app
        // passed.
        assertSame(notification, shadowOf(service).getLastForegroundNotification());
        assertFalse(shadowOf(service).isStoppedBySelf());

        // Stopping scanning both stops the service and disables its component, as the next two
        // assertions check.
        readers.stopScanning();
        assertEquals(BleScanService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, BleScanService.class)));

        // Scanning again enables the service the stop disabled, and it runs with the new notification.
        Notification again = new Notification.Builder(app, "keys").setSmallIcon(android.R.drawable.ic_lock_idle_lock)
                .setContentTitle("Keys ready").build();
        readers.startForegroundScanning(again);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, BleScanService.class)));
        // A second build from the newly queued intent shows the new notification took the first
        // one's place.
        assertSame(again, shadowOf(startedService()).getLastForegroundNotification());
    }

    @Test
    public void withoutBluetoothPermissionTheServiceStopsItself() {
        // No Bluetooth permission is granted here, so onStartCommand ends with the service
        // stopping itself.
        readers.startForegroundScanning(new Notification.Builder(app, "keys").setSmallIcon(android.R.drawable.ic_lock_lock).build());

        assertTrue(shadowOf(startedService()).isStoppedBySelf());
    }

    @Test
    public void onceAllowedTheServiceStartsItsReaderControllerAfterHavingStoppedItselfWithoutPermission() {
        Notification notification = new Notification.Builder(app, "keys").setSmallIcon(android.R.drawable.ic_lock_lock).build();
        readers.startForegroundScanning(notification);
        // Built as RecordingService so the test can see whether the reader controller was made;
        // startCommand(0, 1) passes no flags and start id 1.
        ServiceController<RecordingService> refused = Robolectric.buildService(RecordingService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        assertTrue(shadowOf(refused.get()).isStoppedBySelf());
        // The refused instance is destroyed, so the retry builds a fresh service.
        refused.destroy();

        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // With permissions now granted, the same request gets as far as createReaderController.
        readers.startForegroundScanning(notification);
        assertTrue(Robolectric.buildService(RecordingService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get().controllerCreated);
    }

    @Test
    public void scanningWithoutForegroundIsRefusedUnlessTheConfigurationAllowsBackgroundScanning() {
        // With the configuration that initialize set up, startScanning is refused and no service
        // intent is queued.
        assertThrows(ServiceNotInForegroundException.class, readers::startScanning);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aModeChangeLeavesTheReaderControllerListeningForTheNextOne() {
        List<ModeNotifier.ModeListener> listening = new ArrayList<>();
        // A dual-mode configuration whose listener methods record into listening, so the test sees
        // which listeners stay registered.
        ScanConfiguration dual = new ScanConfiguration(BluetoothMode.DUAL, Map.of(), ScanMode.OPTIMIZE_POWER_CONSUMPTION, false, true) {
            @Override
            public void addModeListener(ModeNotifier.ModeListener listener) {
                listening.add(listener);
            }

            @Override
            public void removeModeListener(ModeNotifier.ModeListener listener) {
                listening.remove(listener);
            }

            @Override
            public void clearModeListeners() {
                listening.clear();
            }
        };
        BleNfcReaderController controller = new BleNfcReaderController(app, dual, ReaderWorker.forName("test"),
                MobileKeysApi.getInstance().getMobileKeys());
        controller.prepare();

        // Going from peripheral to dual must leave the controller registered exactly once: a
        // removal without a re-add, or a second add, fails the list check.
        controller.onModeChanged(BluetoothMode.PERIPHERAL, BluetoothMode.DUAL);
        assertEquals(List.of(controller), listening);
    }

    @Test
    public void stoppingInDualModeAlsoClosesThePeripheralSidesAppletSession() throws InterruptedException {
        // A one-element array, so the anonymous key store can count its scheduleReadback calls.
        int[] readbacks = {0};
        StandInMobileKeys keys = new StandInMobileKeys(app) {
            @Override
            public void scheduleReadback() {
                readbacks[0]++;
            }
        };
        ReaderWorker worker = ReaderWorker.forName("test");
        BleNfcReaderController controller = new BleNfcReaderController(app,
                new ScanConfiguration(BluetoothMode.DUAL, Map.of(), ScanMode.OPTIMIZE_POWER_CONSUMPTION, false, true), worker, keys);
        controller.prepare();

        // In dual mode the stop also closes the peripheral side's applet session, which shows up
        // as one scheduleReadback call.
        controller.stopCurrentMode();
        // The stop's work runs on the worker; the count is read only once a task submitted after
        // the stop has run, waiting at most five seconds.
        CountDownLatch done = new CountDownLatch(1);
        worker.submitTask(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(1, readbacks[0]);
    }

    /** The background service, noting whether it made its reader controller. */
    public static class RecordingService extends BleScanService {
        /**
         * Set by createReaderController; read after startCommand to tell whether the service got
         * that far.
         */
        boolean controllerCreated;

        @Override
        public BleNfcReaderController createReaderController(ScanConfiguration configuration, ReaderWorker session) {
            controllerCreated = true;
            return super.createReaderController(configuration, session);
        }
    }

    /**
     * Takes the next queued start intent, checks that it targets BleScanService, and runs create
     * and startCommand on a new instance; each call uses up one queued intent.
     */
    private BleScanService startedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(BleScanService.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(BleScanService.class, intent).create().startCommand(0, 1).get();
    }
}
