/*
 * Wraps the shared-space repository calls for listing, cancelling and unlocking bookings. Each
 * asynchronous callback is translated into a method on the listener, which the fragment sets to
 * the presenter. Every callback checks the listener first, so results arriving before setView are
 * dropped.
 */
package com.dalteza.fusionapplication.feature.sharedspace.bookings;

import com.dalteza.fusionapplication.common.base.BaseInteractor;
import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.model.request.sharedspace.CancelSpaceRequest;
import com.dalteza.fusionapplication.data.model.response.sharedspace.BookedSpacesResponse;
import com.dalteza.fusionapplication.data.repository.SharedSpaceRepository;

import java.util.List;

import com.dalteza.fusionapplication.data.model.ErrorResponse;

/**
 * Access the Server
 */

class BookedSpacesInteractor extends BaseInteractor {

    private final SharedSpaceRepository     repository;
    private       BookedSpacesInteractorListener view;

    interface BookedSpacesInteractorListener {

        void onLoadError(String msg);

        void onUnlockSuccess();

        void onCancelError(String msg);

        void onBookingsLoaded(List<BookedSpaceItem> bookedSpaces);

        void onUnlockError(String bookId);

        void onCancelSucceeded();
    }

    BookedSpacesInteractor(SharedSpaceRepository repository) {
        this.repository = repository;
    }

    public void setView(BookedSpacesInteractorListener view) {
        this.view = view;
    }

    void loadBookings() {
        repository.getMyBookedSpaces(new ResponseCallback<BookedSpacesResponse>() {
            @Override
            public void onSuccess(BookedSpacesResponse response) {
                if (view != null) {
                    // A null response becomes a null list rather than an error, and the presenter
                    // then decides between the list and the empty state.
                    view.onBookingsLoaded(response == null ? null : response.mapToBookedSpaceItemList());
                }
            }
            @Override
            public void onError(ErrorResponse data) {
                if (view != null) {
                    // Only the error message is passed up; the presenter shows it through the
                    // view's generic error display.
                    view.onLoadError(data.message);
                }
            }
        });
    }

    void cancelSpace(String bookId) {
        // The booking id is wrapped in a CancelSpaceRequest. The response body is ignored, and
        // success only triggers a reload in the presenter.
        repository.cancelSpaceBooking(new CancelSpaceRequest(bookId), new ResponseCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                if (view != null) {
                    view.onCancelSucceeded();
                }
            }

            @Override
            public void onError(ErrorResponse data) {
                if (view != null) {
                    view.onCancelError(data.message);
                }
            }
        });
    }

    public void unlockSpace(String bookId) {
        repository.openSpaceDoor(bookId, new ResponseCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                if (view != null) {
                    view.onUnlockSuccess();
                }
            }

            @Override
            public void onError(ErrorResponse data) {
                if (view != null) {
                    // The error details are dropped and the booking id is passed instead, so the
                    // view can offer a retry for that same booking.
                    view.onUnlockError(bookId);
                }
            }
        });
    }
}
