package com.mellarel.security.mobileaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;

import androidkeystore.AndroidKeyStoreProvider;
import gallagherserver.GallagherCloudServer;

import java.net.URI;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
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
    public void signApp() {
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
            shadowOf(Looper.getMainLooper()).idle();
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
}
