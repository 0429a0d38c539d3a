/*
 * Builds a service request from an optional service id or category and asks the repository for the
 * services. It then turns the response into a ModelConcierge for the single registered listener.
 * Results are delivered only while a listener is set.
 */
package com.dalteza.fusionapplication.feature.concierge.list;

import com.dalteza.fusionapplication.data.model.ErrorResponse;

import com.dalteza.fusionapplication.common.base.BaseInteractor;
import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.model.request.concierge.GetServicesRequest;
import com.dalteza.fusionapplication.data.model.response.concierge.ConciergeResponse;
import com.dalteza.fusionapplication.data.repository.ConciergeRepository;
import com.dalteza.fusionapplication.feature.concierge.ModelConcierge;
import com.dalteza.fusionapplication.utility.StringUtils;

class ConciergeListInteractor extends BaseInteractor {

    private ConciergeRepository repository;
    private ConciergeListCallback listener;

    interface ConciergeListCallback {
        void onServicesLoaded(ModelConcierge concierge);

        void onServicesFailed();
    }

    ConciergeListInteractor(ConciergeRepository repository) {
        this.repository = repository;
    }

    void loadServices(final String itemId, String category) {
        GetServicesRequest servicesRequest = new GetServicesRequest();
        // Both fields start as empty strings, and a non-empty id wins over the category, so id
        // "12" with category "spa" sends itemId "12" and category "".
        servicesRequest.itemId = "";
        servicesRequest.category="";
        if (StringUtils.hasText(itemId)) {
            servicesRequest.itemId = itemId;
        } else if (StringUtils.hasText(category)) {
            servicesRequest.category = category;
        }

        repository.getServices(servicesRequest,
                new ResponseCallback<ConciergeResponse>() {
                    @Override
                    public void onSuccess(ConciergeResponse response) {
                        // A null response reaches neither callback; otherwise the mapped model
                        // goes to onServicesLoaded.
                        if (getListener() != null && response != null) {
                            getListener().onServicesLoaded(response.mapDataToModelConcierge());
                        }
                    }

                    @Override
                    public void onError(ErrorResponse errorResponse) {
                        // Error details are dropped, so the listener only learns that loading
                        // failed.
                        if (getListener() != null) {
                            getListener().onServicesFailed();
                        }
                    }
                });
    }

    private ConciergeListCallback getListener() {
        return listener;
    }

    /**
     * Called with the presenter at construction and with null when the fragment is destroyed.
     */
    void setListener(ConciergeListCallback listener) {
        this.listener = listener;
    }
}
