/*
 * Sits between the details fragment and the redeem interactor. It registers itself as the
 * interactor's listener when constructed, picks the PIN path or the direct redeem path, and sends
 * results back to the fragment's success or error display.
 */
package com.dalteza.fusionapplication.feature.offers.details;

import com.dalteza.fusionapplication.common.base.BasePresenter;
import com.dalteza.fusionapplication.customview.formfields.FormFieldValue;
import com.dalteza.fusionapplication.feature.offers.OffersModel;

import java.util.HashMap;

class OfferDetailsPresenter extends BasePresenter implements OfferRedeemInteractor.OfferRedeemListener {

  private final OfferDetailsFragment fragment;
  private final OfferRedeemInteractor interactor;

  OfferDetailsPresenter(OfferDetailsFragment fragment, OfferRedeemInteractor offerDetailsInteractor) {
    this.fragment = fragment;
    this.interactor = offerDetailsInteractor;
    this.interactor.setPresenter(this);
  }

  @Override
  public void onRedeemSuccess(String message, final OffersModel offersModel) {
    // Only the message is passed on; the returned offer model is not used.
    fragment.showSuccessMessage(message);
  }


  /**
   * With a PIN, nothing is sent until the user enters it in the dialog. Without one, the request
   * goes out at once with a null PIN, and a loading indicator is shown.
   */
  void startRedeem(int offerId, boolean hasPin, HashMap<String, FormFieldValue> customFieldList) {
    if (hasPin) {
      fragment.displayRedeemPINDialog();
    } else {
      interactor.redeemOffer(offerId, null, customFieldList);
      fragment.showLoading();
    }
  }

  void redeemWithPin(int offerId, String pin, HashMap<String, FormFieldValue> customFields) {
    interactor.redeemOffer(offerId, pin, customFields);
  }

  @Override
  public void onRedeemError(String message) {
    fragment.showErrorMessage(message);
  }


}
