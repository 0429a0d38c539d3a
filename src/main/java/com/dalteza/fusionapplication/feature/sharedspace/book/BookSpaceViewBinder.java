/*
 * Sits between the booking screen and BookSpacePresenter: screen actions show a loading indicator
 * and call into the presenter, and the presenter's outcome callbacks come back here to be turned
 * into BookSpaceScreen calls. On a successful booking it passes on whether the cached space needs
 * approval, and on a cost quote it hands the total, tax name and cached space to doPayNow. Booking
 * submission branches on payment method: BOOK_NOW books directly, any other method first asks for
 * a cost.
 */
package com.dalteza.fusionapplication.feature.sharedspace.book;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.BasePresenter;
import com.dalteza.fusionapplication.customview.formfields.FormFieldValue;
import com.dalteza.fusionapplication.data.model.request.PolicyRequestUnit;
import com.dalteza.fusionapplication.data.model.request.sharedspace.BookSpaceRequest;
import com.dalteza.fusionapplication.data.policy.Policy;
import com.dalteza.fusionapplication.feature.concierge.request.AdHocOrderCostItem;
import com.dalteza.fusionapplication.feature.sharedspace.calendar.SpaceAvailabilityItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Adapts presenter callbacks to screen calls. Every outcome except onTnCsAccepted hides the
 * loading indicator that the matching request method showed.
 */
class BookSpaceViewBinder extends BasePresenter implements BookSpacePresenter.BookSpaceView {
    private final BookSpacePresenter presenter;
    private final BookSpaceScreen view;


    /**
     * Screen operations added to the base view's loading and error calls.
     */
    interface BookSpaceScreen extends BasePresenter.BaseView {
        void showThisSpace(BookSpaceItem item);

        void hideThisSpace();

        void showAvailabilityList(List<SpaceAvailabilityItem> mappedItems);

        void presentBookingSuccess(boolean requiresApproval);

        void onTnCsAccepted();

        void doPayNow(BookSpaceRequest body, double amount, String taxName, BookSpaceItem selectedSpace, AdHocOrderCostItem data);
    }

    BookSpaceViewBinder(BookSpaceScreen view, BookSpacePresenter presenter) {
        this.view = view;
        this.presenter = presenter;
    }

    @Override
    public void onSpaceLoaded(final BookSpaceItem item) {
        view.hideLoading();
        view.showThisSpace(item);
    }

    @Override
    public void onSpaceLoadFailed(final String message) {
        view.hideLoading();
        view.showError(message);
        // Hides the space details after reporting the error.
        view.hideThisSpace();
    }

    @Override
    public void showAvailability(List<SpaceAvailabilityItem> availabilityItems) {
        view.hideLoading();
        view.showAvailabilityList(availabilityItems);
    }

    @Override
    public void onAvailabilityFailed(final String message) {
        // Only the indicator is cleared; no failure message is shown.
        view.hideLoading();
    }

    @Override
    public void onBookingSucceeded() {
        view.hideLoading();
        final BookSpaceItem thisSpace = presenter.getBookSpaceItem();
        // A booking needs approval only when a space is cached and flags it; a null cached space
        // reports false.
        view.presentBookingSuccess((thisSpace != null && thisSpace.doesRequireApproval));
    }

    @Override
    public void onTnCsAccepted() {
        view.onTnCsAccepted();
    }

    @Override
    public void showCost(BookSpaceRequest body, AdHocOrderCostItem itemCost) {
        view.hideLoading();
        // itemCost.tax must be non-null here, since its name is read directly.
        view.doPayNow(body, itemCost.totalCost, itemCost.tax.taxName, presenter.getBookSpaceItem(), itemCost);
    }

    @Override
    public void showPolicyError(String message) {
        view.hideLoading();
        view.showError(message);
    }

    @Override
    public void onBookingFailed(final String message) {
        view.hideLoading();
        view.showError(message);
    }

    @Override
    public void onCostFailed(String message) {
        view.hideLoading();
        view.showError(message);
    }

    void loadSpace() {
        view.showLoading();
        presenter.loadSpace();
    }

    void loadAvailability(Calendar date) {
        view.showLoading();
        // Calendar.MONTH is zero-based, so one is added: a MONTH value of 0 is sent as month 1.
        presenter.loadAvailability(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
    }

    void submitBooking(final BookSpaceRequest body, final HashMap<String, FormFieldValue> captureFields,
                       BookSpaceRequest.PaymentMethod paymentMethod) {

        if (body != null) {
            view.showLoading();
            // BOOK_NOW skips the cost step and books straight away.
            if (paymentMethod == BookSpaceRequest.PaymentMethod.BOOK_NOW) {
                presenter.bookSpace(paymentMethod, body, captureFields);
            } else {
                // Other payment methods need a price first; the method and space id are set on the
                // body so the later showCost callback returns a complete request, and
                // requireNonNull throws if no space was loaded.
                body.setPaymentMethod(paymentMethod);
                body.spaceId = Objects.requireNonNull(presenter.getBookSpaceItem()).spaceId;
                presenter.requestCost(body, captureFields);
            }
        } else {
            // A null body means the form did not validate; no loading indicator is shown in this
            // branch.
            view.showError(R.string.space_form_validation_failed);
        }

    }


    public void submitPolicies(Policy privacyPolicy, Policy termsConditionsPolicy) {

        view.showLoading();
        // Each non-null policy becomes one request unit, so the list holds zero to two entries.
        ArrayList<PolicyRequestUnit> params = new ArrayList<>();
        if (privacyPolicy != null) {
            params.add(new PolicyRequestUnit(privacyPolicy));
        }
        if (termsConditionsPolicy != null) {
            params.add(new PolicyRequestUnit(termsConditionsPolicy));
        }

        // With neither policy present, no request is made.
        if (!params.isEmpty()) {
            presenter.acceptPolicies(params);
        }

    }
}
