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

/**
 * The Gallagher-style SDK jobs (F3) against the credential cloud stand-in: configure, register a
 * credential from an invitation, keep the credential list.
 */
@RunWith(RobolectricTestRunner.class)
public class GallagherSdkJobsTest {
    private static GallagherCloudServer sServer;
    private static MobileAccess sAccess;

    @BeforeClass
    public static void startCloud() throws Exception {
        AndroidKeyStoreProvider.install();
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
        instance.set(null, null);
        sAccess = null;
        // The FIDO facet id is the hash of the app's signing certificate, which a device has.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{0x30, 0x01, 0x02, 0x03})};
    }

    private static MobileAccess access() {
        if (sAccess == null) {
            Application app = RuntimeEnvironment.getApplication();
            sAccess = MobileAccessProvider.configure(app, null,
                    new NotificationsConfiguration("unlock", null, "foreground", null),
                    EnumSet.noneOf(SdkFeature.class), CloudTlsValidationMode.ANY_VALID_CERTIFICATE_REQUIRED, null);
        }
        return sAccess;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers a credential from a new invitation of the facility; returns it, or fails. */
    private static MobileCredential register(int facilityId, String facilityName) throws Exception {
        String invitation = sServer.createInvitation(facilityId, facilityName, false, null);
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
        await(() -> registered.get() != null || failed.get() != null);
        assertNull(String.valueOf(failed.get()), failed.get());
        assertNotNull(registered.get());
        return registered.get();
    }

    @Test
    public void invitationRegistersAndStoresTheCredential() throws Exception {
        MobileCredential registered = register(42, "Head office");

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
        sServer.shareCredential(credential.getId(), 77, "Annex");

        AtomicReference<Throwable> result = new AtomicReference<>();
        AtomicReference<Boolean> done = new AtomicReference<>(false);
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
    public void deleteRemovesTheCredentialOnTheCloudAndOnTheDevice() throws Exception {
        MobileCredential credential = register(45, "Car park");

        AtomicReference<Boolean> done = new AtomicReference<>(false);
        AtomicReference<Throwable> error = new AtomicReference<>();
        access().deleteMobileCredential(credential, DeleteOption.DEFAULT, (deleted, throwable) -> {
            error.set(throwable);
            done.set(true);
        });
        await(done::get);

        assertNull(String.valueOf(error.get()), error.get());
        assertFalse(sServer.isRegistered(credential.getId()));
        assertNull(access().getMobileCredential(credential.getId()));
        assertTrue(access().getMobileCredentials().isEmpty());
    }

    @Test
    public void secondFactorInvitationRegistersThroughThePinScreen() throws Exception {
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
        AtomicReference<Intent> started = new AtomicReference<>();
        await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && FidoHostActivity.class.getName().equals(next.getComponent().getClassName())) {
                started.set(next);
            }
            return started.get() != null || failed.get() != null;
        });
        assertNotNull(String.valueOf(failed.get()), started.get());
        FidoHostActivity host = Robolectric.buildActivity(FidoHostActivity.class, started.get()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        enterPin(host, 2, 5, 8, 0);
        enterPin(host, 2, 5, 8, 0);
        await(() -> registered.get() != null || failed.get() != null);

        assertNull(String.valueOf(failed.get()), failed.get());
        assertTrue(registered.get().isSecondFactor());
        assertTrue(sServer.isRegistered(registered.get().getId()));
        assertEquals(44, access().getMobileCredential(registered.get().getId()).getFacilityId());
    }

    private static void enterPin(FidoHostActivity host, int... digits) {
        GridLayout keypad = host.findViewById(com.mellarel.security.mobileaccess.R.id.ggl_pin_keypad);
        for (int digit : digits) {
            // The keypad lists 1..9 then 0.
            keypad.getChildAt(digit == 0 ? 9 : digit - 1).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
