/*
 * Checks the touring sync for a touring-only user. After registering against a local KastleServer,
 * the test runs the job scheduled under id 1009. It then waits for the server to log an
 * AllegionLockTour event and for the SDK to report touring as synced today. Finally it reads the
 * stored tour credentials for reader 2204 from Room, and they must carry a non-empty touring
 * command.
 */
package com.dallanex.kastlesdk.allegion;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.ble.KastleHost;
import com.dallanex.kastlesdk.ble.touring.KSAllegionTouringUtil;
import com.dallanex.kastlesdk.config.KSConfigurationManager;
import com.dallanex.kastlesdk.services.api.KSAllegionTourDataService;
import com.dallanex.kastlesdk.storage.database.KSAppDatabase;
import com.dallanex.kastlesdk.storage.database.KSDatabaseUtil;
import com.dallanex.kastlesdk.storage.database.model.KSAllegionCredentialData;

import java.util.concurrent.atomic.AtomicReference;

import kastleserver.KastleServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Allegion-style touring, the part that runs without a lock: for a touring-only user the reader
 * sync schedules the touring sync job, which stores the tour credentials of the user's touring
 * lock (the show apartment) for the offline lock visit.
 */
@RunWith(RobolectricTestRunner.class)
public class KSAllegionTouringSyncJobTest {
    private static final String TOURING_USER = "robin.hale@example.com";

    private KastleServer kastle;
    private Application app;

    @Before
    public void setUp() {
        kastle = new KastleServer().start();
        KSConfigurationManager.setServerBaseUrl(kastle.url());
        app = RuntimeEnvironment.getApplication();
        KastleHost.grantBluetoothAndLocation(app);
        DallanexManager.getInstance().init(app, readerError -> { });
    }

    @After
    public void tearDown() {
        // Resetting the base URL keeps later tests off this test's stopped server.
        KSConfigurationManager.setServerBaseUrl(null);
        kastle.stop();
    }

    @Test
    public void storesTheTourCredentialsOfTheTouringLock() throws Exception {
        KastleHost.registerUser(kastle, TOURING_USER);
        KastleHost.runScheduledJob(app, KSAllegionTourDataService.class, 1009);
        KastleHost.waitFor(() -> !kastle.state().events("AllegionLockTour").isEmpty());

        // Waiting for the synced-today check as well as the server event gives the job time to
        // finish before the database is read.
        KastleHost.waitFor(() -> KSAllegionTouringUtil.isTouringSyncedToday());

        // Room refuses the main thread: the stored tour is read on a worker.
        AtomicReference<KSAllegionCredentialData> stored = new AtomicReference<>();
        Thread reader = new Thread(() -> {
            KSAppDatabase database = KSDatabaseUtil.getDatabaseInstance(app);
            // A null result here means no tour was stored for reader 2204, which the first
            // assertion then reports.
            stored.set(KSDatabaseUtil.getAllegionTouringDataByReaderId(database, 2204));
            KSDatabaseUtil.closeDatabase(database);
        });
        reader.start();
        // join makes the worker's write to stored visible before the assertions run.
        reader.join();
        assertNotNull("tour stored for the show apartment", stored.get());
        assertNotNull(stored.get().getTouringCommand());
        assertFalse(stored.get().getTouringCommand().isEmpty());
    }
}
