/*
 * Asks PinRepository to validate a building pin and turns the repository callback into
 * ServiceCallback calls. Errors carry the ErrorResponse message and code; success carries nothing.
 * The listener is set with setListener, and results arriving while none is set are dropped.
 */
package com.dalteza.fusionapplication.feature.registration;

import com.dalteza.fusionapplication.common.base.BaseInteractor;
import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.repository.PinRepository;

import com.dalteza.fusionapplication.data.model.ErrorResponse;

class RegistrationService extends BaseInteractor {

	private ServiceCallback listener;
	private final PinRepository repository;

	interface ServiceCallback {

		void onSuccess();

		void onError(String errorMessage, int responseCode);
	}

	RegistrationService(PinRepository repository) {
		this.repository = repository;
	}

	void sendRequest(final String pin, final String selectedItem) {
		repository.validateBuildingPin(pin, selectedItem, new ResponseCallback<Object>() {

			@Override
			public void onError(ErrorResponse error) {
				// With no listener registered, the result is discarded.
				if (listener != null) {
					listener.onError(error.message, error.code);
				}
			}

			@Override
			public void onSuccess(Object response) {
				// The response body is ignored; only the fact of success is reported.
				if (listener != null) {
					listener.onSuccess();
				}
			}
		});

	}

	void setListener(ServiceCallback listener) {
		this.listener = listener;
	}
}
