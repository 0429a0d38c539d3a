package com.dalteza.fusionapplication.feature.openpath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.common.base.CbreApplication;
import com.dalteza.fusionapplication.feature.mobileaccess.items.SyncStatusItem;
import com.norvevik.mobileaccesscore.OpenpathForegroundService;

import java.io.InputStream;
import java.security.KeyStore;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import openpathserver.DoorReader;
import openpathserver.OpenpathCloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import ui.adapter.AdapterItem;
import ui.adapter.ItemAdapter;

/**
 * The Openpath-style check-user screen provisions the device with the host's mobile token
 * (integration getMobileToken of building 101), the core provisions it with the cloud, and the door
 * list shows the user's door under the sync state; a tap on the door unlocks it through the core's
 * BLE + TLS reader connection, and the list shows the state the reader answered. The list's
 * settings sheet switches the core's foreground service with "scan for doors".
 */
@RunWith(RobolectricTestRunner.class)
public class OpenpathDoorsJobTest {
    private static final int ENTRY = 31;

    private OpenpathCloudServer cloud;
    private DoorReader reader;

    @Before
    public void setUp() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("openpath_reader.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        // the door's reader (its certificate names reader 7 of readers.test) and the site's cloud
        reader = new DoorReader(7, "C0:FF:EE:00:00:07", keys, "changeit".toCharArray());
        cloud = new OpenpathCloudServer(0, "readers.test");
        cloud.addEntry(ENTRY, "Main entrance", reader);
        cloud.start();
        System.setProperty("openpath.api.url", cloud.baseUrl());
        // the phone's Bluetooth stack joins the reader to each connection made to its address
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(reader.address())).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt link = shadowOf(gatt);
            link.setGattCallback(reader.connect(gatt, link.getGattCallback()));
            BluetoothGattService service = reader.service();
            link.addDiscoverableService(service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                link.allowCharacteristicNotification(characteristic);
            }
            new Handler(Looper.getMainLooper()).post(() -> link.notifyConnection(reader.address()));
        });
    }

    @After
    public void tearDown() {
        cloud.stop();
        System.clearProperty("openpath.api.url");
    }

    @Test
    public void provisionsListsTheDoorsAndUnlocksOne() {
        // The door list shows device errors first: Bluetooth and location are on.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        MainActivity main = (MainActivity) AppStart.home();
        OpenpathViewModel manager = ((CbreApplication) RuntimeEnvironment.getApplication())
                .getMobileAccessManager().getOpenPathManager();

        main.startFragmentOnAction("openpath_building_access", null, null);

        assertTrue(waitFor(() -> current(main) instanceof OpenpathListDoorsFragment));
        assertTrue(manager.isProvisioned());
        RecyclerView doors = current(main).requireView().findViewById(R.id.cardsList);
        assertTrue(waitFor(() -> items(doors).size() == 2 && items(doors).get(1) instanceof OpenpathDoorItem));
        assertTrue(items(doors).get(0) instanceof SyncStatusItem);
        assertEquals("Main entrance", ((OpenpathDoorItem) items(doors).get(1)).getDoor().getName());

        row(doors).performClick();

        assertTrue(waitFor(() -> "unlocked".equals(((TextView) row(doors).findViewById(R.id.openpathDoorStatus)).getText().toString())));
        assertEquals(1, reader.opens(ENTRY));
    }

    @Test
    public void settingsFromTheDoorListStopAndRestartTheCoresService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity main = (MainActivity) AppStart.home();
        main.startFragmentOnAction("openpath_building_access", null, null);
        assertTrue(waitFor(() -> current(main) instanceof OpenpathListDoorsFragment));

        // the door list's settings cog opens the Openpath settings sheet
        current(main).requireView().findViewById(R.id.toolbar_menu).performClick();
        assertTrue(waitFor(() -> toggle(main) != null && toggle(main).isChecked()));

        // scanning for doors off stops the core's foreground service, on starts it again
        while (shadowOf(app).getNextStoppedService() != null || shadowOf(app).getNextStartedService() != null) {
            // the services of the start are not this screen's
        }
        String service = OpenpathForegroundService.class.getName();
        toggle(main).performClick();
        assertTrue(waitFor(() -> !toggle(main).isChecked() && is(shadowOf(app).getNextStoppedService(), service)));
        toggle(main).performClick();
        assertTrue(waitFor(() -> toggle(main).isChecked() && is(shadowOf(app).getNextStartedService(), service)));
    }

    private static boolean is(Intent intent, String service) {
        return intent != null && service.equals(intent.getComponent().getClassName());
    }

    /** The scan-for-doors switch of the settings sheet shown over the door list. */
    private static CompoundButton toggle(MainActivity main) {
        for (Fragment shown : main.getSupportFragmentManager().getFragments()) {
            if (shown instanceof OpenpathSettingsBottomSheet && shown.getView() != null) {
                RecyclerView rows = shown.requireView().findViewById(R.id.recyclerView);
                rows.measure(0, 0);
                rows.layout(0, 0, 1080, 1920);
                return rows.findViewById(R.id.switch_view);
            }
        }
        return null;
    }

    private static List<AdapterItem> items(RecyclerView doors) {
        return doors.getAdapter() == null ? List.of() : ((ItemAdapter) doors.getAdapter()).getItems();
    }

    /** The door's row, laid out. */
    private static android.view.View row(RecyclerView doors) {
        doors.measure(0, 0);
        doors.layout(0, 0, 1080, 1920);
        return doors.findViewHolderForAdapterPosition(1).itemView;
    }

    /** Runs the main looper with its clock following the wait (the BLE stack works on delays). */
    private static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    private static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }
}
