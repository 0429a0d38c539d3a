/*
 * Connects UrlRedirectLoader to a UrlRedirectView. loadRedirect starts the fetch and shows the
 * loading state; each loader result goes to the view first, and loading is hidden after it.
 */
package com.dalteza.fusionapplication.feature.urlredirect;

import com.dalteza.fusionapplication.common.base.BasePresenter;
import com.dalteza.fusionapplication.data.model.response.urlredirect.UrlRedirectResponse;

import com.dalteza.fusionapplication.data.model.ErrorResponse;

public class UrlRedirectPresenter extends BasePresenter implements UrlRedirectLoader.Listener {

	private final UrlRedirectView view;
	private final UrlRedirectLoader loader;

	public UrlRedirectPresenter(UrlRedirectView view, UrlRedirectLoader loader) {
		this.view = view;
		this.loader = loader;
	}

	@Override
	public void onRedirectLoaded(UrlRedirectResponse response) {
		view.showWebPage(response);
		view.hideLoading();
	}

	@Override
	public void onRedirectError(ErrorResponse error) {
		// Errors follow the same order as success: view first, then hide loading.
		view.handleError(error);
		view.hideLoading();
	}

	public void loadRedirect() {
		loader.load();
		view.showLoading();
	}

	/**
	 * View contract; showLoading and hideLoading come from BaseView.
	 */
	public interface UrlRedirectView extends BaseView {

		void showWebPage(UrlRedirectResponse url);

		void handleError(ErrorResponse error);
	}
}
