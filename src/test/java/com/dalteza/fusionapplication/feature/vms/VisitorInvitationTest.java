/*
 * Walks the visitor-management flow against the test backend. It opens the invitation list from
 * the "visitor_management" menu action and taps the new-invite button. It fills the request form
 * for today from 09:00 to 17:00, enters three visitor fields and submits. It then checks that the
 * backend gained exactly one invite and that the list screen, shown again, has a row containing
 * the visitor's name. collect walks the form's view tree to find its text fields, and lists
 * searches the list's rows.
 */
package com.dalteza.fusionapplication.feature.vms;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.feature.vms.invitations.VmsInvitationListFragment;
import com.dalteza.fusionapplication.feature.vms.request.VmsRequestFragment;
import com.dalteza.fusionapplication.utility.UiUtils;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A visitor is invited for today and the invitation is listed (acxGetVisitorSettings, acxCreateVisitor, acxGetInvites). */
@RunWith(RobolectricTestRunner.class)
public class VisitorInvitationTest {

    @Test
    public void anInvitedVisitorIsListed() {
        BackendServer backend = AppStart.backend();
        // Counted before submitting, so the later check demands exactly one new invite whatever
        // the backend already holds.
        int invites = backend.state().invites.size();
        MainActivity main = (MainActivity) AppStart.home();
        main.startFragmentOnAction("visitor_management", UiUtils.findMenuModel(main, "visitor_management"), null);
        Fragment[] shown = new Fragment[1];
        // shown is a one-element array so the lambda can keep the fragment it found for the next
        // step.
        assertTrue(AppStart.waitFor(() -> (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.content)) instanceof VmsInvitationListFragment, 5000));
        shown[0].requireView().findViewById(R.id.newInviteButton).performClick();
        assertTrue(AppStart.waitFor(() -> (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.content)) instanceof VmsRequestFragment, 5000));

        View form = shown[0].requireView();
        // LocalDate.toString gives the ISO year-month-day form, and the same day is used for
        // arrival and until.
        String today = LocalDate.now().toString();
        ((TextView) form.findViewById(R.id.arrivalDateInput)).setText(today);
        ((TextView) form.findViewById(R.id.arrivalTimeInput)).setText("09:00");
        ((TextView) form.findViewById(R.id.untilDateInput)).setText(today);
        ((TextView) form.findViewById(R.id.untilTimeInput)).setText("17:00");
        List<EditText> visitor = new ArrayList<>();
        // Collects the EditTexts under visitorDetails in depth-first child order; indices 0, 1 and
        // 2 are filled as name, email and company, so adding or reordering fields in that layout
        // shifts them.
        collect(form.findViewById(R.id.visitorDetails), visitor);
        visitor.get(0).setText("Jo Visitor");
        visitor.get(1).setText("jo.visitor@example.com");
        visitor.get(2).setText("Contoso");
        form.findViewById(R.id.submitButton).performClick();
        // The backend is checked first, so a failure here means the submit never reached it rather
        // than a display problem.
        assertTrue(AppStart.waitFor(() -> backend.state().invites.size() == invites + 1, 10000));

        // After submitting, the app is expected to return to the invitation list.
        assertTrue(AppStart.waitFor(() -> (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.content)) instanceof VmsInvitationListFragment, 5000));
        LinearLayout list = shown[0].requireView().findViewById(R.id.inviteList);
        // Rows can be filled after the fragment appears, so the name search is polled instead of
        // run once.
        assertTrue(AppStart.waitFor(() -> lists(list, "Jo Visitor"), 10000));
    }

    /**
     * Casts every direct child to TextView, so a row of another type throws ClassCastException;
     * returns true at the first row containing name, and false for an empty list.
     */
    private static boolean lists(LinearLayout list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i)).getText().toString().contains(name)) return true;
        }
        return false;
    }

    /**
     * Depth-first search that appends EditTexts in child order; EditText is checked first, and
     * other leaf views are skipped.
     */
    private static void collect(View view, List<EditText> into) {
        if (view instanceof EditText) {
            into.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), into);
        }
    }
}
