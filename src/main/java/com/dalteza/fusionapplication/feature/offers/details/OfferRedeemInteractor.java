/*
 * Sends one offer redemption to the repository and passes the result to the single listener set
 * through setPresenter. redeemOffer maps the custom field values to capture fields and builds the
 * request with the offer id and PIN. It then turns the callback's error or success into
 * onRedeemError or onRedeemSuccess.
 */
package com.dalteza.fusionapplication.feature.offers.details;

import com.dalteza.fusionapplication.common.base.BaseInteractor;
import com.dalteza.fusionapplication.customview.formfields.FormFieldValue;
import com.dalteza.fusionapplication.data.model.request.offers.OffersRequest;
import com.dalteza.fusionapplication.data.model.response.offers.OffersResponse;
import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.repository.OffersRepository;
import com.dalteza.fusionapplication.feature.offers.OffersModel;

import mapper.CaptureFieldsMapper;

import com.dalteza.fusionapplication.data.model.ErrorResponse;

import java.util.HashMap;

class OfferRedeemInteractor extends BaseInteractor {

  private final OffersRepository repository;
  /**
   * The presenter sets this after construction. While it is null, results are dropped.
   */
  private OfferRedeemListener presenter;

  OfferRedeemInteractor(OffersRepository repository) {
    this.repository = repository;
  }

  void redeemOffer(int offerId, String pin, HashMap<String, FormFieldValue> customFields) {
    // The PIN is null for offers redeemed without one, as passed by startRedeem.
    OffersRequest offersRequest = new OffersRequest(offerId, pin, CaptureFieldsMapper.toCaptureFields(customFields));
    repository.putOffer(offersRequest, new ResponseCallback<OffersResponse>() {
      @Override
      public void onError(ErrorResponse errorResponse) {
        if (presenter != null) {
          presenter.onRedeemError(errorResponse.message);
        }
      }

      @Override
      public void onSuccess(OffersResponse response) {
        // A null response reaches no listener. Otherwise the first entry of the response is mapped
        // to an OffersModel and sent along with the success message.
        if (response != null && presenter != null) {
          presenter.onRedeemSuccess(response.successMessage, response.get(0).mapToOffersModel());
        }
      }
    });
  }

  void setPresenter(OfferRedeemListener presenter) {
    this.presenter = presenter;
  }

  /**
   * The callbacks through which redemption results leave the interactor.
   */
  interface OfferRedeemListener {
    void onRedeemSuccess(String message, OffersModel offersModel);

    void onRedeemError(String message);
  }
}
