package com.dalteza.fusionapplication.feature.openpath;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.common.base.CbreApplication;
import com.dalteza.fusionapplication.feature.mobileaccess.items.SyncStatusItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ui.adapter.ItemAdapter;

/**
 * E6: the Openpath-style check-user screen provisions the device with the host's mobile token
 * (integration getMobileToken of building 101) and opens the door list, headed by the sync state.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenpathDoorsJobTest {

    @Test
    public void provisionsTheDeviceAndOpensTheDoorList() {
        // The door list shows device errors first: Bluetooth and location are on.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        MainActivity main = (MainActivity) AppStart.home();
        OpenpathViewModel manager = ((CbreApplication) RuntimeEnvironment.getApplication())
                .getMobileAccessManager().getOpenPathManager();

        main.startFragmentOnAction("openpath_building_access", null, null);

        assertTrue(AppStart.waitFor(() -> current(main) instanceof OpenpathListDoorsFragment, 10000));
        assertTrue(manager.isProvisioned());
        RecyclerView doors = current(main).requireView().findViewById(R.id.cardsList);
        assertTrue(AppStart.waitFor(() -> doors.getAdapter() != null && !((ItemAdapter) doors.getAdapter()).getItems().isEmpty()
                && ((ItemAdapter) doors.getAdapter()).getItems().get(0) instanceof SyncStatusItem, 10000));
    }

    private static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }
}
