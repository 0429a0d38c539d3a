package com.dalteza.fusionapplication.feature.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/** B4: feedback with a category reaches the building (feedbackCategory, feedback_request). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void feedbackInACategoryIsSentToTheBuilding() {
        BackendServer backend = AppStart.backend();
        int before = backend.state().feedback.size();
        MainActivity main = (MainActivity) AppStart.home();
        main.startFragmentOnAction("feedback", UiUtils.findMenuModel(main, "feedback"), null);
        Fragment[] shown = new Fragment[1];
        assertTrue(AppStart.waitFor(() -> (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.content)) instanceof FragmentFeedback, 5000));
        View screen = shown[0].requireView();
        Spinner categories = screen.findViewById(R.id.spinner_category);
        // the prompt and the building's three categories
        assertTrue(AppStart.waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 4, 10000));
        categories.setSelection(1);
        ((EditText) screen.findViewById(R.id.etDescription)).setText("The lobby lights flicker.");
        screen.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppStart.waitFor(() -> backend.state().feedback.size() == before + 1, 10000));
        assertEquals("The lobby lights flicker.", backend.state().feedback.get(before).get("feedback").getAsString());
    }
}
