/*
 * Sits between the fragment and the interactor: it shows loading before each request, decides
 * whether a cancel tap may go ahead, and turns interactor results into view calls. Every result
 * path calls hideLoading except a successful cancel, which starts a reload whose own result clears
 * the indicator.
 */
package com.dalteza.fusionapplication.feature.sharedspace.bookings;

import android.content.Context;

import com.dalteza.fusionapplication.common.base.BasePresenter;
import com.dalteza.fusionapplication.utility.DateTimeUtil;
import com.dalteza.fusionapplication.utility.StringUtils;

import java.util.List;

/**
 * Contains the logic for the view.
 */

class BookedSpacesPresenter extends BasePresenter implements BookedSpacesInteractor.BookedSpacesInteractorListener {

    interface BookedSpacesView extends BasePresenter.BaseView {
        void showMyBookings(List<BookedSpaceItem> items);

        void showNoBookings();

        void presentUnlockError(String bookId);

        void presentUnlockSuccess();

        void showNotCancellableMsg(String cutoffTime);

        void showCancellationConfirmationDialog(String bookId, String title, String date);
    }

    private final BookedSpacesInteractor    interactor;
    private final BookedSpacesView          view;

    BookedSpacesPresenter(BookedSpacesInteractor interactor, BookedSpacesView view) {
        this.interactor = interactor;
        this.view = view;
    }

    @Override
    public void onLoadError(String msg) {
        view.hideLoading();
        view.showError(msg);
    }

    @Override
    public void onUnlockSuccess() {
        view.hideLoading();
        view.presentUnlockSuccess();
    }

    @Override
    public void onCancelError(String msg) {
        view.hideLoading();
        view.showError(msg);
    }

    @Override
    public void onCancelSucceeded() {
        // No hideLoading here: the progress bar from cancelSpace stays up through the non-silent
        // reload, and onBookingsLoaded or onLoadError clears it.
        loadBookings(false);
    }

    @Override
    public void onBookingsLoaded(List<BookedSpaceItem> bookedSpaces) {
        view.hideLoading();
        // A list that fails StringUtils.isNotEmpty, including the null passed for a null response,
        // shows the empty-state layout instead of an empty list.
        if (StringUtils.isNotEmpty(bookedSpaces)) {
            view.showMyBookings(bookedSpaces);
        } else {
            view.showNoBookings();
        }
    }

    @Override
    public void onUnlockError(String bookId) {
        view.hideLoading();
        view.presentUnlockError(bookId);
    }

    void cancelSpace(String bookId) {
        view.showLoading();
        interactor.cancelSpace(bookId);
    }

    /**
     * Pull to refresh passes true because its swipe spinner already shows activity; the first load
     * and the reload after a cancel pass false.
     */
    void loadBookings(boolean silent) {
        if (!silent)
            view.showLoading();
        interactor.loadBookings();
    }

    void onCancelRequested(Context context, String bookId, String title, String date, boolean isPastCancellationCutOff, int cancellationCutoffMinutes) {
        // Past the cutoff, the user gets a message with the cutoff minutes formatted by
        // DateTimeUtil.formatDuration. Otherwise a confirmation dialog appears, whose primary
        // action later calls cancelSpace.
        if (isPastCancellationCutOff) {
            view.showNotCancellableMsg(DateTimeUtil.formatDuration(context, cancellationCutoffMinutes));
        } else {
            view.showCancellationConfirmationDialog(bookId, title, date);
        }
    }

    void unlockSpace(String bookId) {
        view.showLoading();
        interactor.unlockSpace(bookId);
    }
}
