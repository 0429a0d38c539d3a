/*
 * Declares one abstract type that gathers the listed injector interfaces together with Hilt's
 * FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint and GeneratedComponent. Java
 * lets a class implement any number of interfaces, so a single object of a concrete subclass can
 * be cast to each injector and to each entry point. The class is abstract and declares no methods,
 * so every inject method and factory accessor it inherits stays abstract here and must be
 * implemented in a concrete subclass. An injector interface left out of the list cannot be reached
 * through this type.
 */
package com.dalteza.fusionapplication.common.base;

import com.dalteza.fusionapplication.feature.braxos.BraxosCheckUserFragment_GeneratedInjector;
import com.dalteza.fusionapplication.feature.braxos.BraxosConfirmDetailsFragment_GeneratedInjector;
import com.dalteza.fusionapplication.feature.braxos.BraxosElevatorFragment_GeneratedInjector;
import com.dalteza.fusionapplication.feature.braxos.BraxosPinFragment_GeneratedInjector;
import com.dalteza.fusionapplication.feature.braxos.BraxosResendPinBottomSheet_GeneratedInjector;
import com.dalteza.fusionapplication.feature.concierge.myrequests.ConciergeMyRequestsInjector;
import com.dalteza.fusionapplication.feature.documents.DocumentLibraryFragmentInjector;
import com.dalteza.fusionapplication.feature.documents.DocumentOptionsSheetInjector;
import com.dalteza.fusionapplication.feature.events.checkout.EventcheckoutFragmentInjector;
import com.dalteza.fusionapplication.feature.loadingbay.bays.LoadingBayListFragmentInjector;
import com.dalteza.fusionapplication.feature.loadingbay.myrequests.MyBayRequestsFragmentInjector;
import com.dalteza.fusionapplication.feature.loadingbay.request.LoadingBayRequestFragmentInjector;
import com.dalteza.fusionapplication.feature.mobileaccess.troubleregistering.TroubleRegisteringInjector;
import com.dalteza.fusionapplication.feature.openpath.OpenpathCheckUserFragmentInjector;
import com.dalteza.fusionapplication.feature.openpath.OpenpathListDoorsFragmentInjector;
import com.dalteza.fusionapplication.feature.openpath.OpenpathSettingsBottomSheetInjector;
import com.dalteza.fusionapplication.feature.ordering.ordersummary.OrderSummaryFragmentInjector;
import com.dalteza.fusionapplication.feature.ordering.tipping.OrderTippingBottomSheetInjector;
import com.dalteza.fusionapplication.feature.payment.addcard.AddCardSheetInjector;
import com.dalteza.fusionapplication.feature.payment.checkout.CheckoutFragmentInjector;
import com.dalteza.fusionapplication.feature.payment.managecards.ManageCardsFragmentInjector;
import com.dalteza.fusionapplication.feature.payment.selectpayment.SelectPaymentMethodInjector;
import com.dalteza.fusionapplication.feature.proxy.authentication.ProxyAuthenticationInjector;
import com.dalteza.fusionapplication.feature.proxy.cards.ProxyCardsInjector;
import com.dalteza.fusionapplication.feature.proxy.checkuser.ProxyCheckUserInjector;
import com.dalteza.fusionapplication.feature.proxy.registration.ProxyRegistrationFragmentComponent;
import com.dalteza.fusionapplication.feature.proxy.settings.ProxySettingsBottomSheetComponent;
import com.dalteza.fusionapplication.feature.qrdisplay.QrDisplayFragmentComponent;
import com.dalteza.fusionapplication.feature.qrscanner.QrScannerInjector;
import com.dalteza.fusionapplication.feature.scanservice.conciergeconfirmation.ScanConfirmationInjector;
import com.dalteza.fusionapplication.feature.sharedspace.bookedspace.BookedSpaceFragmentInjector;
import com.dalteza.fusionapplication.feature.sharedspace.calendar.SpaceCalendarInjector;
import com.dalteza.fusionapplication.feature.sharedspace.filter.SpaceFilterInjector;
import com.dalteza.fusionapplication.feature.subscription.details.SubscriptionDetailsFragmentInjector;
import com.dalteza.fusionapplication.feature.taxi.TaxiInjector;
import com.dalteza.fusionapplication.feature.taxi.TaxiFragmentInjector;
import com.dalteza.fusionapplication.feature.tsr.landing.TsrLandingInjector;
import com.dalteza.fusionapplication.feature.tsr.request.TsrRequestFragmentInjector;
import com.dalteza.fusionapplication.feature.tsr.requestgroups.TsrRequestGroupsFragmentInjector;
import com.dalteza.fusionapplication.feature.tsr.requests.TsrRequestsFragmentInjector;
import com.dalteza.fusionapplication.feature.vms.invitationdetails.VmsInvitationDetailsInjector;
import com.dalteza.fusionapplication.feature.vms.invitations.VmsInvitationsInjector;
import com.dalteza.fusionapplication.feature.vms.request.VmsRequestInjector;

/**
 * FragmentEntryPoint is the hook Hilt uses to obtain the default view model factory for fragments,
 * and GeneratedComponent marks the type as a Hilt component. Sitting in Hilt's fragment scope, its
 * injectors see the bindings of that scope and of the activity, activity-retained and singleton
 * components above it, which BaseFragment, BaseViewModel and ApplicationComponent declare. Two
 * injectors that declare a method with the same signature merge into one method, which Java allows
 * when the return types are compatible.
 */
public abstract class BaseActivity implements BraxosCheckUserFragment_GeneratedInjector,
        BraxosConfirmDetailsFragment_GeneratedInjector,
        BraxosElevatorFragment_GeneratedInjector,
        BraxosPinFragment_GeneratedInjector,
        BraxosResendPinBottomSheet_GeneratedInjector,
        ConciergeMyRequestsInjector,
        DocumentLibraryFragmentInjector,
        DocumentOptionsSheetInjector,
        EventcheckoutFragmentInjector,
        LoadingBayListFragmentInjector,
        MyBayRequestsFragmentInjector,
        LoadingBayRequestFragmentInjector,
        TroubleRegisteringInjector ,
        OpenpathCheckUserFragmentInjector,
        OpenpathListDoorsFragmentInjector,
        OpenpathSettingsBottomSheetInjector,
        OrderSummaryFragmentInjector,
        OrderTippingBottomSheetInjector,
        AddCardSheetInjector,
        CheckoutFragmentInjector,
        ManageCardsFragmentInjector,
        SelectPaymentMethodInjector,
        ProxyAuthenticationInjector,
        ProxyCardsInjector,
        ProxyCheckUserInjector,
        ProxyRegistrationFragmentComponent,
        ProxySettingsBottomSheetComponent,
        QrDisplayFragmentComponent,
        QrScannerInjector,
        ScanConfirmationInjector,
        BookedSpaceFragmentInjector,
        SpaceCalendarInjector,
        SpaceFilterInjector,
        SubscriptionDetailsFragmentInjector,
        TaxiInjector,
        TaxiFragmentInjector,
        TsrLandingInjector,
        TsrRequestFragmentInjector,
        TsrRequestGroupsFragmentInjector,
        TsrRequestsFragmentInjector,
        VmsInvitationDetailsInjector,
        VmsInvitationsInjector,
        VmsRequestInjector,
        dagger.hilt.android.components.FragmentComponent,
        dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.FragmentEntryPoint,
        dagger.hilt.internal.GeneratedComponent {
}
