package com.dalteza.fusionapplication.feature.sharedspace;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.ConfirmationFragment;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.data.Timer;
import com.dalteza.fusionapplication.feature.payment.checkout.CheckoutFragment;
import com.dalteza.fusionapplication.feature.sharedspace.book.BookSpaceFragment;
import com.dalteza.fusionapplication.feature.sharedspace.browsespace.BrowseSpaceFragment;
import com.dalteza.fusionapplication.feature.sharedspace.model.FormInputModel;
import com.dalteza.fusionapplication.feature.sharedspace.view.SharedSpaceBookingFormView;
import com.dalteza.fusionapplication.utility.UiUtils;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** C1: spaces -> a space -> a calendar slot -> terms -> checkout -> booked (getSpaces, setPolicyAcceptance, adHocOrderCost, bookSpace). */
@RunWith(RobolectricTestRunner.class)
public class SharedSpaceTest {

    /** The next weekday (the seed's spaces open Monday to Friday). */
    static Calendar nextWeekday() {
        Calendar day = Calendar.getInstance();
        do day.add(Calendar.DAY_OF_MONTH, 1);
        while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
        return day;
    }

    @Test
    public void aSpaceIsBookedFromTheHomeMenu() {
        BackendServer backend = AppStart.backend();
        MainActivity main = JobSteps.openMain();
        main.startFragmentOnAction("spaces", UiUtils.findMenuModel(main, "spaces"), null);
        RecyclerView spaces = JobSteps.shown(main, BrowseSpaceFragment.class).requireView().findViewById(R.id.space_list);
        assertTrue(AppStart.waitFor(() -> spaces.getAdapter() != null && spaces.getAdapter().getItemCount() == 3, 10000));
        JobSteps.tapRow(spaces, 1, R.id.space_description_view); // Focus room, free
        int before = backend.state().spaceBookings.size();
        BookSpaceFragment book = JobSteps.shown(main, BookSpaceFragment.class);
        assertTrue(AppStart.waitFor(() -> book.requireView().findViewById(R.id.cv_space).getVisibility() == View.VISIBLE, 8000));

        // the slot the calendar hands back (its result code 533): next weekday 09:00, 30 minutes, 2 attendees
        FormInputModel slot = new FormInputModel(nextWeekday().getTime(), new Timer("09:00"), new Timer(30), 2, null, null);
        book.onActivityResult(533, Activity.RESULT_OK, new Intent().putExtra("FORM_INPUT_DATA_KEY", slot));
        ((SharedSpaceBookingFormView) book.requireView().findViewById(R.id.space_booking_form)).setFormInputModel(slot);
        for (int terms : new int[] {R.id.privacyPolicyView, R.id.termsPolicyView}) {
            ((CheckBox) book.requireView().findViewById(terms).findViewById(R.id.terms_checkbox)).setChecked(true);
        }
        book.requireView().findViewById(R.id.book_now_btn).performClick();

        JobSteps.shown(main, CheckoutFragment.class).requireView().findViewById(R.id.checkout_book).performClick();
        assertTrue(AppStart.waitFor(() -> backend.state().spaceBookings.size() == before + 1, 8000));
        assertNotNull(JobSteps.shown(main, ConfirmationFragment.class));
    }
}
