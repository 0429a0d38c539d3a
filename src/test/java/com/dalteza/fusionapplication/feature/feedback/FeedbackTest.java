/*
 * Opens the feedback and contact-us features from MainActivity under Robolectric, checking what
 * reaches the backend and which intents start. The feedback test waits for the categories to load,
 * picks one, types a description and submits. It then finds the text in backend.state().feedback
 * at the index equal to the count taken first. The contact test waits for the sheet dialog, reads
 * its two labelled links and captures the intent each click starts.
 */
package com.dalteza.fusionapplication.feature.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.utility.UiUtils;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Feedback with a category reaches the building (feedbackCategory, feedback_request); contact us. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void feedbackInACategoryIsSentToTheBuilding() {
        BackendServer backend = AppStart.backend();
        int before = backend.state().feedback.size();
        MainActivity main = (MainActivity) AppStart.home();
        main.startFragmentOnAction("feedback", UiUtils.findMenuModel(main, "feedback"), null);
        // A one-element array lets the lambda keep the fragment it found, since a lambda can
        // capture only effectively final locals.
        Fragment[] shown = new Fragment[1];
        assertTrue(AppStart.waitFor(() -> (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.content)) instanceof FragmentFeedback, 5000));
        View screen = shown[0].requireView();
        Spinner categories = screen.findViewById(R.id.spinner_category);
        // the prompt and the building's three categories
        assertTrue(AppStart.waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 4, 10000));
        // Index 1 is the first real category; index 0 is the prompt.
        categories.setSelection(1);
        ((EditText) screen.findViewById(R.id.etDescription)).setText("The lobby lights flicker.");
        screen.findViewById(R.id.btn_submit).performClick();
        // Submission is asynchronous, and the list must grow by exactly one.
        assertTrue(AppStart.waitFor(() -> backend.state().feedback.size() == before + 1, 10000));
        // The new entry is at the old count's index, and its feedback field holds the typed
        // description.
        assertEquals("The lobby lights flicker.", backend.state().feedback.get(before).get("feedback").getAsString());
        assertTrue(AppStart.waitFor(() -> "Thank you for your feedback".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /** The Contact us tile shows the address and number as labelled links that open mail and the dialler. */
    @Test
    public void contactUsOpensMailAndTheDialler() {
        MainActivity main = (MainActivity) AppStart.home();
        AppStart.openTile(main, "Contact us");
        // The same array is used for the dialog; the wait requires tvEmail to be found as well as
        // a showing dialog.
        Dialog[] sheet = new Dialog[1];
        assertTrue(AppStart.waitFor(() -> (sheet[0] = ShadowDialog.getLatestDialog()) != null && sheet[0].isShowing()
                && sheet[0].findViewById(R.id.tvEmail) != null, 5000));
        TextView email = sheet[0].findViewById(R.id.tvEmail);
        TextView phone = sheet[0].findViewById(R.id.tvPhone);
        assertEquals("Email reception@example.com", email.getText().toString());
        assertEquals("Phone +44 20 7946 0000", phone.getText().toString());

        email.performClick();
        // Robolectric records started activities, so each click yields its intent without any
        // other app handling it.
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:reception@example.com", mail.getDataString());
        phone.performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI drops the spaces that the label shows.
        assertEquals("tel:+442079460000", dial.getDataString());
    }
}
