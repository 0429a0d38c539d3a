package com.dalteza.fusionapplication.feature.scanservice.conciergescan;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.BasePresenter;
import com.dalteza.fusionapplication.data.model.response.qrscan.ScanServiceResponse;
import com.dalteza.fusionapplication.feature.scanservice.ServiceState;

/**
 * Concierge Scan Presenter
 */
public class ConciergeScanPresenter extends BasePresenter implements ConciergeScanInteractor.ScanListener {

    private final ConciergeScanInteractor interactor;
    private final ConciergeScanView view;

    /**
     * Instantiates a new ConciergeScanPresenter.
     *
     * @param interactor ConciergeScanInteractor instance
     * @param view       ConciergeScanView instance
     */
    ConciergeScanPresenter(ConciergeScanInteractor interactor, ConciergeScanView view) {
        this.interactor = interactor;
        this.view = view;
    }


    @Override
    public void onSuccess(ScanServiceResponse scanServiceResponse, String hash) {
        // Hides loading before the outstanding-items alert, the error or navigation.
        view.hideLoading();

        // Check for outstanding service items
        view.displayOutstandingItemAlert(scanServiceResponse);

        //Check Service State
        if (ServiceState.getState(scanServiceResponse.currentState) == ServiceState.COMPLETE) {
            // Only a COMPLETE state stops the flow. Any other state, including an unknown or null
            // one, navigates on, and the outstanding-items alert is checked in both cases.
            view.showError(R.string.scan_service_completed);
        } else {
            view.navigateToScanConfirmation(scanServiceResponse, hash);
        }
    }


    @Override
    public void onFailure(String error) {
        view.hideLoading();
        // error is null when the QR text could not be parsed.
        view.showScanningErrorDialog(error);
    }

    /**
     * Fetch scan service api request
     * @param dataFromQrCode qr content
     * @param password service password
     */
    void fetchScanService(String dataFromQrCode, String password) {
        // Loading stays visible until onSuccess or onFailure hides it.
        view.showLoading();
        interactor.requestScanService(dataFromQrCode, password);
    }

    /**
     * Concierge Scan View
     */
    interface ConciergeScanView extends BasePresenter.BaseView {

        void navigateToScanConfirmation(ScanServiceResponse scanServiceResponse, String hash);

        void displayOutstandingItemAlert(ScanServiceResponse scanServiceResponse);

        void showScanningErrorDialog(String error);
    }
}
