/*
 * Checks under Robolectric that a single-shot advertiser restart scheduled through TasksScheduler
 * starts BleAdvertiserService only while the signal-enabled setting is on. The test gives a shadow
 * device Bluetooth LE, the needed permissions, location and an enabled adapter. It answers the
 * binds the SDK makes with in-process binders and initialises the SDK. It then schedules the
 * restart twice, first with signalling off and then on. Each time, restartedAdvertiser turns the
 * main looper and drains the started-service queue until an advertiser start appears or five
 * seconds pass.
 */
package co.rallaro.sdk.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import androidx.room.MultiInstanceInvalidationService;
import co.rallaro.sdk.ProxySDK;
import co.rallaro.sdk.ProxySDKConfig;
import co.rallaro.sdk.ProxySDKEnv;
import co.rallaro.sdk.R;
import co.rallaro.sdk.services.BleAdvertiserService;
import co.rallaro.sdk.services.NotificationInfo;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Background jobs: the advertiser restart the SDK schedules through WorkManager runs when its delay
 * has passed and starts the advertiser service again, only while signalling is on.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyBackgroundJobsTest {
    @After
    public void clear() {
        // Drops the SDK config that init stored, so a later test's init starts from nothing.
        ProxySDK.clearConfig(RuntimeEnvironment.getApplication());
    }

    @Test
    public void scheduledAdvertiserRestartStartsTheAdvertiserWhileSignalling() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The feature flag, permissions, location providers and enabled adapter set the device
        // state the SDK may check before it advertises.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        // Room's invalidation service answers the SDK database's bind, as in the SDK's own process.
        MultiInstanceInvalidationService invalidation = Robolectric.setupService(MultiInstanceInvalidationService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MultiInstanceInvalidationService.class),
                invalidation.onBind(new Intent(app, MultiInstanceInvalidationService.class)));
        NotificationInfo info = new NotificationInfo.Builder()
                .setTitle("Access").setText("Ready").setNotificationChannelName("Access")
                .setGeoFenceNotificationId(9001).setForegroundServiceNotificationId(9002)
                .setLauncherActivity(Activity.class).setColor(R.color.accent).setSmallIcon(R.drawable.ic_person_black_24dp).build();
        // init must report true: the rest of the test relies on the Dagger component and settings
        // it sets up.
        assertTrue(ProxySDK.init(app, new ProxySDKConfig.Builder().setAppId("com.example.app").setClientId("client-1")
                .setEnv(ProxySDKEnv.STAGING).setDefaultNotificationInfo(info).build()));
        // Empties the queue of services that init started, so restartedAdvertiser only sees starts
        // made after a restart is scheduled.
        while (shadowOf(app).getNextStartedService() != null) { }
        // The started advertiser answers the SDK's bind with its messenger.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BleAdvertiserService.class),
                new ComponentName(app, BleAdvertiserService.class), new Messenger(new Handler(Looper.getMainLooper())).getBinder());
        TasksScheduler scheduler = ProxySDK.getDaggerSdkComponent().tasksScheduler();

        // Signalling off: the scheduled restart must not start the advertiser, so this wait runs
        // its full five seconds and returns null.
        ProxySDK.getSignalEnabledSetting().set(false);
        scheduler.scheduleSingleShotAdvertiserRestart(app, 250);
        assertNull(restartedAdvertiser(app));

        ProxySDK.getSignalEnabledSetting().set(true);
        scheduler.scheduleSingleShotAdvertiserRestart(app, 250);
        // The second schedule, now with signalling on, must lead to an advertiser start within the
        // same wait.
        Intent restarted = restartedAdvertiser(app);
        assertNotNull("advertiser restarted", restarted);
        // The start carries command extra 3; the default 0 would mean the extra is absent.
        assertEquals(3, restarted.getIntExtra("co.rallaro.sdk.services.command", 0));
    }

    /** Lets the scheduled work come due and run; the advertiser start it made, if any. */
    private static Intent restartedAdvertiser(Application app) throws InterruptedException {
        // Wall-clock deadline, because the scheduled work also needs real time on other threads,
        // not only main-looper time.
        long deadline = System.currentTimeMillis() + 5_000;
        while (System.currentTimeMillis() < deadline) {
            // Moves the main looper's clock on by 100 ms per pass, so a 250 ms delay can come due
            // after a few passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                // Starts of other services are taken from the queue and skipped; only an
                // advertiser start ends the wait.
                if (BleAdvertiserService.class.getName().equals(i.getComponent().getClassName())) return i;
            }
            // Gives background threads real time to post their results before the next pass.
            Thread.sleep(20);
        }
        return null;
    }
}
