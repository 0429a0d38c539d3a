package com.dalteza.fusionapplication.feature.sharedspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.AppStart;
import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.feature.sharedspace.book.BookSpaceFragment;
import com.dalteza.fusionapplication.feature.sharedspace.browsespace.BrowseSpaceFragment;
import com.dalteza.fusionapplication.utility.UiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** C1: spaces from the home menu -> a space -> calendar slot -> terms -> checkout -> booked (getSpaces, getSpaceAvailability, setPolicyAcceptance, adHocOrderCost, bookSpace). */
@RunWith(RobolectricTestRunner.class)
@Config(application = SharedSpaceTest.DebugApp.class)
public class SharedSpaceTest {

    public static class DebugApp extends com.dalteza.fusionapplication.common.base.CbreApplication {
        @Override
        public void onCreate() {
            AppStart.backend();
            org.robolectric.Shadows.shadowOf(this).setComponentNameAndServiceForBindService(new android.content.ComponentName(this, androidx.room.MultiInstanceInvalidationService.class), org.robolectric.Robolectric.setupService(androidx.room.MultiInstanceInvalidationService.class).onBind(new android.content.Intent()));
            com.squareup.picasso.Picasso.setSingletonInstance(new com.squareup.picasso.Picasso.Builder(this).build());
            super.onCreate();
        }
    }

    static Fragment find(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return f;
            Fragment child = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    static Fragment waitForFragment(MainActivity main, Class<?> type) {
        Fragment[] f = new Fragment[1];
        AppStart.waitFor(() -> (f[0] = find(main.getSupportFragmentManager(), type)) != null && f[0].getView() != null, 8000);
        return f[0];
    }

    static void click(RecyclerView list, int position) {
        list.scrollToPosition(position);
        AppStart.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 3000);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        View target = row.findViewById(R.id.space_description_view);
        (target != null ? target : row).performClick();
    }

    @Test
    public void aSpaceIsBookedFromTheHomeMenu() {
        BackendServer backend = AppStart.backend();
        DebugApp app = (DebugApp) org.robolectric.RuntimeEnvironment.getApplication();
        boolean[] loaded = new boolean[1];
        new com.dalteza.fusionapplication.data.repository.AppDataRepository().fetchBuildingData(new com.dalteza.fusionapplication.data.ResponseCallback<com.dalteza.fusionapplication.data.model.BuildingDataModel>() {
            public void onSuccess(com.dalteza.fusionapplication.data.model.BuildingDataModel m) { app.getCbreConfig().setBuildingData(m); loaded[0] = true; }
            public void onError(com.dalteza.fusionapplication.data.model.ErrorResponse e) { throw new AssertionError(e.message); }
        });
        assertTrue(AppStart.waitFor(() -> loaded[0], 8000));
        boolean[] themed = new boolean[1];
        new com.dalteza.fusionapplication.data.repository.AppDataRepository().fetchClientTheme(null, new com.dalteza.fusionapplication.data.ResponseCallback<com.dalteza.fusionapplication.data.model.ThemeModelResponseData>() {
            public void onSuccess(com.dalteza.fusionapplication.data.model.ThemeModelResponseData m) { app.getCbreConfig().setTheme(m); themed[0] = true; }
            public void onError(com.dalteza.fusionapplication.data.model.ErrorResponse e) { throw new AssertionError(e.message); }
        });
        assertTrue(AppStart.waitFor(() -> themed[0], 8000));
        app.getCbreConfig().setMenuItems(new java.util.ArrayList<>());
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        org.robolectric.Shadows.shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        org.robolectric.Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        String[] got = new String[1];
        new com.dalteza.fusionapplication.data.repository.SharedSpaceRepository().getSpacesByCategory(null, new com.dalteza.fusionapplication.data.ResponseCallback<com.dalteza.fusionapplication.data.model.response.sharedspace.SharedSpaceResponse>() {
            public void onSuccess(com.dalteza.fusionapplication.data.model.response.sharedspace.SharedSpaceResponse m) { try { got[0] = "ok " + m.mapToBrowseSpaceItem("$").size(); } catch (Throwable t) { t.printStackTrace(System.out); got[0] = "map failed " + t; } }
            public void onError(com.dalteza.fusionapplication.data.model.ErrorResponse e) { got[0] = "err " + e.code + " " + e.message; }
        });
        AppStart.waitFor(() -> got[0] != null, 8000);
        System.out.println("DEBUG repo " + got[0]);
        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get(); // DEBUG
        main.startFragmentOnAction("spaces", UiUtils.findMenuModel(main, "spaces"), null);
        Fragment browse = waitForFragment(main, BrowseSpaceFragment.class);
        RecyclerView spaces = browse.requireView().findViewById(R.id.space_list);
        boolean ok = AppStart.waitFor(() -> spaces.getAdapter() != null && spaces.getAdapter().getItemCount() > 1, 10000);
        System.out.println("DEBUG progress=" + browse.requireView().findViewById(R.id.progress_bar).getVisibility() + " empty=" + browse.requireView().findViewById(R.id.emptyState).getVisibility() + " adapter=" + spaces.getAdapter() + " frag=" + main.getSupportFragmentManager().findFragmentById(R.id.content));
        assertTrue(ok);
        click(spaces, 1);
        BookSpaceFragment book = (BookSpaceFragment) waitForFragment(main, BookSpaceFragment.class);
        assertTrue(AppStart.waitFor(() -> book.requireView().findViewById(R.id.cv_space).getVisibility() == View.VISIBLE, 8000));

        // the slot the calendar hands back: the next weekday, 09:00 for 30 minutes, 2 attendees
        java.util.Calendar day = java.util.Calendar.getInstance();
        do day.add(java.util.Calendar.DAY_OF_MONTH, 1);
        while (day.get(java.util.Calendar.DAY_OF_WEEK) == java.util.Calendar.SATURDAY || day.get(java.util.Calendar.DAY_OF_WEEK) == java.util.Calendar.SUNDAY);
        android.content.Intent slot = new android.content.Intent().putExtra("FORM_INPUT_DATA_KEY", new com.dalteza.fusionapplication.feature.sharedspace.model.FormInputModel(
                day.getTime(), new com.dalteza.fusionapplication.data.Timer("09:00"), new com.dalteza.fusionapplication.data.Timer(30), 2, null, null));
        book.onActivityResult(533, android.app.Activity.RESULT_OK, slot);
        ((com.dalteza.fusionapplication.feature.sharedspace.view.SharedSpaceBookingFormView) book.requireView().findViewById(R.id.space_booking_form)).setFormInputModel(
                (com.dalteza.fusionapplication.feature.sharedspace.model.FormInputModel) slot.getSerializableExtra("FORM_INPUT_DATA_KEY"));
        for (int id : new int[] {R.id.privacyPolicyView, R.id.termsPolicyView}) {
            ((android.widget.CheckBox) book.requireView().findViewById(id).findViewById(R.id.terms_checkbox)).setChecked(true);
        }
        book.requireView().findViewById(R.id.book_now_btn).performClick();
        com.dalteza.fusionapplication.feature.payment.checkout.CheckoutFragment checkout =
                (com.dalteza.fusionapplication.feature.payment.checkout.CheckoutFragment) waitForFragment(main, com.dalteza.fusionapplication.feature.payment.checkout.CheckoutFragment.class);
        checkout.requireView().findViewById(R.id.checkout_book).performClick();
        boolean booked = AppStart.waitFor(() -> backend.state().spaceBookings.size() == 1, 8000);
        System.out.println("DEBUG toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " dialog=" + org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() + " booked=" + backend.state().spaceBookings);
        assertTrue(booked);
        assertTrue(waitForFragment(main, com.dalteza.fusionapplication.common.ConfirmationFragment.class) != null);
    }
}
