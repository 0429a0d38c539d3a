/*
 * Shows each offer as a row with an image slider, summary, expiry date and redeem button. Tapping
 * the row or the button opens that offer's details screen, but only when the offer is redeemable.
 * The adapter keeps the same list it hands to the base adapter, so a click can find the offer by
 * its position. The button label is read from redeemButtonDisplay, which OffersPresenter fills
 * before the list is shown.
 */
package com.dalteza.fusionapplication.feature.offers.list;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.customview.CustomMaterialButton;
import com.dalteza.fusionapplication.customview.CustomTextView;
import com.dalteza.fusionapplication.customview.imageslider.ImageSlider;
import com.dalteza.fusionapplication.feature.offers.OffersModel;
import com.dalteza.fusionapplication.feature.offers.details.OfferDetailsFragment;

import java.util.ArrayList;

import ui.adapter.BaseListAdapter;
import ui.adapter.BaseViewHolder;

public class OffersAdapter extends BaseListAdapter<OffersModel> {

	/**
	 * The same list reference given to the base adapter; openDetails indexes into it with the
	 * bound position, so that position must still be valid in this list.
	 */
	private final ArrayList<OffersModel> offers;
	private final String title;

	OffersAdapter(ArrayList<OffersModel> data, String title) {
		super(data);
		this.offers = data;
		this.title = title;
	}

	@Override public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new OfferViewHolder(parent);
	}

	private class OfferViewHolder extends BaseViewHolder<OffersModel> {

		private final ImageSlider imageSlider;
		private final CustomTextView descriptionView;
		private final CustomTextView expiryView;
		private final CustomMaterialButton redeemButton;

		private OfferViewHolder(ViewGroup parent) {
			// The row is inflated without attaching it to the parent, because the RecyclerView
			// attaches rows itself.
			super(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_offer, parent, false));
			imageSlider = itemView.findViewById(R.id.imageHeaderView);
			descriptionView = itemView.findViewById(R.id.descriptionLabel);
			expiryView = itemView.findViewById(R.id.expiryLabel);
			redeemButton = itemView.findViewById(R.id.redeemBtn);
		}

		private void openDetails(int position, Context context) {
			OffersModel data = offers.get(position);
			// The row's context is cast to Activity to show the details screen, and the list
			// screen's title is passed along with the offer.
			OfferDetailsFragment.newInstance(data, title).display((Activity) context);
		}

		private void onItemClick(int position, View view) {
			openDetails(position, view.getContext());
		}

		private void onRedeemClick(int position, View view) {
			openDetails(position, view.getContext());
		}

		@Override
		public void bind(OffersModel data, int position) {
			imageSlider.setImages(data.images, data.offerTitle);
			descriptionView.setText(data.offerSummary);
			expiryView.setText(data.expiry);
			redeemButton.setText(data.redeemButtonDisplay);

			// Listeners are cleared as well as set because holders are recycled; without this
			// branch, a holder last bound to a redeemable offer would stay clickable for a
			// non-redeemable one.
			if (!data.redeemable) {
				redeemButton.setEnabled(false);
				itemView.setOnClickListener(null);
				redeemButton.setOnClickListener(null);
			} else {
				redeemButton.setEnabled(true);
				// The position is captured at bind time, so a row bound at position 3 opens
				// offers.get(3).
				itemView.setOnClickListener(v -> this.onItemClick(position, v));
				redeemButton.setOnClickListener(v -> this.onRedeemClick(position, v));
			}
		}
	}
}
