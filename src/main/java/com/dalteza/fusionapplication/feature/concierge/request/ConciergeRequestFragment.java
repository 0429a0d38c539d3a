/*
 * The form screen for one service. onCreate reads position and the concierge model from the
 * arguments. It then links a ConciergeRequestInteractor and a ConciergeRequestPresenter, and the
 * presenter answers through this class's ConciergeRequestView methods. onViewCreated fills in the
 * title, description and custom fields of the service at position, then hands its subscriptions to
 * the presenter, which can call addSubscriptionOptions and showSubscriptionPlans. Submitting
 * validates the fields before the presenter is asked to submit. Priced results come back through
 * navigateToCommonPayment, and the payment choice there calls payForRequest.
 */
package com.dalteza.fusionapplication.feature.concierge.request;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.CbreFragment;
import com.dalteza.fusionapplication.customview.customfields.CustomFieldsContainer;
import com.dalteza.fusionapplication.customview.formfields.QuantityPriceOption;
import com.dalteza.fusionapplication.data.repository.AdHocOrderCostRepository;
import com.dalteza.fusionapplication.data.repository.ConciergeRepository;
import com.dalteza.fusionapplication.feature.concierge.ModelConcierge;
import com.dalteza.fusionapplication.feature.concierge.ModelConciergeList;
import com.dalteza.fusionapplication.feature.concierge.complete.ConciergeCompleteViewModel;
import com.dalteza.fusionapplication.feature.concierge.complete.RequestCompleteFragment;

import com.dalteza.fusionapplication.feature.payment.selectpayment.SelectPaymentMethodBottomSheet;
import com.dalteza.fusionapplication.feature.payment.selectpayment.model.PaymentMethod;
import com.dalteza.fusionapplication.feature.payment.selectpayment.model.PaymentType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The request form of one concierge service (the entry at "position" of the list's model): its
 * custom fields and, when it has any, its subscription plans. Sending it asks for the price first
 * (ConciergeRequestPresenter): a free request is sent at once, a loan ends on the completion screen
 * with its QR code, and a priced one goes on to payment.
 */
public class ConciergeRequestFragment extends CbreFragment implements ConciergeRequestPresenter.ConciergeRequestView {

    private ModelConcierge concierge;
    /**
     * Index into concierge.listConcierge; every screen method reads that same entry, so an
     * out-of-range value makes each lookup throw.
     */
    private int position;
    private ConciergeRequestPresenter presenter;
    private ConciergeRequestInteractor interactor;
    private CustomFieldsContainer fieldsContainer;
    private Button submitButton;
    private TextView plansTitle;
    private RadioGroup plansGroup;

    public static ConciergeRequestFragment newInstance(int position, ModelConcierge concierge) {
        ConciergeRequestFragment fragment = new ConciergeRequestFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putParcelable("concierge", concierge);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        position = args.getInt("position");
        concierge = args.getParcelable("concierge");
        // The interactor gets the same concierge and position as this screen, so both work on the
        // same service entry.
        interactor = new ConciergeRequestInteractor(new ConciergeRepository(), new AdHocOrderCostRepository(), concierge, position);
        presenter = new ConciergeRequestPresenter(this, interactor);
        // The interactor reports to the presenter, and the presenter drives this view; this wiring
        // is done before the view exists, so it is ready before any submit.
        interactor.setListener(presenter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_concierge_request, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ModelConciergeList service = concierge.listConcierge.get(position);
        ((TextView) view.findViewById(R.id.concierge_request_title)).setText(service.title);
        ((TextView) view.findViewById(R.id.concierge_request_description)).setText(service.description);
        fieldsContainer = view.findViewById(R.id.concierge_request_fields);
        // The parent fragment manager is handed to the fields container, which uses it for the
        // dialogs it opens.
        fieldsContainer.setCustomFields(getParentFragmentManager(), service.listFields);
        plansTitle = view.findViewById(R.id.concierge_request_plans_title);
        plansGroup = view.findViewById(R.id.concierge_request_plans);
        submitButton = view.findViewById(R.id.concierge_request_submit);
        // A null or empty buttonText keeps the label from the layout.
        if (service.buttonText != null && !service.buttonText.isEmpty()) {
            submitButton.setText(service.buttonText);
        }
        // The presenter is called only after validation passes, and getData is read at that
        // moment, so it holds the latest edits.
        submitButton.setOnClickListener(v -> fieldsContainer.validateAndRun(getParentFragmentManager(),
                () -> presenter.submitForm(fieldsContainer.getData(), service.serviceID)));
        // This runs on every view creation; addSubscriptionOptions clears the group first, so
        // repeating it does not duplicate plan rows.
        presenter.showSubscriptionOptions(service.subscriptions, service.serviceID);
    }

    @Override
    public void onDestroy() {
        // The listener is cleared before super.onDestroy, so replies that arrive later are no
        // longer passed to this screen's presenter.
        interactor.setListener(null);
        super.onDestroy();
    }

    /**
     * A priced request: its price is shown, then the payment sheet offers a card (pay now) and/or
     * paying later, as the cost allows; the choice sends the request.
     */
    @Override
    public void navigateToCommonPayment(AdHocOrderCostItem costItem, String frequency, int planId) {
        String symbol = concierge.listConcierge.get(position).currencySymbol;
        // A null symbol gives just the number. Symbol "$" and a totalCost of 9.5 give "$9.50", and
        // the default locale may print "9,50".
        String price = String.format(Locale.getDefault(), "%s%.2f", symbol == null ? "" : symbol, costItem.totalCost);
        List<PaymentType> options = new ArrayList<>();
        // A subscription plan is charged to a card, whatever the service's own pay-now setting.
        if (costItem.payNow || costItem.isSubscription) options.add(PaymentType.CARD);
        // If payNow, payLater and isSubscription are all false, the list stays empty when it is
        // passed to the sheet.
        if (costItem.payLater) options.add(PaymentType.LATER);
        // The price dialog comes first, and the payment sheet opens only on OK; with a frequency
        // of "month" the message reads "$9.50 / month".
        new AlertDialog.Builder(requireContext())
                .setMessage(frequency == null ? price : price + " / " + frequency)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    SelectPaymentMethodBottomSheet sheet = SelectPaymentMethodBottomSheet.Companion.create(options, null, null);
                    sheet.setListener(method -> {
                        if (method instanceof PaymentMethod.CardMethod) {
                            // A card's id is parsed as an int, and a non-numeric id throws
                            // NumberFormatException. Pay-later sends id 0.
                            presenter.payForRequest(Integer.parseInt(method.getId()), "pay_now");
                        } else {
                            presenter.payForRequest(0, "pay_later");
                        }
                    });
                    // Shown with the child fragment manager, so the sheet belongs to this
                    // fragment.
                    sheet.show(getChildFragmentManager(), "payment");
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void navigateToRequestCompleteScreen(ConciergeCompleteViewModel completeViewModel) {
        Activity activity = getActivity();
        // If the fragment has already lost its activity, the completion screen is not shown.
        if (activity != null) {
            RequestCompleteFragment.newInstance(completeViewModel).display(activity);
        }
    }

    @Override
    public void showAlert(int string) {
        showAlertText(getStringFromResourceWrapper(string));
    }

    private void showAlertText(String message) {
        new AlertDialog.Builder(requireContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public void addSubscriptionOptions(ArrayList<QuantityPriceOption> subscriptionOptions, String mServiceId) {
        // Cleared first, so repeated calls replace the plan rows instead of adding to them.
        plansGroup.removeAllViews();
        String symbol = concierge.listConcierge.get(position).currencySymbol;
        for (QuantityPriceOption option : subscriptionOptions) {
            RadioButton button = new RadioButton(requireContext());
            // Generated ids let the RadioGroup keep only one of these dynamically added buttons
            // checked.
            button.setId(View.generateViewId());
            Float price = option.getPrice();
            // A null price is shown as 0.00 after the symbol.
            button.setText(getStringFromResourceWrapper(R.string.feat_ordering_plan_option, option.getTitle(),
                    String.format(Locale.getDefault(), "%s%.2f", symbol == null ? "" : symbol, price == null ? 0f : price)));
            // An unavailable plan's radio button is disabled, but the notify button added below it
            // still works.
            button.setEnabled(option.isAvailable());
            button.setOnClickListener(v -> presenter.selectPlan(option.getId()));
            plansGroup.addView(button);
            if (!option.isAvailable()) {
                // A plan that can't be taken yet offers to tell the user when it can (subscriptionNotifyMe).
                Button notifyMe = new Button(requireContext());
                notifyMe.setText(R.string.concierge_plan_notify_me);
                notifyMe.setOnClickListener(v -> {
                    // The plan is selected before it is requested, so requestSelectedPlan acts on
                    // the plan whose button was tapped.
                    presenter.selectPlan(option.getId());
                    presenter.requestSelectedPlan();
                });
                plansGroup.addView(notifyMe);
            }
        }
    }

    @Override
    public void showSubscriptionPlans() {
        plansTitle.setVisibility(View.VISIBLE);
        plansGroup.setVisibility(View.VISIBLE);
    }

    @Override
    public void disableSubmitButton() {
        // No method shown here enables the button again.
        submitButton.setEnabled(false);
    }

    /** The request was sent: the server's message is shown and the form closes. */
    @Override
    public void onConciergeSubmitSuccess(String serviceId, String successMessage) {
        if (successMessage != null) {
            showShortToast(successMessage);
        }
        // The form closes whether or not a message came back.
        onBackPressed();
    }

    @Override
    public void showToast(String message) {
        showShortToast(message);
    }
}
