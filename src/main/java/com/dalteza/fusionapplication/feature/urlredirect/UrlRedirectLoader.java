/*
 * Fetches the redirect for one location through UrlRedirectRepository and passes the outcome to a
 * single listener. setListener has to run before the repository answers, because both callback
 * paths call the listener directly.
 */
package com.dalteza.fusionapplication.feature.urlredirect;

import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.model.response.urlredirect.UrlRedirectResponse;
import com.dalteza.fusionapplication.data.repository.UrlRedirectRepository;

import com.dalteza.fusionapplication.data.model.ErrorResponse;

public class UrlRedirectLoader {

	private final UrlRedirectRepository repository;
	private Listener listener;
	/**
	 * Set once at construction, so every load asks for the same location.
	 */
	private String location;

	public UrlRedirectLoader(UrlRedirectRepository repository, String location) {
		this.repository = repository;
		this.location = location;
	}

	public void load() {

		repository.getUrlRedirect(location, new ResponseCallback<UrlRedirectResponse>() {
			@Override
			public void onSuccess(UrlRedirectResponse response) {
				// Success and error paths each call exactly one listener method.
				listener.onRedirectLoaded(response);
			}

			@Override
			public void onError(ErrorResponse error) {
				listener.onRedirectError(error);
			}
		});
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public interface Listener {
		void onRedirectLoaded(UrlRedirectResponse response);
		void onRedirectError(ErrorResponse error);
	}
}
