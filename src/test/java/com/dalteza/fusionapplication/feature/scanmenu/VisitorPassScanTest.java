/*
 * Runs the scan menu under Robolectric against a local backend, with each test first seeding data
 * through direct HTTP posts and then reading the created record from the backend's state. The UI
 * is then driven with clicks. The camera is never really opened: the test takes the intent the
 * activity started for a result and answers it with a scan result extra, as a barcode scanner
 * would. The first test signs a visitor in from a pass. The second checks the event form's
 * validation messages before finding an event and checking in a booked guest with the booking's
 * check-in code.
 */
package com.dalteza.fusionapplication.feature.scanmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.feature.scanservice.event.EventScanFragment;
import com.dalteza.fusionapplication.utility.UiUtils;
import com.google.gson.JsonObject;
import com.google.zxing.client.android.Intents;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** At the scan menu, a visitor's pass signs the visitor in (scanVisitorPass); an event's guests are checked in (attempt, send_user_key). */
@RunWith(RobolectricTestRunner.class)
public class VisitorPassScanTest {

    @Test
    public void aScannedVisitorPassSignsTheVisitorIn() throws Exception {
        BackendServer backend = AppStart.backend();
        MainActivity main = (MainActivity) AppStart.home();
        String today = LocalDate.now().toString();
        // The visit runs today from 09:00 to 17:00, so the pass is valid on the day the test runs
        // whatever that date is; the visitors array has exactly one entry, whose pass is read
        // below.
        post(backend, "acxCreateVisitor", "{\"visit_type\":\"single\",\"arrival_date\":\"" + today + "\",\"arrival_time\":\"09:00\","
                + "\"entry_valid_until_date\":\"" + today + "\",\"entry_valid_until_time\":\"17:00\",\"floors\":[],"
                + "\"visitors\":[{\"name\":\"Jo Visitor\",\"email\":\"jo.visitor@example.com\",\"company_name\":\"Contoso\"}]}");
        // Takes the last invite in the backend's list, so this relies on acxCreateVisitor
        // appending the new invite at the end.
        JsonObject invite = backend.state().invites.get(backend.state().invites.size() - 1);
        // The pass string of the only visitor is what the scan result carries.
        String pass = invite.getAsJsonArray("visitors").get(0).getAsJsonObject().get("pass").getAsString();

        main.startFragmentOnAction("qr_scanner", UiUtils.findMenuModel(main, "qr_scanner"), null);
        Fragment[] shown = new Fragment[1];
        // A one-element array lets the lambda hand the found fragment out to the test; waitFor
        // polls up to 5000 ms until the content container holds the scan menu.
        assertTrue(AppStart.waitFor(() -> (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.content)) instanceof FragmentScanMenu, 5000));
        shown[0].requireView().findViewById(R.id.btnVisitorScanIn).performClick();
        // The click starts the scanner for a result; the shadow returns that started intent, and
        // passing it to receiveResult routes the reply back to the same pending request.
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        // Intents.Scan.RESULT is the extra the ZXing scanner uses for the scanned text.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, pass));

        // 10000 ms rather than 5000, since the pass is looked up through the backend before the
        // result screen replaces the menu.
        assertTrue(AppStart.waitFor(() -> (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.content)) instanceof FragmentScanResultTemp, 10000));
        assertEquals("Jo Visitor", ((TextView) shown[0].requireView().findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void anEventGuestIsCheckedInAfterTheEventIsFound() throws Exception {
        BackendServer backend = AppStart.backend();
        MainActivity main = (MainActivity) AppStart.home();
        // Booking session e1-1 of event e1 creates a booking record whose check-in code is read
        // from the newest entry of eventBookings.
        post(backend, "bookEvents", "{\"eventid\":\"e1\",\"sessionid\":\"e1-1\"}");
        String guest = backend.state().eventBookings.get(backend.state().eventBookings.size() - 1).get("checkin_code").getAsString();

        main.startFragmentOnAction("qr_scanner", UiUtils.findMenuModel(main, "qr_scanner"), null);
        Fragment[] shown = new Fragment[1];
        assertTrue(AppStart.waitFor(() -> (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.content)) instanceof FragmentScanMenu, 5000));
        shown[0].requireView().findViewById(R.id.btnEventScan).performClick();
        assertTrue(AppStart.waitFor(() -> (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.content)) instanceof EventScanFragment, 5000));
        View form = shown[0].requireView();
        TextView result = form.findViewById(R.id.scanResult);

        // Each check says what is wrong: no date, then a code that is not 10 characters.
        ((TextView) form.findViewById(R.id.eventCode)).setText("EVENTCODE1");
        // The code has 10 characters but no date is set yet, so the date message is expected
        // first.
        form.findViewById(R.id.submitButton).performClick();
        assertEquals("Enter the event date.", result.getText().toString());
        ((TextView) form.findViewById(R.id.eventDate)).setText(LocalDate.now(ZoneId.of("Europe/London")).plusDays(2).toString());
        ((TextView) form.findViewById(R.id.eventCode)).setText("EVENTCODE");
        form.findViewById(R.id.submitButton).performClick();
        assertEquals("The event code must be 10 characters long.", result.getText().toString());

        // The event's date and code find it; the camera opens for the guests' codes.
        ((TextView) form.findViewById(R.id.eventCode)).setText("EVENTCODE1");
        // With both a date and a 10-character code the form goes to the backend, which finds the
        // event.
        form.findViewById(R.id.submitButton).performClick();
        TextView event = form.findViewById(R.id.eventName);
        assertTrue(AppStart.waitFor(() -> "Lunchtime yoga".equals(event.getText().toString()), 10000));
        // A successful lookup leaves the result text empty.
        assertEquals("", result.getText().toString());
        // Finding the event starts the camera, whose intent is answered with the guest's check-in
        // code.
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, guest));
        // The result is checked only by its start, the name of the booking's holder, since more
        // text may follow it.
        assertTrue(AppStart.waitFor(() -> result.getText().toString().startsWith("Jamie Rivera"), 10000));
    }

    /** A call of the app's user to the backend (no header = the last session). */
    private static void post(BackendServer backend, String action, String json) throws Exception {
        // The path is appended directly to backend.url(), so that base is expected to end with a
        // slash.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "api/" + action).openConnection();
        c.setRequestMethod("POST");
        // setDoOutput is needed before getOutputStream can send a body.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and reads the status; any status other than 200 fails
        // the test.
        assertEquals(200, c.getResponseCode());
    }
}
