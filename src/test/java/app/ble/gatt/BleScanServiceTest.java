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
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.ServiceNotInForegroundException;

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
    private ReaderConnectionController readers;

    @Before
    public void setUp() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        MobileKeysApi.getInstance().initialize(app);
        readers = MobileKeysApi.getInstance().getReaderConnectionController();
    }

    @After
    public void tearDown() {
        MobileKeysBleService.stop(app);
    }

    @Test
    public void foregroundScanningRunsTheServiceWithTheAppsNotificationUntilScanningStops() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        Notification notification = new Notification.Builder(app, "keys").setSmallIcon(android.R.drawable.ic_lock_lock).build();

        readers.startForegroundScanning(notification);
        BleScanService service = startedService();

        assertSame(notification, shadowOf(service).getLastForegroundNotification());
        assertFalse(shadowOf(service).isStoppedBySelf());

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
        assertSame(again, shadowOf(startedService()).getLastForegroundNotification());
    }

    @Test
    public void withoutBluetoothPermissionTheServiceStopsItself() {
        readers.startForegroundScanning(new Notification.Builder(app, "keys").setSmallIcon(android.R.drawable.ic_lock_lock).build());

        assertTrue(shadowOf(startedService()).isStoppedBySelf());
    }

    @Test
    public void onceAllowedTheServiceStartsItsReaderControllerAfterHavingStoppedItselfWithoutPermission() {
        Notification notification = new Notification.Builder(app, "keys").setSmallIcon(android.R.drawable.ic_lock_lock).build();
        readers.startForegroundScanning(notification);
        ServiceController<RecordingService> refused = Robolectric.buildService(RecordingService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        assertTrue(shadowOf(refused.get()).isStoppedBySelf());
        refused.destroy();

        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        readers.startForegroundScanning(notification);
        assertTrue(Robolectric.buildService(RecordingService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get().controllerCreated);
    }

    @Test
    public void scanningWithoutForegroundIsRefusedUnlessTheConfigurationAllowsBackgroundScanning() {
        assertThrows(ServiceNotInForegroundException.class, readers::startScanning);
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** The background service, noting whether it made its reader controller. */
    public static class RecordingService extends BleScanService {
        boolean controllerCreated;

        @Override
        public BleNfcReaderController createReaderController(ScanConfiguration configuration, ReaderWorker session) {
            controllerCreated = true;
            return super.createReaderController(configuration, session);
        }
    }

    private BleScanService startedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(BleScanService.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(BleScanService.class, intent).create().startCommand(0, 1).get();
    }
}
