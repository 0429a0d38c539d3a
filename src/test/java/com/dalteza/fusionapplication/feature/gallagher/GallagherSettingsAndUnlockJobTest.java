/*
 * Tests the access SDK's settings sheet and its unlock prompt, with a credential registered before
 * each test. The @Before step starts a cloud server, gives the package a signing certificate,
 * opens home and registers the invitation code directly through GallagherManager. It waits for the
 * listener to return a credential or an error; the @After step stops the server. The settings test
 * taps mode buttons in the sheet and reads the chosen values back from both the SDK singleton and
 * AppPreferences. The unlock test turns on Bluetooth, BLE and location, binds the SDK's BLE
 * service, then taps an NFC reader while the keyguard is locked and waits for the unlock
 * notification.
 */
package com.dalteza.fusionapplication.feature.gallagher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.common.base.AppPreferences;
import com.dalteza.fusionapplication.feature.gallagher.credentials.GallagherCredentialsFragment;
import com.dalteza.fusionapplication.feature.gallagher.settings.GallagherSettingsBottomSheet;
import com.mellarel.security.mobileaccess.BleBackgroundService;
import com.mellarel.security.mobileaccess.BluetoothConnectionSensitivity;
import com.mellarel.security.mobileaccess.BluetoothScanMode;
import com.mellarel.security.mobileaccess.MobileAccessProvider;
import com.mellarel.security.mobileaccess.MobileCredential;
import com.mellarel.security.mobileaccess.NfcBackgroundService;
import com.mellarel.security.mobileaccess.RegistrationError;
import com.mellarel.security.mobileaccess.RegistrationListener;
import com.mellarel.security.mobileaccess.SecondFactorAuthenticationTypeSelector;

import gallagher.GallagherManager;
import gallagherserver.GallagherCloudServer;
import gallagherserver.NfcDoorReader;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * With a credential of the building's facility, the credential list's settings sheet stores
 * the user's access mode, NFC and Bluetooth sensitivity choices in the SDK and the app's
 * preferences; and the app has the SDK scan in its BLE background service, so that a locked phone
 * held to a second-factor NFC reader asks the user, on the app's unlock channel, to unlock.
 */
@RunWith(RobolectricTestRunner.class)
public class GallagherSettingsAndUnlockJobTest {
    private GallagherCloudServer cloud;
    /**
     * The activity opened in setup; the helpers read its fragment manager.
     */
    private MainActivity main;

    @Before
    public void registeredUserWithACredential() throws Exception {
        cloud = GallagherCloudServer.start(0);
        System.setProperty("gallagher.serverUrl", cloud.url());
        Application app = RuntimeEnvironment.getApplication();
        // The FIDO facet id is the hash of the app's signing certificate, which a device has.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{0x30, 0x01, 0x02, 0x03})};
        main = (MainActivity) AppStart.home();
        // Carries the callback's result out to the poll: the error if there is one, otherwise the
        // credential.
        AtomicReference<Object> result = new AtomicReference<>();
        GallagherManager.registerCredential("HH42WELCOME", new RegistrationListener() {
            @Override
            public void onRegistrationCompleted(MobileCredential credential, RegistrationError error) {
                result.set(error != null ? error : credential);
            }

            @Override
            public void onAuthenticationTypeSelectionRequested(SecondFactorAuthenticationTypeSelector selector) {
                // Selects at once with false and null, so registration does not wait on a prompt.
                selector.select(false, null);
            }
        });
        assertTrue(waitFor(() -> result.get() != null));
        // The message is the result's string form, so an error shows its details when the check
        // fails.
        assertTrue(String.valueOf(result.get()), result.get() instanceof MobileCredential);
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    @Test
    public void settingsSheetStoresTheChosenModes() {
        // The toolbar menu opens the settings sheet as a separate fragment, which sheet() finds by
        // type.
        openCredentials().findViewById(R.id.toolbar_menu).performClick();
        assertTrue(waitFor(() -> sheet() != null && sheet().getView() != null));
        // Laid out first so that its rows are bound before their buttons are looked up.
        RecyclerView rows = laidOut(sheet().requireView().findViewById(R.id.recyclerView));

        // screen_on_btn selects background scanning with the screen on, which the SDK's scan mode
        // must then report.
        rows.findViewById(R.id.screen_on_btn).performClick();
        // Toggles the NFC row; the assertion below expects NFC off afterwards.
        rows.findViewById(R.id.switch_view).performClick();
        // The sensitivity row is the list's last one, below the sheet's fold.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        // idle runs the layout posted by the scroll, so the last row is bound before firstButton
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // According to the assertion below, firstButton in the sensitivity row stores VERY_LOW.
        rows.findViewById(R.id.firstButton).performClick();

        AppPreferences preferences = new AppPreferences(RuntimeEnvironment.getApplication());
        assertEquals(BluetoothScanMode.BACKGROUND_SCREEN_ON, MobileAccessProvider.getInstance().getBluetoothBackgroundScanMode());
        // The preferences keep the mode's numeric value, so the expected value goes through
        // getValue.
        assertEquals(BluetoothScanMode.BACKGROUND_SCREEN_ON.getValue(), preferences.getGallagherBleBg());
        assertFalse(preferences.isGallagherNfc());
        // A delta of 0 requires the stored number to match exactly.
        assertEquals(BluetoothConnectionSensitivity.VERY_LOW.getValue(), preferences.getGallagherBleSensitivity(), 0);
    }

    @Test
    public void lockedPhoneAtASecondFactorReaderIsAskedToUnlock() {
        Application app = RuntimeEnvironment.getApplication();
        // Bluetooth on, the BLE feature present and location on are set up before the SDK is asked
        // to scan.
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        adapter.enable();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // The platform binds the SDK's BLE background service when the SDK asks for it.
        Intent bleIntent = new Intent(app, BleBackgroundService.class);
        // Robolectric builds the service, and its binder is registered for this intent, so a
        // bindService call with it receives this instance.
        BleBackgroundService ble = Robolectric.buildService(BleBackgroundService.class, bleIntent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bleIntent,
                new ComponentName(app, BleBackgroundService.class), ble.onBind(bleIntent));

        openCredentials();
        // A registered scan callback shows that the SDK started BLE scanning once the credential
        // list opened.
        assertTrue(waitFor(() -> !shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty()));
        // The BLE service runs in the foreground on the SDK's foreground notification channel.
        assertEquals("Gallagher Foreground Notification ChannelId", shadowOf(ble).getLastForegroundNotification().getChannelId());

        // Restricted input mode makes the keyguard report the phone as locked.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        shadowOf(android.nfc.NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        NfcBackgroundService nfc = Robolectric.buildService(NfcBackgroundService.class).create().get();
        // The lambda passes each of the reader's APDUs into processCommandApdu, as host card
        // emulation does on a device; the assertion needs tap to report success.
        assertTrue(new NfcDoorReader(42, "Rack door", true).tap(apdu -> nfc.processCommandApdu(apdu, null)));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted after the tap, so it is polled for.
        assertTrue(waitFor(() -> unlockNotification(notifications) != null));
        assertEquals("Unlock your phone for Rack door",
                shadowOf(unlockNotification(notifications)).getContentTitle().toString());
        // The unlock channel must exist, because notifications on Android 8 and later are shown
        // only on a created channel.
        assertNotNull(notifications.getNotificationChannel("Gallagher Unlock Notification ChannelId"));
    }

    /**
     * Returns the first notification on the unlock channel, or null, so it can be polled.
     */
    private static Notification unlockNotification(NotificationManager notifications) {
        return shadowOf(notifications).getAllNotifications().stream()
                .filter(n -> "Gallagher Unlock Notification ChannelId".equals(n.getChannelId())).findFirst().orElse(null);
    }

    /** The credential list, as the building access tile opens it. */
    private View openCredentials() {
        main.startFragmentOnAction("gallagher_building_access", null, null);
        // The wait needs both the credentials fragment and its view before the view is returned.
        assertTrue(waitFor(() -> current() instanceof GallagherCredentialsFragment && current().getView() != null));
        return current().requireView();
    }

    private Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * The sheet is not in the content frame, so it is found by type among all fragments.
     */
    private GallagherSettingsBottomSheet sheet() {
        return (GallagherSettingsBottomSheet) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof GallagherSettingsBottomSheet).findFirst().orElse(null);
    }

    private static RecyclerView laidOut(RecyclerView rows) {
        // Measures with an exact 1080 px width and an UNSPECIFIED height, lays out in a 1920 px
        // tall frame, then idles so that posted binding work runs.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        rows.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        return rows;
    }

    /** Lets the main looper's clock follow the wall clock, as the SDK's delayed work needs. */
    private static boolean waitFor(BooleanSupplier condition) {
        // Up to 500 rounds of a 20 ms looper advance and a 20 ms sleep gives at most 10000 ms of
        // looper time before the wait returns false.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
