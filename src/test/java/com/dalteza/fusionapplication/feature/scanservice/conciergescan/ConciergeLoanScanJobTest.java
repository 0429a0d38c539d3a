/*
 * Checks that concierge staff can check out a customer's service request by its QR code. The test
 * first posts a request for service 2 with a customer token and builds the QR text from the
 * returned id and hash. It then edits the app user's profile email in the backend's session state
 * and taps home, so the refreshed roles mark the user as concierge. Next it opens the concierge
 * tab, enters the desk password and answers the camera with the QR. After confirming, it waits for
 * the completion screen and reads the stored request back from the backend.
 */
package com.dalteza.fusionapplication.feature.scanservice.conciergescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.common.base.SessionCache;
import com.dalteza.fusionapplication.feature.scanservice.complete.ScanCompleteFragment;
import com.dalteza.fusionapplication.feature.scanservice.conciergeconfirmation.ScanConfirmationFragment;
import com.dalteza.fusionapplication.utility.UiUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.client.android.Intents;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A concierge staff member opens the concierge tab, types the desk password, scans a customer's
 * umbrella-loan QR, confirms the check-out (getServiceRequest, putServices) and sees it complete.
 */
@RunWith(RobolectricTestRunner.class)
public class ConciergeLoanScanJobTest {

    @Test
    public void staffCheckOutALoanByItsQrCode() throws Exception {
        BackendServer backend = AppStart.backend();
        // A customer of building 101 asks for the umbrella loan (service 2); its QR carries the id and hash.
        JsonObject loan = post(backend, "api/setServiceRequest", "d1-customer", "{\"serviceid\":\"2\",\"customer_name\":\"Alex Morgan\","
                + "\"customer_company\":\"Northwind Traders Ltd\",\"customer_mobile\":\"7700900123\",\"capture_fields\":[]}");
        // The QR text is a small JSON object of the request's id and hash, built the same way the
        // code expects to parse a scan.
        String qr = "{\"id\":\"" + loan.get("id").getAsString() + "\",\"hash\":\"" + loan.get("hash").getAsString() + "\"}";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        MainActivity main = (MainActivity) AppStart.home();
        // The session cache supplies the token used to find this app session in the backend's
        // state.
        SessionCache session = UiUtils.getSessionCache(main);
        // The app user's account is the building's concierge (getUserRoles is_concierge "1"); home's refresh reads the roles.
        backend.state().sessionFor(session.getToken()).profile().addProperty("email", "sam.reid@harbourhouse.example");
        // Tapping home triggers the refresh that reads the user roles again after the email
        // change.
        main.findViewById(R.id.nav_home).performClick();
        // Polls until the cached auth model exists and reports concierge as "1"; the concierge tab
        // is tapped only after that.
        assertTrue(AppStart.waitFor(() -> session.getAuthModel() != null && "1".equals(session.getAuthModel().getIsConcierge()), 5000));

        main.findViewById(R.id.nav_concierge).performClick();
        Fragment[] shown = new Fragment[1];
        assertTrue(AppStart.waitFor(() -> (shown[0] = AppStart.shown(main, R.id.content)) instanceof ConciergeScanFragment, 5000));
        ((EditText) shown[0].requireView().findViewById(R.id.password_edit_text)).setText("Desk101");
        shown[0].requireView().findViewById(R.id.btn_submit).performClick();

        org.robolectric.shadows.ShadowActivity.IntentForResult[] camera = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        assertTrue(AppStart.waitFor(() -> (camera[0] = shadowOf(main).getNextStartedActivityForResult()) != null, 5000));
        shadowOf(main).receiveResult(camera[0].intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, qr));
        // Besides the fragment type, the wait requires a created view and an enabled action
        // button, so the click below is not made before the request details have loaded.
        assertTrue(AppStart.waitFor(() -> (shown[0] = AppStart.shown(main, R.id.content)) instanceof ScanConfirmationFragment
                && shown[0].getView() != null && shown[0].requireView().findViewById(R.id.actionButton).isEnabled(), 10000));
        shown[0].requireView().findViewById(R.id.actionButton).performClick();

        assertTrue(AppStart.waitFor(() -> AppStart.shown(main, R.id.content) instanceof ScanCompleteFragment, 10000));
        // Finds the stored request by the id returned at creation; get() throws if none matches,
        // which fails the test.
        JsonObject saved = backend.state().serviceRequests.stream()
                .filter(x -> x.get("id").getAsString().equals(loan.get("id").getAsString())).findFirst().get();
        assertEquals("In Progress", saved.get("current_state").getAsString());
        // The request is recorded as processed by the app user's name.
        assertEquals("Jamie Rivera", saved.get("processed_by").getAsString());
    }

    /**
     * Unlike the other tests' helpers, this one sends an explicit Authorization token, so the
     * request is made as that customer and not as the app's last session.
     */
    private static JsonObject post(BackendServer backend, String path, String token, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", token);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws for an error status, so a failed post stops the test here; the
        // method returns only the "data" object of the reply.
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data");
        }
    }
}
