/*
 * Connects the presenter to PinRepository. verifyPin passes the PIN, building id and tenant id to
 * validateTenantPin and turns the repository callback into the two Listener methods. The result
 * object is not used; only success or error matters. A reply that arrives while no listener is set
 * is dropped without notice.
 */
package com.dalteza.fusionapplication.feature.registration.tenancy;

import com.dalteza.fusionapplication.common.base.BaseInteractor;
import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.repository.PinRepository;

import com.dalteza.fusionapplication.data.model.ErrorResponse;

class TenancyPinInteractor extends BaseInteractor {

    private final PinRepository repository;
    /**
     * Set once by the presenter's constructor; while it is null, repository replies are ignored.
     */
    private Listener listener;

    TenancyPinInteractor(PinRepository repository){
        this.repository = repository;
    }

    void verifyPin(String pin, String buildingID, String tenantID) {

        repository.validateTenantPin(pin, buildingID, tenantID, new ResponseCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                if(listener != null){
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(ErrorResponse error) {
                if(listener != null){

                    // Only the message and numeric code go on; the activity uses the code to
                    // decide whether to show a dialog.
                    listener.onError(error.message, error.code);
                }
            }
        });
    }

    void setListener(Listener listener){
        this.listener = listener;
    }

    interface Listener {
        void onSuccess();
        void onError(String message, int errorCode);
    }
}
