/*
 * Drives the subscription details screen between SubscriptionDetailsView and the interactor. User
 * actions show progress and then call the interactor. Its callbacks, implemented here, hide that
 * progress, store new details after a retrieve or a cancel, and redraw the view. Card loading
 * matches the subscription's card id against the fetched cards to show the saved card or a
 * not-found error. The card-source flag read at construction decides whether the card can still be
 * changed after it is shown.
 */
package com.dalteza.fusionapplication.feature.subscription.details;

import android.content.DialogInterface;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.BasePresenter;
import com.dalteza.fusionapplication.data.repository.SubscriptionRepository;
import com.dalteza.fusionapplication.feature.payment.CardModel;

import java.util.List;

import dialog.DialogClickListener;

public class SubscriptionDetailsPresenter extends BasePresenter
        implements SubscriptionDetailsInteractor.SubscriptionDetailsCallbacks {

    private final SubscriptionDetailsView view;
    private final SubscriptionDetailsInteractor interactor;
    /**
     * Cached from the interactor at construction, so a later change to building data is not seen.
     */
    private final boolean stripeEnabled;

    SubscriptionDetailsPresenter(SubscriptionDetailsView view, SubscriptionDetailsInteractor interactor) {
        this.interactor = interactor;
        this.view = view;

        stripeEnabled = interactor.isStripeEnabled();
    }

    void loadCreditCards() {
        view.showCreditCardProgressBar();
        interactor.loadCards();
    }

    @Override
    public void onCardsLoaded(List<CardModel> cards) {
        // Details must already be set on the interactor, since their cardId is compared below.
        SubscriptionDetails details = interactor.getDetails();

        view.hideCreditCardProgressBar();

        // The cancel button is shown once card loading finishes, on success and on error alike.
        view.showCancelButton();

        for(CardModel cardModel : cards) {
            // Compares card ids case-insensitively. String.valueOf turns a null subscription card
            // id into the text "null" instead of throwing. The first match shows that card and
            // returns, which skips the not-found path.
            if(cardModel.cardId.equalsIgnoreCase(String.valueOf(details.cardId))) {
                view.showCreditCardDetails(cardModel);
                if(!stripeEnabled) {
                    view.disableCreditCardChange();
                }

                return;
            }
        }

        // Reached only when no card matched, including when the card list is empty.
        view.hideCreditCardSelector();

        view.showCreditCardNotFoundError();
    }

    @Override
    public void onCardsError(String message) {
        view.hideCreditCardProgressBar();

        view.hideCreditCardSelector();

        view.showCreditCardNotFoundError();

        view.showCancelButton();
    }

    void confirmCancel(SubscriptionDetails details) {
        // Loading is shown before the dialog. A positive answer leaves it visible until
        // onCancelled or onCancelError hides it; a negative answer hides it at once.
        view.showLoading();
        view.showCancelConfirmDialog(new DialogClickListener() {
            @Override
            public void onPositiveClick(DialogInterface dialog, int which) {
                interactor.cancelSubscription(details);
            }

            @Override
            public void onNegativeClick(DialogInterface dialog, int which) {
                view.hideLoading();
            }
        });
    }

    void updateCreditCard(String cardId, String cardName) {
        SubscriptionDetails currentDetails = interactor.getDetails();
        // Only a different card id, compared case-insensitively, opens the confirmation;
        // re-picking the current card does nothing. cardId must be non-null here.
        if(!cardId.equalsIgnoreCase(currentDetails.cardId)) {//User has changed card
            view.showUpdateCreditCardDialog(cardName, new DialogClickListener() {
                @Override
                public void onPositiveClick(DialogInterface dialog, int which) {
                    interactor.activateSubscription(currentDetails, cardId);
                }

                @Override
                public void onNegativeClick(DialogInterface dialog, int which) {
                    view.hideLoading();
                }
            });
        }
    }

    void refreshSubscription(SubscriptionDetails details) {
        view.showLoading();
        interactor.retrieveSubscription(details);
    }

    @Override
    public void onActivateError() {
        view.hideLoading();
    }

    @Override
    public void onActivated(SubscriptionDetails details) {
        view.hideLoading();
        view.updateSubscriptionDetails(details);
    }

    @Override
    public void onDetailsRetrieved(SubscriptionDetails details) {
        view.hideLoading();
        // Storing the retrieved details means later card matching and card updates compare against
        // the fresh card id.
        interactor.setDetails(details);
        view.updateSubscriptionDetails(details);
    }

    @Override
    public void onRetrieveError() {
        view.hideLoading();
    }

    @Override
    public void onCancelled(SubscriptionDetails details) {
        view.hideLoading();
        interactor.setDetails(details);
        view.updateSubscriptionDetails(details);
        // After cancelling, card changes are blocked, matching what showStatusDetails does for
        // CANCELLED.
        view.disableCreditCardChange();
    }

    @Override
    public void onCancelError() {
        view.hideLoading();
    }

    void updateCancelButton(SubscriptionDetails details) {
        // ACTIVE enables the button and CANCELLED disables it with the cancelled label; other
        // statuses leave its enabled state unchanged.
        if(details.subscriptionStatus == SubscriptionRepository.SubscriptionStatus.ACTIVE) {
            view.setCancelButtonEnabled();
        } else if(details.subscriptionStatus == SubscriptionRepository.SubscriptionStatus.CANCELLED) {
            view.setCancelButtonDisabled(R.string.cancelled);
        }

        view.hideCancelButton();
    }

    void showStatusDetails(SubscriptionDetails details) {
        // PENDING and APPROVED only change the shown details, while CANCELLED also blocks card
        // changes. A null status throws when the switch reads it.
        switch (details.subscriptionStatus) {
            case ACTIVE:
                view.showActiveSubscriptionDetails();
                break;
            case PENDING:
                view.showPendingSubscriptionDetails();
                break;
            case APPROVED:
                view.showApprovedSubscriptionDetails();
                break;
            case CANCELLED:
                view.showCanceledSubscriptionDetails();
                view.disableCreditCardChange();
                break;
        }
    }

    /**
     * Every screen change the presenter makes goes through these calls, so the presenter keeps no
     * view state of its own.
     */
    interface SubscriptionDetailsView extends BaseView {
        void updateSubscriptionDetails(SubscriptionDetails details);

        void showCancelConfirmDialog(DialogClickListener listener);

        void showUpdateCreditCardDialog(String cardName, DialogClickListener positiveListener);

        void showCreditCardProgressBar();

        void hideCreditCardProgressBar();

        void showCreditCardDetails(CardModel cardModel);

        void hideCreditCardSelector();

        void showCreditCardNotFoundError();

        void showCancelButton();

        void hideCancelButton();

        void setCancelButtonEnabled();

        void setCancelButtonDisabled(int textResId);

        void showCanceledSubscriptionDetails();

        void showActiveSubscriptionDetails();

        void showApprovedSubscriptionDetails();

        void showPendingSubscriptionDetails();

        void disableCreditCardChange();
    }
}
