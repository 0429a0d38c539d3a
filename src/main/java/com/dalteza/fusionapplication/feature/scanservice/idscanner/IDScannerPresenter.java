/*
 * Holds the scanner screen's state in one model and steps it through loading locations, validating
 * a PIN and scanning a QR code. Each request shows loading first, and each interactor callback
 * hides it before updating the view. The model keeps location id, PIN and QR code across steps and
 * outlives the view, so onViewReady can refill a rebuilt screen.
 */
package com.dalteza.fusionapplication.feature.scanservice.idscanner;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.BasePresenter;
import com.dalteza.fusionapplication.common.base.ResourceWrapper;
import com.dalteza.fusionapplication.utility.StringUtils;

import java.util.ArrayList;

public class IDScannerPresenter extends BasePresenter implements ScannerInteractor.ScannerInteractorCallback {

    private IDScannerView view;
    private ScannerInteractor interactor;
    private IDScannerModel model;

    IDScannerPresenter(IDScannerView view, ScannerInteractor interactor) {
        this.view = view;
        this.interactor = interactor;
        interactor.setPresenter(this);
        this.model = new IDScannerModel();
    }

    interface IDScannerView extends BaseView {

        void loadScanLocations(ArrayList<String> locations);

        void startScanActivity();

        void navigateToSuccessConfirmationScreen(IDScannerModel model);

        void displayScanningErrorDialog(String error);

        void setPINNumber(String number);

        void displayAlert(String message);
    }

    @Override
    public void onScanFailed(String message) {
        view.hideLoading();
        view.displayScanningErrorDialog(message);
    }

    @Override
    public void onAccessAllowed() {
        view.hideLoading();
        view.startScanActivity();
    }

    @Override
    public void onLocationsLoaded(ArrayList<ScanLocation> locations) {
        model.locations = locations;
        view.hideLoading();

        // update the view
        ArrayList<String> locationStrings = new ArrayList<>();
        for (ScanLocation location : locations) {
            locationStrings.add(location.locationName);
        }
        model.locationString = locationStrings;
        view.loadScanLocations(locationStrings);
    }

    void loadLocations() {
        view.showLoading();
        interactor.loadScanLocations();
    }

    void onLocationSelected(int index) {
        // A change of location clears the PIN. locationIndex starts at 0, so selecting position 0
        // first keeps it, while moving from 0 to 2 clears it.
        if (model.locationIndex != index) {
            model.locationIndex = index;
            view.setPINNumber("");
        }
    }

    void onQrScanned(String qrCode) {
        if (!StringUtils.hasText(qrCode)) {
            view.displayAlert(ResourceWrapper.getInstance().getString(R.string.id_scanner_invalid_qr_code));
            return;
        }
        model.userQrCode = qrCode;
        view.showLoading();
        // locationId and pinCode come from the last onPinSubmitted, which must run first for the
        // request to carry them.
        interactor.attemptScan(model.locationId, model.pinCode, qrCode);
    }

    void onViewReady() {
        // Cached locations and PIN are reused without a new request.
        if(StringUtils.hasItems(model.locations)) {
            view.loadScanLocations(model.locationString);
            view.setPINNumber(model.pinCode);
        }
        else
        {
            loadLocations();
        }
    }

    @Override
    public void onValidationFailed(String message) {
        view.hideLoading();
        view.displayAlert(message);
    }

    void onPinSubmitted(String pinCode) {
        model.pinCode = pinCode;
        // With no locations loaded the PIN is stored, but nothing is sent and loading is not
        // shown.
        if (StringUtils.hasItems(model.locations)) {
            view.showLoading();
            // The spinner position picks the location, e.g. index 2 sends the id of the third
            // loaded location.
            model.locationId = model.locations.get(model.locationIndex).locationId;
            interactor.validatePin(model.locationId, pinCode);
        }
    }

    @Override
    public void onScanCompleted(IDScannerModel result) {
        view.hideLoading();
        // Person fields are merged into the existing model rather than replacing it. This way the
        // location id, PIN and QR code reach the confirmation screen, whose submit needs them.
        model.allowAccess = result.allowAccess;
        model.personName = result.personName;
        model.personCompany = result.personCompany;
        model.personBuilding = result.personBuilding;
        model.avatar = result.avatar;
        model.recentVisits = result.recentVisits;
        view.navigateToSuccessConfirmationScreen(model);
    }

    @Override
    public void onLocationsFailed() {
        view.hideLoading();
    }
}
