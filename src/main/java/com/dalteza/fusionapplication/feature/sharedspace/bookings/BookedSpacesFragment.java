/*
 * Shows the user's booked spaces as a pull-to-refresh list and serves as the presenter's view.
 * onCreate wires the interactor, presenter and this fragment into a loop. Row taps go from the
 * adapter listener to the presenter, which calls the interactor, and the interactor reports back
 * to the presenter, which in turn calls methods here to show loading, the list, the empty state,
 * dialogs or errors. Bookings load when the view is created and on each pull to refresh, both
 * through UiUtils.executeIfConnected, and cancelling and unlocking go through modal dialogs built
 * here.
 */
package com.dalteza.fusionapplication.feature.sharedspace.bookings;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.CbreModalDialog;
import com.dalteza.fusionapplication.common.base.CbreFragment;
import com.dalteza.fusionapplication.customview.CustomButton;
import com.dalteza.fusionapplication.customview.SpacingItemDecoration;
import com.dalteza.fusionapplication.data.repository.SharedSpaceRepository;
import com.dalteza.fusionapplication.feature.sharedspace.bookedspace.BookedSpaceFragment;
import com.dalteza.fusionapplication.feature.sharedspace.sharedspace.SharedSpaceFragment;
import com.dalteza.fusionapplication.utility.analytics.AnalyticsTracker;
import com.dalteza.fusionapplication.utility.analytics.model.EventCategory;
import com.dalteza.fusionapplication.utility.analytics.model.EventName;
import com.dalteza.fusionapplication.utility.analytics.model.EventParameter;
import com.dalteza.fusionapplication.utility.analytics.model.ScreenName;
import com.dalteza.fusionapplication.utility.UiUtils;

import java.util.List;

import app.format.ImageLoader;

/**
 * booked Space history list
 */

public class BookedSpacesFragment extends CbreFragment implements BookedSpacesPresenter.BookedSpacesView {

    private RecyclerView            bookedSpaceList;
    private View                    progressBar;
    private SwipeRefreshLayout      refreshLayout;
    private ViewGroup               noBookingLayout;

    /**
     * Created in onCreate, so it exists before onViewCreated starts the first load.
     */
    private BookedSpacesPresenter presenter;

    public static BookedSpacesFragment newInstance() {
        return new BookedSpacesFragment();
    }

    /**
     * Clears both indicators because a load may have come from the initial call (progress bar) or
     * from a pull (swipe spinner).
     */
    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter needs the interactor in its constructor, so the interactor's listener can
        // only be set afterwards; without setView the interactor drops every result.
        final BookedSpacesInteractor interactor = new BookedSpacesInteractor(new SharedSpaceRepository());
        presenter = new BookedSpacesPresenter(interactor, this);
        interactor.setView(presenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Records the screen for analytics each time the view is created.
        AnalyticsTracker.setCurrentScreen(getActivity(), ScreenName.SPACES_MYBOOKINGS.getKey());
        return inflater.inflate(R.layout.fragment_booked_spaces, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bookedSpaceList = view.findViewById(R.id.booked_space_list);
        progressBar = view.findViewById(R.id.progress_bar);
        refreshLayout = view.findViewById(R.id.swipeRefreshSpaceBookings);
        noBookingLayout = view.findViewById(R.id.no_booking_layout);
        ImageLoader.decorate(bookedSpaceList, new SpacingItemDecoration(0, true));
        refreshLayout.setOnRefreshListener(() -> {
            // Stops the swipe spinner first so it does not stay on when no request is made; the
            // block passed to executeIfConnected turns it back on.
            refreshLayout.setRefreshing(false);
            UiUtils.executeIfConnected(getContext(), () -> {
                refreshLayout.setRefreshing(true);
                // This is a silent load: the presenter skips the progress bar because the swipe
                // spinner already shows activity, and hideLoading stops the spinner when the
                // result arrives.
                presenter.loadBookings(true);
            });
        });

        CustomButton button = view.findViewById(R.id.btn_events);
        button.setText(R.string.return_to_spaces);
        // Switches tabs only when hosted inside SharedSpaceFragment; under any other parent the
        // tap does nothing.
        button.setOnClickListener(viewL -> {
            Fragment parentFragment = getParentFragment();
            if (parentFragment instanceof SharedSpaceFragment) {
                ((SharedSpaceFragment) parentFragment).selectFirstTab();
            }
        });
        // The first load is non-silent, so the progress bar shows until the presenter calls
        // hideLoading.
        UiUtils.executeIfConnected(getContext(), () -> presenter.loadBookings(false));
    }

    @Override
    public void presentUnlockError(String bookId) {
        // Shown when an unlock fails. Its primary action retries the unlock for the same booking
        // id, which shows loading again and can end back here.
        CbreModalDialog dialog = CbreModalDialog.newInstance(CbreModalDialog.DisplayMode.ACCESS_DENIED, null);
        dialog.setListener(new CbreModalDialog.ModalDialogListener() {
                    @Override
                    public void onPrimaryClick() {
                        presenter.unlockSpace(bookId);
                    }

                    @Override
                    public void onSecondaryClick() {
                    }

                    @Override
                    public void onCloseClick() {
                    }

                    @Override
                    public void onDismiss() {
                    }
                });
        dialog.show(getParentFragmentManager(), null);
    }

    @Override
    public void presentUnlockSuccess() {
        // Shown after the interactor reports that the door opened; no listener is attached.
        CbreModalDialog.newInstance(CbreModalDialog.DisplayMode.ACCESS_GRANTED, null).show(getParentFragmentManager(), null);
    }

    @Override
    public void showCancellationConfirmationDialog(String bookId, String title, String date) {
        String base = getStringFromResourceWrapper(R.string.space_cancel_alert_subtitle_base);
        SpannableString body = new SpannableString(base + getStringFromResourceWrapper(R.string.space_cancel_alert_subtitle_info, title, date));
        // Bold runs from the end of the base text to the end of the body, so only the appended
        // title-and-date part is emphasised; e.g. with a 20-character base, characters from index
        // 20 to the end are bold.
        body.setSpan(new StyleSpan(Typeface.BOLD), base.length(), body.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        CbreModalDialog.newInstance(
                getStringFromResourceWrapper(R.string.space_cancel_alert_title),
                body,
                ContextCompat.getDrawable(requireContext(),R.drawable.ic_event_cancel_alert),
                getStringFromResourceWrapper(R.string.space_cancel_alert_Cancel),
                getStringFromResourceWrapper(R.string.space_cancel_alert_keep),
                true,
                new CbreModalDialog.ModalDialogListener() {

                    @Override
                    public void onPrimaryClick() {
                        // Cancels only through executeIfConnected; on success the presenter
                        // reloads the list.
                        UiUtils.executeIfConnected(getContext(), () -> cancelBooking(bookId));
                    }

                    @Override
                    public void onSecondaryClick() {
                    }

                    @Override
                    public void onCloseClick() {
                    }

                    @Override
                    public void onDismiss() {
                    }

                    private void cancelBooking(String bookId) {
                        presenter.cancelSpace(bookId);
                        // Logs the cancellation with the booking id as the event label right after
                        // the request starts, before its result is known.
                        AnalyticsTracker.trackEventBasic(getContext(), EventName.SPACE_CANCELLED.getKey(), EventCategory.SPACES.getKey(), bookId);
                    }
                }).show(getParentFragmentManager(), null);
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMyBookings(List<BookedSpaceItem> items) {
        // Skips the update when the views have not been found yet, e.g. when a result arrives
        // before onViewCreated has run.
        if (bookedSpaceList != null && noBookingLayout != null) {
            noBookingLayout.setVisibility(View.GONE);

            // A new adapter replaces the old one on every load, so the list shows exactly the
            // items of the latest response.
            BookedSpacesAdapter adapter = new BookedSpacesAdapter(items);
            bookedSpaceList.setAdapter(adapter);
            adapter.setListener(new BookedSpacesAdapter.BookedSpaceListener() {

                @Override
                public void onUnlockClicked(String bookId) {
                    presenter.unlockSpace(bookId);
                }

                @Override
                public void onCancelClicked(String bookId, String title, String date, boolean isPastCancellationCutOff, int cancellationCutoffMinutes) {
                    // The context is passed so the presenter can format the cutoff for the
                    // not-cancellable message.
                    presenter.onCancelRequested(getContext(), bookId, title, date, isPastCancellationCutOff, cancellationCutoffMinutes);
                }

                @Override
                public void onDetailsClicked(BookedSpaceItem item) {
                    Bundle bundle = new Bundle();
                    // The analytics bundle carries the space id and name, while the detail screen
                    // receives the whole item.
                    bundle.putString(EventParameter.SPACE_ID.getKey(), item.spaceId);
                    bundle.putString(EventParameter.SPACE_NAME.getKey(), item.title);
                    AnalyticsTracker.trackBundleEvent(getContext(), EventName.SPACE_DETAILS_VIEWED.getKey(), EventCategory.SPACES.getKey(), item.spaceId, bundle);

                    BookedSpaceFragment newInstance = BookedSpaceFragment.newInstance(item);
                    newInstance.display(requireActivity());
                }

            });
            bookedSpaceList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showNoBookings() {
        // Same guard as showMyBookings: nothing changes until both views have been found.
        if (bookedSpaceList != null && noBookingLayout != null) {
            noBookingLayout.setVisibility(View.VISIBLE);
            bookedSpaceList.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNotCancellableMsg(String cutoffTime) {
        // cutoffTime arrives already formatted by the presenter and is inserted into the message
        // text.
        UiUtils.showMessageDialog(requireContext(), getStringFromResourceWrapper(R.string.space_not_cancellable_msg, cutoffTime), null);
    }

}
