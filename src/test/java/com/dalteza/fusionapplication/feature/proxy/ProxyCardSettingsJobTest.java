/*
 * Covers the card screen's BLE services and its settings sheet, plus two screen-rotation cases.
 * The first test signs in with the e-mail code against a local proxy server. It then reads the
 * queues of started and stopped services, the app preference and the SDK's signal setting around
 * the sheet's switch, and inspects the chooser that the contact button starts. The other two tests
 * need no server. They open the sheet or the cards screen directly, recreate the activity, and
 * assert that a tap made before the rotation is not repeated after it. The sheet, shown and
 * current helpers look fragments up in the activity's support fragment manager.
 */
package com.dalteza.fusionapplication.feature.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.room.MultiInstanceInvalidationService;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import co.rallaro.sdk.ProxySDK;
import co.rallaro.sdk.services.BleAdvertiserService;
import co.rallaro.sdk.services.BleScannerService;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.common.base.AppPreferences;
import com.dalteza.fusionapplication.feature.mobileaccess.troubleregistering.MobileAccessTroubleRegisteringFragment;
import com.dalteza.fusionapplication.feature.proxy.authentication.ProxyAuthenticationFragment;
import com.dalteza.fusionapplication.feature.proxy.cards.ProxyCardsFragment;
import com.dalteza.fusionapplication.feature.proxy.registration.ProxyRegistrationFragment;
import com.dalteza.fusionapplication.feature.proxy.settings.ProxySettingsBottomSheet;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import proxyserver.ProxyServer;

/**
 * Past sign-in: the card screen starts the SDK's BLE scanner and advertiser services; its
 * settings sheet switches scanning for doors off (services stopped, signalling off), and its
 * contact button sends the diagnostic e-mail, with the SDK's log attached, to an e-mail app
 * through the chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyCardSettingsJobTest {
    @Test
    public void cardScreenStartsBleAndItsSettingsSwitchOffAndSendTheDiagnosticEmail() throws Exception {
        ProxyServer proxy = new ProxyServer().start();
        try {
            System.setProperty("proxy.sdk.url", proxy.url());
            Application app = RuntimeEnvironment.getApplication();
            MultiInstanceInvalidationService invalidation = Robolectric.setupService(MultiInstanceInvalidationService.class);
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MultiInstanceInvalidationService.class),
                    invalidation.onBind(new Intent(app, MultiInstanceInvalidationService.class)));
            AppStart.online(app);
            // Location permissions and an enabled Bluetooth adapter are in place before the app
            // starts, because the card screen is expected to start BLE services later.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
            // Registers one activity that answers ACTION_SENDTO with the mailto scheme, so a
            // lookup of mail apps finds exactly this one. The chooser checks below rely on it
            // being the only match.
            ComponentName mailApp = new ComponentName("com.example.mail", "com.example.mail.Compose");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(mailApp);
            IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
            mailto.addDataScheme("mailto");
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(mailApp, mailto);

            MainActivity main = (MainActivity) AppStart.home();
            // Opens the proxy flow directly by its action, with no menu model or extras, instead
            // of through a home tile.
            main.startFragmentOnAction("proxy_building_access", null, null);
            View registration = shown(main, ProxyRegistrationFragment.class);
            String email = ((TextView) registration.findViewById(R.id.email)).getText().toString();
            registration.findViewById(R.id.registerButton).performClick();
            View pin = shown(main, ProxyAuthenticationFragment.class);
            assertTrue(AppStart.waitFor(() -> proxy.lastCodeFor(email) != null, 10000));
            ((EditText) pin.findViewById(R.id.etPinEntry)).setText(proxy.lastCodeFor(email));
            pin.findViewById(R.id.btnContinue).performClick();
            View cards = shown(main, ProxyCardsFragment.class);

            Set<String> started = new HashSet<>();
            // The set lives outside the lambda, so each poll drains the started-service queue and
            // adds to what earlier polls found. Only class names under co.rallaro. count, and the
            // wait ends once two distinct ones are seen. The wait's result is ignored because the
            // next assertion names the exact pair.
            AppStart.waitFor(() -> {
                for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                    if (i.getComponent().getClassName().startsWith("co.rallaro.")) started.add(i.getComponent().getClassName());
                }
                return started.size() == 2;
            }, 5000);
            assertEquals(Set.of(BleScannerService.class.getName(), BleAdvertiserService.class.getName()), started);
            // Signalling must be on before the switch is touched, so the later false shows that
            // the switch changed it.
            assertTrue(ProxySDK.getSignalEnabledSetting().get());

            cards.findViewById(R.id.toolbar_menu).performClick();
            assertTrue(AppStart.waitFor(() -> sheet(main) != null && sheet(main).getView() != null, 5000));
            View sheet = sheet(main).requireView();
            // The switch can be added after the sheet's view exists, hence a separate wait.
            assertTrue(AppStart.waitFor(() -> sheet.findViewById(R.id.switch_view) != null, 5000));
            sheet.findViewById(R.id.switch_view).performClick();
            // The preference and the SDK setting are read right after the click, so the switch
            // must update both before performClick returns.
            assertFalse(new AppPreferences(app).isProxyAutoScanning());
            assertFalse(ProxySDK.getSignalEnabledSetting().get());
            Set<String> stopped = new HashSet<>();
            // Drains every stopped service; only the scanner is required to be among them.
            for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) stopped.add(i.getComponent().getClassName());
            assertTrue(stopped.contains(BleScannerService.class.getName()));

            sheet.findViewById(R.id.contactButton).performClick();
            // A one-element array lets the lambda store the started intent, since a lambda can
            // capture only effectively final locals.
            Intent[] chooser = new Intent[1];
            assertTrue(AppStart.waitFor(() -> (chooser[0] = shadowOf(main).getNextStartedActivity()) != null, 5000));
            assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
            // The chooser's initial intents are the mail apps offered. With the single mail
            // activity registered above, there must be exactly one entry, addressed to that
            // activity.
            Parcelable[] apps = chooser[0].getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
            assertEquals(1, apps.length);
            Intent mail = (Intent) apps[0];
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertEquals(mailApp, mail.getComponent());
            // Only the first recipient is checked.
            assertEquals("host-support@proxy.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            String body = mail.getStringExtra(Intent.EXTRA_TEXT);
            assertNotNull(body);
            // The body must name the signed-in address and show that signalling was just turned
            // off.
            assertTrue(body, body.contains("Email: " + email));
            assertTrue(body, body.contains("Signalling Off"));
            // The log the body speaks of goes with the mail: the mail app finds it through the app's file provider.
            Uri log = mail.getParcelableExtra(Intent.EXTRA_STREAM);
            assertNotNull("no log attached", log);
            // The attachment is a content URI under this provider authority, not a file path, so
            // another app can open it through the resolver.
            assertEquals("com.example.workplaceapp.provider", log.getAuthority());
            // A query with no projection must give a row with the display-name and size columns;
            // try-with-resources closes the cursor. The log must be a gzipped text file larger
            // than zero bytes.
            try (Cursor file = app.getContentResolver().query(log, null, null, null, null)) {
                assertTrue(file.moveToFirst());
                assertTrue(file.getString(file.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)).endsWith(".txt.gz"));
                assertTrue(file.getLong(file.getColumnIndexOrThrow(OpenableColumns.SIZE)) > 0);
            }
        } finally {
            proxy.stop();
        }
    }

    /**
     * The sheet is shown on the home screen without any sign-in. After one contact tap has started
     * an activity, the activity is recreated, and no further activity may start within the window.
     * This means the restored sheet must not replay the tap.
     */
    @Test
    public void aContactTapIsNotSentAgainWhenTheSheetComesBackWithTheTurnedScreen() {
        MainActivity main = (MainActivity) AppStart.home();
        new ProxySettingsBottomSheet().show(main.getSupportFragmentManager(), null);
        assertTrue(AppStart.waitFor(() -> sheet(main) != null && sheet(main).getView() != null
                && sheet(main).requireView().findViewById(R.id.contactButton) != null, 5000));
        sheet(main).requireView().findViewById(R.id.contactButton).performClick();
        assertTrue(AppStart.waitFor(() -> shadowOf(main).getNextStartedActivity() != null, 5000));
        main.recreate();
        // This wait is expected to time out; a true result would mean a second start.
        assertFalse(AppStart.waitFor(() -> shadowOf(main).getNextStartedActivity() != null, 3000));
    }

    /**
     * The cards fragment is displayed without sign-in, and its mobile access button opens the
     * trouble-registering screen. After the rotation, a back press must land on the cards screen
     * and stay there instead of reopening that screen.
     */
    @Test
    public void contactSupportDoesNotOpenAgainWhenTheUserComesBackAfterTheScreenTurned() {
        MainActivity main = (MainActivity) AppStart.home();
        new ProxyCardsFragment().display(main);
        assertTrue(AppStart.waitFor(() -> shown(main, ProxyCardsFragment.class).findViewById(R.id.mobileAccessButton) != null, 5000));
        shown(main, ProxyCardsFragment.class).findViewById(R.id.mobileAccessButton).performClick();
        shown(main, MobileAccessTroubleRegisteringFragment.class);
        main.recreate();
        // Waiting for the old instance to be destroyed ensures that the resumed MainActivity found
        // next is the recreated one.
        assertTrue(AppStart.waitFor(main::isDestroyed, 5000));
        MainActivity turned = (MainActivity) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).stream()
                .filter(a -> a instanceof MainActivity).findFirst().get();
        turned.onBackPressed();
        shown(turned, ProxyCardsFragment.class);
        // Expected to time out; the trouble screen showing up within the window would mean the tap
        // was replayed.
        assertFalse(AppStart.waitFor(() -> current(turned) instanceof MobileAccessTroubleRegisteringFragment, 3000));
    }

    /**
     * Scans every attached fragment, because the sheet is not placed in the content container.
     * Returns the first settings sheet, or null while none is attached.
     */
    private static Fragment sheet(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProxySettingsBottomSheet) return f;
        }
        return null;
    }

    /**
     * Returns the content fragment's view once the fragment is of the given class and has a view;
     * a timeout fails with the class's simple name.
     */
    private static View shown(MainActivity main, Class<? extends Fragment> screen) {
        assertTrue(screen.getSimpleName(), AppStart.waitFor(() -> screen.isInstance(current(main)) && current(main).getView() != null, 10000));
        return current(main).requireView();
    }

    /**
     * The fragment in the main content container, or null if none.
     */
    private static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }
}
