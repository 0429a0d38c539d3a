/*
 * Wraps the three repository calls the scanner screen needs (location list, PIN validation, scan
 * attempt) and turns each response into one presenter callback. Every handler checks the presenter
 * for null, so results arriving with no target set are dropped. setPresenter is called from the
 * presenter's constructor. Null success bodies are reported as failures, so each path with a
 * presenter set ends in a callback that hides loading.
 */
package com.dalteza.fusionapplication.feature.scanservice.idscanner;

import com.dalteza.fusionapplication.common.base.BaseInteractor;
import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.model.CBREList;
import com.dalteza.fusionapplication.data.model.request.idscanner.ScanLocationRequest;
import com.dalteza.fusionapplication.data.model.response.idscanner.AttemptScanLocationResponse;
import com.dalteza.fusionapplication.data.model.response.idscanner.GetScanLocationsResponse;
import com.dalteza.fusionapplication.data.model.response.idscanner.ValidateScanLocationResponse;
import com.dalteza.fusionapplication.data.repository.IdScannerRepository;

import java.util.ArrayList;

import com.dalteza.fusionapplication.data.model.ErrorResponse;

class ScannerInteractor extends BaseInteractor {

    private ScannerInteractorCallback presenter;
    private IdScannerRepository repository;

    ScannerInteractor(IdScannerRepository repository) {
        this.repository = repository;
    }

    interface ScannerInteractorCallback {
        void onScanFailed(String message);

        void onAccessAllowed();

        void onLocationsLoaded(ArrayList<ScanLocation> locations);

        void onScanCompleted(IDScannerModel model);

        void onLocationsFailed();

        void onValidationFailed(String message);
    }

    /**
     * Keeps the response order, which is what lets spinner positions serve as indices into the
     * resulting list.
     */
    private ArrayList<ScanLocation> mapLocations(CBREList<GetScanLocationsResponse> responses) {
        ArrayList<ScanLocation> locations = new ArrayList<>();
        for (GetScanLocationsResponse response : responses) {
            locations.add(
                    new ScanLocation(response.locationId, response.locationName)
            );
        }
        return locations;
    }

    void attemptScan(String locationId, String locationPin, String userQR) {
        // The attempt sends headcount 0; the real count is only sent later by the confirmation
        // screen.
        ScanLocationRequest request = new ScanLocationRequest(locationId, locationPin, userQR, 0);
        repository.attemptScanLocation(request, new ResponseCallback<AttemptScanLocationResponse>() {
            @Override
            public void onError(ErrorResponse error) {
                if (presenter != null) {
                    // The message becomes the text of the scanning error dialog, whose dismissal
                    // restarts the scanner.
                    presenter.onScanFailed(error.message);
                }
            }

            @Override
            public void onSuccess(AttemptScanLocationResponse response) {
                // A null response is reported as a failed scan, so the loading indicator is hidden
                // on this path too.
                if (presenter != null) {
                    if (response != null) {
                        // mapToIDScannerModel supplies the person fields the presenter copies into
                        // its own model.
                        presenter.onScanCompleted(response.mapToIDScannerModel());
                    } else {
                        presenter.onScanFailed(null);
                    }
                }
            }
        });
    }

    void loadScanLocations() {
        repository.getScanLocations(new ResponseCallback<CBREList<GetScanLocationsResponse>>() {
            @Override
            public void onError(ErrorResponse error) {
                if (presenter != null) {
                    presenter.onLocationsFailed();
                }
            }

            @Override
            public void onSuccess(CBREList<GetScanLocationsResponse> responses) {
                // A null list is handled like an error: the presenter clears loading and the
                // spinner keeps its current items.
                if (presenter != null && responses != null) {
                    presenter.onLocationsLoaded(mapLocations(responses));
                } else if (presenter != null) {
                    presenter.onLocationsFailed();
                }
            }
        });
    }

    void setPresenter(ScannerInteractorCallback presenter) {
        this.presenter = presenter;
    }

    void validatePin(String locationId, String locationPin) {
        // Validation needs only location id and PIN, so the QR field is empty and the headcount 0.
        ScanLocationRequest request = new ScanLocationRequest(locationId, locationPin, "", 0);
        repository.validateScanLocation(request, new ResponseCallback<ValidateScanLocationResponse>() {
            @Override
            public void onError(ErrorResponse error) {
                if (presenter != null) {
                    presenter.onValidationFailed(error.message);
                }
            }

            @Override
            public void onSuccess(ValidateScanLocationResponse response) {
                if (presenter != null && response != null) {
                    // A successful response can still deny access. Its successMessage is then
                    // shown as the validation alert, and a null body passes a null message.
                    if (response.allowAccess) {
                        presenter.onAccessAllowed();
                    } else {
                        presenter.onValidationFailed(response.successMessage);
                    }
                } else if (presenter != null) {
                    presenter.onValidationFailed(null);
                }
            }
        });
    }

}
