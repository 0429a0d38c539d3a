/*
 * Goes from the home screen through the service request tile, fills in and sends a request with a
 * photo, then finds it under my requests. The photo is a small PNG made in the test and registered
 * with the content resolver for a media Uri. The gallery result handed back to the activity points
 * at that Uri, so the app reads exactly these bytes. The server's record of the request is then
 * checked for the description and the photo's Base64 encoding. The last checks walk the open group
 * to its list of requests.
 */
package com.dalteza.fusionapplication.feature.tsr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.feature.tsr.landing.TsrLandingFragment;
import com.dalteza.fusionapplication.feature.tsr.request.TsrRequestFragment;
import com.dalteza.fusionapplication.feature.tsr.requestgroups.TsrRequestGroupsFragment;
import com.dalteza.fusionapplication.feature.tsr.requests.TsrRequestsFragment;
import com.dalteza.fusionapplication.utility.UiUtils;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * From the start: the service request tile loads the form; an issue with a photo from the device's
 * images is sent and then listed under my requests (integration getFormVariables, sendTsr, fetchTsrs).
 */
@RunWith(RobolectricTestRunner.class)
public class TenantServiceRequestJobTest {

    @Test
    public void aRequestWithAPhotoIsSentFromTheServiceRequestTile() {
        BackendServer backend = AppStart.backend();
        // Count before sending; the new request is read back at index sent.
        int sent = backend.state().tsrs.size();
        MainActivity main = (MainActivity) AppStart.home();
        main.startFragmentOnAction("tenant_service_request", UiUtils.findMenuModel(main, "tenant_service_request"), null);
        Fragment[] shown = new Fragment[1];
        assertTrue(AppStart.waitFor(() -> (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.content)) instanceof TsrLandingFragment, 5000));
        View newRequest = shown[0].requireView().findViewById(R.id.newRequestButton);
        // The button is waited on until it becomes enabled.
        assertTrue(AppStart.waitFor(newRequest::isEnabled, 10000));
        newRequest.performClick();

        assertTrue(AppStart.waitFor(() -> (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.content)) instanceof TsrRequestFragment, 5000));
        View form = shown[0].requireView();
        Spinner category = form.findViewById(R.id.categorySpinner);
        // Position 3 must be "Issue: Lighting", and choosing it is expected to set the
        // sub-category to "Light out".
        category.setSelection(3);
        // Idling the main looper runs the selection callbacks before the selected items are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Issue: Lighting", category.getSelectedItem());
        assertEquals("Light out", ((Spinner) form.findViewById(R.id.subCategorySpinner)).getSelectedItem());
        ((TextView) form.findViewById(R.id.descriptionInput)).setText("The light by the level 4 lift is out.");

        // The photo is picked from the device's images.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 8 by 6 picture encoded as PNG, which is lossless, so the quality argument of 100
        // has no effect on the bytes.
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] picture = png.toByteArray();
        Uri image = Uri.parse("content://media/external/images/media/4711");
        // Opening this Uri through the content resolver now yields exactly the picture's bytes.
        shadowOf(main.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(picture));
        assertEquals(View.GONE, form.findViewById(R.id.photoPreview).getVisibility());
        form.findViewById(R.id.photoButton).performClick();
        // Robolectric records the started activity instead of launching it, so the test can
        // inspect the gallery request and answer it.
        ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        assertEquals("image/*", gallery.intent.getType());
        // Hands the image Uri back as if the gallery had returned it; idling then lets the form
        // load the picture and show the preview.
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(image));
        shadowOf(Looper.getMainLooper()).idle();
        ImageView preview = form.findViewById(R.id.photoPreview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertTrue(preview.getDrawable() != null);

        form.findViewById(R.id.submitButton).performClick();
        assertTrue(AppStart.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof TsrLandingFragment, 10000));
        assertEquals("Your request has been logged", ShadowToast.getTextOfLatestToast());
        // The request this test sent, at the index counted before sending.
        JsonObject tsr = backend.state().tsrs.get(sent);
        assertEquals("The light by the level 4 lift is out.", tsr.get("job_detail").getAsString());
        // The photo must reach the server as the unchanged PNG bytes, Base64 encoded without line
        // breaks.
        assertEquals(Base64.encodeToString(picture, Base64.NO_WRAP), tsr.get("photo").getAsString());

        // My requests: the open group lists it.
        main.getSupportFragmentManager().findFragmentById(R.id.content).requireView().findViewById(R.id.myRequestsButton).performClick();
        // Waits for both the groups screen and at least one group button, since the groups fill in
        // after the screen opens.
        assertTrue(AppStart.waitFor(() -> (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.content)) instanceof TsrRequestGroupsFragment
                && ((LinearLayout) shown[0].requireView().findViewById(R.id.groupList)).getChildCount() > 0, 10000));
        Button open = (Button) ((LinearLayout) shown[0].requireView().findViewById(R.id.groupList)).getChildAt(0);
        // On failure, the assertion message shows the button text.
        assertTrue(open.getText().toString(), open.getText().toString().startsWith("Open ("));
        open.performClick();
        assertTrue(AppStart.waitFor(() -> (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.content)) instanceof TsrRequestsFragment, 5000));
        LinearLayout rows = shown[0].requireView().findViewById(R.id.requestList);
        // The new request is expected as the last row; its text begins with "Ref: " and the
        // server's customer_reference, then the category and sub-category.
        String row = ((TextView) rows.getChildAt(rows.getChildCount() - 1)).getText().toString();
        assertTrue(row, row.startsWith("Ref: " + tsr.get("customer_reference").getAsString() + "\nLighting / Light out\n"));
    }
}
