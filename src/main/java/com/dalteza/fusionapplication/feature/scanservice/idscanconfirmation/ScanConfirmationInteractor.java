/*
 * Sends the final scan confirmation with the chosen headcount and relays the repository's result
 * to the presenter. The model given at construction supplies the location id, PIN and QR code. The
 * callback target is set afterwards by setPresenter, and each response handler checks it for null,
 * so a result that arrives with none set is dropped.
 */
package com.dalteza.fusionapplication.feature.scanservice.idscanconfirmation;

import com.dalteza.fusionapplication.common.base.BaseInteractor;
import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.model.CBREList;
import com.dalteza.fusionapplication.data.model.request.idscanner.ScanLocationRequest;
import com.dalteza.fusionapplication.data.repository.IdScannerRepository;
import com.dalteza.fusionapplication.feature.scanservice.idscanner.IDScannerModel;

import com.dalteza.fusionapplication.data.model.ErrorResponse;

class ScanConfirmationInteractor extends BaseInteractor {

    private ScanConfirmationCallback presenter;
    private IdScannerRepository repository;
    private IDScannerModel scannerModel;

    ScanConfirmationInteractor(IdScannerRepository repository, IDScannerModel scannerModel) {
        this.repository = repository;
        this.scannerModel = scannerModel;
    }

    void submitScan(int numberOfIndividuals) {
        // Unlike the scanner's validation and attempt requests, which send 0, this one carries the
        // real headcount.
        ScanLocationRequest request = new ScanLocationRequest(scannerModel.locationId, scannerModel.pinCode, scannerModel.userQrCode, numberOfIndividuals);
        repository.saveScanLocation(request, new ResponseCallback<CBREList>() {
            @Override
            public void onError(ErrorResponse error) {
                if (presenter != null) {
                    // Only the error's message text is forwarded, and it becomes the view's alert.
                    presenter.onError(error.message);
                }
            }

            @Override
            public void onSuccess(CBREList response) {
                if (presenter != null) {
                    presenter.onScanSubmitted();
                }
            }
        });
    }

    void setPresenter(ScanConfirmationCallback presenter) {
        this.presenter = presenter;
    }

    interface ScanConfirmationCallback {
        void onScanSubmitted();

        void onError(String error);
    }
}
