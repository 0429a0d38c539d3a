/*
 * Presenter that forwards a pin-and-building check to RegistrationService and relays its success
 * or error to a PresenterCallback. The constructor registers the presenter as the service's only
 * listener.
 */
package com.dalteza.fusionapplication.feature.registration;

import com.dalteza.fusionapplication.common.base.BasePresenter;

public class RegistrationPresenter extends BasePresenter implements RegistrationService.ServiceCallback {

	private PresenterCallback listener;
	private RegistrationService service;

	interface PresenterCallback {

		void onSuccess();

		void onError(String errorMessage, int errorCode);
	}

	RegistrationPresenter(PresenterCallback listener, RegistrationService registrationService) {
		this.listener = listener;
		this.service = registrationService;
		registrationService.setListener(this);
	}

	/**
	 * Pin and building are passed to the service unchanged.
	 */
	void submitRequest(final String pin, String building) {
		service.sendRequest(pin, building);
	}

	@Override
	public void onSuccess() {
		listener.onSuccess();
	}

	@Override
	public void onError(String errorMessage, int errorCode) {
		listener.onError(errorMessage, errorCode);
	}
}
