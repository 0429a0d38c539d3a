/*
 * Turns a scanned QR payload and a password into a scan-service request and reports the outcome to
 * a ScanListener. requestScanService parses the JSON with Gson and sends the request through
 * ConciergeRepository. It maps success, a repository error, or an exception raised while building
 * or sending the request to onSuccess or onFailure. setPresenter must run first, or results are
 * dropped.
 */
package com.dalteza.fusionapplication.feature.scanservice.conciergescan;

import com.dalteza.fusionapplication.common.base.BaseInteractor;
import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.model.request.qrscan.GetScanServiceRequest;
import com.dalteza.fusionapplication.data.model.response.qrscan.ScanServiceResponse;
import com.dalteza.fusionapplication.data.repository.ConciergeRepository;
import com.google.gson.Gson;

import com.dalteza.fusionapplication.data.model.ErrorResponse;

/**
 * Interactor class for Concierge Scan
 */

public class ConciergeScanInteractor extends BaseInteractor {

  private final ConciergeRepository repository;
  /**
   * Set through setPresenter; every callback checks it for null before use.
   */
  private ScanListener presenter;

  /**
   * Instantiates a new Concierge scan interactor.
   *
   * @param repository concierge repository instance
   */
  ConciergeScanInteractor(ConciergeRepository repository) {
    this.repository = repository;
  }

  /**
   * Scan service API
   */
  void requestScanService(String result, String serviceRequestDetails) {
    try {
      // Malformed JSON throws, and a null payload parses to null whose id read throws; both end in
      // onFailure(null) through the catch. For {"id":"7","hash":"h1"}, the request carries id 7
      // and hash h1.
      ConciergeQRModel concierge = new Gson().fromJson(result, ConciergeQRModel.class);
      GetScanServiceRequest request = new GetScanServiceRequest();
      request.serviceRequestId = concierge.id;
      request.hash = concierge.hash;
      request.password = serviceRequestDetails;
      repository.getScanService(request, new ResponseCallback<ScanServiceResponse>() {
        @Override
        public void onSuccess(ScanServiceResponse response) {
          // A success with a null body is reported as a failure with a null message.
          if (response != null && presenter != null) {
            // The hash that was sent is passed back so that the confirmation screen receives it.
            presenter.onSuccess(response, request.hash);
          } else if (presenter != null) {
            presenter.onFailure(null);
          }
        }

        @Override
        public void onError(ErrorResponse errorResponse) {
          if (presenter != null) {
            presenter.onFailure(errorResponse.message);
          }
        }
      });
    } catch (Exception e) {
      if (presenter != null) {
        presenter.onFailure(null);
      }
    }
  }

  public void setPresenter(ScanListener presenter) {
    this.presenter = presenter;
  }

  interface ScanListener {
    void onSuccess(ScanServiceResponse scanServiceResponse, String hash);

    void onFailure(final String error);
  }
}
