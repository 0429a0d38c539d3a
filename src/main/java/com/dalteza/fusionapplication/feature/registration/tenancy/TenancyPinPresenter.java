/*
 * Passes PIN checks from the view to the interactor and relays the interactor's success or error
 * back to the view unchanged. The constructor registers the presenter as the interactor's
 * listener, so it is ready as soon as it is built. It keeps the view reference for its whole life.
 */
package com.dalteza.fusionapplication.feature.registration.tenancy;

import com.dalteza.fusionapplication.common.base.BasePresenter;

public class TenancyPinPresenter  extends BasePresenter implements TenancyPinInteractor.Listener{

    private TenancyPinView view;
    private TenancyPinInteractor interactor;

    TenancyPinPresenter(TenancyPinView view, TenancyPinInteractor interactor) {
        this.view = view;
        this.interactor = interactor;
        interactor.setListener(this);
    }

    void verifyPin(String pin, String buildingID, String tenantId) {
        interactor.verifyPin(pin, buildingID, tenantId);
    }

    @Override
    public void onError(String message, int errorCode) {
        view.onError(message, errorCode);
    }
    /**
     * @see TenancyPinInteractor.Listener#onSuccess()
     */
    @Override
    public void onSuccess() {
        view.onSuccess();
    }

    /**
     * Implemented by TenancyPinActivity, which shows or hides its warning and progress bar in
     * these callbacks.
     */
    interface TenancyPinView{

        void onError(String message, int errorCode);
        void onSuccess();

    }
}
