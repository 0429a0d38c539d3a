package com.dallanex.kastlesdk.allegion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.allegion.model.KSBLEAllegionDevice;
import com.dallanex.kastlesdk.ble.KSAllegionTouringController;
import com.dallanex.kastlesdk.ble.KSBLEServiceEngine;
import com.dallanex.kastlesdk.ble.KastleHost;
import com.dallanex.kastlesdk.ble.touring.KSAllegionTouringUtil;
import com.dallanex.kastlesdk.config.KSConfigurationManager;
import com.dallanex.kastlesdk.services.api.KSAllegionTourDataService;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSReaderNetworkData;
import com.dallanex.kastlesdk.storage.database.KSAppDatabase;
import com.dallanex.kastlesdk.storage.database.KSDatabaseUtil;

import java.security.Security;

import kastleserver.KastleServer;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Allegion-style touring at the lock: a touring-only visitor's phone meets the show apartment's
 * offline lock; the SDK answers the lock's challenge, writes the config, schedule and tour batch
 * over GATT, and on the lock's last acknowledgement reports the tour to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class KSAllegionTouringJobTest {
    private static final String TOURING_USER = "robin.hale@example.com";
    private static final String LOCK_ADDRESS = "0C:1D:2E:3F:40:51";

    private KastleServer kastle;
    private Application app;
    private BluetoothAdapter adapter;
    private StandInTouringLock lock;
    private boolean addedProvider;

    @Before
    public void setUp() {
        kastle = new KastleServer().start();
        KSConfigurationManager.setServerBaseUrl(kastle.url());
        app = RuntimeEnvironment.getApplication();
        adapter = KastleHost.grantBluetoothAndLocation(app);
        DallanexManager.getInstance().init(app, readerError -> { });
        // The phone's "BC" security provider (the SDK pads its lock records with zero bytes).
        if (Security.getProvider("BC") == null) {
            addedProvider = Security.addProvider(new BouncyCastleProvider()) != -1;
        }
    }

    @After
    public void tearDown() {
        if (lock != null) {
            lock.shutdown();
        }
        if (addedProvider) {
            Security.removeProvider("BC");
        }
        KSConfigurationManager.setServerBaseUrl(null);
        kastle.stop();
    }

    @Test
    public void theTourReachesTheLockAndIsAcknowledged() throws Exception {
        KastleHost.registerUser(kastle, TOURING_USER);
        KastleHost.runScheduledJob(app, KSAllegionTourDataService.class, 1009);
        KastleHost.waitFor(KSAllegionTouringUtil::isTouringSyncedToday);

        // The lock's reader, tour key and site IV as stored by the sync (Room refuses the main thread).
        KSBLEAllegionDevice device = new KSBLEAllegionDevice();
        Thread reader = new Thread(() -> {
            KSAppDatabase database = KSDatabaseUtil.getDatabaseInstance(app);
            KSReaderNetworkData data = KSDatabaseUtil.getReaderDataByReaderId(database, 2204);
            // As the SDK's Allegion scan maps a lock it found to its reader.
            device.setReaderId(data.getReaderId());
            device.setAuthorizeReader(data);
            device.setDeviceName(data.getSerialNumber());
            device.setDeviceId(data.getReaderNumber());
            device.setHardwareAddress(LOCK_ADDRESS);
            lock = new StandInTouringLock(adapter, LOCK_ADDRESS, data.getReaderNumber(),
                    KSDatabaseUtil.getAllegionTouringDataByReaderId(database, 2204).getTempKey(),
                    KSDatabaseUtil.getAllegionCipherData(database).getValue());
            KSDatabaseUtil.closeDatabase(database);
        });
        reader.start();
        reader.join();

        KSAllegionTouringController.getInstance().startTouring(device);
        KastleHost.waitFor(() -> !kastle.state().events("AllegionLockTourAcknowledgment").isEmpty());
        // For a touring-only visitor the SDK then frees its BLE engine for the lock's unlock.
        KastleHost.waitFor(() -> !KSBLEServiceEngine.getInstance().isConnectionActive());

        assertEquals("config, schedule and one tour batch", 3, lock.records.size());
        assertTrue(lock.records.get(0).contains("\"config\""));
        assertTrue(lock.records.get(1).contains("\"schedules\""));
        assertTrue(lock.records.get(2), lock.records.get(2).contains("\"usrRcrd\":{\"deleteAll\":1"));
        assertTrue(lock.records.get(2), lock.records.get(2).contains("c29d5f0e7b134a8ca6e43f0b8d2c5e91"));
    }
}
