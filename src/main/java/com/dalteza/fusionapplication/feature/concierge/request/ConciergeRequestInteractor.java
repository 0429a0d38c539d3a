/*
 * Builds the concierge network requests from the stored concierge's contact details and the
 * screen's form values, sends them through the concierge and ad hoc cost repositories, and reports
 * each outcome to a single RequestListener. Each repository callback checks the listener first, so
 * results that arrive before setListener is called are dropped. The card and payment timing are
 * kept as state between calls: setPayment stores them and submitConciergeRequest reads them. The
 * concierge and its index are fixed at construction and read by the presenter through the getters.
 */
package com.dalteza.fusionapplication.feature.concierge.request;

import com.dalteza.fusionapplication.common.base.BaseInteractor;
import com.dalteza.fusionapplication.common.base.AppContextHolder;
import com.dalteza.fusionapplication.customview.formfields.FormFieldValue;
import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.ResponseEnvelope;
import com.dalteza.fusionapplication.data.model.request.adhocorder.AdHocOrderCostRequest;
import com.dalteza.fusionapplication.data.model.request.concierge.PutServicesRequest;
import com.dalteza.fusionapplication.data.model.request.concierge.SetServiceRequest;
import com.dalteza.fusionapplication.data.model.response.adhocorder.AdHocOrderCostResponse;
import com.dalteza.fusionapplication.data.model.response.qrscan.PutServiceResponse;
import com.dalteza.fusionapplication.data.model.response.qrscan.SetServiceResponse;
import com.dalteza.fusionapplication.data.repository.AdHocOrderCostRepository;
import com.dalteza.fusionapplication.data.repository.ConciergeRepository;
import com.dalteza.fusionapplication.feature.concierge.ModelConcierge;
import com.dalteza.fusionapplication.feature.concierge.complete.ConciergeCompleteViewModel;
import com.dalteza.fusionapplication.utility.analytics.AnalyticsTracker;
import com.dalteza.fusionapplication.utility.analytics.model.EventName;

import mapper.CaptureFieldsMapper;
import com.dalteza.fusionapplication.data.model.ErrorResponse;

import java.util.HashMap;

class ConciergeRequestInteractor extends BaseInteractor {
	private ConciergeRepository conciergeRepository;
	private AdHocOrderCostRepository adHocRepository;
	/**
	 * Null until setListener; every callback checks it before forwarding, so a result that arrives
	 * with no listener set is discarded.
	 */
	private RequestListener listener;
	private ModelConcierge concierge;
	/**
	 * Position in concierge.listConcierge of the service this request screen is for.
	 */
	private int conciergeIndex;
	/** How a priced request is paid (putServices card_id / payment_timing); 0 and null until chosen. */
	private int cardId;
	private String paymentTiming;

	ConciergeRequestInteractor(ConciergeRepository conciergeRepository,
	                           AdHocOrderCostRepository adHocRepository,
	                           ModelConcierge concierge, int conciergeIndex) {
		this.conciergeRepository = conciergeRepository;
		this.adHocRepository = adHocRepository;
		this.concierge = concierge;
		this.conciergeIndex = conciergeIndex;
	}

	/**
	 * Asks the cost endpoint to price the filled-in order. On success the response is converted
	 * with mapDataToAdHocOrderCost and passed to onAdHocOrderCost. Any error becomes
	 * onAdHocOrderError, which carries no detail.
	 */
	void requestAdHocOrderCost(HashMap<String, FormFieldValue> formFieldValueHashMap, String serviceID) {
		AdHocOrderCostRequest costRequest = new AdHocOrderCostRequest();
		costRequest.customerName = concierge.name;
		costRequest.customerCompany = concierge.company;
		costRequest.customerMobile = concierge.mobile;
		costRequest.emailAddress = concierge.email;
		costRequest.orderType = AdHocOrderCostRequest.CONCIERGE_REQUEST;
		// Converts the form-field map into the request's capture-field form;
		// submitConciergeRequest and submitSetService use the same conversion.
		costRequest.captureFields = CaptureFieldsMapper.mapCaptureFields(formFieldValueHashMap);
		costRequest.serviceId = serviceID;
		adHocRepository.getAdHocOrderCost(costRequest, new ResponseCallback<AdHocOrderCostResponse>() {
			@Override
			public void onSuccess(AdHocOrderCostResponse data) {
				if (listener != null) {
					listener.onAdHocOrderCost(data.mapDataToAdHocOrderCost());
				}
			}

			@Override
			public void onError(ErrorResponse errorResponse) {
				if (listener != null) {
					listener.onAdHocOrderError();
				}
			}
		});
	}

	ModelConcierge getConcierge() {
		return concierge;
	}

	/**
	 * The values stay set until they are overwritten, so they must be stored before
	 * submitConciergeRequest. Otherwise the request goes out with cardId 0 and a null
	 * paymentTiming.
	 */
	void setPayment(int cardId, String paymentTiming) {
		this.cardId = cardId;
		this.paymentTiming = paymentTiming;
	}

	int getConciergeIndex() {
		return conciergeIndex;
	}

	/**
	 * planId -1 means no plan. The success message goes to onSubmitSuccess, and the error message
	 * goes to onServiceError.
	 */
	void submitConciergeRequest(HashMap<String, FormFieldValue> formFieldValueHashMap,
	                            int planId, String serviceId) {
		PutServicesRequest servicesRequest = new PutServicesRequest();
		servicesRequest.name = concierge.name;
		servicesRequest.company = concierge.company;
		servicesRequest.mobileNumber = concierge.mobile;
		servicesRequest.email = concierge.email;
		servicesRequest.serviceId = concierge.listConcierge.get(conciergeIndex).serviceID;
		// -1 is the presenter's "no plan chosen" value, so in that case subscriptionPlanId keeps
		// the request's default.
		if (planId != -1) {
			servicesRequest.subscriptionPlanId = planId;
		}
		// The serviceId argument is the value this request is sent with.
		servicesRequest.serviceId = serviceId;
		servicesRequest.captureFields = CaptureFieldsMapper.mapCaptureFields(formFieldValueHashMap);
		servicesRequest.cardId = cardId;
		servicesRequest.paymentTiming = paymentTiming;
		conciergeRepository.putServices(servicesRequest, new ResponseCallback<PutServiceResponse>() {
			@Override
			public void onSuccess(PutServiceResponse data) {
				if (listener != null) {
					// The success message is forwarded first. Then an analytics event with no
					// parameters is logged against the application context from AppContextHolder.
					listener.onSubmitSuccess(data.message);
					AnalyticsTracker
							.logFirebaseEvent(AppContextHolder.getInstance().getContext(),
									           EventName.SEND_CONCIERGE_REQUEST.getKey(), null);
				}
			}

			@Override
			public void onError(ErrorResponse errorResponse) {
				if (listener != null) {
					listener.onServiceError(errorResponse.message);
				}
			}
		});
	}

	void setListener(RequestListener listener) {
		this.listener = listener;
	}

	/**
	 * headerText is not sent to the server. It is used only on success, to build the completion
	 * view model.
	 */
	void submitSetService(String serviceId, String headerText,
	                      HashMap<String, FormFieldValue> mapCaptureFields) {
		SetServiceRequest setServiceRequest = new SetServiceRequest();
		setServiceRequest.serviceId = serviceId;
		setServiceRequest.customName = concierge.name;
		setServiceRequest.companyName = concierge.company;
		setServiceRequest.emailAddress = concierge.email;
		setServiceRequest.customerMobile = concierge.mobile;
		setServiceRequest.captureFields = CaptureFieldsMapper.mapCaptureFields(mapCaptureFields);
		conciergeRepository.setService(setServiceRequest, new ResponseCallback<SetServiceResponse>() {
			@Override
			public void onSuccess(SetServiceResponse data) {
				// A null response body produces no callback, so the listener hears nothing in that
				// case.
				if (listener != null && data != null) {
					ConciergeCompleteViewModel completeViewModel = data.mapToConciergeCompleteViewModel(headerText);
					listener.onRequestCompleted(completeViewModel);
				}
			}

			@Override
			public void onError(ErrorResponse errorResponse) {
				if (listener != null) {
					listener.onSetServiceError(errorResponse.message);
				}
			}
		});
	}

	/**
	 * Sends a request built from the plan id alone to subscribeNotifyMe. The server's response
	 * text is shown as a toast, and any error collapses to onUnexpectedError.
	 */
	void requestServicesForPlan(int planId) {
		PutServicesRequest servicesRequest = new PutServicesRequest(planId);
		conciergeRepository.subscribeNotifyMe(servicesRequest, new ResponseCallback<ResponseEnvelope>() {
			@Override
			public void onSuccess(ResponseEnvelope data) {
				if (listener != null && data != null) {
					listener.onServiceToast(data.response);
				}
			}

			@Override
			public void onError(ErrorResponse errorResponse) {
				if (listener != null) {
					listener.onUnexpectedError();
				}
			}
		});
	}

	/**
	 * One method per outcome of the requests above; ConciergeRequestPresenter implements it.
	 */
	interface RequestListener {
		void onAdHocOrderCost(AdHocOrderCostItem costItem);

		void onSubmitSuccess(String message);

		void onServiceError(String message);

		void onAdHocOrderError();

		void onServiceToast(String message);

		void onSetServiceError(String message);

		void onRequestCompleted(ConciergeCompleteViewModel completeViewModel);
		
		void onUnexpectedError();
	}

}
