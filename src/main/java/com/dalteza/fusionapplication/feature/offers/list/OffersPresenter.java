/*
 * Sits between OffersListFragment and OffersInteractor. It shows loading, chooses a single or a
 * full load by id, and for list results fills each offer's limit text and button text before
 * handing the list to the fragment. It registers itself as the interactor's callback in its
 * constructor. Errors hide loading and show the message as an alert.
 */
package com.dalteza.fusionapplication.feature.offers.list;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.BasePresenter;
import com.dalteza.fusionapplication.common.base.ResourceWrapper;
import com.dalteza.fusionapplication.feature.offers.OffersModel;

import java.util.ArrayList;

class OffersPresenter extends BasePresenter implements OffersInteractor.OffersCallback {

	private ResourceWrapper stringProvider;
	private OffersInteractor interactor;
	private OffersListFragment fragment;

	OffersPresenter(OffersListFragment fragment, OffersInteractor interactor) {
		this.fragment = fragment;
		this.interactor = interactor;
		this.interactor.setView(this);
		this.stringProvider = ResourceWrapper.getInstance();
	}

	void loadOffer(int id) {
		fragment.showLoading();
		// An id of 0 or below, including the default when no id was given, loads the full list.
		if (id > 0) {
			interactor.loadOffer(id);
		} else {
			interactor.loadOffers();
		}
	}

	/**
	 * A single result goes straight to the details screen without the formatting applied to list
	 * items.
	 */
	@Override public void onOfferLoaded(OffersModel data) {
		fragment.displayOneOffer(data);
	}

	@Override public void onOffersLoaded(ArrayList<OffersModel> data) {
		fragment.hideLoading();
		// A null list still hides loading but shows nothing.
		if (data != null) {
			for (OffersModel dataItem : data) {
				formatOfferLimit(dataItem);
				setRedeemButtonText(dataItem);
			}
			fragment.displayOffersList(data);
		}
	}

	@Override
	public void onLoadError(String message) {
		fragment.hideLoading();
		fragment.displayAlert(message);
	}

	private void formatOfferLimit(OffersModel data) {
		// LIMITED offers, matched ignoring case, fill the offers_left format string with
		// userRedemptionRemaining; for example, 3 remaining puts 3 into that text. Every other
		// type gets the unlimited text.
		if (data.offerType.equalsIgnoreCase(constants.OfferTypes.LIMITED)) {
			data.offerLimitDisplay = String.format(stringProvider.getString(R.string.offers_left), data.userRedemptionRemaining);
		} else {
			data.offerLimitDisplay = stringProvider.getString(R.string.offers_unlimited);
		}
	}

	private void setRedeemButtonText(OffersModel data) {
		// Fills the field that OffersAdapter uses as the redeem button label.
		data.redeemButtonDisplay = data.resolveRedeemButtonText(stringProvider);
	}
}
