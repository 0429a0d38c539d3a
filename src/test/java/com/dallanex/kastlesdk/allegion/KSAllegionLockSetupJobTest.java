package com.dallanex.kastlesdk.allegion;

import android.app.Application;

import allegionserver.AllegionServer;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.ble.KastleHost;
import com.dallanex.kastlesdk.ble.model.KSBLEServiceDataModel;
import com.dallanex.kastlesdk.config.KSConfigurationManager;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import kastleserver.KastleServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Allegion-style lock setup: after the reader sync the SDK schedules its lock setup job, which
 * enrols the device with the Allegion-style API (connected account from the Kastle-style
 * registration's tokens), pulls the access rights and then the BLE payloads; the app reads the
 * setup state through the SDK's setup interactor.
 */
@RunWith(RobolectricTestRunner.class)
public class KSAllegionLockSetupJobTest {
    private static final String EMAIL = "alex.morgan@example.com";
    /** The subscription the Kastle-style server hands out with the user's registration (seed). */
    private static final UUID SUBSCRIPTION = UUID.fromString("0f8e7d6c-5b4a-4932-8170-6f5e4d3c2b1a");

    private KastleServer kastle;
    private AllegionServer allegion;

    @Before
    public void setUp() throws Exception {
        kastle = new KastleServer().start();
        KSConfigurationManager.setServerBaseUrl(kastle.url());
        allegion = new AllegionServer(0);
        allegion.addSubscription(SUBSCRIPTION);
        allegion.grantRight("BLE_Platinum");
        allegion.start();
        System.setProperty("allegion.api.url", allegion.baseUrl());
        // A new app process: the Allegion-style SDK keeps its answers (the device's registration
        // among them) in a process-wide cache, which an earlier test may have filled from another
        // server.
        Field cache = Class.forName("app.access.CachingHandler").getDeclaredField("cache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Application app = RuntimeEnvironment.getApplication();
        KastleHost.grantBluetoothAndLocation(app);
        DallanexManager.getInstance().init(app, readerError -> { });
    }

    @After
    public void tearDown() {
        System.clearProperty("allegion.api.url");
        allegion.stop();
        KSConfigurationManager.setServerBaseUrl(null);
        kastle.stop();
    }

    @Test
    public void enrolsPullsRightsAndPayloads() throws Exception {
        KastleHost.registerUser(kastle, EMAIL);
        // The reader sync scheduled the SDK's lock setup job; the system runs it.
        KastleHost.runScheduledJob(RuntimeEnvironment.getApplication(), KSAllegionInitService.class, 1006);
        KastleHost.waitFor(() -> KSAppPreference.isAllegionPayloadFetched()
                && !KSBLEServiceDataModel.getInstance().isAllegionCMSSyncingInProgress());

        AtomicReference<Integer> state = new AtomicReference<>();
        KSAllegionCMSSetupCallback callback = (setupState, message) -> state.set(setupState);
        DallanexManager.getInstance().fetchAllegionCMSSetupInteractor().getAllegionCMSSetupState(callback);
        // Once the job has finished, the interactor reports the end from the stored flags.
        KastleHost.waitFor(() -> Integer.valueOf(7).equals(state.get()));
    }
}
