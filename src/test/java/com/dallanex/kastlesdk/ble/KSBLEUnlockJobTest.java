package com.dallanex.kastlesdk.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.ble.model.KSBLEReaderErrorModel;
import com.dallanex.kastlesdk.ble.model.KSBLEReaderModel;
import com.dallanex.kastlesdk.ble.model.KSBLEServiceDataModel;
import com.dallanex.kastlesdk.config.KSConfigurationManager;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import kastleserver.KastleServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * BLE unlock: the SDK's BLE service scans, finds the reader the synced reader data names,
 * connects to it over GATT and writes the user's credential, hands-free when the phone is close
 * and on an app tap from a distance; the stand-in reader decrypts the credential it got.
 */
@RunWith(RobolectricTestRunner.class)
public class KSBLEUnlockJobTest {
    private static final String EMAIL = "alex.morgan@example.com";
    private static final int CARDHOLDER = 70001;
    private static final String VIRTUAL_CARD = "3f6d2b7a8c414e59b0a26d9e1c7f4a35";

    private KastleServer server;
    private Application app;
    private BluetoothAdapter adapter;
    private ServiceController<KSBLEService> bleService;
    private StandInDoorReader mainEntrance;
    private final Map<Integer, KSBLEReaderModel> seen = new ConcurrentHashMap<>();
    private final Map<Integer, KSBLEReaderModel> unlocked = new ConcurrentHashMap<>();

    private final KSBLECallback readerCallback = new KSBLECallback() {
        @Override
        public void notifyState(KSBLEReaderErrorModel errorModel) {
        }

        @Override
        public void onReaderProcessUpdate(KSBLEReaderModel readerModel) {
            seen.put(readerModel.getReaderId(), readerModel);
        }

        @Override
        public void onReaderUnlocked(KSBLEReaderModel readerModel) {
            unlocked.put(readerModel.getReaderId(), readerModel);
        }

        @Override
        public void onReaderAccessStateUpdate(KSBLEReaderModel reader, int accessState) {
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new KastleServer().start();
        KSConfigurationManager.setServerBaseUrl(server.url());
        app = RuntimeEnvironment.getApplication();
        adapter = KastleHost.grantBluetoothAndLocation(app);
        DallanexManager.getInstance().init(app, readerError -> { });
        KastleHost.registerUser(server, EMAIL);
        mainEntrance = new StandInDoorReader(adapter, "5C:31:3E:00:11:01", 1101,
                KSAppPreference.getServiceUUID().split(",")[0], "hp-main-7f31");
        DallanexManager.getInstance().fetchReaderInteractor().registerReaderCallback(readerCallback);
    }

    @After
    public void tearDown() {
        DallanexManager.getInstance().fetchReaderInteractor().unregisterReaderCallback();
        if (bleService != null) {
            bleService.destroy();
        }
        KSBLEServiceDataModel.getInstance().setSetupCompleted(false);
        KSConfigurationManager.setServerBaseUrl(null);
        server.stop();
    }

    @Test
    public void unlocksHandsFreeWhenThePhoneIsAtTheDoor() throws Exception {
        startBleService(-42);

        waitFor(() -> unlocked.containsKey(1101));
        assertEquals(VIRTUAL_CARD, mainEntrance.credentialOf(CARDHOLDER));
    }

    @Test
    public void unlocksHandsFreeWhenTheReaderWasBusyAtFirst() throws Exception {
        mainEntrance.busyOnNextConnection();
        startBleService(-42);

        waitFor(() -> unlocked.containsKey(1101));
        assertEquals(VIRTUAL_CARD, mainEntrance.credentialOf(CARDHOLDER));
    }

    @Test
    public void unlocksOnAnAppTapFromTheReaderList() throws Exception {
        startBleService(-84);
        waitFor(() -> seen.containsKey(1101));
        assertNull("no hands-free unlock from that far", mainEntrance.credentialOf(CARDHOLDER));

        DallanexManager.getInstance().fetchReaderInteractor().connectToReader(seen.get(1101));

        waitFor(() -> unlocked.containsKey(1101));
        assertEquals(VIRTUAL_CARD, mainEntrance.credentialOf(CARDHOLDER));
    }

    /**
     * Starts BLE as the app does (initBLE) with the reader advertising at the given strength; the
     * host runs the started service and the SDK's queued database work, as Android would.
     */
    private void startBleService(int rssi) throws Exception {
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(mainEntrance.advertisement(rssi));
        bleService = KastleHost.startBle(app);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        KastleHost.waitFor(condition);
    }
}
