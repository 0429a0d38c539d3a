/*
 * Fetches offers from OffersRepository, maps each response item to the screen's OffersModel and
 * reports the results through the OffersCallback set with setView. Results that arrive while no
 * view is set are dropped. loadOffer asks for one offer by id and reports the first mapped item.
 * loadOffers reports the whole mapped list.
 */
package com.dalteza.fusionapplication.feature.offers.list;

import com.dalteza.fusionapplication.common.base.BaseInteractor;
import com.dalteza.fusionapplication.data.model.request.offers.OffersRequest;
import com.dalteza.fusionapplication.data.model.response.offers.OfferModel;
import com.dalteza.fusionapplication.data.model.response.offers.OffersResponse;
import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.repository.OffersRepository;
import com.dalteza.fusionapplication.feature.offers.OffersModel;

import java.util.ArrayList;

import com.dalteza.fusionapplication.data.model.ErrorResponse;

/**
 * The interactor class exposes methods to fetch offers from the repository
 */
class OffersInteractor extends BaseInteractor {

	/**
	 * Result contract for the caller: onOfferLoaded answers single lookups, onOffersLoaded answers
	 * full loads, and onLoadError covers failures for both as well as an empty single-offer
	 * result.
	 */
	interface OffersCallback {

		void onOffersLoaded(ArrayList<OffersModel> data);

		void onOfferLoaded(OffersModel data);

		void onLoadError(String message);
	}

	private final OffersRepository repository;
	/**
	 * Not final, so it can be set after construction; while it is null, every result is ignored.
	 */
	private OffersCallback view;

	OffersInteractor(OffersRepository repository) {
		this.repository = repository;
	}

	void setView(OffersCallback view) {
		this.view = view;
	}

	 void loadOffer(int id) {
		// Only the id changes between calls; the other two request arguments are fixed.
		OffersRequest request = new OffersRequest(id, "", null);
		ResponseCallback<OffersResponse> callback = new ResponseCallback<OffersResponse>() {

			@Override
			public void onSuccess(OffersResponse data) {
				// A null response fires neither callback, so no success or error reaches the view.
				if (data != null && view != null) {
					ArrayList<OffersModel> modelList = new ArrayList<>();
					for (OfferModel offerModel : data) {
						modelList.add(offerModel.mapToOffersModel());
					}
					// An empty result for an id is reported as the error "Offer not found" rather
					// than as a null offer; if several items come back, only the first is used.
					if (modelList.isEmpty()) {
						view.onLoadError("Offer not found");
					} else {
						view.onOfferLoaded(modelList.get(0));
					}
				}
			}

			@Override
			public void onError(final ErrorResponse errorResponse) {
				if (view != null) {
					view.onLoadError(errorResponse.message);
				}
			}
		};
		repository.getOfferById(request, callback);
	}

	 void loadOffers() {
		ResponseCallback<OffersResponse> callback = new ResponseCallback<OffersResponse>() {

			@Override
			public void onSuccess(OffersResponse data) {
				if (data != null && view != null) {
					ArrayList<OffersModel> modelList = new ArrayList<>();
					for (OfferModel offerModel : data) {
						modelList.add(offerModel.mapToOffersModel());
					}
					// The list is passed on even when empty, because here, unlike in loadOffer, an
					// empty result is not an error.
					view.onOffersLoaded(modelList);
				}
			}

			@Override
			public void onError(final ErrorResponse errorResponse) {
				if (view != null) {
					view.onLoadError(errorResponse.message);
				}
			}
		};
		repository.getOffers(callback);
	}
}
