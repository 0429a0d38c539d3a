/*
 * Shows one shared space, lets the user fill in a booking form, custom fields and policy
 * acceptances, and either submits the booking or hands it to checkout. onCreate reads the
 * arguments and wires a BookSpacePresenter to a BookSpaceViewBinder. The binder serves both as
 * this fragment's presenter and as the view the interactor reports to, and it calls back through
 * the BookSpaceScreen methods overridden here. onViewCreated asks for the space, showThisSpace
 * binds it and the Book Now button, and a tap runs validation, an optional policy submission and
 * then submitBooking. Filter selections passed in are used once to prefill the form from the
 * availability list and are then dropped.
 */
package com.dalteza.fusionapplication.feature.sharedspace.book;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.ConfirmationFragment;
import com.dalteza.fusionapplication.common.base.CbreFragment;
import com.dalteza.fusionapplication.customview.CustomMaterialButton;
import com.dalteza.fusionapplication.customview.ExternalLinksView;
import com.dalteza.fusionapplication.customview.InfoLabelView;
import com.dalteza.fusionapplication.customview.TsAndCsView;
import com.dalteza.fusionapplication.customview.customfields.CustomFieldsContainer;
import com.dalteza.fusionapplication.customview.imageslider.ImageSlider;
import com.dalteza.fusionapplication.data.Timer;
import com.dalteza.fusionapplication.data.model.ExternalLinksFieldsModel;
import com.dalteza.fusionapplication.data.model.request.sharedspace.BookSpaceRequest;
import com.dalteza.fusionapplication.data.policy.Policy;
import com.dalteza.fusionapplication.data.repository.AdHocOrderCostRepository;
import com.dalteza.fusionapplication.data.repository.PolicyRepository;
import com.dalteza.fusionapplication.data.repository.SharedSpaceRepository;
import com.dalteza.fusionapplication.feature.concierge.request.AdHocOrderCostItem;
import com.dalteza.fusionapplication.feature.payment.checkout.CheckoutFragment;
import com.dalteza.fusionapplication.feature.payment.checkout.CheckoutInfo;
import com.dalteza.fusionapplication.feature.payment.selectpayment.model.PaymentType;
import com.dalteza.fusionapplication.feature.sharedspace.calendar.SpaceAvailabilityItem;
import com.dalteza.fusionapplication.feature.sharedspace.calendar.SpaceCalendarFragment;
import com.dalteza.fusionapplication.feature.sharedspace.filter.model.FilterSelections;
import com.dalteza.fusionapplication.feature.sharedspace.model.FormInputModel;
import com.dalteza.fusionapplication.feature.sharedspace.sharedspace.SharedSpaceFragment;
import com.dalteza.fusionapplication.feature.sharedspace.view.SharedSpaceBookingFormView;
import com.dalteza.fusionapplication.feature.sharedspace.view.SharedSpaceDescriptionView;
import com.dalteza.fusionapplication.utility.FragmentUtil;
import com.dalteza.fusionapplication.utility.StringUtils;
import com.dalteza.fusionapplication.utility.UiUtils;
import com.dalteza.fusionapplication.utility.ViewUtils;
import com.dalteza.fusionapplication.utility.analytics.AnalyticsTracker;
import com.dalteza.fusionapplication.utility.analytics.model.EventCategory;
import com.dalteza.fusionapplication.utility.analytics.model.EventName;
import com.dalteza.fusionapplication.utility.analytics.model.EventParameter;
import com.dalteza.fusionapplication.utility.analytics.model.ScreenName;

import spacetext.SpaceBookingText;
import timber.log.Timber;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BookSpaceFragment extends CbreFragment implements BookSpaceViewBinder.BookSpaceScreen {

    /**
     * Despite its name, this holds the BookSpaceViewBinder, not the BookSpacePresenter. Every call
     * from this fragment goes through it.
     */
    private BookSpaceViewBinder presenter;

    private ScrollView cvSpaceContainer;

    private CustomFieldsContainer customFieldsContainer;

    private CustomMaterialButton bookNowBtn;

    private SharedSpaceBookingFormView sharedSpaceBookingFormView;

    private ImageSlider imageSlider;

    private SharedSpaceDescriptionView spaceDescriptionView;

    private InfoLabelView requiresApprovalLabel;
    private String spaceId;
    private String screenTitle;
    private FilterSelections filterSelections;

    private FormInputModel formInputModel;

    private TsAndCsView privacyView;
    private TsAndCsView termsView;
    private Policy privacyPolicy;
    private Policy terms;

    private ExternalLinksView externalLinksView;

    /**
     * Set from the loaded item in showThisSpace. It is true when either payNow or payLater is
     * offered, and it decides which PaymentMethod book() uses.
     */
    private boolean requiresPayment = false;
    /**
     * Read from the SPACE_POSITION_KEY argument, which getInt turns into 0 when the key is absent.
     * It is only passed on to the calendar screen.
     */
    private int position;

    /**
     * Waits until the context is ready and lets customFieldsContainer validate with the parent
     * fragment manager. Only then does it submit the form data and the custom field data. Spaces
     * that need payment submit with PaymentMethod.NOW, and all others use BOOK_NOW.
     */
    private void book() {
        UiUtils.runWhenReady(getContext(), () ->
                customFieldsContainer.validateAndRun(getParentFragmentManager(), () -> {
                    if (requiresPayment) {
                        presenter.submitBooking(sharedSpaceBookingFormView.getFormData(), customFieldsContainer.getData(),
                                BookSpaceRequest.PaymentMethod.NOW);
                    } else {
                        presenter.submitBooking(sharedSpaceBookingFormView.getFormData(), customFieldsContainer.getData(),
                                BookSpaceRequest.PaymentMethod.BOOK_NOW);
                    }
                }));
    }

    /**
     * Opens the link through ViewUtils, with the space name and id as analytics parameters under
     * the spaces event category. The trailing argument is passed as null.
     */
    private void handleExternalLinkPress(BookSpaceItem item, ExternalLinksFieldsModel link) {
        ViewUtils.openExternalLink(
                requireContext(),
                link,
                EventParameter.SPACE_NAME.getKey(),
                item.title,
                EventParameter.SPACE_ID.getKey(),
                EventCategory.SPACES.getKey(),
                item.spaceId,
                null
        );

    }

    public BookSpaceFragment() {
    }

    /**
     * Both optional arguments are stored only when non-null. Otherwise onCreate's getSerializable
     * and getParcelable return null and the prefill paths are skipped.
     */
    public static BookSpaceFragment newInstance(String bookedSpaceId, String screenTitle, FormInputModel formInputModel, FilterSelections filterSelections) {

        Bundle args = new Bundle();
        args.putString("space_id_key", bookedSpaceId);
        args.putString("screen_title", screenTitle);
        if (formInputModel != null) {
            args.putSerializable("FORM_INPUT_MODEL_KEY", formInputModel);
        }
        if (filterSelections != null) {
            args.putParcelable("filter_selections", filterSelections);
        }
        BookSpaceFragment fragment = new BookSpaceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean onBackPressed() {
        // Prefers going back to the SharedSpaceFragment entry in the back stack. The default back
        // handling runs only when popBackStackTo reports false.
        return FragmentUtil.popBackStackTo(SharedSpaceFragment.class, this) || super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            position = args.getInt("SPACE_POSITION_KEY");
            spaceId = args.getString("space_id_key");
            screenTitle = args.getString("screen_title");
            formInputModel = (FormInputModel) args.getSerializable("FORM_INPUT_MODEL_KEY");
            filterSelections = args.getParcelable("filter_selections");
        }
        // The binder is built around the interactor and then attached back to it as its view.
        // Results from the repositories therefore flow from the interactor to the binder to this
        // fragment.
        var interactor = new BookSpacePresenter(spaceId, cbreConfig.getConfig().currencySymbol,
                new SharedSpaceRepository(), new AdHocOrderCostRepository(), cbreConfig.getConfig().dateFormats, new PolicyRepository());
        presenter = new BookSpaceViewBinder(this, interactor);
        interactor.attachView(presenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_book_space, container, false);
    }

    /**
     * Screen callback that starts the booking. It and validateAndSubmitData are the only two
     * callers of book().
     */
    @Override
    public void onTnCsAccepted() {
        book();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (cbreToolbar != null) {
            cbreToolbar.setTitle(screenTitle);
        }
        UiUtils.runWhenReady(getContext(), () -> presenter.loadSpace());
        cvSpaceContainer = view.findViewById(R.id.cv_space);
        customFieldsContainer = view.findViewById(R.id.customFieldsContainer);
        bookNowBtn = view.findViewById(R.id.book_now_btn);
        imageSlider = view.findViewById(R.id.image_slider);
        spaceDescriptionView = view.findViewById(R.id.space_description_view);
        sharedSpaceBookingFormView = view.findViewById(R.id.space_booking_form);
        privacyView = view.findViewById(R.id.privacyPolicyView);
        termsView = view.findViewById(R.id.termsPolicyView);
        externalLinksView = view.findViewById(R.id.externalLinksView);
        requiresApprovalLabel = view.findViewById(R.id.requiresApprovalLabel);
        AnalyticsTracker.setCurrentScreen(getActivity(), ScreenName.SPACES_BOOKING.getKey());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with request code 533, RESULT_OK and non-null data replaces the pending form
        // model. That model is applied and cleared the next time showThisSpace runs.
        if (requestCode == 533 && resultCode == Activity.RESULT_OK && data != null) {
            formInputModel = (FormInputModel) data.getSerializableExtra("FORM_INPUT_DATA_KEY");
        }
    }

    /**
     * Nothing happens if validation fails. When a privacy policy or terms exist, the policies are
     * submitted and book() is not called here, which leaves booking to onTnCsAccepted. When
     * neither exists, booking starts at once.
     */
    private void validateAndSubmitData() {
        if (validateForms()) {
            if (privacyPolicy != null || terms != null) {
                UiUtils.runWhenReady(requireContext(), () -> presenter.submitPolicies(privacyPolicy, terms));
            } else {
                book();
            }
        }
    }

    /**
     * Runs every check before deciding, so each invalid policy view gets marked, but it scrolls to
     * at most one problem and the booking form takes precedence over custom fields. A policy
     * counts as invalid only when it exists, is mandatory and its view is not accepted. An
     * optional policy left unaccepted does not block booking.
     */
    private boolean validateForms() {
        boolean isValid;
        var formsData = sharedSpaceBookingFormView.validateFormData();
        var customFieldsData = customFieldsContainer.validateCustomFields();
        boolean privacyTsAndCsInvalid = privacyPolicy != null && privacyPolicy.isMandatory && !privacyView.isAccepted();
        boolean termsTsAndCsInvalid = terms != null && terms.isMandatory && !termsView.isAccepted();
        if (!formsData.first) {
            cvSpaceContainer.scrollTo(0, sharedSpaceBookingFormView.validateFormData().second.getTop());
        } else if (!customFieldsData.isValid()) {
            View invalidField = (View) customFieldsContainer.validateCustomFields().getInvalidField();
            // The container's top is added to the invalid field's top to give the scroll offset
            // inside the ScrollView.
            cvSpaceContainer.scrollTo(0, customFieldsContainer.getTop() + invalidField.getTop());
        }
        if (privacyTsAndCsInvalid) {
            // Rebinding with the third argument true marks the view after a failed check.
            // showThisSpace binds the same policy with false.
            privacyView.bind(privacyPolicy, true, true, () -> null);
        }
        if (termsTsAndCsInvalid) {
            // The second argument is true only when there is no privacy policy, which matches the
            // binding in showThisSpace.
            termsView.bind(terms, privacyPolicy == null, true, () -> null);
        }

        isValid = formsData.first && customFieldsData.isValid() && !privacyTsAndCsInvalid && !termsTsAndCsInvalid;
        return isValid;
    }

    /**
     * Binds a loaded space. A null item leaves the screen untouched.
     */
    @Override
    public void showThisSpace(BookSpaceItem item) {
        if (item != null) {
            if (cbreToolbar != null && StringUtils.hasText(item.title)) {
                cbreToolbar.setTitle(item.title);
            }
            // Example: with payNow false and payLater true, requiresPayment is still set. book()
            // then uses PaymentMethod.NOW, and doPayNow would list only the LATER option.
            requiresPayment = item.payLater || item.payNow;
            // Display-only spaces hide the form, the custom fields and the button together, so no
            // booking can be started from this screen.
            if (item.isDisplayOnly) {
                sharedSpaceBookingFormView.setVisibility(View.GONE);
                customFieldsContainer.setVisibility(View.GONE);
                bookNowBtn.setVisibility(View.GONE);
            } else {
                sharedSpaceBookingFormView.setVisibility(View.VISIBLE);
                customFieldsContainer.setVisibility(View.VISIBLE);
                bookNowBtn.setVisibility(View.VISIBLE);
            }
            if (StringUtils.isNotEmpty(item.externalLinks.getLinks())) {
                externalLinksView.setVisibility(View.VISIBLE);
            } else {
                externalLinksView.setVisibility(View.GONE);
            }
            // The analytics event name for link taps depends on whether the space is bookable.
            EventName eventName = item.isDisplayOnly? EventName.EXT_LINK_NON_BOOKABLE_INFO : EventName.EXT_LINK_BOOKABLE_INFO;
            externalLinksView.bindLinks(item.externalLinks, eventName, EventCategory.SPACES,
                    (link) -> handleExternalLinkPress(item, link));

            if (item.doesRequireApproval) {
                requiresApprovalLabel.setVisibility(View.VISIBLE);
            } else {
                requiresApprovalLabel.setVisibility(View.GONE);
            }
            cvSpaceContainer.setVisibility(View.VISIBLE);
            // The click listener is set only here, so the button does nothing until a space has
            // been bound.
            bookNowBtn.setOnClickListener((view) -> validateAndSubmitData());
            imageSlider.setImages(item.imageSlider, item.title, item.location);
            spaceDescriptionView.setDetails(
                    getStringFromResourceWrapper(R.string.spaces_seats_upto, item.seats),
                    item.feeAndPeriod,
                    item.description,
                    item.features,
                    SpaceBookingText.bookingDurationLimits(item.minimumBookingMinutes, item.maximumBookingMinutes, getContext()),
                    SpaceBookingText.bookingCutoff(item.bookingCutoffMinutes, getContext()));
            sharedSpaceBookingFormView.setBookingLimits(
                    item.seatsCapacity,
                    item.blockInMinute,
                    item.minBookingDuration,
                    item.maxBookingDuration,
                    getParentFragmentManager());
            // Opening the calendar passes the stored position and the space's advance-booking days
            // to SpaceCalendarFragment.
            sharedSpaceBookingFormView.setCallBackListener(() -> SpaceCalendarFragment.newInstance(
                    item.spaceId, position, screenTitle, item.bookingDaysAdvanced).display(getActivity()));
            // A pending form model, from the arguments or from onActivityResult, is applied once
            // and then cleared so that a later rebind does not apply it again.
            if (sharedSpaceBookingFormView != null && formInputModel != null) {
                sharedSpaceBookingFormView.setFormInputModel(formInputModel);
                formInputModel = null;
            }
            customFieldsContainer.setCustomFields(getParentFragmentManager(), item.customFields);
            // Filter selections trigger an availability load for the filter's date, parsed as
            // yyyy-MM-dd in Locale.US. A parse failure is only logged, and no load happens. The
            // selections stay set until showAvailabilityList uses them.
            if (filterSelections != null) {
                Date date;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                try {
                    date = sdf.parse(filterSelections.date);
                    if (date != null) {
                        var calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        presenter.loadAvailability(calendar);
                    }
                } catch (Exception e) {
                    Timber.e(e);
                }
            }
            // Both policies are stored for validateForms and validateAndSubmitData. A null policy
            // leaves its view unbound and skips its checks.
            privacyPolicy = item.privacyPolicy;
            terms = item.terms;
            if (privacyPolicy != null) {
                privacyView.bind(privacyPolicy, true,
                        false, () -> null);
            }
            if (terms != null) {
                termsView.bind(terms, privacyPolicy == null, false, () -> null);
            }
        }
    }

    @Override
    public void doPayNow(BookSpaceRequest bookSpaceRequest, double totalPrice, String currency, BookSpaceItem bookSpaceItem, AdHocOrderCostItem priceBreakdown) {
        // The checkout offers CARD when payNow is set and LATER when payLater is set, in that
        // order. With both flags false the list is empty.
        var paymentMethods = new ArrayList<PaymentType>();
        if (bookSpaceItem.payNow) {
            paymentMethods.add(PaymentType.CARD);
        }
        if (bookSpaceItem.payLater) {
            paymentMethods.add(PaymentType.LATER);
        }
        // Capture fields are copied into a new ArrayList, or passed as null when the request has
        // none. The currency symbol comes from the app config.
        CheckoutFragment.newInstance(new CheckoutInfo.SpacesCheckoutInfo(
                getStringFromResourceWrapper(R.string.spaces_checkout_title),
                bookSpaceItem.title,
                bookSpaceRequest.selectedDate,
                bookSpaceRequest.startTime,
                bookSpaceRequest.durationInMinutes,
                bookSpaceItem.location,
                bookSpaceItem.feeAndPeriod,
                bookSpaceItem.doesRequireApproval,
                cbreConfig.getConfig().currencySymbol,
                paymentMethods,
                bookSpaceItem.spaceId,
                bookSpaceRequest.numberOfAttendees,
                bookSpaceRequest.captureFields == null ? null : new ArrayList(bookSpaceRequest.captureFields),
                bookSpaceItem.discountExpiryInfo
        ), priceBreakdown).display(requireActivity());
    }

    /**
     * Hides the whole space container, including the form and the details.
     */
    @Override
    public void hideThisSpace() {
        cvSpaceContainer.setVisibility(View.GONE);
    }

    /**
     * The confirmation text depends on whether a single booking was made, and it reuses the
     * checkout title string.
     */
    @Override
    public void presentBookingSuccess(boolean isSingleBooking) {
        ConfirmationFragment.newInstance(SpaceBookingText.bookingConfirmation(resourceWrapper, isSingleBooking, getStringFromResourceWrapper(R.string.spaces_checkout_title), true)).display(requireActivity());
    }

    /**
     * Prefills the booking form from the stored filter selections and then drops them, so this
     * runs at most once. Without selections the list is ignored. When selections exist the list
     * must be non-null, because its size is read.
     */
    @Override
    public void showAvailabilityList(List<SpaceAvailabilityItem> spaceAvailabilityItems) {
        if (filterSelections != null) {
            SpaceAvailabilityItem availabilityItem = null;
            if (spaceAvailabilityItems.size() == 1) {
                //If only one item came in the list we autoselect that
                availabilityItem = spaceAvailabilityItems.get(0);
            } else {
                // Otherwise the first slot whose range holds the filter start time wins, with both
                // ends inclusive. Example: with toMinutes values of start 540 and end 660, a
                // filter start of 600 or 660 matches and 661 does not. An empty list leaves no
                // slot selected.
                for (SpaceAvailabilityItem item : spaceAvailabilityItems) {
                    Timer startTime = new Timer(item.startTime);
                    Timer endTime = new Timer(item.endTime);
                    Timer filterStartTime = new Timer(filterSelections.startTime);
                    if (filterStartTime.toMinutes() >= startTime.toMinutes() && filterStartTime.toMinutes() <= endTime.toMinutes()) {
                        availabilityItem = item;
                        break;
                    }
                }
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date date = null;
            try {
                date = sdf.parse(filterSelections.date);
            } catch (Exception e) {
                Timber.e(e);
            }
            // The form is filled only when the date parsed and a slot was chosen. Otherwise the
            // selections are dropped without any prefill.
            if (date != null && availabilityItem != null) {
                var startTime = new Timer(availabilityItem.startTime);
                var endTime = new Timer(availabilityItem.endTime);
                var durationBetweenCurrentSelection = endTime.minutesBetween(startTime);
                var availabilityDuration = new Timer(durationBetweenCurrentSelection);
                Timer filterStartTime = new Timer(filterSelections.startTime);
                Timer filterDuration = new Timer(filterSelections.durationMinutes);
                Integer filterAttendees = filterSelections.capacity;
                // The model combines the slot's start and length with the filter's own start,
                // duration and attendees. A missing capacity is passed as -1.
                var formData = new FormInputModel(date, startTime, availabilityDuration, filterAttendees != null ? filterAttendees : -1, filterStartTime, filterDuration);
                sharedSpaceBookingFormView.setFormInputModel(formData);
            }
        }
        filterSelections = null;
    }
}
