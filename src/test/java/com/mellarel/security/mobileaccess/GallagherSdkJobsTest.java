/*
 * Drives the mobile access SDK through its jobs against a local credential cloud server that is
 * started once for the class. The jobs are registration from invitations (plain, PIN and SMS),
 * syncing shares and revocations, deleting, BLE reader discovery and connection, NFC sessions and
 * the locked-phone notification. freshDevice resets the SDK's static state before each test, and
 * access() then configures the SDK lazily for that test's Application. Every asynchronous step is
 * waited on with await, which advances the main looper and real time together. Helpers build BLE
 * advertisements and the NFC reader's SELECT, framed WRITE and READ commands, and BusyGatt shadows
 * the gatt to hold a write outstanding.
 */
package com.mellarel.security.mobileaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridLayout;

import androidkeystore.AndroidKeyStoreProvider;
import com.mellarel.security.libtlv.TlvNode;
import gallagherserver.GallagherCloudServer;

import java.net.URI;
import java.time.Duration;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * The Gallagher-style SDK jobs against the credential cloud stand-in: register from an
 * invitation (silent, PIN and SMS-confirmed), sync and revoke, delete, BLE reader discovery by the
 * background service, NFC sessions and the unlock notification.
 */
@RunWith(RobolectricTestRunner.class)
public class GallagherSdkJobsTest {
    /**
     * One server for the whole class, started in startCloud and stopped in stopCloud; tests add
     * invitations, shares and revocations to it and query what it has registered.
     */
    private static GallagherCloudServer sServer;
    /**
     * The current test's SDK, created on first use by access(); freshDevice resets it to null so
     * each test configures its own.
     */
    private static MobileAccess sAccess;

    @BeforeClass
    public static void startCloud() throws Exception {
        // Installed once, before the SDK is first configured; the PIN key test opens the
        // "AndroidKeyStore" KeyStore type and reads aliases from it.
        AndroidKeyStoreProvider.install();
        // Port 0 lets the server take any free port; its invitations are URLs under its base URL,
        // as registerFails shows.
        sServer = GallagherCloudServer.start(0);
    }

    @AfterClass
    public static void stopCloud() {
        sServer.stop();
    }

    @Before
    public void freshDevice() throws Exception {
        // Each test has its own Application (and files): the SDK, a process-wide singleton, is
        // configured anew for it.
        java.lang.reflect.Field instance = MobileAccessProvider.class.getDeclaredField("sMobileAccess");
        instance.setAccessible(true);
        // Clears the provider's static sMobileAccess, so the next configure call builds a new SDK
        // for this test's Application instead of returning an earlier test's instance.
        instance.set(null, null);
        sAccess = null;
        // So is the FIDO service's credential availability stream (a static final subject): the
        // SDK instances of earlier tests, some still scanning in the background, listen to it and
        // would start scanning again when this test registers. A fresh process has a new one.
        java.lang.reflect.Field availability = DefaultFidoService.class.getDeclaredField("mCredentialAvailabilitySubject");
        // Field.set cannot change a static final field even after setAccessible, so the new
        // subject is written straight at the field's static location through sun.misc.Unsafe.
        java.lang.reflect.Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
        // putObjectVolatile makes the new subject visible to other threads at once.
        unsafe.putObjectVolatile(unsafe.staticFieldBase(availability), unsafe.staticFieldOffset(availability),
                rx.subjects.BehaviorSubject.create());
        // The FIDO facet id is the hash of the app's signing certificate, which a device has.
        Application app = RuntimeEnvironment.getApplication();
        // Set on the package manager's own mutable PackageInfo, so the SDK's later package lookups
        // see exactly this one signature.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{0x30, 0x01, 0x02, 0x03})};
    }

    /**
     * Configures the SDK once per test; the "unlock" channel given here is the one the
     * locked-phone NFC test checks, and the feature set is empty.
     */
    private static MobileAccess access() {
        if (sAccess == null) {
            Application app = RuntimeEnvironment.getApplication();
            sAccess = MobileAccessProvider.configure(app, null,
                    new NotificationsConfiguration("unlock", null, "foreground", null),
                    EnumSet.noneOf(SdkFeature.class), CloudTlsValidationMode.ANY_VALID_CERTIFICATE_REQUIRED, null);
        }
        return sAccess;
    }

    /**
     * Polls done up to 1500 times, each round advancing the main looper 20 ms and sleeping 20 ms
     * of real time for worker threads, so it gives up after about 30 s. It never fails on a
     * timeout; the caller's assertions report it.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Runs any main-looper tasks that are already due once the wait ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers a credential from a new invitation of the facility; returns it, or fails. */
    private static MobileCredential register(int facilityId, String facilityName) throws Exception {
        // Invitations made here have false for the second factor and no SMS code, so registration
        // completes without the PIN or SMS steps.
        return register(sServer.createInvitation(facilityId, facilityName, false, null));
    }

    /**
     * Registers and waits for the listener; a non-null error fails with that error's text as the
     * message, so this helper only ever returns a credential.
     */
    private static MobileCredential register(String invitation) throws Exception {
        AtomicReference<MobileCredential> registered = new AtomicReference<>();
        AtomicReference<RegistrationError> failed = new AtomicReference<>();
        access().registerCredential(URI.create(invitation), new RegistrationListener() {
            @Override
            public void onRegistrationCompleted(MobileCredential mobileCredential, RegistrationError error) {
                registered.set(mobileCredential);
                failed.set(error);
            }

            @Override
            public void onAuthenticationTypeSelectionRequested(SecondFactorAuthenticationTypeSelector selector) {
                // Answers any second-factor prompt with PIN; whether it is asked depends on the
                // invitation.
                selector.select(true, SecondFactorAuthenticationType.PIN);
            }
        });
        await(() -> registered.get() != null || failed.get() != null);
        assertNull(String.valueOf(failed.get()), failed.get());
        assertNotNull(registered.get());
        return registered.get();
    }

    @Test
    public void invitationRegistersAndStoresTheCredential() throws Exception {
        MobileCredential registered = register(42, "Head office");

        // Checked on both sides: the cloud knows the id, and the device store returns a credential
        // with the invitation's facility id, name and session URI.
        assertTrue(sServer.isRegistered(registered.getId()));
        MobileCredential stored = access().getMobileCredential(registered.getId());
        assertNotNull(stored);
        assertEquals(42, stored.getFacilityId());
        assertEquals("Head office", stored.getFacilityName());
        assertEquals(registered.getSessionUri(), stored.getSessionUri());
    }

    @Test
    public void syncAuthenticatesAndStoresSharedSites() throws Exception {
        MobileCredential credential = register(43, "North tower");
        // The cloud now shares this credential with facility 77, which the device can only learn
        // of through sync.
        sServer.shareCredential(credential.getId(), 77, "Annex");

        AtomicReference<Throwable> result = new AtomicReference<>();
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        // The callback receives null on success, so done is needed separately to signal
        // completion.
        access().syncCredentialItemUpdates(error -> {
            result.set(error);
            done.set(true);
        });
        await(done::get);

        assertNull(String.valueOf(result.get()), result.get());
        List<SharedCredential> shared = access().getMobileCredential(credential.getId()).getSharedCredentials();
        assertEquals(1, shared.size());
        assertEquals(77, shared.get(0).getFacilityId());
        assertEquals("Annex", shared.get(0).getName());
    }

    @Test
    public void syncMarksACredentialTheCloudNoLongerKnowsAsRevoked() throws Exception {
        MobileCredential credential = register(51, "Loading dock");
        // Revoked on the cloud only; the device learns of it through the sync below.
        sServer.revoke(credential.getId());

        AtomicReference<Boolean> done = new AtomicReference<>(false);
        access().syncCredentialItemUpdates(error -> done.set(true));
        await(done::get);

        // The credential stays on the device but is marked revoked: ACTIVE_ONLY lists none of this
        // test's single credential, while INCLUDE_REVOKED still lists it.
        assertTrue(access().getMobileCredential(credential.getId()).isRevoked());
        assertTrue(access().getMobileCredentials(MobileCredentialFilter.ACTIVE_ONLY).isEmpty());
        assertEquals(1, access().getMobileCredentials(MobileCredentialFilter.INCLUDE_REVOKED).size());
    }

    @Test
    public void smsInvitationRegistersOnlyWithTheRightCode() throws Exception {
        // The last argument is the SMS code the cloud accepts, so 1234 below is refused and 4321
        // accepted.
        String invitation = sServer.createInvitation(46, "Lobby", false, "4321");
        AtomicReference<SmsCodeVerifier> verifier = new AtomicReference<>();
        AtomicReference<MobileCredential> registered = new AtomicReference<>();
        AtomicReference<RegistrationError> failed = new AtomicReference<>();
        access().registerCredential(URI.create(invitation), new SmsRegistrationListener() {
            @Override
            public void onSmsVerificationCodeRequested(SmsCodeVerifier codeVerifier) {
                verifier.set(codeVerifier);
            }

            @Override
            public void onRegistrationCompleted(MobileCredential mobileCredential, RegistrationError error) {
                registered.set(mobileCredential);
                failed.set(error);
            }

            @Override
            public void onAuthenticationTypeSelectionRequested(SecondFactorAuthenticationTypeSelector selector) {
                selector.select(true, SecondFactorAuthenticationType.PIN);
            }
        });
        // Registration pauses at the SMS step; the wait also ends on failure, so the assertion
        // reports the error instead of waiting out the limit.
        await(() -> verifier.get() != null || failed.get() != null);
        assertNotNull(String.valueOf(failed.get()), verifier.get());

        List<Object> outcomes = new java.util.ArrayList<>();
        // Outcomes are appended in order, the string "ok" or the error object, so index 0 belongs
        // to the first code and index 1 to the second.
        SmsVerificationResultListener results = new SmsVerificationResultListener() {
            @Override
            public void onSmsVerificationSucceeded() {
                outcomes.add("ok");
            }

            @Override
            public void onSmsVerificationError(SmsVerificationError error) {
                outcomes.add(error);
            }
        };
        // Wrong code first: it must be refused with VerificationCodeIncorrect while the verifier
        // stays usable for a second try.
        verifier.get().checkVerificationCode(1234, results);
        await(() -> outcomes.size() == 1);
        assertTrue(String.valueOf(outcomes), outcomes.get(0) instanceof SmsVerificationError.VerificationCodeIncorrect);

        verifier.get().checkVerificationCode(4321, results);
        await(() -> registered.get() != null || failed.get() != null);
        // The second try succeeds, and registration finishes with the invitation's facility.
        assertEquals("ok", outcomes.get(1));
        assertNull(String.valueOf(failed.get()), failed.get());
        assertEquals(46, access().getMobileCredential(registered.get().getId()).getFacilityId());
    }

    @Test
    public void usedOrUnknownInvitationsAreRefused() throws Exception {
        String invitation = sServer.createInvitation(47, "Gym", false, null);
        // The first use succeeds; reusing the same invitation must then be refused as gone, and a
        // code the cloud never issued as not found.
        register(invitation);
        assertTrue(registerFails(invitation) instanceof RegistrationError.InvitationGone);
        assertTrue(registerFails(sServer.baseUrl() + "/api/invitations/nosuchcode") instanceof RegistrationError.InvitationNotFound);
    }

    /**
     * Registers expecting failure and declines the second factor with (false, null); if
     * registration succeeded instead, failed stays null until await gives up and null is returned,
     * failing the instanceof checks.
     */
    private static RegistrationError registerFails(String invitation) throws Exception {
        AtomicReference<RegistrationError> failed = new AtomicReference<>();
        access().registerCredential(URI.create(invitation), new RegistrationListener() {
            @Override
            public void onRegistrationCompleted(MobileCredential mobileCredential, RegistrationError error) {
                failed.set(error);
            }

            @Override
            public void onAuthenticationTypeSelectionRequested(SecondFactorAuthenticationTypeSelector selector) {
                selector.select(false, null);
            }
        });
        await(() -> failed.get() != null);
        return failed.get();
    }

    @Test
    public void deleteRemovesTheCredentialOnTheCloudAndOnTheDevice() throws Exception {
        MobileCredential credential = register(45, "Car park");

        AtomicReference<Boolean> done = new AtomicReference<>(false);
        AtomicReference<Throwable> error = new AtomicReference<>();
        // DEFAULT deletion is expected to remove the credential from both the cloud and the
        // device; the throwable is null on success.
        access().deleteMobileCredential(credential, DeleteOption.DEFAULT, (deleted, throwable) -> {
            error.set(throwable);
            done.set(true);
        });
        await(done::get);

        assertNull(String.valueOf(error.get()), error.get());
        assertFalse(sServer.isRegistered(credential.getId()));
        assertNull(access().getMobileCredential(credential.getId()));
        // An empty device list also shows that nothing else was left, since each test starts with
        // its own Application and files.
        assertTrue(access().getMobileCredentials().isEmpty());
    }

    @Test
    public void deleteOfASecondFactorCredentialRemovesItsPinKey() throws Exception {
        // The third argument, true, makes this a second-factor invitation, so registration needs
        // the PIN screen.
        String invitation = sServer.createInvitation(53, "Archive", true, null);
        AtomicReference<MobileCredential> registered = new AtomicReference<>();
        AtomicReference<RegistrationError> failed = new AtomicReference<>();
        access().registerCredential(URI.create(invitation), new RegistrationListener() {
            @Override
            public void onRegistrationCompleted(MobileCredential mobileCredential, RegistrationError error) {
                registered.set(mobileCredential);
                failed.set(error);
            }

            @Override
            public void onAuthenticationTypeSelectionRequested(SecondFactorAuthenticationTypeSelector selector) {
                selector.select(true, SecondFactorAuthenticationType.PIN);
            }
        });
        // Waits for the SDK to start its host activity; if registration fails first, host is null
        // and the message shows the error.
        FidoHostActivity host = pinScreen(() -> failed.get() != null);
        assertNotNull(String.valueOf(failed.get()), host);
        // Entered twice: once to choose the PIN and once to repeat it.
        enterPin(host, 1, 3, 7, 9);
        enterPin(host, 1, 3, 7, 9);
        await(() -> registered.get() != null || failed.get() != null);
        assertNull(String.valueOf(failed.get()), failed.get());
        java.security.KeyStore keyStore = java.security.KeyStore.getInstance("AndroidKeyStore");
        // An AndroidKeyStore instance must be loaded, with a null parameter, before its aliases
        // can be queried.
        keyStore.load(null);
        // The PIN key's alias is built from the facility id, here 53.
        assertTrue(keyStore.containsAlias("facility-id:53/pin"));

        AtomicReference<Boolean> done = new AtomicReference<>(false);
        access().deleteMobileCredential(registered.get(), DeleteOption.DEFAULT, (deleted, throwable) -> done.set(true));
        await(done::get);

        assertNull(access().getMobileCredential(registered.get().getId()));
        // Deleting the credential must also remove its PIN key from the key store.
        assertFalse(keyStore.containsAlias("facility-id:53/pin"));
    }

    @Test
    public void secondFactorInvitationRegistersThroughThePinScreenAndOpensASecondFactorDoor() throws Exception {
        // Enabled before this test's first access() call, because the SDK reads NFC state when it
        // first looks at NFC.
        enableNfc();
        String invitation = sServer.createInvitation(44, "Vault", true, null);
        AtomicReference<MobileCredential> registered = new AtomicReference<>();
        AtomicReference<RegistrationError> failed = new AtomicReference<>();
        access().registerCredential(URI.create(invitation), new RegistrationListener() {
            @Override
            public void onRegistrationCompleted(MobileCredential mobileCredential, RegistrationError error) {
                registered.set(mobileCredential);
                failed.set(error);
            }

            @Override
            public void onAuthenticationTypeSelectionRequested(SecondFactorAuthenticationTypeSelector selector) {
                selector.select(true, SecondFactorAuthenticationType.PIN);
            }
        });

        // The SDK opens its host activity for the PIN screen: the user chooses 2580 and repeats it.
        FidoHostActivity host = pinScreen(() -> failed.get() != null);
        // pinScreen stops early once failed is set, so a registration error shows in this message.
        assertNotNull(String.valueOf(failed.get()), host);
        enterPin(host, 2, 5, 8, 0);
        enterPin(host, 2, 5, 8, 0);
        await(() -> registered.get() != null || failed.get() != null);

        assertNull(String.valueOf(failed.get()), failed.get());
        // The second-factor flag must hold on the returned credential, on the cloud and on the
        // stored copy.
        assertTrue(registered.get().isSecondFactor());
        assertTrue(sServer.isRegistered(registered.get().getId()));
        // The device keeps a silent key and the PIN key of the credential.
        MobileCredential stored = access().getMobileCredential(registered.get().getId());
        assertEquals(44, stored.getFacilityId());
        assertTrue(stored.isSecondFactor());

        // Held to the site's second-factor door, the phone asks for the PIN and the site's
        // controller opens for the PIN key's signature.
        AtomicReference<AccessResult> completed = accessResults();
        NfcBackgroundService service = nfcService();
        // A reader for facility 44 with second factor required; the phone lambda passes each of
        // the reader's APDUs to the HCE service and returns its answer.
        gallagherserver.NfcDoorReader door = new gallagherserver.NfcDoorReader(sServer, 44, "Vault door", true);
        gallagherserver.NfcDoorReader.Phone phone = apdu -> service.processCommandApdu(apdu, null);
        // After the tap the SDK is expected to open the PIN screen again; this time the PIN is
        // entered once, not twice as when choosing it.
        assertTrue(door.tap(phone));
        FidoHostActivity pin = pinScreen(() -> completed.get() != null);
        assertNotNull(pin);
        enterPin(pin, 2, 5, 8, 0);
        AtomicReference<Integer> decision = new AtomicReference<>();
        // poll is called on each round until it returns a decision; once non-null, the decision is
        // kept and poll is not called again.
        await(() -> {
            if (decision.get() == null) {
                decision.set(door.poll(phone));
            }
            return decision.get() != null;
        });
        assertEquals(Integer.valueOf(gallagherserver.NfcDoorReader.GRANTED), decision.get());
        await(() -> completed.get() != null);
        assertTrue(completed.get().isAccessGranted());
    }

    @Test
    public void keyguardConfirmationOutlivesARotatedHost() {
        Application app = RuntimeEnvironment.getApplication();
        android.app.KeyguardManager keyguard = (android.app.KeyguardManager) app.getSystemService(android.content.Context.KEYGUARD_SERVICE);
        // A secure keyguard makes the confirmation start the system's confirm-credential activity
        // for a result.
        shadowOf(keyguard).setIsKeyguardSecure(true);
        shadowOf(keyguard).setIsDeviceSecure(true);
        org.robolectric.android.controller.ActivityController<FidoHostActivity> host = Robolectric.buildActivity(FidoHostActivity.class).setup();
        AtomicReference<Boolean> confirmed = new AtomicReference<>(false);
        new FidoAuthenticatorKeyguardAuthenticationManager(host.get(), "Confirm", "Unlock to register")
                .authenticate().subscribe(ignored -> confirmed.set(true));
        shadowOf(Looper.getMainLooper()).idle();
        // peek leaves the recorded start in place; only its intent is needed to address the result
        // after the recreation.
        Intent prompt = shadowOf(host.get()).peekNextStartedActivityForResult().intent;

        // recreate replaces the activity instance; the result goes to the new one, and confirmed
        // becomes true only if the pending confirmation outlives the old host.
        host.recreate();
        shadowOf(host.get()).receiveResult(prompt, android.app.Activity.RESULT_OK, null);
        assertTrue(confirmed.get());
    }

    /** The SDK's host activity for its PIN screen, once the SDK starts it; null if it ends first. */
    private static FidoHostActivity pinScreen(BooleanSupplier ended) throws InterruptedException {
        AtomicReference<Intent> started = new AtomicReference<>();
        await(() -> {
            // getNextStartedActivity removes each intent it returns, so starts of other activities
            // meanwhile are dropped.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && FidoHostActivity.class.getName().equals(next.getComponent().getClassName())) {
                started.set(next);
            }
            return started.get() != null || ended.getAsBoolean();
        });
        if (started.get() == null) {
            return null;
        }
        // Builds the activity from the SDK's intent and takes it to resumed, then gives the looper
        // 1 s before enterPin looks for the keypad.
        FidoHostActivity host = Robolectric.buildActivity(FidoHostActivity.class, started.get()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return host;
    }

    private static void enterPin(FidoHostActivity host, int... digits) {
        GridLayout keypad = host.findViewById(com.mellarel.security.mobileaccess.R.id.ggl_pin_keypad);
        // Digit d clicks child d-1 and 0 clicks child 9, so 2580 clicks children 1, 4, 7 and 9.
        for (int digit : digits) {
            // The keypad lists 1..9 then 0.
            keypad.getChildAt(digit == 0 ? 9 : digit - 1).performClick();
        }
        // One second of looper time after the whole PIN lets the screen act on the last digit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void scanningReportsAReaderOfARegisteredSite() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Scan, connect and location permissions, including background location, are granted
        // before scanning starts, together with an enabled adapter, the BLE feature and location
        // turned on.
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        android.bluetooth.BluetoothAdapter adapter = ((android.bluetooth.BluetoothManager) app.getSystemService(android.content.Context.BLUETOOTH_SERVICE)).getAdapter();
        adapter.enable();
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // A credential for facility 48 makes that facility's readers ones the SDK reports.
        register(48, "West wing");
        // Background scanning runs in the SDK's BLE service, which the system binds.
        BleBackgroundService service = Robolectric.buildService(BleBackgroundService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, BleBackgroundService.class), service.onBind(null));

        List<Reader> seen = new java.util.ArrayList<>();
        access().addReaderUpdateListener((reader, type) -> seen.add(reader));
        // Scan mode is set before scanning is turned on.
        access().setBluetoothBackgroundScanMode(BluetoothScanMode.BACKGROUND_LOW_POWER);
        access().setScanning(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // A reader of facility 48 advertises: its service UUID and its 8 parameter bytes
        // (facility, manual and auto connect path loss, flags, transmit power).
        java.util.List<android.bluetooth.le.ScanCallback> callbacks = new java.util.ArrayList<>(
                shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks());
        // Exactly one scan callback must be registered; the advertisement is passed to it
        // directly.
        assertEquals(1, callbacks.size());
        // The service UUID is derived from facility 48, the registered one, and 48 is also the
        // third parameter byte.
        byte[] record = advertisement(Util.mobileReaderServiceUuid(48), "Door 1", new byte[]{0, 0, 48, 80, 60, 0, -59, 0});
        // ScanRecord.parseFromBytes is called by reflection through ReflectionHelpers.
        android.bluetooth.le.ScanRecord scanRecord = org.robolectric.util.ReflectionHelpers.callStaticMethod(
                android.bluetooth.le.ScanRecord.class, "parseFromBytes",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(byte[].class, record));
        callbacks.get(0).onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                new android.bluetooth.le.ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), scanRecord, -70, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The reader's id is the device's Bluetooth address, and its name is the advertised local
        // name.
        assertEquals(1, seen.size());
        assertEquals("00:11:22:33:44:55", seen.get(0).getId());
        assertEquals("Door 1", seen.get(0).getName());
        // Stops scanning so it does not continue after the test.
        access().setScanning(false);
    }

    @Test
    public void backgroundScanningGoesOnAfterAConnectionAttempt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        android.bluetooth.BluetoothAdapter adapter = ((android.bluetooth.BluetoothManager) app.getSystemService(android.content.Context.BLUETOOTH_SERVICE)).getAdapter();
        adapter.enable();
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // The screen is off: the SDK scans in the background.
        shadowOf((android.os.PowerManager) app.getSystemService(android.content.Context.POWER_SERVICE)).turnScreenOn(false);
        register(53, "East wing");
        BleBackgroundService service = Robolectric.buildService(BleBackgroundService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, BleBackgroundService.class), service.onBind(null));
        // Automatic access lets the SDK connect to a reader without a user request.
        access().setAutomaticAccessEnabled(true);
        access().setBluetoothBackgroundScanMode(BluetoothScanMode.BACKGROUND_LOW_POWER);
        access().setScanning(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The only registered scan callback receives both advertisements.
        android.bluetooth.le.ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();

        // The reader is seen, then connected to automatically when it advertises again; it does
        // not answer, so the attempt times out.
        byte[] record = advertisement(Util.mobileReaderServiceUuid(53), "Door 2", new byte[]{0, 0, 53, 80, 60, 0, -59, 0});
        android.bluetooth.le.ScanResult result = new android.bluetooth.le.ScanResult(adapter.getRemoteDevice("00:11:22:33:44:66"),
                org.robolectric.util.ReflectionHelpers.callStaticMethod(android.bluetooth.le.ScanRecord.class, "parseFromBytes",
                        org.robolectric.util.ReflectionHelpers.ClassParameter.from(byte[].class, record)), -70, 0);
        callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        // Ten seconds of looper time let the unanswered connection attempt time out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        // One gatt for the device means exactly one connection attempt, and one scan callback
        // means scanning continues without a duplicate registration.
        assertEquals(1, shadowOf(adapter.getRemoteDevice("00:11:22:33:44:66")).getBluetoothGatts().size());
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size());
        access().setScanning(false);
    }

    @Test
    @Config(shadows = BusyGatt.class)
    public void closeWhileAPacketIsBeingWrittenDisconnectsFromTheReader() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        android.bluetooth.BluetoothDevice device = ((android.bluetooth.BluetoothManager) app.getSystemService(android.content.Context.BLUETOOTH_SERVICE))
                .getAdapter().getRemoteDevice("00:11:22:33:44:77");
        // The connection is built directly on a peripheral wrapping the device, without the SDK.
        DefaultBluetoothConnection connection = new DefaultBluetoothConnection(app, new DefaultBluetoothPeripheral(device), null);
        connection.connect();
        // connect creates the gatt that the test then looks up on the device, and the 200 ms idle
        // lets that happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The reader offers the door service's data characteristic and accepts the connection.
        android.bluetooth.BluetoothGattCharacteristic data = new android.bluetooth.BluetoothGattCharacteristic(Util.DOOR_SERVICE_SERIAL_DATA_TRANSFER_UUID,
                android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                android.bluetooth.BluetoothGattCharacteristic.PERMISSION_WRITE);
        // A client configuration descriptor on the characteristic lets notifications be enabled on
        // it.
        data.addDescriptor(new android.bluetooth.BluetoothGattDescriptor(Util.CLIENT_CONFIG_DESCRIPTOR_UUID, android.bluetooth.BluetoothGattDescriptor.PERMISSION_WRITE));
        android.bluetooth.BluetoothGattService door = new android.bluetooth.BluetoothGattService(Util.DOOR_SERVICE_UUID, android.bluetooth.BluetoothGattService.SERVICE_TYPE_PRIMARY);
        door.addCharacteristic(data);
        // The first gatt recorded for the device is the one the connection created.
        android.bluetooth.BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        shadowOf(gatt).addDiscoverableService(door);
        gatt.connect();
        shadowOf(Looper.getMainLooper()).idle();
        // After the shadow gatt connects and the looper idles, the connection must report
        // Connected.
        assertEquals(BluetoothConnection.State.Connected, connection.getState());

        // The session ends while a packet is still being written.
        connection.sendRaw(new byte[]{1, 2, 3});
        // With BusyGatt, the write started by sendRaw stays outstanding, so close runs while the
        // packet is unfinished.
        connection.close();
        shadowOf(Looper.getMainLooper()).idle();

        // Closing must still reach Disconnected even though the write never completed.
        assertEquals(BluetoothConnection.State.Disconnected, connection.getState());
    }

    /** A BLE advertisement: 128-bit service UUID, local name, manufacturer data. */
    private static byte[] advertisement(java.util.UUID service, String name, byte[] manufacturerData) {
        // Little-endian order is needed for the UUID; all three structures plus the name must fit
        // in 62 bytes, or put throws BufferOverflowException.
        java.nio.ByteBuffer out = java.nio.ByteBuffer.allocate(62).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // Each structure is a length byte counting its type byte and data, then the type: 17 = 1 +
        // 16 for the complete list of 128-bit service UUIDs (0x07).
        out.put((byte) 17).put((byte) 0x07);
        // BLE sends 128-bit UUIDs least significant byte first; writing the low long and then the
        // high long in little-endian order gives the UUID's 16 bytes reversed.
        out.putLong(service.getLeastSignificantBits()).putLong(service.getMostSignificantBits());
        byte[] nameBytes = name.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        // Complete local name (0x09); for "Door 1" the length byte is 6 + 1 = 7.
        out.put((byte) (nameBytes.length + 1)).put((byte) 0x09).put(nameBytes);
        // Manufacturer data (0xFF): the length covers the type, the two-byte company identifier
        // 0xFFFF and the data, so 8 data bytes give 11.
        out.put((byte) (manufacturerData.length + 3)).put((byte) 0xFF).putShort((short) 0xFFFF).put(manufacturerData);
        // Trims to the bytes written: for "Door 1" and 8 data bytes, 18 + 8 + 12 = 38 bytes.
        return java.util.Arrays.copyOf(out.array(), out.position());
    }

    /** An NFC-capable phone with NFC on (set before the SDK first looks at NFC). */
    private static void enableNfc() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        // The default adapter exists only once the NFC feature is declared, so the feature is set
        // first.
        shadowOf(android.nfc.NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
    }

    /** Automatic access on, and the SDK's HCE service. */
    private static NfcBackgroundService nfcService() {
        // Turned on through access(), so the SDK is configured before the HCE service is built.
        access().setAutomaticAccessEnabled(true);
        return Robolectric.buildService(NfcBackgroundService.class).create().get();
    }

    /** The reader's SELECT of the service. */
    private static byte[] select(NfcBackgroundService service) {
        // ISO 7816 SELECT by name (CLA 00, INS A4, P1 04, P2 00), Lc 08, then the 8-byte
        // application id.
        return service.processCommandApdu(new byte[]{0x00, (byte) 0xA4, 0x04, 0x00, 0x08,
                (byte) 0xF0, 0x4D, 0x4F, 0x42, 0x49, 0x4C, 0x45, 0x01}, null);
    }

    /** The reader's WRITE of one framed TLV message. */
    private static byte[] write(NfcBackgroundService service, TlvNode<FidoTag> message) {
        // The frame is 0x83, a two-byte big-endian length (ByteBuffer's default order) and the
        // message bytes.
        byte[] data = message.toBytes();
        java.nio.ByteBuffer frame = java.nio.ByteBuffer.allocate(3 + data.length)
                .put((byte) 0x83).putShort((short) data.length).put(data);
        // A 4-byte command header from APDU_CMD_WRITE, a one-byte Lc and the frame; Lc holds at
        // most 255, so messages over 252 bytes do not fit. A 10-byte message gives a 13-byte frame
        // and an 18-byte APDU with Lc 13.
        java.nio.ByteBuffer write = java.nio.ByteBuffer.allocate(5 + frame.capacity())
                .putInt(NfcBackgroundService.APDU_CMD_WRITE).put((byte) frame.capacity()).put(frame.array());
        byte[] answer = service.processCommandApdu(write.array(), null);
        // Lets the SDK act on the message before the caller continues.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return answer;
    }

    /** The configuration a door reader writes first: facility, door name, second factor. */
    private static TlvNode<FidoTag> readerConfiguration(int facilityId, String door, boolean secondFactor) {
        // The facility id is written as only its low 8 bits, first of three bytes, so 49 gives 31
        // 00 00 in hex. The door name is cut or zero-padded to 26 bytes in the platform's default
        // charset.
        return FidoTag.create(FidoTag.NFC_CONFIG_PACKET,
                FidoTag.create(FidoTag.NFC_FACILITY_ID, new byte[]{(byte) facilityId, 0, 0}),
                FidoTag.create(FidoTag.NFC_DOOR_NAME, java.util.Arrays.copyOf(door.getBytes(), 26)),
                FidoTag.create(FidoTag.NFC_SECOND_FACTOR, new byte[]{(byte) (secondFactor ? 1 : 0)}));
    }

    @Test
    public void nfcReaderOfARegisteredSiteStartsAutomaticAccess() throws Exception {
        enableNfc();
        register(49, "South entrance");
        List<Reader> started = new java.util.ArrayList<>();
        access().addAutomaticAccessListener(new AutomaticAccessListener() {
            @Override
            public void onAccessStarted(Reader reader) {
                started.add(reader);
            }

            @Override
            public void onAccessCompleted(Reader reader, AccessResult result, ReaderConnectionError error) {
            }

            @Override
            public void onReturnToReaderRequired(Reader reader) {
            }

            @Override
            public void onReturnedToReader(Reader reader) {
            }
        });
        NfcBackgroundService service = nfcService();

        // SELECT must answer exactly APDU_RESPONSE_SUCCESS before any write.
        assertTrue(java.util.Arrays.equals(NfcBackgroundService.APDU_RESPONSE_SUCCESS, select(service)));
        byte[] answer = write(service, readerConfiguration(49, "Door 7", false));

        // In ISO 7816, 0x90 as the second-to-last byte is the first byte of the success status
        // word.
        assertEquals((byte) 0x90, answer[answer.length - 2]);
        assertEquals(1, started.size());
        // One access session is started, named with the configuration's door name and without its
        // zero padding.
        assertEquals("Door 7", started.get(0).getName());
    }

    /** The reader's READs until the phone's next framed message is whole. */
    private static byte[] read(NfcBackgroundService service) throws InterruptedException {
        java.io.ByteArrayOutputStream message = new java.io.ByteArrayOutputStream();
        int expected = -1;
        // Ends once a header has been seen and the collected bytes reach the announced length;
        // after 1000 rounds it returns whatever it has.
        for (int i = 0; i < 1000 && (expected < 0 || message.size() < expected); i++) {
            // The phone signs on a worker thread: real time passes as well as the looper's.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            byte[] answer = service.processCommandApdu(new byte[]{0x00, (byte) 0xB0, 0x00, 0x00}, null);
            // The last two bytes of each answer are the status word and are dropped.
            byte[] fragment = java.util.Arrays.copyOf(answer, answer.length - 2);
            // An empty fragment means nothing is ready yet, so the loop waits and reads again.
            if (fragment.length == 0) {
                continue;
            }
            // A fragment starting with 0x83 begins a message, with bytes 1 and 2 giving its
            // big-endian length: 83 00 05 a b sets expected to 5 and keeps a, b, then x c d e adds
            // c, d, e.
            if (fragment[0] == (byte) 0x83) {
                // Drops any partial message collected before this header.
                message.reset();
                expected = ((fragment[1] & 0xff) << 8) | (fragment[2] & 0xff);
                message.write(fragment, 3, fragment.length - 3);
            } else if (expected >= 0) {
                message.write(fragment, 1, fragment.length - 1);
            }
        }
        return message.toByteArray();
    }

    /**
     * Records the AccessResult of the next completed automatic access; the holder stays null until
     * then.
     */
    private AtomicReference<AccessResult> accessResults() {
        AtomicReference<AccessResult> completed = new AtomicReference<>();
        access().addAutomaticAccessListener(new AutomaticAccessListener() {
            @Override
            public void onAccessStarted(Reader reader) {
            }

            @Override
            public void onAccessCompleted(Reader reader, AccessResult result, ReaderConnectionError error) {
                completed.set(result);
            }

            @Override
            public void onReturnToReaderRequired(Reader reader) {
            }

            @Override
            public void onReturnedToReader(Reader reader) {
            }
        });
        return completed;
    }

    @Test
    public void nfcReaderGrantsAccessAfterTheFidoExchange() throws Exception {
        enableNfc();
        register(52, "Main door");
        AtomicReference<AccessResult> completed = accessResults();
        NfcBackgroundService service = nfcService();
        select(service);
        write(service, readerConfiguration(52, "Main door", false));
        // The phone's first message after the configuration is read and discarded, so the next
        // read returns the answer to the challenge.
        read(service);

        // The reader's FIDO challenge: version 1.0, a 32-byte challenge, a policy asking for
        // the silent authenticator (flags 0x0200).
        byte[] challenge = new byte[32];
        // A fresh random challenge each run.
        new java.security.SecureRandom().nextBytes(challenge);
        write(service, FidoTag.create(FidoTag.CUSTOM_FIDO_AUTH_REQUEST,
                FidoTag.create(FidoTag.CUSTOM_VERSION, new byte[]{1, 0, 0, 0}),
                FidoTag.create(FidoTag.CUSTOM_CHALLENGE, challenge),
                FidoTag.create(FidoTag.CUSTOM_SIMPLE_POLICY, new byte[]{0, 2, 0, 0, 0, 0})));
        // The reassembled bytes must parse as an auth response whose assertion holds a non-empty
        // signature.
        TlvNode<FidoTag> response = FidoTag.parse(read(service));
        assertNotNull(response);
        assertEquals(FidoTag.CUSTOM_FIDO_AUTH_RESPONSE, response.getTag());
        // The phone answers with its signed FIDO assertion.
        assertFalse(response.findChild(FidoTag.AUTH_ASSERTION).findChild(FidoTag.SIGNATURE).isEmpty());

        // The reader's grant, sent as the single byte value of AccessDecision.GRANTED; the
        // listener must then report access granted.
        write(service, FidoTag.create(FidoTag.CUSTOM_ACCESS_DECISION, new byte[]{(byte) AccessDecision.GRANTED.getValue()}));
        await(() -> completed.get() != null);
        assertTrue(completed.get().isAccessGranted());
    }

    @Test
    public void secondFactorReaderAsksALockedPhoneToUnlock() throws Exception {
        enableNfc();
        register(50, "Server room");
        Application app = RuntimeEnvironment.getApplication();
        // Restricted input mode on the keyguard is how this test makes the phone count as locked.
        shadowOf((android.app.KeyguardManager) app.getSystemService(android.content.Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        NfcBackgroundService service = nfcService();

        select(service);
        write(service, readerConfiguration(50, "Rack door", true));
        // The reader reads the phone's credential id, then sends its FIDO challenge.
        service.processCommandApdu(new byte[]{0x00, (byte) 0xB0, 0x00, 0x00}, null);
        // The request carries only the version; with the phone locked, the test expects a
        // notification instead of an answer to read.
        write(service, FidoTag.create(FidoTag.CUSTOM_FIDO_AUTH_REQUEST,
                FidoTag.create(FidoTag.CUSTOM_VERSION, new byte[]{1, 0, 0, 0})));

        android.app.NotificationManager notifications = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        List<android.app.Notification> shown = shadowOf(notifications).getAllNotifications();
        // Exactly one notification, on the "unlock" channel configured in access(), titled with
        // the door name from the reader's configuration.
        assertEquals(1, shown.size());
        assertEquals("unlock", shown.get(0).getChannelId());
        assertEquals("Unlock your phone for Rack door", shadowOf(shown.get(0)).getContentTitle().toString());
    }

    /** A phone's gatt: one write at a time, a write outstanding until the reader has taken it. */
    @Implements(android.bluetooth.BluetoothGatt.class)
    public static class BusyGatt extends ShadowBluetoothGatt {
        /**
         * Set by the first characteristic write and cleared nowhere in this shadow, so every later
         * characteristic write returns false and descriptor writes fail as well.
         */
        private boolean mWriting;

        @Implementation
        protected boolean writeCharacteristic(android.bluetooth.BluetoothGattCharacteristic characteristic) {
            if (mWriting) {
                return false;
            }
            mWriting = true;
            return true;
        }

        @Implementation
        protected boolean writeDescriptor(android.bluetooth.BluetoothGattDescriptor descriptor) {
            // Descriptor writes go through to the base shadow only while no characteristic write
            // is outstanding.
            return !mWriting && super.writeDescriptor(descriptor);
        }
    }
}
