package com.dalteza.fusionapplication.feature.qrscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.google.zxing.client.android.Intents;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** D4 from the start: the door scanner opens the camera and a door's QR code opens that door (openDoor). */
@RunWith(RobolectricTestRunner.class)
public class DoorQrJobTest {

    @Test
    public void aScannedDoorOpens() {
        BackendServer backend = AppStart.backend();
        int openings = backend.state().doorOpenings.size();
        MainActivity main = (MainActivity) AppStart.home();
        main.startFragmentOnAction("door_qr_scanner", null, null);
        assertTrue(AppStart.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof QrScannerFragment, 5000));
        ShadowActivity.IntentForResult[] camera = new ShadowActivity.IntentForResult[1];
        assertTrue(AppStart.waitFor(() -> (camera[0] = shadowOf(main).getNextStartedActivityForResult()) != null, 5000));
        shadowOf(main).receiveResult(camera[0].intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "DOOR-101-MAIN"));
        assertTrue(AppStart.waitFor(() -> backend.state().doorOpenings.size() == openings + 1, 10000));
        assertEquals("door-101-main", backend.state().doorOpenings.get(openings).get("door").getAsString());
    }
}
