/*
 * Drives the concierge request screen. It lists a service's subscription plans, records the chosen
 * plan and its frequency, and on submit decides the route. A selected plan goes straight to the
 * payment screen with its price. Otherwise the interactor prices the order, and onAdHocOrderCost
 * either submits directly or opens payment, after which payForRequest sends the request.
 * submitForm saves the form values and service id in fields, and the async callbacks and
 * payForRequest reuse them, so submitForm must run before either.
 */
package com.dalteza.fusionapplication.feature.concierge.request;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.BasePresenter;
import com.dalteza.fusionapplication.customview.formfields.FormFieldValue;
import com.dalteza.fusionapplication.customview.formfields.QuantityPriceOption;
import com.dalteza.fusionapplication.data.model.response.adhocorder.CustomFieldCost;
import com.dalteza.fusionapplication.data.model.response.adhocorder.TaxRate;
import com.dalteza.fusionapplication.data.model.response.concierge.ConciergeSubscription;
import com.dalteza.fusionapplication.feature.concierge.ModelConcierge;
import com.dalteza.fusionapplication.feature.concierge.complete.ConciergeCompleteViewModel;

import java.util.ArrayList;
import java.util.HashMap;

public class ConciergeRequestPresenter extends BasePresenter implements ConciergeRequestInteractor.RequestListener {
	private ConciergeRequestView view;
	private ConciergeRequestInteractor interactor;
	private ModelConcierge concierge;
	private int conciergeIndex;
	/**
	 * -1 marks "no plan chosen"; the interactor checks for this value before setting a
	 * subscription plan.
	 */
	private int selectedPlanId = -1;
	/**
	 * Frequency of the chosen plan, set by selectPlan and passed on to the payment screen.
	 */
	private String frequency;
	private boolean planSelected = false;
	/**
	 * Saved by submitForm so the later callbacks can submit the same values.
	 */
	private HashMap<String, FormFieldValue> formValues;
	private String serviceId;

	ConciergeRequestPresenter(ConciergeRequestView view, ConciergeRequestInteractor interactor) {
		this.view = view;
		this.interactor = interactor;
		this.concierge = interactor.getConcierge();
		this.conciergeIndex = interactor.getConciergeIndex();
	}

	/**
	 * Used for "loan"-mode services, which finish through setService and the completion screen
	 * rather than putServices.
	 */
	private void submitWithLoading(String serviceId, String headerText, HashMap<String, FormFieldValue> mapCaptureFields) {
		view.showLoading();
		interactor.submitSetService(serviceId, headerText, mapCaptureFields);
	}
	@Override
	public void onRequestCompleted(ConciergeCompleteViewModel completeViewModel) {
		view.hideLoading();
		view.navigateToRequestCompleteScreen(completeViewModel);
	}

	@Override
	public void onSubmitSuccess(String message) {
		view.hideLoading();
		view.onConciergeSubmitSuccess(serviceId, message);
	}

	@Override
	public void onSetServiceError(String message) {
		view.hideLoading();
		view.showError(message);
	}

	@Override
	public void onServiceToast(String message) {
		view.showToast(message);
	}

	@Override
	public void onAdHocOrderCost(AdHocOrderCostItem costItem) {
		// Free orders, or orders that can be neither paid now nor later, are submitted directly
		if (costItem.totalCost <= 0 || (costItem.totalCost > 0 && !costItem.payNow && !costItem.payLater)) {
			// A "loan" service ends at onRequestCompleted. Any other mode goes through putServices
			// and ends at onSubmitSuccess.
			if (concierge.listConcierge.get(conciergeIndex).mode.equals("loan")) {
				submitWithLoading(serviceId, concierge.headerText, formValues);
			} else {
				interactor.submitConciergeRequest(formValues, selectedPlanId, serviceId);
			}
		} else {
			view.hideLoading();
			view.navigateToCommonPayment(costItem, frequency, selectedPlanId);
		}
	}

	/**
	 * The payment step's choice for a priced request: the card to charge (0 for none) and when it
	 * is paid; the request then goes out with the form values kept from submitForm.
	 */
	void payForRequest(int cardId, String paymentTiming) {
		view.showLoading();
		interactor.setPayment(cardId, paymentTiming);
		interactor.submitConciergeRequest(formValues, selectedPlanId, serviceId);
	}

	void requestSelectedPlan() {
		interactor.requestServicesForPlan(selectedPlanId);
	}

	@Override
	public void onAdHocOrderError() {
		view.hideLoading();
		view.showError(R.string.generic_error_message);
	}

	/**
	 * Looks up the frequency for the plan id; if several plans match, the last one wins. If none
	 * matches, frequency keeps its previous value, which starts as null.
	 */
	void selectPlan(int planId) {
		selectedPlanId = planId;
		planSelected = true;
		for (ConciergeSubscription subscription : concierge.listConcierge.get(conciergeIndex).subscriptions) {
			if (subscription.planId == selectedPlanId) {
				frequency = subscription.frequency;
			}
		}
	}

	/**
	 * A null list returns without touching the view. An empty list adds no options and leaves
	 * submit enabled. A non-empty list with no available plan disables submit.
	 */
	void showSubscriptionOptions(ArrayList<ConciergeSubscription> subscriptions, String serviceID) {

		if (subscriptions == null) {
			return;
		}
		if (subscriptions.size() > 0) {
			view.showSubscriptionPlans();
		}
		ArrayList<QuantityPriceOption> subscriptionOptions = new ArrayList<>();
		boolean isAvailable = false;
		for (ConciergeSubscription subscription : subscriptions) {
			subscriptionOptions
					.add(new QuantityPriceOption(subscription.planId,
							subscription.frequency,
							subscription.planDescription,
							Float.valueOf(subscription.cost),
							subscription.isAvailable));
			if (subscription.isAvailable) {
				isAvailable = true;
			}
		}
		view.addSubscriptionOptions(subscriptionOptions, serviceID);
		if (subscriptions.size() > 0 && !isAvailable) {
			view.disableSubmitButton();
		}
	}

	void submitForm(HashMap<String, FormFieldValue> formFieldValueHashMap, String mServiceId) {
		formValues = formFieldValueHashMap;
		serviceId = mServiceId;
		// A service that offers plans requires one to be chosen before anything is sent.
		if (concierge.listConcierge.get(conciergeIndex).subscriptions.size() > 0 && !planSelected) {
			view.showAlert(R.string.sub_select_plan);
		} else {
			view.showLoading();
			if (planSelected) {
				for (ConciergeSubscription subscription : concierge.listConcierge.get(conciergeIndex).subscriptions) {
					if (subscription.planId == selectedPlanId) {
						// A selected plan skips the cost endpoint. The plan's cost string is
						// parsed, and the item built from it goes straight to the payment screen
						// along with the plan id.
						double totalCost = Double.parseDouble(subscription.cost);
						AdHocOrderCostItem orderCostItem = new AdHocOrderCostItem(totalCost, Double.parseDouble(subscription.cost),
								new TaxRate(), 0.0, 0.0, 0.0, "", new ArrayList<CustomFieldCost>(),
								false, false, true, null);

						view.hideLoading();
						view.navigateToCommonPayment(orderCostItem, frequency, selectedPlanId);
					}
				}
			} else {
				interactor.requestAdHocOrderCost(formFieldValueHashMap, mServiceId);
			}
		}
	}

	@Override
	public void onServiceError(String message) {
		view.hideLoading();
		view.showToast(message);
	}

	@Override
	public void onUnexpectedError() {
		view.showError(R.string.unexpected_error_msg);
	}

	interface ConciergeRequestView extends BaseView {
		void navigateToCommonPayment(AdHocOrderCostItem costItem, String frequency, int planId);

		void navigateToRequestCompleteScreen(ConciergeCompleteViewModel completeViewModel);
		
		void showAlert(int string);

		void addSubscriptionOptions(ArrayList<QuantityPriceOption> subscriptionOptions, String mServiceId);

		void showSubscriptionPlans();

		void disableSubmitButton();

		void onConciergeSubmitSuccess(String serviceId, String successMessage);

		void showToast(String message);
	}
}
