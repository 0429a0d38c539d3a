/*
 * Turns a redirect location into a web page and opens it in a toolbar web view. onCreate reads
 * title, location and header from the arguments, builds the loader and presenter, and makes the
 * presenter the loader's listener. onViewCreated sets the toolbar title and starts the load on the
 * main thread. The presenter then calls back with showWebPage, which opens the returned URL, or
 * handleError, which shows the error message.
 */
package com.dalteza.fusionapplication.feature.urlredirect;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.CbreFragment;
import com.dalteza.fusionapplication.data.model.response.urlredirect.UrlRedirectResponse;
import com.dalteza.fusionapplication.data.repository.UrlRedirectRepository;
import com.dalteza.fusionapplication.feature.webview.FragmentToolbarWebView;
import com.dalteza.fusionapplication.utility.UiUtils;
import com.dalteza.fusionapplication.utility.StringUtils;

import com.dalteza.fusionapplication.data.model.ErrorResponse;

public class UrlRedirectFragment extends CbreFragment implements UrlRedirectPresenter.UrlRedirectView {

	private UrlRedirectPresenter presenter;
	/**
	 * Passed to the web view as its second argument when the page opens.
	 */
	private boolean noHeader;

	/**
	 * Arguments are stored under fixed keys that onCreate, onViewCreated and showWebPage read
	 * back.
	 */
	public static UrlRedirectFragment newInstance(String title, String location, String header) {

		Bundle args = new Bundle();

		UrlRedirectFragment fragment = new UrlRedirectFragment();
		args.putString("title", title);
		args.putString("location", location);
		args.putString("header", header);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();

		// Loader and presenter exist only when arguments were set, as newInstance does.
		if (args != null) {

			String header = args.getString("header");

			if (StringUtils.hasText(header) && header.equals("1")) { // "1" hides the web page header
				noHeader = true;
			}

			String location = args.getString("location");

			UrlRedirectLoader loader = new UrlRedirectLoader(new UrlRedirectRepository(), location);
			presenter = new UrlRedirectPresenter(this, loader);

			// The listener is set once the presenter exists, so load results always flow through
			// it.
			loader.setListener(presenter);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_url_redirect, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		String title = getArguments() != null ? getArguments().getString("title") : null;

		if (StringUtils.hasText(title)) {
			// A missing or blank title leaves the toolbar title unchanged.
			cbreToolbar.setTitle(title);
		}

		UiUtils.runOnMainThread(getContext(), () -> presenter.loadRedirect());
	}

	@Override
	public void handleError(ErrorResponse error) {

		Context context = getContext();

		// After detach there is no context, so the error is dropped.
		if (context == null) return;

		UiUtils.runOnMainThread(context, () -> showError(error.message));
	}

	@Override
	public void showWebPage(UrlRedirectResponse webPage) {

		String url = webPage.webviewUrl;

		// A URL failing URLUtil.isValidUrl opens nothing and shows no error.
		if (!URLUtil.isValidUrl(url)) return;

		String title = getArguments() != null
				? getArguments().getString("title")
				: null;

		// Blank or missing titles become an empty string for the web view.
		if (!StringUtils.hasText(title)) {
			title = "";
		}

		FragmentToolbarWebView
				.newInstance(url, noHeader, true, title)
				.display(getActivity(), false);
	}
}
