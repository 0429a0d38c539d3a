/*
 * Mediates between the confirmation fragment and its interactor. Submit disables the grant button,
 * shows loading and starts the request. Either callback hides loading, then shows an alert or
 * returns to the scanner screen.
 */
package com.dalteza.fusionapplication.feature.scanservice.idscanconfirmation;

import com.dalteza.fusionapplication.common.base.BasePresenter;

class ScanConfirmationPresenter extends BasePresenter implements ScanConfirmationInteractor.ScanConfirmationCallback {

    private ScanConfirmationView view;
    private ScanConfirmationInteractor interactor;

    ScanConfirmationPresenter(IDScanSuccessConfirmationFragment fragment, ScanConfirmationInteractor interactor) {
        this.view = fragment;
        this.interactor = interactor;
        interactor.setPresenter(this);
    }

    interface ScanConfirmationView extends BaseView {
        void disableGrantAccessButton();

        void displayAlert(String error);

        void navigateBackToScannerScreen();
    }

    @Override
    public void onError(String error) {
        view.hideLoading();
        view.displayAlert(error);
    }

    void onSubmit(int numberOfIndividuals) {
        // Disabled before the request starts so a second tap cannot send a duplicate submission.
        view.disableGrantAccessButton();
        view.showLoading();
        interactor.submitScan(numberOfIndividuals);
    }

    @Override
    public void onScanSubmitted() {
        view.hideLoading();
        view.navigateBackToScannerScreen();
    }

}
