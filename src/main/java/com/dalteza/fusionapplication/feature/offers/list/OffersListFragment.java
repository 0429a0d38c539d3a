/*
 * Hosts the offers screen. It reads a title and an offer id from its arguments, then asks the
 * presenter to load either one offer or all of them. The presenter calls back into
 * displayOffersList, displayOneOffer or displayAlert. The presenter is created in onCreate, and
 * the RecyclerView is found in onViewCreated before the load starts, so both exist when results
 * come back.
 */
package com.dalteza.fusionapplication.feature.offers.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.CbreFragment;
import com.dalteza.fusionapplication.customview.SpacingItemDecoration;
import com.dalteza.fusionapplication.data.repository.OffersRepository;
import com.dalteza.fusionapplication.feature.offers.OffersModel;
import com.dalteza.fusionapplication.feature.offers.details.OfferDetailsFragment;
import com.dalteza.fusionapplication.utility.UiUtils;

import java.util.ArrayList;

public class OffersListFragment extends CbreFragment {

	private OffersPresenter presenter;
	private OffersAdapter adapter;
	private RecyclerView recyclerView;
	private String title;
	private int offerId;

	/**
	 * The keys "title" and "offerid" must match the ones read back in onViewCreated.
	 */
	public static OffersListFragment newInstance(String title, int offerId) {
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putInt("offerid", offerId);
		OffersListFragment fragment = new OffersListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each fragment instance builds its own repository, interactor and presenter; the
		// presenter registers itself with the interactor in its constructor.
		OffersInteractor interactor = new OffersInteractor(new OffersRepository());
		presenter = new OffersPresenter(this, interactor);
	}

	@Override public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_offers, container, false);
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Bundle args = getArguments();
		// Without arguments, title stays null and offerId stays 0, which the presenter treats as a
		// request to load all offers.
		if (args != null) {
			title = args.getString("title");
			offerId = args.getInt("offerid");
		}

		cbreToolbar.setTitle(title);
		recyclerView = view.findViewById(R.id.rv_offers);
		recyclerView.addItemDecoration(new SpacingItemDecoration(true));

		// The load starts only after the RecyclerView has been assigned, because displayOffersList
		// uses it directly.
		UiUtils.runWithContext(getContext(), () -> presenter.loadOffer(offerId));
	}

	public void displayAlert(String message) {
		UiUtils.showAlert(getContext(), message);
	}

	public void displayOffersList(ArrayList<OffersModel> data) {
		// Nothing is shown while the fragment has no context, that is, while it is not attached to
		// a host.
		if (getContext() == null) return;

		// A new adapter on each call replaces the previously shown list entirely.
		adapter = new OffersAdapter(data, title);
		recyclerView.setAdapter(adapter);
	}

	public void displayOneOffer(OffersModel data) {
		OfferDetailsFragment.newInstance(data, title).display(getActivity(), false);
	}
}
