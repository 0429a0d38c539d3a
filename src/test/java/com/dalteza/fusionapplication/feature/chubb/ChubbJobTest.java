/*
 * Drives the card screen under Robolectric with NFC hardware reported present but switched off,
 * and checks that the credential list holds two rows and names the signed-in user. It then
 * switches NFC on and sends the adapter-state broadcast, after which the list must drop to one
 * row, so the NFC warning takes a row of the list only while NFC is off.
 */
package com.dalteza.fusionapplication.feature.chubb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

/** The card screen shows the signed-in user's card and, while NFC is off, the NFC warning above it. */
@RunWith(RobolectricTestRunner.class)
public class ChubbJobTest {

    @Test
    public void showsTheUsersCardAndTheNfcState() {
        // Both the shadow hardware flag and the package manager feature are set before the
        // activity starts, so NfcAdapter.getDefaultAdapter returns an adapter rather than null.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        MainActivity main = (MainActivity) AppStart.home();
        shadowOf(NfcAdapter.getDefaultAdapter(main)).setEnabled(false);
        main.startFragmentOnAction("chubb_building_access", null, null);
        assertTrue(AppStart.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ChubbFragment, 3000));
        RecyclerView list = main.getSupportFragmentManager().findFragmentById(R.id.content).requireView().findViewById(R.id.credentialsList);

        assertTrue(AppStart.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2, 3000));
        // Measuring and laying out at 1080x1920 makes the RecyclerView bind its rows; without it
        // findViewById on the list finds no userName view.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        TextView userName = list.findViewById(R.id.userName);
        assertEquals("Jamie Rivera", userName.getText().toString());

        // Changing the shadow state alone notifies no one, so the matching STATE_ON broadcast
        // follows.
        shadowOf(NfcAdapter.getDefaultAdapter(main)).setEnabled(true);
        main.sendBroadcast(new Intent(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)
                .putExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_ON));
        assertTrue(AppStart.waitFor(() -> list.getAdapter().getItemCount() == 1, 3000));
    }
}
