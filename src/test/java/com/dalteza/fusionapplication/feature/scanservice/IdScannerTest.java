/*
 * Runs the ID scanner flow end to end under Robolectric against a local backend. The test grants
 * the camera permission, opens the scanner from its menu action and waits for the location spinner
 * to fill from the backend. It then submits a PIN, answers the camera request with the app user's
 * own QR pass fetched by usersQrCode, and presses the confirmation screen's button. It passes when
 * the backend's scanVisits list grows by exactly one entry whose location is L1.
 */
package com.dalteza.fusionapplication.feature.scanservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.feature.scanservice.idscanconfirmation.IDScanSuccessConfirmationFragment;
import com.dalteza.fusionapplication.feature.scanservice.idscanner.IDScannerFragment;
import com.dalteza.fusionapplication.utility.UiUtils;
import com.google.gson.JsonParser;
import com.google.zxing.client.android.Intents;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Location -> PIN -> a user's QR -> confirmation -> the visit is saved (getScanLocations, validateScanLocation, attemptScanLocation, saveScanLocation). */
@RunWith(RobolectricTestRunner.class)
public class IdScannerTest {

    @Test
    public void aScannedUserIsLetInAtTheChosenLocation() throws Exception {
        BackendServer backend = AppStart.backend();
        // The count taken before the flow makes the new visit's index equal to this value.
        int visits = backend.state().scanVisits.size();
        // The permission is granted before the scanner opens, so the flow can reach the camera
        // request without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = (MainActivity) AppStart.home();
        main.startFragmentOnAction("id_scanner", UiUtils.findMenuModel(main, "id_scanner"), null);
        Fragment[] shown = new Fragment[1];
        assertTrue(AppStart.waitFor(() -> (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.content)) instanceof IDScannerFragment, 5000));
        View screen = shown[0].requireView();
        Spinner locations = screen.findViewById(R.id.location_spinner);
        // the building's two scan locations; the first, Main reception, is chosen
        assertTrue(AppStart.waitFor(() -> locations.getAdapter() != null && locations.getAdapter().getCount() == 2, 10000));
        ((EditText) screen.findViewById(R.id.password_edit_text)).setText("1111");
        // Submitting the PIN for the chosen location is what leads on to the camera request.
        screen.findViewById(R.id.btn_submit).performClick();

        org.robolectric.shadows.ShadowActivity.IntentForResult[] camera = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        // The camera is polled for, since it starts only after the backend answers; the array
        // carries the started intent out of the lambda.
        assertTrue(AppStart.waitFor(() -> (camera[0] = shadowOf(main).getNextStartedActivityForResult()) != null, 10000));
        shadowOf(main).receiveResult(camera[0].intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, usersQrCode(backend)));
        assertTrue(AppStart.waitFor(() -> (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.content)) instanceof IDScanSuccessConfirmationFragment, 10000));
        shown[0].requireView().findViewById(R.id.btn_submit).performClick();
        assertTrue(AppStart.waitFor(() -> backend.state().scanVisits.size() == visits + 1, 10000));
        // Index visits is the entry just added; L1 is the location recorded for the first,
        // preselected spinner entry.
        assertEquals("L1", backend.state().scanVisits.get(visits).get("location").getAsString());
    }

    /** The QR pass the backend issues to the app's user (no header = the last session). */
    private static String usersQrCode(BackendServer backend) throws Exception {
        // A plain GET with no Authorization header, so the backend answers for the last session.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "api/getQrCode").openConnection();
        try (InputStream in = c.getInputStream()) {
            // Reads the whole body and returns the JSON "data" member as a string, which is the QR
            // text.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("data").getAsString();
        }
    }
}
