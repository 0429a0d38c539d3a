/*
 * Wires the app's object graph for Hilt as a chain of nested components, each made by a builder
 * that receives its parent: the root (application), then activity-retained, activity, fragment and
 * ViewModel. Hilt asks the root for a retained builder, the retained component for activity
 * builders, and the activity component for fragment builders and for the ViewModel factory inputs;
 * the ViewModel factory builds one ViewModelComponentImpl per SavedStateHandle. ViewModels are
 * found by class name: a key set assembled from 34 key-provider calls, and a provider map of 34
 * class names whose int ids pick a constructor in one switch. Apart from the retained lifecycle,
 * which DoubleCheck memoizes, no accessor stores its result; each call runs its factory calls
 * again.
 */
package com.dalteza.fusionapplication.common.base;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import app.di.AppModule;
import app.di.BuildingDataFactory;
import app.di.ContextServiceFactory;
import app.di.DateFormatsFactory;
import app.di.GsonFactory;
import app.di.HostApiFactory;
import app.di.HttpClientFactory;
import app.di.LocalRepositoryFactory;
import app.di.LoggingInterceptorFactory;
import app.di.MobileAccessFactory;
import app.di.OkHttpBuilderFactory;
import app.di.OkHttpClientFactory;
import app.di.HomeRepositoryFactory;
import app.di.OpenPathApiFactory;
import app.di.OpenPathFactory;
import app.di.AppDataRepositoryFactory;
import app.di.ConciergeRepositoryFactory;
import app.di.AppConfigRepositoryFactory;
import app.di.RetrofitClientFactory;
import app.di.RetrofitUrlClientFactory;
import app.di.ScanForDoorsStoreFactory;
import app.di.BraxosBaseUrlFactory;
import app.di.ContextComponentFactory;
import app.di.SessionRepositoryFactory;
import app.di.SessionServiceFactory;
import app.di.StringValueFactory;
import app.di.UserModelFactory;
import app.di.BraxosApiFactory;
import app.di.BraxosServiceFactory;
import app.di.BraxosStoreFactory;

import com.dalteza.fusionapplication.common.MainActivity;
import com.dalteza.fusionapplication.data.HostApi;
import com.dalteza.fusionapplication.data.model.BuildingDataModel;
import com.dalteza.fusionapplication.data.model.UserModel;
import com.dalteza.fusionapplication.data.model.response.DateFormats;
import com.dalteza.fusionapplication.data.repository.MotherAppTaxiRepository;
import com.dalteza.fusionapplication.data.repository.ProxyUserRepositoryImpl;
import com.dalteza.fusionapplication.data.repository.TsrRepositoryImpl;
import com.dalteza.fusionapplication.data.repository.VisitorRepositoryImpl;
import com.dalteza.fusionapplication.data.repository.DocumentRepositoryImpl;
import com.dalteza.fusionapplication.data.repository.LoadingBayRepository;
import com.dalteza.fusionapplication.data.repository.MobileAccessRepository;
import com.dalteza.fusionapplication.data.repository.PaymentRepository;
import com.dalteza.fusionapplication.feature.braxos.BraxosApiService;
import com.dalteza.fusionapplication.feature.braxos.BraxosBeaconScanner;
import com.dalteza.fusionapplication.feature.braxos.BraxosCheckUserFragment;
import com.dalteza.fusionapplication.feature.braxos.BraxosConfirmDetailsFragment;
import com.dalteza.fusionapplication.feature.braxos.BraxosElevatorFragment;
import com.dalteza.fusionapplication.feature.braxos.BraxosElevatorViewModel;
import com.dalteza.fusionapplication.feature.braxos.BraxosElevatorViewModelNameProvider;
import com.dalteza.fusionapplication.feature.braxos.BraxosHostApi;
import com.dalteza.fusionapplication.feature.braxos.BraxosPinFragment;
import com.dalteza.fusionapplication.feature.braxos.BraxosProvisioningViewModel;
import com.dalteza.fusionapplication.feature.braxos.BraxosProvisioningViewModelNameProvider;
import com.dalteza.fusionapplication.feature.braxos.BraxosRepository;
import com.dalteza.fusionapplication.feature.braxos.BraxosResendPinBottomSheet;
import com.dalteza.fusionapplication.feature.concierge.myrequests.ConciergeRequestsFragment;
import com.dalteza.fusionapplication.feature.concierge.myrequests.ConciergeRequestsViewModel;
import com.dalteza.fusionapplication.feature.concierge.myrequests.ConciergeRequestsViewModelKeyProvider;
import com.dalteza.fusionapplication.feature.documents.DocumentLibraryFragment;
import com.dalteza.fusionapplication.feature.documents.DocumentLibraryViewModel;
import com.dalteza.fusionapplication.feature.documents.DocumentLibraryViewModelNameProvider;
import com.dalteza.fusionapplication.feature.documents.DocumentOptionsSheet;
import com.dalteza.fusionapplication.feature.events.checkout.EventcheckoutFragment;
import com.dalteza.fusionapplication.feature.events.checkout.EventcheckoutFragmentMembersInjector;
import com.dalteza.fusionapplication.feature.loadingbay.bays.LoadingBayListFragment;
import com.dalteza.fusionapplication.feature.loadingbay.bays.LoadingBaysViewModel;
import com.dalteza.fusionapplication.feature.loadingbay.bays.LoadingBaysViewModelClassNameProvider;
import com.dalteza.fusionapplication.feature.loadingbay.myrequests.MyBayRequestsFragment;
import com.dalteza.fusionapplication.feature.loadingbay.myrequests.MyBayRequestsViewModel;
import com.dalteza.fusionapplication.feature.loadingbay.myrequests.MyBayRequestsViewModelClassNameProvider;
import com.dalteza.fusionapplication.feature.loadingbay.request.LoadingBayRequestFragment;
import com.dalteza.fusionapplication.feature.loadingbay.request.LoadingBayRequestViewModel;
import com.dalteza.fusionapplication.feature.loadingbay.request.LoadingBayRequestViewModelClassNameProvider;
import com.dalteza.fusionapplication.feature.mobileaccess.BuildingAccessApiImpl;
import com.dalteza.fusionapplication.feature.mobileaccess.MobileAccessController;
import com.dalteza.fusionapplication.feature.mobileaccess.settings.MobileAccessScanForDoorsDataStore;
import com.dalteza.fusionapplication.feature.mobileaccess.troubleregistering.MobileAccessTroubleRegisteringFragment;
import com.dalteza.fusionapplication.feature.mobileaccess.troubleregistering.MobileAccessTroubleRegisteringViewModel;
import com.dalteza.fusionapplication.feature.mobileaccess.troubleregistering.MobileAccessTroubleRegisteringViewModelKeyProvider;
import com.dalteza.fusionapplication.feature.openpath.OpenpathApi;
import com.dalteza.fusionapplication.feature.openpath.OpenpathCheckUserFragment;
import com.dalteza.fusionapplication.feature.openpath.OpenpathListDoorViewModel;
import com.dalteza.fusionapplication.feature.openpath.OpenpathListDoorViewModelNameProvider;
import com.dalteza.fusionapplication.feature.openpath.OpenpathListDoorsFragment;
import com.dalteza.fusionapplication.feature.openpath.OpenpathProvisioningViewModel;
import com.dalteza.fusionapplication.feature.openpath.OpenpathProvisioningViewModelNameProvider;
import com.dalteza.fusionapplication.feature.openpath.OpenpathRepository;
import com.dalteza.fusionapplication.feature.openpath.OpenpathSettingsBottomSheet;
import com.dalteza.fusionapplication.feature.openpath.OpenpathSettingsViewModel;
import com.dalteza.fusionapplication.feature.openpath.OpenpathSettingsViewModelNameProvider;
import com.dalteza.fusionapplication.feature.openpath.OpenpathViewModel;
import com.dalteza.fusionapplication.feature.ordering.ordersummary.OrderSummaryFragment;
import com.dalteza.fusionapplication.feature.ordering.ordersummary.OrderSummaryFragmentMembersInjector;
import com.dalteza.fusionapplication.feature.ordering.tipping.OrderTippingBottomSheet;
import com.dalteza.fusionapplication.feature.ordering.tipping.OrderTippingBottomSheetMembersInjector;
import com.dalteza.fusionapplication.feature.ordering.vendordetails.RitualAuthActivity;
import com.dalteza.fusionapplication.feature.payment.addcard.AddCardSheet;
import com.dalteza.fusionapplication.feature.payment.addcard.AddCardViewModel;
import com.dalteza.fusionapplication.feature.payment.addcard.AddCardViewModelKeyProvider;
import com.dalteza.fusionapplication.feature.payment.checkout.CheckoutFragment;
import com.dalteza.fusionapplication.feature.payment.checkout.CheckoutViewModel;
import com.dalteza.fusionapplication.feature.payment.checkout.CheckoutViewModelKeyProvider;
import com.dalteza.fusionapplication.feature.payment.managecards.ManageCardsFragment;
import com.dalteza.fusionapplication.feature.payment.managecards.ManageCardsViewModel;
import com.dalteza.fusionapplication.feature.payment.managecards.ManageCardsViewModelKeyProvider;
import com.dalteza.fusionapplication.feature.payment.selectpayment.SelectPaymentMethodBottomSheet;
import com.dalteza.fusionapplication.feature.payment.selectpayment.SelectPaymentMethodViewModel;
import com.dalteza.fusionapplication.feature.payment.selectpayment.SelectPaymentMethodViewModelKeyFactory;
import com.dalteza.fusionapplication.feature.proxy.authentication.ProxyAuthenticationFragment;
import com.dalteza.fusionapplication.feature.proxy.authentication.ProxyAuthenticationViewModel;
import com.dalteza.fusionapplication.feature.proxy.authentication.ProxyAuthenticationViewModelKeyFactory;
import com.dalteza.fusionapplication.feature.proxy.cards.ProxyCardsFragment;
import com.dalteza.fusionapplication.feature.proxy.cards.ProxyCardsViewModel;
import com.dalteza.fusionapplication.feature.proxy.cards.ProxyCardsViewModelKeyFactory;
import com.dalteza.fusionapplication.feature.proxy.checkuser.ProxyCheckUserFragment;
import com.dalteza.fusionapplication.feature.proxy.checkuser.ProxyCheckUserViewModel;
import com.dalteza.fusionapplication.feature.proxy.checkuser.ProxyCheckUserViewModelKeyFactory;
import com.dalteza.fusionapplication.feature.proxy.registration.ProxyRegistrationFragment;
import com.dalteza.fusionapplication.feature.proxy.registration.ProxyRegistrationViewModel;
import com.dalteza.fusionapplication.feature.proxy.registration.ProxyRegistrationViewModelKeyProvider;
import com.dalteza.fusionapplication.feature.proxy.settings.ProxySettingsBottomSheet;
import com.dalteza.fusionapplication.feature.proxy.settings.ProxySettingsViewModel;
import com.dalteza.fusionapplication.feature.proxy.settings.ProxySettingsViewModelKeyProvider;
import com.dalteza.fusionapplication.feature.qrdisplay.QrDisplayFragment;
import com.dalteza.fusionapplication.feature.qrdisplay.QrDisplayViewModel;
import com.dalteza.fusionapplication.feature.qrdisplay.QrDisplayViewModelKeyProvider;
import com.dalteza.fusionapplication.feature.qrscanner.QrScannerFragment;
import com.dalteza.fusionapplication.feature.qrscanner.QrScannerViewModel;
import com.dalteza.fusionapplication.feature.qrscanner.QrScannerViewModelKeyProvider;
import com.dalteza.fusionapplication.feature.scanservice.conciergeconfirmation.ScanConfirmationFragment;
import com.dalteza.fusionapplication.feature.scanservice.conciergeconfirmation.ScanConfirmationViewModel;
import com.dalteza.fusionapplication.feature.scanservice.conciergeconfirmation.ScanConfirmationViewModelKeyFactory;
import com.dalteza.fusionapplication.feature.sharedspace.bookedspace.BookedSpaceFragment;
import com.dalteza.fusionapplication.feature.sharedspace.bookedspace.BookedSpaceViewModel;
import com.dalteza.fusionapplication.feature.sharedspace.bookedspace.BookedSpaceViewModelKeyProvider;
import com.dalteza.fusionapplication.feature.sharedspace.calendar.SpaceCalendarFragment;
import com.dalteza.fusionapplication.feature.sharedspace.calendar.SpaceCalendarViewModel;
import com.dalteza.fusionapplication.feature.sharedspace.calendar.SpaceCalendarViewModelClassNameProvider;
import com.dalteza.fusionapplication.feature.sharedspace.filter.SpacesFilterSheet;
import com.dalteza.fusionapplication.feature.sharedspace.filter.SpacesFilterViewModel;
import com.dalteza.fusionapplication.feature.sharedspace.filter.SpacesFilterViewModelKeyProvider;
import com.dalteza.fusionapplication.feature.splash.SplashBaseActivity;
import com.dalteza.fusionapplication.feature.splash.SplashViewModel;
import com.dalteza.fusionapplication.feature.splash.SplashViewModelClassNameFactory;
import com.dalteza.fusionapplication.feature.subscription.details.SubscriptionDetailsFragment;
import com.dalteza.fusionapplication.feature.subscription.details.SubscriptionDetailsFragment_MembersInjector;
import com.dalteza.fusionapplication.feature.taxi.TaxiFragment;
import com.dalteza.fusionapplication.feature.taxi.TaxiFragmentMembersInjector;
import com.dalteza.fusionapplication.feature.taxi.TaxiViewModelClassNameFactory;
import com.dalteza.fusionapplication.feature.taxi.TaxisFragment;
import com.dalteza.fusionapplication.feature.taxi.TaxisViewModel;
import com.dalteza.fusionapplication.feature.tsr.landing.TsrLandingFragment;
import com.dalteza.fusionapplication.feature.tsr.landing.TsrLandingViewModel;
import com.dalteza.fusionapplication.feature.tsr.landing.TsrLandingViewModelKeyProvider;
import com.dalteza.fusionapplication.feature.tsr.request.TsrRequestFragment;
import com.dalteza.fusionapplication.feature.tsr.request.TsrRequestViewModel;
import com.dalteza.fusionapplication.feature.tsr.request.TsrRequestViewModelKeyProvider;
import com.dalteza.fusionapplication.feature.tsr.requestgroups.TsrRequestGroupsFragment;
import com.dalteza.fusionapplication.feature.tsr.requestgroups.TsrRequestGroupsViewModel;
import com.dalteza.fusionapplication.feature.tsr.requestgroups.TsrRequestGroupsViewModelKeyProvider;
import com.dalteza.fusionapplication.feature.tsr.requests.TsrRequestsFragment;
import com.dalteza.fusionapplication.feature.vms.invitationdetails.VmsInvitationDetailsFragment;
import com.dalteza.fusionapplication.feature.vms.invitationdetails.VmsInvitationDetailsViewModel;
import com.dalteza.fusionapplication.feature.vms.invitationdetails.VmsInvitationDetailsViewModelKeyProvider;
import com.dalteza.fusionapplication.feature.vms.invitations.VmsInvitationListFragment;
import com.dalteza.fusionapplication.feature.vms.invitations.VmsInvitationsViewModel;
import com.dalteza.fusionapplication.feature.vms.invitations.VmsInvitationsViewModelKeyProvider;
import com.dalteza.fusionapplication.feature.vms.request.VmsRequestFragment;
import com.dalteza.fusionapplication.feature.vms.request.VmsRequestViewModel;
import com.dalteza.fusionapplication.feature.vms.request.VmsRequestViewModelKeyProvider;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Root component that holds the two modules and builds network clients, stores and repositories on
 * request. Its private provider methods are reached by the nested components through the static
 * accessors at the end of the class.
 */
public final class ApplicationComponentImpl extends ApplicationComponent {
  /**
   * Lets the root pass itself to the retained-component builder; retainedComponentBuilder hands
   * this reference on.
   */
  private final ApplicationComponentImpl self = this;

  /**
   * Source of the application Context: every Context-taking binding below reads it through
   * ApplicationContextModule_ProvideContextFactory.provideContext.
   */
  private final ApplicationContextModule applicationContextModule;

  /**
   * Passed as the first argument to every AppModule-backed factory call, here and in the nested
   * components through getAppModule.
   */
  private final AppModule appModule;

  /**
   * Private, so instances come only from ApplicationComponentBuilder.build, which has already
   * checked that the context module was supplied.
   */
  private ApplicationComponentImpl(ApplicationContextModule applicationContextModuleParam,
      AppModule appModuleParam) {

    this.applicationContextModule = applicationContextModuleParam;
    this.appModule = appModuleParam;

  }



  /**
   * One call runs the whole network chain, innermost first because Java evaluates arguments left
   * to right: the logging interceptor, then the OkHttp builder, then OkHttpClient, then Retrofit,
   * then HostApi with its own Gson. Nothing is stored, so each caller of getHostApi repeats the
   * chain.
   */
  private HostApi hostApi() {
    return HostApiFactory.provideHostApi(appModule, GsonFactory.provideGson(appModule), retrofit());
  }

  /**
   * Main HTTP client, built from okHttpBuilder(); unlike braxosOkHttpClient it takes no
   * AppPreferences or Gson.
   */
  private OkHttpClient okHttpClient() {
    return OkHttpClientFactory.provideOkHttpClient(appModule, okHttpBuilder());
  }

  /**
   * Main Retrofit over okHttpClient() plus a string from StringValueFactory. hostApi,
   * openPathRepository and braxosRepository each call this separately.
   */
  private Retrofit retrofit() {
    return RetrofitClientFactory.provideRetrofit(appModule, okHttpClient(), StringValueFactory.provideStringValue(appModule));
  }

  /**
   * Builds a BraxosBeaconScanner from the application Context. Only BraxosElevatorViewModel
   * (switch case 2) consumes it, through getAuthRepository.
   */
  private BraxosBeaconScanner authRepository() {
    return BraxosStoreFactory.provideBraxosStore(appModule, ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
  }

  /**
   * Builds the store on top of a MobileAccessController from its own mobileAccessApi() call. Only
   * OpenpathSettingsViewModel (case 14) consumes it.
   */
  private MobileAccessScanForDoorsDataStore scanDoorsDataStore() {
    return ScanForDoorsStoreFactory.provideScanForDoorsStore(appModule, mobileAccessApi());
  }

  /**
   * Source of MobileAccessController for scanDoorsDataStore and openPathApi. Each of them calls
   * this separately, so they are not handed one shared object by this code.
   */
  private MobileAccessController mobileAccessApi() {
    return MobileAccessFactory.provideMobileAccess(appModule, ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
  }

  /**
   * Builder carrying the logging interceptor. okHttpClient and braxosOkHttpClient each call this
   * themselves, so each path asks OkHttpBuilderFactory for its own builder.
   */
  private OkHttpClient.Builder okHttpBuilder() {
    return OkHttpBuilderFactory.provideOkHttpBuilder(appModule, LoggingInterceptorFactory.provideLoggingInterceptor(appModule));
  }

  /**
   * Returns an OpenpathViewModel built over a MobileAccessController. Cases 12, 13 and 14 receive
   * it through getOpenPathApi.
   */
  private OpenpathViewModel openPathApi() {
    return OpenPathFactory.provideOpenPath(appModule, mobileAccessApi());
  }

  /**
   * Returns an OpenpathApi built on the main retrofit(); only newOpenPathRepository consumes it.
   */
  private OpenpathApi openPathRepository() {
    return OpenPathApiFactory.provideOpenPathApi(appModule, retrofit());
  }

  /**
   * ResourceProvider made from the application Context. It is the binding passed to the most
   * ViewModels in the switch below, through getSessionStore.
   */
  private ResourceProvider sessionStore() {
    return SessionServiceFactory.provideSessionService(appModule, ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
  }

  /**
   * AppPreferences made from the application Context. Besides the payment, provisioning and splash
   * ViewModels, it also feeds braxosOkHttpClient, so the second HTTP client depends on it while
   * the main client does not.
   */
  private AppPreferences authInterceptor() {
    return ContextServiceFactory.provideContextService(appModule, ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
  }

  /**
   * Derived value: a SessionCache is obtained from userPreferences() first, then turned into a
   * UserModel.
   */
  private UserModel userModel() {
    return UserModelFactory.provideUserModel(appModule, userPreferences());
  }

  /**
   * Service bound to braxosRetrofit, which has its own base URL and client. Contrast
   * braxosRepository, which uses the main retrofit().
   */
  private BraxosApiService braxosApi() {
    return BraxosServiceFactory.provideBraxosService(appModule, braxosRetrofit());
  }

  /**
   * Built on the main retrofit(), so BraxosRepository ends up talking through two different
   * Retrofit setups: this one and braxosApi().
   */
  private BraxosHostApi braxosRepository() {
    return BraxosApiFactory.provideBraxosApi(appModule, retrofit());
  }

  /**
   * Second HTTP client: a fresh builder plus AppPreferences and Gson, all passed to
   * HttpClientFactory.
   */
  private OkHttpClient braxosOkHttpClient() {
    return HttpClientFactory.provideHttpClient(appModule, okHttpBuilder(), authInterceptor(), GsonFactory.provideGson(appModule));
  }

  /**
   * Retrofit with the base URL from BraxosBaseUrlFactory and braxosOkHttpClient(); only
   * braxosApi() uses it.
   */
  private Retrofit braxosRetrofit() {
    return RetrofitUrlClientFactory.provideRetrofitUrlClient(appModule, BraxosBaseUrlFactory.provideBraxosBaseUrl(appModule), braxosOkHttpClient());
  }

  /**
   * Only way to create the root. The caller must supply an ApplicationContextModule before build,
   * or build throws.
   */
  public static ApplicationComponentBuilder builder() {
    return new ApplicationComponentBuilder();
  }

  /**
   * BuildingDataModel made from the application Context. It is consumed by
   * DocumentLibraryViewModel and by the three TSR ViewModels (cases 6, 28, 29 and 30).
   */
  private BuildingDataModel buildingDataModel() {
    return BuildingDataFactory.provideBuildingData(appModule, ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
  }

  /**
   * SessionCache made from the application Context. It is the base for userModel() and
   * dateFormats(), and is passed directly to cases 16, 25 and 26.
   */
  private SessionCache userPreferences() {
    return ContextComponentFactory.provideContextComponent(appModule, ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
  }

  /**
   * Derived from a new userPreferences() call, so each DateFormats request also asks for a
   * SessionCache first.
   */
  private DateFormats dateFormats() {
    return DateFormatsFactory.provideDateFormats(appModule, userPreferences());
  }

  /**
   * No binding contributes to this set, so it is always empty.
   */
  @Override
  public Set<Boolean> getDisableFragmentGetContextFix() {
    return ImmutableSet.of();
  }

  /**
   * Hilt gets a new builder on each call, bound to this root through self.
   */
  @Override
  public dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder retainedComponentBuilder() {
    return new ActivityRetainedComponentBuilder(self);
  }

  /**
   * No members are set on the application here; the body is empty.
   */
  @Override
  public void injectApplication(CbreApplication cbreApplication) {
  }

  /**
   * Collects the modules for the root. There is no setter for appModule, so build() always
   * supplies it.
   */
  public static final class ApplicationComponentBuilder {
    /**
     * Null until applicationContextModule(...) is called; build refuses to run while it is still
     * null.
     */
    private ApplicationContextModule applicationContextModule;

    /**
     * Filled only inside build() with a new AppModule.
     */
    private AppModule appModule;

    /**
     * Private, so instances come only through ApplicationComponentImpl.builder().
     */
    private ApplicationComponentBuilder() {
    }

    /**
     * Preconditions.checkNotNull throws NullPointerException on a null argument, so a bad value
     * fails here rather than later at build. It returns this so calls can be chained.
     */
    public ApplicationComponentBuilder applicationContextModule(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModuleParam);
      return this;
    }

    /**
     * checkBuilderRequirement throws IllegalStateException naming ApplicationContextModule if it
     * was never set. The default AppModule is written back to the field, so a second build() on
     * the same builder reuses it: two builds give two components sharing one AppModule.
     */
    public ApplicationComponent build() {
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      if(appModule == null) {
        this.appModule = new AppModule();
      }
      return new ApplicationComponentImpl(applicationContextModule, appModule);
    }
  }

  /**
   * Creates retained components for Hilt. It carries only the root reference, because the retained
   * component needs nothing else.
   */
  private static final class ActivityRetainedComponentBuilder implements dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder {
    private final ApplicationComponentImpl applicationComponent;

    private ActivityRetainedComponentBuilder(ApplicationComponentImpl applicationComponentParam) {

      this.applicationComponent = applicationComponentParam;
    }

    /** The retained component keeps no SavedStateHandle of its own; ViewModels get theirs. */
    @Override
    public ActivityRetainedComponentBuilder savedStateHandleHolder(SavedStateHandleHolder holder) {
      // Even though the holder is not kept, a null holder still fails here with
      // NullPointerException.
      Preconditions.checkNotNull(holder);
      return this;
    }

    @Override
    public BaseViewModel build() {
      // Each build creates a new ActivityRetainedComponentImpl, typed as BaseViewModel, with its
      // own lifecycle provider.
      return new ActivityRetainedComponentImpl(applicationComponent);
    }
  }

  /**
   * Retained-scope component, parent of both the activity components and the ViewModel components.
   * Its one binding is the ActivityRetainedLifecycle.
   */
  private static final class ActivityRetainedComponentImpl extends BaseViewModel {
    private final ApplicationComponentImpl applicationComponent;

    private final ActivityRetainedComponentImpl self = this;

    /**
     * Raw Provider, wrapped by DoubleCheck in initialize. The lifecycle is created on the first
     * get and then returned again for the life of this component.
     */
    private Provider initSingletons;

    private ActivityRetainedComponentImpl(ApplicationComponentImpl applicationComponentParam) {
      this.applicationComponent = applicationComponentParam;
      // initialize runs in the constructor, so initSingletons is set before any getter can read
      // it.
      initialize();

    }


    private void initialize() {
      // Id 0 selects the ActivityRetainedLifecycle case in ActivityRetainedSwitchingProvider.get.
      // DoubleCheck makes it one instance per retained component.
      this.initSingletons = DoubleCheck.provider(new ActivityRetainedSwitchingProvider<Object>(applicationComponent, self, 0));
    }

    @Override
    public dagger.hilt.android.internal.builders.ActivityComponentBuilder activityComponentBuilder() {
      // Each call gives a new builder carrying the root and this retained component. All activity
      // components built under it therefore reach the same retained lifecycle.
      return new ActivityComponentBuilder(applicationComponent, self);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // The cast is needed because initSingletons is raw. Case 0 of the switching provider
      // guarantees the runtime type, and repeated calls return the same object because of
      // DoubleCheck.
      return (ActivityRetainedLifecycle) initSingletons.get();
    }

    /**
     * Maps an int id to one binding; for this component only id 0 exists.
     */
    private static final class ActivityRetainedSwitchingProvider<T> implements Provider<T> {
      private final int id;

      ActivityRetainedSwitchingProvider(ApplicationComponentImpl applicationComponentParam,
          ActivityRetainedComponentImpl activityRetainedComponentParam, int id) {
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Any id other than 0 throws an AssertionError carrying that id, so an id mismatch in
        // initialize fails on the first get.
        switch (id) {
          case 0: // ActivityRetainedLifecycle
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Creates activity components. The activity must be set before build.
   */
  private static final class ActivityComponentBuilder implements dagger.hilt.android.internal.builders.ActivityComponentBuilder {
    private final ApplicationComponentImpl applicationComponent;

    private final ActivityRetainedComponentImpl activityRetainedComponent;

    private Activity activity;

    private ActivityComponentBuilder(ApplicationComponentImpl applicationComponentParam,
        ActivityRetainedComponentImpl activityRetainedComponentParam) {
      this.applicationComponent = applicationComponentParam;
      this.activityRetainedComponent = activityRetainedComponentParam;
    }

    @Override
    public ActivityComponentBuilder activity(Activity activityParam) {
      // A null activity is rejected at once with NullPointerException.
      this.activity = Preconditions.checkNotNull(activityParam);
      return this;
    }

    @Override
    public BaseFragment build() {
      // Throws IllegalStateException if activity(...) was never called.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      // A new ActivityComponentImpl is made for each build, typed as BaseFragment.
      return new ActivityComponentImpl(applicationComponent, activityRetainedComponent, activity);
    }
  }

  /**
   * Activity-scope component: it supplies Hilt's ViewModel factory inputs and the fragment
   * builders, and has no activity members to set.
   */
  private static final class ActivityComponentImpl extends BaseFragment {
    private final ApplicationComponentImpl applicationComponent;

    private final ActivityRetainedComponentImpl activityRetainedComponent;

    private final ActivityComponentImpl self = this;

    private ActivityComponentImpl(ApplicationComponentImpl applicationComponentParam,
        ActivityRetainedComponentImpl activityRetainedComponentParam,
        Activity activityParam) {
      this.applicationComponent = applicationComponentParam;
      this.activityRetainedComponent = activityRetainedComponentParam;


    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Rebuilds the class-name key map on every call and pairs it with a new
      // ViewModelComponentBuilder. That builder gets the retained component as parent, not this
      // activity component, so ViewModels are tied to the retained scope.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(keySet(getActivityScopedFeatureClasses()), new ViewModelComponentBuilder(applicationComponent, activityRetainedComponent));
    }

    @Override
    public dagger.hilt.android.internal.builders.FragmentComponentBuilder fragmentComponentBuilder() {
      // A new builder per fragment. It passes self so that FragmentComponentImpl can reuse this
      // component's ViewModel factory inputs.
      return new FragmentComponentBuilder(applicationComponent, activityRetainedComponent, self);
    }

    /**
     * No members are set on MainActivity here.
     */
    @Override
    public void injectMainActivity(MainActivity mainActivity) {
    }

    /** The key set Hilt's factory checks a ViewModel class against, by class name. */
    private static Map<Class<?>, Boolean> keySet(Set<String> classNames) {
      ImmutableMap.Builder<String, Boolean> keys = ImmutableMap.builder();
      // Every value is true; the map records only which names are present.
      for (String name : classNames) {
        keys.put(name, true);
      }
      // LazyClassKeyMap lets Hilt query by Class while the map stays keyed by name.
      // ImmutableMap.Builder.build throws on duplicate keys, but the input is a Set, so none can
      // reach it.
      return LazyClassKeyMap.of(keys.build());
    }

    /**
     * Makes 34 name-provider calls, one per ViewModel, in the same alphabetical order as
     * getViewModelProviders. ImmutableSet.of collapses any duplicate names before keySet sees
     * them.
     */
    public Set<String> getActivityScopedFeatureClasses() {
      return ImmutableSet.of(AddCardViewModelKeyProvider.viewModelKey(), BookedSpaceViewModelKeyProvider.getViewModelKey(), BraxosElevatorViewModelNameProvider.provideName(), BraxosProvisioningViewModelNameProvider.provideName(), CheckoutViewModelKeyProvider.viewModelKey(), ConciergeRequestsViewModelKeyProvider.viewModelKey(), DocumentLibraryViewModelNameProvider.provideViewModelName(), LoadingBayRequestViewModelClassNameProvider.getViewModelClassName(), LoadingBaysViewModelClassNameProvider.getViewModelClassName(), ManageCardsViewModelKeyProvider.viewModelKey(), MobileAccessTroubleRegisteringViewModelKeyProvider.viewModelKey(), MyBayRequestsViewModelClassNameProvider.getViewModelClassName(), OpenpathListDoorViewModelNameProvider.provide(), OpenpathProvisioningViewModelNameProvider.provide(), OpenpathSettingsViewModelNameProvider.provide(), ProxyAuthenticationViewModelKeyFactory.viewModelKey(), ProxyCardsViewModelKeyFactory.viewModelKey(), ProxyCheckUserViewModelKeyFactory.viewModelKey(), ProxyRegistrationViewModelKeyProvider.provideViewModelKey(), ProxySettingsViewModelKeyProvider.provideViewModelKey(), QrDisplayViewModelKeyProvider.provideViewModelKey(), QrScannerViewModelKeyProvider.provideViewModelKey(), ScanConfirmationViewModelKeyFactory.provideKey(), SelectPaymentMethodViewModelKeyFactory.viewModelKey(), SpaceCalendarViewModelClassNameProvider.provideViewModelClassName(), SpacesFilterViewModelKeyProvider.viewModelKey(), SplashViewModelClassNameFactory.provideClassName(), TaxiViewModelClassNameFactory.provideClassName(), TsrLandingViewModelKeyProvider.resolveViewModelKey(), TsrRequestGroupsViewModelKeyProvider.resolveViewModelKey(), TsrRequestViewModelKeyProvider.resolveViewModelKey(), VmsInvitationDetailsViewModelKeyProvider.viewModelKey(), VmsInvitationsViewModelKeyProvider.viewModelKey(), VmsRequestViewModelKeyProvider.viewModelKey());
    }

    /**
     * No members are set on the splash activity here.
     */
    @Override
    public void injectActivity(SplashBaseActivity splashBaseActivity) {
    }

    /**
     * No members are set on this activity here.
     */
    @Override
    public void injectRitualAuthActivity(RitualAuthActivity ritualAuthActivity) {
    }
  }

  /**
   * Creates fragment components. The fragment must be set before build.
   */
  private static final class FragmentComponentBuilder implements dagger.hilt.android.internal.builders.FragmentComponentBuilder {
    private final ApplicationComponentImpl applicationComponent;

    private final ActivityRetainedComponentImpl activityRetainedComponent;

    private final ActivityComponentImpl activityComponent;

    private Fragment fragment;

    private FragmentComponentBuilder(ApplicationComponentImpl applicationComponentParam,
        ActivityRetainedComponentImpl activityRetainedComponentParam,
        ActivityComponentImpl activityComponentParam) {
      this.applicationComponent = applicationComponentParam;
      this.activityRetainedComponent = activityRetainedComponentParam;
      this.activityComponent = activityComponentParam;
    }

    @Override
    public FragmentComponentBuilder fragment(Fragment fragmentParam) {
      // A null fragment is rejected at once with NullPointerException.
      this.fragment = Preconditions.checkNotNull(fragmentParam);
      return this;
    }

    @Override
    public BaseActivity build() {
      // Throws IllegalStateException if fragment(...) was never called.
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      // A new FragmentComponentImpl is made for each build, typed as BaseActivity.
      return new FragmentComponentImpl(applicationComponent, activityRetainedComponent, activityComponent, fragment);
    }
  }

  /**
   * Fragment-scope component. Five inject methods hand the fragment a HostApi through its members
   * injector; every other inject method leaves the fragment as it is.
   */
  private static final class FragmentComponentImpl extends BaseActivity {
    private final ApplicationComponentImpl applicationComponent;

    private final ActivityComponentImpl activityComponent;

    private FragmentComponentImpl(ApplicationComponentImpl applicationComponentParam,
        ActivityRetainedComponentImpl activityRetainedComponentParam,
        ActivityComponentImpl activityComponentParam, Fragment fragmentParam) {
      this.applicationComponent = applicationComponentParam;
      this.activityComponent = activityComponentParam;


    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Delegates to the activity component, so ViewModels requested from a fragment use the same
      // key set and the same retained parent as the activity's. A new factory is still built on
      // each call.
      return activityComponent.getHiltInternalFactoryFactory();
    }

    /**
     * No members are set on this fragment; the same holds for each empty inject method below.
     */
    @Override
    public void injectFragment(ProxyAuthenticationFragment proxyAuthenticationFragment) {
    }

    @Override
    public void injectManageCardsFragment(ManageCardsFragment manageCardsFragment) {
    }

    @Override
    public void injectTsrLandingFragment(TsrLandingFragment tsrLandingFragment) {
    }

    @Override
    public void injectFragment(DocumentLibraryFragment documentLibraryFragment) {
    }

    @Override
    public void inject(ProxySettingsBottomSheet proxySettingsBottomSheet) {
    }

    @Override
    public void injectElevatorFragment(BraxosElevatorFragment braxosElevatorFragment) {
    }

    @Override
    public void injectSpacesFilterSheet(SpacesFilterSheet spacesFilterSheet) {
    }

    @Override
    public void injectTsrRequestsFragment(TsrRequestsFragment tsrRequestsFragment) {
    }

    @Override
    public void injectTsrRequestGroupsFragment(TsrRequestGroupsFragment tsrRequestGroupsFragment) {
    }

    @Override
    public void injectVmsRequestFragment(VmsRequestFragment vmsRequestFragment) {
    }

    @Override
    public void injectVmsInvitationListFragment(VmsInvitationListFragment vmsInvitationListFragment) {
    }

    @Override
    public void inject(SpaceCalendarFragment spaceCalendarFragment) {
    }

    @Override
    public void injectOpenpathSettingsBottomSheet(OpenpathSettingsBottomSheet openpathSettingsBottomSheet) {
    }

    @Override
    public void injectConfirmDetailsFragment(BraxosConfirmDetailsFragment braxosConfirmDetailsFragment) {
    }

    @Override
    public void injectSheet(DocumentOptionsSheet documentOptionsSheet) {
    }

    @Override
    public void injectFragment(ProxyCheckUserFragment proxyCheckUserFragment) {
    }

    @Override
    public void injectOpenpathCheckUserFragment(OpenpathCheckUserFragment openpathCheckUserFragment) {
    }

    @Override
    public void injectScanConfirmationFragment(ScanConfirmationFragment scanConfirmationFragment) {
    }

    @Override
    public void injectMobileAccessTroubleRegisteringFragment(MobileAccessTroubleRegisteringFragment mobileAccessTroubleRegisteringFragment) {
    }

    @Override
    public void injectFragment(EventcheckoutFragment eventcheckoutFragment) {
      // Routes to injectEventCheckout, which sets the fragment's HostApi.
      injectEventCheckout(eventcheckoutFragment);
    }

    @Override
    public void injectMyBayRequestsFragment(MyBayRequestsFragment myBayRequestsFragment) {
    }

    @Override
    public void injectCheckoutFragment(CheckoutFragment checkoutFragment) {
    }

    @Override
    public void injectResendPinBottomSheet(BraxosResendPinBottomSheet braxosResendPinBottomSheet) {
    }

    @Override
    public void injectLoadingBayRequestFragment(LoadingBayRequestFragment loadingBayRequestFragment) {
    }

    @Override
    public void injectOrderTippingBottomSheet(OrderTippingBottomSheet orderTippingBottomSheet) {
      // Routes to injectOrderTipping, which sets the sheet's HostApi.
      injectOrderTipping(orderTippingBottomSheet);
    }

    @Override
    public void inject(BookedSpaceFragment bookedSpaceFragment) {
    }

    @Override
    public void injectTaxiFragment(TaxiFragment taxiFragment) {
      // Routes to injectTaxi, which sets the fragment's HostApi.
      injectTaxi(taxiFragment);
    }

    @Override
    public void injectAddCardSheet(AddCardSheet addCardSheet) {
    }

    @Override
    public void injectVmsInvitationDetailsFragment(VmsInvitationDetailsFragment vmsInvitationDetailsFragment) {
    }

    @Override
    public void injectConciergeRequestsFragment(ConciergeRequestsFragment conciergeRequestsFragment) {
    }

    @Override
    public void injectQrScannerFragment(QrScannerFragment qrScannerFragment) {
    }

    @Override
    public void injectCheckUserFragment(BraxosCheckUserFragment braxosCheckUserFragment) {
    }

    @Override
    public void injectTsrRequestFragment(TsrRequestFragment tsrRequestFragment) {
    }

    @Override
    public void inject(ProxyRegistrationFragment proxyRegistrationFragment) {
    }

    @Override
    public void injectBottomSheet(SelectPaymentMethodBottomSheet selectPaymentMethodBottomSheet) {
    }

    @Override
    public void injectFragment(ProxyCardsFragment proxyCardsFragment) {
    }

    @Override
    public void injectTaxisFragment(TaxisFragment taxisFragment) {
    }

    @Override
    public void injectFragment(SubscriptionDetailsFragment subscriptionDetailsFragment) {
      // Routes to injectSubscriptionDetails, which sets the fragment's HostApi.
      injectSubscriptionDetails(subscriptionDetailsFragment);
    }

    @Override
    public void inject(QrDisplayFragment qrDisplayFragment) {
    }

    @Override
    public void injectPinFragment(BraxosPinFragment braxosPinFragment) {
    }

    @Override
    public void injectOpenpathListDoorsFragment(OpenpathListDoorsFragment openpathListDoorsFragment) {
    }

    @Override
    public void injectOrderSummaryFragment(OrderSummaryFragment orderSummaryFragment) {
      // Routes to injectOrderSummary, which sets the fragment's HostApi.
      injectOrderSummary(orderSummaryFragment);
    }

    @Override
    public void injectLoadingBayListFragment(LoadingBayListFragment loadingBayListFragment) {
    }

    /**
     * Runs the full HostApi chain from the root for this one fragment and sets the result through
     * the members injector. It returns the instance, which the caller ignores.
     */
    private OrderSummaryFragment injectOrderSummary(OrderSummaryFragment instance) {
      OrderSummaryFragmentMembersInjector.injectHostApi(instance, getHostApi(applicationComponent));
      return instance;
    }

    /**
     * Same pattern as injectOrderSummary, for TaxiFragment.
     */
    private TaxiFragment injectTaxi(TaxiFragment instance) {
      TaxiFragmentMembersInjector.injectHostApi(instance, getHostApi(applicationComponent));
      return instance;
    }

    /**
     * Same pattern, for EventcheckoutFragment.
     */
    private EventcheckoutFragment injectEventCheckout(EventcheckoutFragment instance) {
      EventcheckoutFragmentMembersInjector.injectHostApi(instance, getHostApi(applicationComponent));
      return instance;
    }

    /**
     * Same pattern, for the tipping bottom sheet.
     */
    private OrderTippingBottomSheet injectOrderTipping(OrderTippingBottomSheet instance) {
      OrderTippingBottomSheetMembersInjector.injectHostApi(instance, getHostApi(applicationComponent));
      return instance;
    }

    /**
     * Same pattern, for SubscriptionDetailsFragment.
     */
    private SubscriptionDetailsFragment injectSubscriptionDetails(SubscriptionDetailsFragment instance) {
      SubscriptionDetailsFragment_MembersInjector.injectHostApi(instance, getHostApi(applicationComponent));
      return instance;
    }
  }

  /**
   * Created by ActivityComponentImpl.getHiltInternalFactoryFactory. Hilt calls savedStateHandle
   * and viewModelLifecycle on it, and only then build.
   */
  private static final class ViewModelComponentBuilder implements dagger.hilt.android.internal.builders.ViewModelComponentBuilder {
    /**
     * Holds the root ApplicationComponentImpl, which is handed on to each ViewModelComponentImpl.
     */
    private final ApplicationComponentImpl appComponentBuilder;

    private final ActivityRetainedComponentImpl activityRetainedComponent;

    /**
     * Stays null until savedStateHandle(...) runs; build refuses to run without it.
     */
    private SavedStateHandle handle;

    private ViewModelComponentBuilder(ApplicationComponentImpl appComponentBuilderParam,
        ActivityRetainedComponentImpl activityRetainedComponentParam) {
      this.appComponentBuilder = appComponentBuilderParam;
      this.activityRetainedComponent = activityRetainedComponentParam;
    }

    @Override
    public BaseWorker build() {
      // Throws IllegalStateException if savedStateHandle(...) was skipped.
      Preconditions.checkBuilderRequirement(handle, SavedStateHandle.class);
      // Each build creates a new ViewModelComponentImpl with its own 34 providers.
      return new ViewModelComponentImpl(appComponentBuilder, activityRetainedComponent, handle);
    }

    @Override
    public ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
      // A null handle is rejected at once with NullPointerException.
      this.handle = Preconditions.checkNotNull(handle);
      return this;
    }

    /** No binding here takes the ViewModel's lifecycle, so it is only checked. */
    @Override
    public ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle lifecycle) {
      Preconditions.checkNotNull(lifecycle);
      return this;
    }
  }

  /**
   * ViewModel-scope component: it owns one provider per ViewModel and the repository constructors
   * those providers call.
   */
  private static final class ViewModelComponentImpl extends BaseWorker {
    private final ApplicationComponentImpl applicationComponent;

    private final ActivityRetainedComponentImpl activityRetainedComponent;

    private final ViewModelComponentImpl self = this;

    /**
     * Each provider field is assigned once in initialize with an id from 0 to 33, and is read by
     * getViewModelProviders.
     */
    private Provider<AddCardViewModel> addCardViewModelProvider;

    private Provider<BookedSpaceViewModel> bookedSpaceViewModelProvider;

    private Provider<BraxosElevatorViewModel> braxosElevatorViewModelProvider;

    private Provider<BraxosProvisioningViewModel> braxosProvisioningViewModelProvider;

    private Provider<CheckoutViewModel> checkoutViewModelProvider;

    private Provider<ConciergeRequestsViewModel> conciergeRequestsViewModelProvider;

    private Provider<DocumentLibraryViewModel> documentLibraryViewModelProvider;

    private Provider<LoadingBayRequestViewModel> loadingBayRequestViewModelProvider;

    private Provider<LoadingBaysViewModel> loadingBaysViewModelProvider;

    private Provider<ManageCardsViewModel> manageCardsViewModelProvider;

    private Provider<MobileAccessTroubleRegisteringViewModel> mobileAccessTroubleViewModelProvider;

    private Provider<MyBayRequestsViewModel> myBayRequestsViewModelProvider;

    private Provider<OpenpathListDoorViewModel> openPathListDoorViewModelProvider;

    private Provider<OpenpathProvisioningViewModel> openPathProvisioningViewModelProvider;

    private Provider<OpenpathSettingsViewModel> openPathSettingsViewModelProvider;

    private Provider<ProxyAuthenticationViewModel> proxyAuthenticationViewModelProvider;

    private Provider<ProxyCardsViewModel> proxyCardsViewModelProvider;

    private Provider<ProxyCheckUserViewModel> proxyCheckUserViewModelProvider;

    private Provider<ProxyRegistrationViewModel> proxyRegistrationViewModelProvider;

    private Provider<ProxySettingsViewModel> proxySettingsViewModelProvider;

    private Provider<QrDisplayViewModel> qrDisplayViewModelProvider;

    private Provider<QrScannerViewModel> qrScannerViewModelProvider;

    private Provider<ScanConfirmationViewModel> scanConfirmationViewModelProvider;

    private Provider<SelectPaymentMethodViewModel> selectPaymentMethodViewModelProvider;

    private Provider<SpaceCalendarViewModel> spaceCalendarViewModelProvider;

    private Provider<SpacesFilterViewModel> spacesFilterViewModelProvider;

    private Provider<SplashViewModel> splashViewModelProvider;

    private Provider<TaxisViewModel> taxisViewModelProvider;

    private Provider<TsrLandingViewModel> tsrLandingViewModelProvider;

    private Provider<TsrRequestGroupsViewModel> tsrRequestGroupsViewModelProvider;

    private Provider<TsrRequestViewModel> tsrRequestViewModelProvider;

    private Provider<VmsInvitationDetailsViewModel> vmsInvitationDetailsViewModelProvider;

    private Provider<VmsInvitationsViewModel> vmsInvitationsViewModelProvider;

    private Provider<VmsRequestViewModel> vmsRequestViewModelProvider;

    private ViewModelComponentImpl(ApplicationComponentImpl applicationComponentParam,
        ActivityRetainedComponentImpl activityRetainedComponentParam, SavedStateHandle handleParam) {
      this.applicationComponent = applicationComponentParam;
      this.activityRetainedComponent = activityRetainedComponentParam;

      // initialize runs before any map method can be called, so no provider field is null when the
      // map is built.
      initialize(handleParam);

    }

    /** Hilt looks ViewModels up by class; the providers are keyed by class name. */
    @Override
    public Map<Class<?>, Provider<ViewModel>> getHiltViewModelMap() {
      // Wraps a newly built name-keyed map on every call, so Hilt can look a ViewModel up by its
      // Class.
      return LazyClassKeyMap.of(getViewModelProviders());
    }

    /** None of these ViewModels is assisted-injected. */
    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      return ImmutableMap.of();
    }

    public Map<String, Provider<ViewModel>> getViewModelProviders() {
      // Holds 34 entries; builderWithExpectedSize sizes the builder for them up front. The raw
      // Provider casts let, for example, a Provider of AddCardViewModel sit in a map of Provider
      // of ViewModel. A repeated key would make build() throw IllegalArgumentException. The
      // providers are not memoized, so each get builds a new ViewModel.
      return ImmutableMap.<String, Provider<ViewModel>>builderWithExpectedSize(34).put("com.dalteza.fusionapplication.feature.payment.addcard.AddCardViewModel", ((Provider) addCardViewModelProvider)).put("com.dalteza.fusionapplication.feature.sharedspace.bookedspace.BookedSpaceViewModel", ((Provider) bookedSpaceViewModelProvider)).put("com.dalteza.fusionapplication.feature.braxos.BraxosElevatorViewModel", ((Provider) braxosElevatorViewModelProvider)).put("com.dalteza.fusionapplication.feature.braxos.BraxosProvisioningViewModel", ((Provider) braxosProvisioningViewModelProvider)).put("com.dalteza.fusionapplication.feature.payment.checkout.CheckoutViewModel", ((Provider) checkoutViewModelProvider)).put("com.dalteza.fusionapplication.feature.concierge.myrequests.ConciergeRequestsViewModel", ((Provider) conciergeRequestsViewModelProvider)).put("com.dalteza.fusionapplication.feature.documents.DocumentLibraryViewModel", ((Provider) documentLibraryViewModelProvider)).put("com.dalteza.fusionapplication.feature.loadingbay.request.LoadingBayRequestViewModel", ((Provider) loadingBayRequestViewModelProvider)).put("com.dalteza.fusionapplication.feature.loadingbay.bays.LoadingBaysViewModel", ((Provider) loadingBaysViewModelProvider)).put("com.dalteza.fusionapplication.feature.payment.managecards.ManageCardsViewModel", ((Provider) manageCardsViewModelProvider)).put("com.dalteza.fusionapplication.feature.mobileaccess.troubleregistering.MobileAccessTroubleRegisteringViewModel", ((Provider) mobileAccessTroubleViewModelProvider)).put("com.dalteza.fusionapplication.feature.loadingbay.myrequests.MyBayRequestsViewModel", ((Provider) myBayRequestsViewModelProvider)).put("com.dalteza.fusionapplication.feature.openpath.OpenpathListDoorViewModel", ((Provider) openPathListDoorViewModelProvider)).put("com.dalteza.fusionapplication.feature.openpath.OpenpathProvisioningViewModel", ((Provider) openPathProvisioningViewModelProvider)).put("com.dalteza.fusionapplication.feature.openpath.OpenpathSettingsViewModel", ((Provider) openPathSettingsViewModelProvider)).put("com.dalteza.fusionapplication.feature.proxy.authentication.ProxyAuthenticationViewModel", ((Provider) proxyAuthenticationViewModelProvider)).put("com.dalteza.fusionapplication.feature.proxy.cards.ProxyCardsViewModel", ((Provider) proxyCardsViewModelProvider)).put("com.dalteza.fusionapplication.feature.proxy.checkuser.ProxyCheckUserViewModel", ((Provider) proxyCheckUserViewModelProvider)).put("com.dalteza.fusionapplication.feature.proxy.registration.ProxyRegistrationViewModel", ((Provider) proxyRegistrationViewModelProvider)).put("com.dalteza.fusionapplication.feature.proxy.settings.ProxySettingsViewModel", ((Provider) proxySettingsViewModelProvider)).put("com.dalteza.fusionapplication.feature.qrdisplay.QrDisplayViewModel", ((Provider) qrDisplayViewModelProvider)).put("com.dalteza.fusionapplication.feature.qrscanner.QrScannerViewModel", ((Provider) qrScannerViewModelProvider)).put("com.dalteza.fusionapplication.feature.scanservice.conciergeconfirmation.ScanConfirmationViewModel", ((Provider) scanConfirmationViewModelProvider)).put("com.dalteza.fusionapplication.feature.payment.selectpayment.SelectPaymentMethodViewModel", ((Provider) selectPaymentMethodViewModelProvider)).put("com.dalteza.fusionapplication.feature.sharedspace.calendar.SpaceCalendarViewModel", ((Provider) spaceCalendarViewModelProvider)).put("com.dalteza.fusionapplication.feature.sharedspace.filter.SpacesFilterViewModel", ((Provider) spacesFilterViewModelProvider)).put("com.dalteza.fusionapplication.feature.splash.SplashViewModel", ((Provider) splashViewModelProvider)).put("com.dalteza.fusionapplication.feature.taxi.TaxisViewModel", ((Provider) taxisViewModelProvider)).put("com.dalteza.fusionapplication.feature.tsr.landing.TsrLandingViewModel", ((Provider) tsrLandingViewModelProvider)).put("com.dalteza.fusionapplication.feature.tsr.requestgroups.TsrRequestGroupsViewModel", ((Provider) tsrRequestGroupsViewModelProvider)).put("com.dalteza.fusionapplication.feature.tsr.request.TsrRequestViewModel", ((Provider) tsrRequestViewModelProvider)).put("com.dalteza.fusionapplication.feature.vms.invitationdetails.VmsInvitationDetailsViewModel", ((Provider) vmsInvitationDetailsViewModelProvider)).put("com.dalteza.fusionapplication.feature.vms.invitations.VmsInvitationsViewModel", ((Provider) vmsInvitationsViewModelProvider)).put("com.dalteza.fusionapplication.feature.vms.request.VmsRequestViewModel", ((Provider) vmsRequestViewModelProvider)).build();
    }



    /**
     * Combines BraxosHostApi (main Retrofit), BraxosApiService (the separate Retrofit) and its own
     * Gson. Cases 2 and 3 reach it through getBraxosRepositoryBundle.
     */
    private BraxosRepository newAddressRepositoryBundle() {
      return new BraxosRepository(getBraxosRepository(applicationComponent), getBraxosApi(applicationComponent), GsonFactory.provideGson(getAppModule(applicationComponent)));
    }

    /**
     * Wraps a HostApi built anew from the root; QrDisplayViewModel (case 20) is its only consumer.
     */
    private MobileAccessRepository newRepositoryD() {
      return new MobileAccessRepository(getHostApi(applicationComponent));
    }

    /**
     * Wraps a new HostApi; only DocumentLibraryViewModel (case 6) uses it.
     */
    private DocumentRepositoryImpl newRepositoryO() {
      return new DocumentRepositoryImpl(getHostApi(applicationComponent));
    }

    /**
     * Wraps a new HostApi; cases 7, 8 and 11 use it, each with its own instance.
     */
    private LoadingBayRepository newRepositoryX() {
      return new LoadingBayRepository(getHostApi(applicationComponent));
    }

    /**
     * Wraps a new HostApi; cases 0, 4, 9 and 23 use it, each with its own instance.
     */
    private PaymentRepository newRepositoryB() {
      return new PaymentRepository(getHostApi(applicationComponent));
    }

    /**
     * Wraps a new HostApi; only ProxyCheckUserViewModel (case 17) uses it.
     */
    private ProxyUserRepositoryImpl newRepositoryF() {
      return new ProxyUserRepositoryImpl(getHostApi(applicationComponent));
    }

    /**
     * Wraps a new HostApi; only TaxisViewModel (case 27) uses it.
     */
    private MotherAppTaxiRepository newRepositoryK() {
      return new MotherAppTaxiRepository(getHostApi(applicationComponent));
    }

    /**
     * Wraps a new HostApi; cases 28, 29 and 30 use it.
     */
    private TsrRepositoryImpl newRepositoryM() {
      return new TsrRepositoryImpl(getHostApi(applicationComponent));
    }

    /**
     * Wraps a new HostApi; cases 31, 32 and 33 use it.
     */
    private VisitorRepositoryImpl newRepositoryP() {
      return new VisitorRepositoryImpl(getHostApi(applicationComponent));
    }

    /**
     * Wraps a new HostApi; MobileAccessTroubleRegisteringViewModel (case 10) and
     * QrScannerViewModel (case 21) each build their own.
     */
    private BuildingAccessApiImpl newMobileAccessRepository() {
      return new BuildingAccessApiImpl(getHostApi(applicationComponent));
    }

    private OpenpathRepository newOpenPathRepository() {
      // The ApplicationComponentImpl qualifier is required: this class declares its own
      // getOpenPathRepository, and in Java that name shadows the outer static method of the same
      // name whatever the parameters. Without the qualifier the one-argument call would not
      // compile.
      return new OpenpathRepository(getOpenPathApi(applicationComponent), ApplicationComponentImpl.getOpenPathRepository(applicationComponent), GsonFactory.provideGson(getAppModule(applicationComponent)));
    }

    /**
     * Each id must equal its case in ViewModelSwitchingProvider.get. For example, id 4 reaches
     * case 4 and builds CheckoutViewModel. If two ids were swapped, each provider would hand out
     * the other ViewModel under the wrong class key.
     */
    private void initialize(final SavedStateHandle handleParam) {
      this.addCardViewModelProvider = new ViewModelSwitchingProvider<>(applicationComponent, activityRetainedComponent, self, 0);
      this.bookedSpaceViewModelProvider = new ViewModelSwitchingProvider<>(applicationComponent, activityRetainedComponent, self, 1);
      this.braxosElevatorViewModelProvider = new ViewModelSwitchingProvider<>(applicationComponent, activityRetainedComponent, self, 2);
      this.braxosProvisioningViewModelProvider = new ViewModelSwitchingProvider<>(applicationComponent, activityRetainedComponent, self, 3);
      this.checkoutViewModelProvider = new ViewModelSwitchingProvider<>(applicationComponent, activityRetainedComponent, self, 4);
      this.conciergeRequestsViewModelProvider = new ViewModelSwitchingProvider<>(applicationComponent, activityRetainedComponent, self, 5);
      this.documentLibraryViewModelProvider = new ViewModelSwitchingProvider<>(applicationComponent, activityRetainedComponent, self, 6);
      this.loadingBayRequestViewModelProvider = new ViewModelSwitchingProvider<>(applicationComponent, activityRetainedComponent, self, 7);
      this.loadingBaysViewModelProvider = new ViewModelSwitchingProvider<>(applicationComponent, activityRetainedComponent, self, 8);
      this.manageCardsViewModelProvider = new ViewModelSwitchingProvider<>(applicationComponent, activityRetainedComponent, self, 9);
      this.mobileAccessTroubleViewModelProvider = new ViewModelSwitchingProvider<>(applicationComponent, activityRetainedComponent, self, 10);
      this.myBayRequestsViewModelProvider = new ViewModelSwitchingProvider<>(applicationComponent, activityRetainedComponent, self, 11);
      this.openPathListDoorViewModelProvider = new ViewModelSwitchingProvider<>(applicationComponent, activityRetainedComponent, self, 12);
      this.openPathProvisioningViewModelProvider = new ViewModelSwitchingProvider<>(applicationComponent, activityRetainedComponent, self, 13);
      this.openPathSettingsViewModelProvider = new ViewModelSwitchingProvider<>(applicationComponent, activityRetainedComponent, self, 14);
      this.proxyAuthenticationViewModelProvider = new ViewModelSwitchingProvider<>(applicationComponent, activityRetainedComponent, self, 15);
      this.proxyCardsViewModelProvider = new ViewModelSwitchingProvider<>(applicationComponent, activityRetainedComponent, self, 16);
      this.proxyCheckUserViewModelProvider = new ViewModelSwitchingProvider<>(applicationComponent, activityRetainedComponent, self, 17);
      this.proxyRegistrationViewModelProvider = new ViewModelSwitchingProvider<>(applicationComponent, activityRetainedComponent, self, 18);
      this.proxySettingsViewModelProvider = new ViewModelSwitchingProvider<>(applicationComponent, activityRetainedComponent, self, 19);
      this.qrDisplayViewModelProvider = new ViewModelSwitchingProvider<>(applicationComponent, activityRetainedComponent, self, 20);
      this.qrScannerViewModelProvider = new ViewModelSwitchingProvider<>(applicationComponent, activityRetainedComponent, self, 21);
      this.scanConfirmationViewModelProvider = new ViewModelSwitchingProvider<>(applicationComponent, activityRetainedComponent, self, 22);
      this.selectPaymentMethodViewModelProvider = new ViewModelSwitchingProvider<>(applicationComponent, activityRetainedComponent, self, 23);
      this.spaceCalendarViewModelProvider = new ViewModelSwitchingProvider<>(applicationComponent, activityRetainedComponent, self, 24);
      this.spacesFilterViewModelProvider = new ViewModelSwitchingProvider<>(applicationComponent, activityRetainedComponent, self, 25);
      this.splashViewModelProvider = new ViewModelSwitchingProvider<>(applicationComponent, activityRetainedComponent, self, 26);
      this.taxisViewModelProvider = new ViewModelSwitchingProvider<>(applicationComponent, activityRetainedComponent, self, 27);
      this.tsrLandingViewModelProvider = new ViewModelSwitchingProvider<>(applicationComponent, activityRetainedComponent, self, 28);
      this.tsrRequestGroupsViewModelProvider = new ViewModelSwitchingProvider<>(applicationComponent, activityRetainedComponent, self, 29);
      this.tsrRequestViewModelProvider = new ViewModelSwitchingProvider<>(applicationComponent, activityRetainedComponent, self, 30);
      this.vmsInvitationDetailsViewModelProvider = new ViewModelSwitchingProvider<>(applicationComponent, activityRetainedComponent, self, 31);
      this.vmsInvitationsViewModelProvider = new ViewModelSwitchingProvider<>(applicationComponent, activityRetainedComponent, self, 32);
      this.vmsRequestViewModelProvider = new ViewModelSwitchingProvider<>(applicationComponent, activityRetainedComponent, self, 33);
    }

    /**
     * Each getter only delegates to its new method, so every call constructs a fresh repository.
     * AddCardViewModel and CheckoutViewModel therefore each receive their own PaymentRepository,
     * each with its own HostApi.
     */
    private PaymentRepository getRepositoryB() {
      return newRepositoryB();
    }

    private LoadingBayRepository getRepositoryX() {
      return newRepositoryX();
    }

    private DocumentRepositoryImpl getRepositoryO() {
      return newRepositoryO();
    }

    private MobileAccessRepository getRepositoryD() {
      return newRepositoryD();
    }

    private ProxyUserRepositoryImpl getRepositoryF() {
      return newRepositoryF();
    }

    private MotherAppTaxiRepository getRepositoryK() {
      return newRepositoryK();
    }

    private BuildingAccessApiImpl getMobileAccessRepository() {
      return newMobileAccessRepository();
    }

    private TsrRepositoryImpl getRepositoryM() {
      return newRepositoryM();
    }

    private OpenpathRepository getOpenPathRepository() {
      return newOpenPathRepository();
    }

    /**
     * Builds a new BraxosRepository per call, so cases 2 and 3 do not share one.
     */
    private BraxosRepository getBraxosRepositoryBundle() {
      return newAddressRepositoryBundle();
    }

    private VisitorRepositoryImpl getRepositoryP() {
      return newRepositoryP();
    }

    /**
     * Turns an int id into one ViewModel constructor call. All ViewModel bindings sit in one
     * switch instead of 34 classes.
     */
    private static final class ViewModelSwitchingProvider<T> implements Provider<T> {
      private final ApplicationComponentImpl applicationComponent;

      private final ViewModelComponentImpl viewModelComponent;

      /**
       * Fixed at construction and matched against the cases in get.
       */
      private final int id;

      ViewModelSwitchingProvider(ApplicationComponentImpl applicationComponentParam,
          ActivityRetainedComponentImpl activityRetainedComponentParam,
          ViewModelComponentImpl viewModelComponentParam, int id) {
        this.applicationComponent = applicationComponentParam;
        this.viewModelComponent = viewModelComponentParam;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Each get builds a new ViewModel. The cast to T is unchecked, so only the id wiring in
        // initialize keeps the type right.
        switch (id) {
          case 0: // com.dalteza.fusionapplication.feature.payment.addcard.AddCardViewModel 
          // PaymentRepository comes from the ViewModel component, over a new HostApi.
          return (T) new AddCardViewModel(viewModelComponent.getRepositoryB());

          case 1: // com.dalteza.fusionapplication.feature.sharedspace.bookedspace.BookedSpaceViewModel 
          // Needs no HostApi: the repository comes straight from LocalRepositoryFactory and the
          // AppModule.
          return (T) new BookedSpaceViewModel(LocalRepositoryFactory.provideLocalRepository(getAppModule(applicationComponent)));

          case 2: // com.dalteza.fusionapplication.feature.braxos.BraxosElevatorViewModel 
          // Combines a new BraxosRepository, the beacon scanner and the application Context.
          return (T) new BraxosElevatorViewModel(viewModelComponent.getBraxosRepositoryBundle(), getAuthRepository(applicationComponent), ApplicationContextModule_ProvideContextFactory.provideContext(getApplicationContextModule(applicationComponent)));

          case 3: // com.dalteza.fusionapplication.feature.braxos.BraxosProvisioningViewModel 
          // The AppPreferences passed here is also what the Braxos HTTP client uses, though each
          // comes from a separate call.
          return (T) new BraxosProvisioningViewModel(getAuthInterceptor(applicationComponent), viewModelComponent.getBraxosRepositoryBundle());

          case 4: // com.dalteza.fusionapplication.feature.payment.checkout.CheckoutViewModel 
          // Five arguments, evaluated left to right: LocalRepository, then PaymentRepository
          // (running the whole HostApi chain), then AppPreferences, then ResourceProvider, then
          // DateFormats (which first obtains a SessionCache).
          return (T) new CheckoutViewModel(LocalRepositoryFactory.provideLocalRepository(getAppModule(applicationComponent)), viewModelComponent.getRepositoryB(), getAuthInterceptor(applicationComponent), getSessionStore(applicationComponent), getDateFormats(applicationComponent));

          case 5: // com.dalteza.fusionapplication.feature.concierge.myrequests.ConciergeRequestsViewModel 
          // Repository from ConciergeRepositoryFactory on the AppModule, with no HostApi.
          return (T) new ConciergeRequestsViewModel(ConciergeRepositoryFactory.provideConciergeRepository(getAppModule(applicationComponent)), getSessionStore(applicationComponent), getDateFormats(applicationComponent));

          case 6: // com.dalteza.fusionapplication.feature.documents.DocumentLibraryViewModel 
          return (T) new DocumentLibraryViewModel(viewModelComponent.getRepositoryO(), getSessionStore(applicationComponent), getBuildingData(applicationComponent));

          case 7: // com.dalteza.fusionapplication.feature.loadingbay.request.LoadingBayRequestViewModel 
          // Same repository type as cases 8 and 11, but this case passes DateFormats before
          // ResourceProvider.
          return (T) new LoadingBayRequestViewModel(viewModelComponent.getRepositoryX(), getDateFormats(applicationComponent), getSessionStore(applicationComponent));

          case 8: // com.dalteza.fusionapplication.feature.loadingbay.bays.LoadingBaysViewModel 
          return (T) new LoadingBaysViewModel(viewModelComponent.getRepositoryX(), getSessionStore(applicationComponent), getDateFormats(applicationComponent));

          case 9: // com.dalteza.fusionapplication.feature.payment.managecards.ManageCardsViewModel 
          return (T) new ManageCardsViewModel(getSessionStore(applicationComponent), getAuthInterceptor(applicationComponent), viewModelComponent.getRepositoryB());

          case 10: // com.dalteza.fusionapplication.feature.mobileaccess.troubleregistering.MobileAccessTroubleRegisteringViewModel 
          // Uses BuildingAccessApiImpl, the same type QrScannerViewModel gets in case 21.
          return (T) new MobileAccessTroubleRegisteringViewModel(viewModelComponent.getMobileAccessRepository());

          case 11: // com.dalteza.fusionapplication.feature.loadingbay.myrequests.MyBayRequestsViewModel 
          return (T) new MyBayRequestsViewModel(viewModelComponent.getRepositoryX(), getSessionStore(applicationComponent), getDateFormats(applicationComponent));

          case 12: // com.dalteza.fusionapplication.feature.openpath.OpenpathListDoorViewModel 
          // Reads the OpenpathViewModel binding through getOpenPathApi together with the
          // application Context.
          return (T) new OpenpathListDoorViewModel(getOpenPathApi(applicationComponent), ApplicationContextModule_ProvideContextFactory.provideContext(getApplicationContextModule(applicationComponent)));

          case 13: // com.dalteza.fusionapplication.feature.openpath.OpenpathProvisioningViewModel 
          // Pairs the same binding type as case 12 with a new OpenpathRepository.
          return (T) new OpenpathProvisioningViewModel(getOpenPathApi(applicationComponent), viewModelComponent.getOpenPathRepository());

          case 14: // com.dalteza.fusionapplication.feature.openpath.OpenpathSettingsViewModel 
          // The only consumer of the scan-for-doors store.
          return (T) new OpenpathSettingsViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(getApplicationContextModule(applicationComponent)), getOpenPathApi(applicationComponent), getScanDoorsDataStore(applicationComponent));

          case 15: // com.dalteza.fusionapplication.feature.proxy.authentication.ProxyAuthenticationViewModel 
          // UserModel is derived from a SessionCache, as is the one passed in case 18.
          return (T) new ProxyAuthenticationViewModel(getUserModel(applicationComponent));

          case 16: // com.dalteza.fusionapplication.feature.proxy.cards.ProxyCardsViewModel 
          // Takes both ResourceProvider and SessionCache, each from its own root call.
          return (T) new ProxyCardsViewModel(getSessionStore(applicationComponent), getUserPreferences(applicationComponent));

          case 17: // com.dalteza.fusionapplication.feature.proxy.checkuser.ProxyCheckUserViewModel 
          return (T) new ProxyCheckUserViewModel(viewModelComponent.getRepositoryF());

          case 18: // com.dalteza.fusionapplication.feature.proxy.registration.ProxyRegistrationViewModel 
          return (T) new ProxyRegistrationViewModel(getUserModel(applicationComponent), getSessionStore(applicationComponent));

          case 19: // com.dalteza.fusionapplication.feature.proxy.settings.ProxySettingsViewModel 
          return (T) new ProxySettingsViewModel(getSessionStore(applicationComponent));

          case 20: // com.dalteza.fusionapplication.feature.qrdisplay.QrDisplayViewModel 
          // Uses MobileAccessRepository, not the BuildingAccessApiImpl used by case 21.
          return (T) new QrDisplayViewModel(viewModelComponent.getRepositoryD());

          case 21: // com.dalteza.fusionapplication.feature.qrscanner.QrScannerViewModel 
          return (T) new QrScannerViewModel(viewModelComponent.getMobileAccessRepository());

          case 22: // com.dalteza.fusionapplication.feature.scanservice.conciergeconfirmation.ScanConfirmationViewModel 
          // Same concierge repository source as case 5, but the arguments are in a different
          // order.
          return (T) new ScanConfirmationViewModel(ConciergeRepositoryFactory.provideConciergeRepository(getAppModule(applicationComponent)), getDateFormats(applicationComponent), getSessionStore(applicationComponent));

          case 23: // com.dalteza.fusionapplication.feature.payment.selectpayment.SelectPaymentMethodViewModel 
          return (T) new SelectPaymentMethodViewModel(viewModelComponent.getRepositoryB(), getSessionStore(applicationComponent), getAuthInterceptor(applicationComponent));

          case 24: // com.dalteza.fusionapplication.feature.sharedspace.calendar.SpaceCalendarViewModel 
          // No constructor arguments; the ViewModel depends on nothing from the graph.
          return (T) new SpaceCalendarViewModel();

          case 25: // com.dalteza.fusionapplication.feature.sharedspace.filter.SpacesFilterViewModel 
          // SessionCache comes first, then ResourceProvider.
          return (T) new SpacesFilterViewModel(getUserPreferences(applicationComponent), getSessionStore(applicationComponent));

          case 26: // com.dalteza.fusionapplication.feature.splash.SplashViewModel 
          // The only ViewModel given four AppModule repositories (home, session, app data, app
          // config), plus SessionCache and AppPreferences.
          return (T) new SplashViewModel(HomeRepositoryFactory.provideHomeRepository(getAppModule(applicationComponent)), SessionRepositoryFactory.provideSessionRepository(getAppModule(applicationComponent)), AppDataRepositoryFactory.provideAppDataRepository(getAppModule(applicationComponent)), AppConfigRepositoryFactory.provideAppConfigRepository(getAppModule(applicationComponent)), getUserPreferences(applicationComponent), getAuthInterceptor(applicationComponent));

          case 27: // com.dalteza.fusionapplication.feature.taxi.TaxisViewModel 
          // Uses MotherAppTaxiRepository over a new HostApi.
          return (T) new TaxisViewModel(viewModelComponent.getRepositoryK(), getSessionStore(applicationComponent), getDateFormats(applicationComponent));

          case 28: // com.dalteza.fusionapplication.feature.tsr.landing.TsrLandingViewModel 
          // TsrRepositoryImpl plus BuildingDataModel; cases 29 and 30 add DateFormats and/or
          // ResourceProvider.
          return (T) new TsrLandingViewModel(viewModelComponent.getRepositoryM(), getBuildingData(applicationComponent));

          case 29: // com.dalteza.fusionapplication.feature.tsr.requestgroups.TsrRequestGroupsViewModel 
          return (T) new TsrRequestGroupsViewModel(viewModelComponent.getRepositoryM(), getBuildingData(applicationComponent), getDateFormats(applicationComponent), getSessionStore(applicationComponent));

          case 30: // com.dalteza.fusionapplication.feature.tsr.request.TsrRequestViewModel 
          return (T) new TsrRequestViewModel(viewModelComponent.getRepositoryM(), getBuildingData(applicationComponent), getSessionStore(applicationComponent));

          case 31: // com.dalteza.fusionapplication.feature.vms.invitationdetails.VmsInvitationDetailsViewModel 
          // VisitorRepositoryImpl alone; cases 32 and 33 also take ResourceProvider, and case 33
          // DateFormats as well.
          return (T) new VmsInvitationDetailsViewModel(viewModelComponent.getRepositoryP());

          case 32: // com.dalteza.fusionapplication.feature.vms.invitations.VmsInvitationsViewModel 
          return (T) new VmsInvitationsViewModel(viewModelComponent.getRepositoryP(), getSessionStore(applicationComponent));

          case 33: // com.dalteza.fusionapplication.feature.vms.request.VmsRequestViewModel 
          return (T) new VmsRequestViewModel(getSessionStore(applicationComponent), getDateFormats(applicationComponent), viewModelComponent.getRepositoryP());

          // An id outside 0 to 33 throws an AssertionError carrying the id, so a wiring slip fails
          // on the first get.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * The static accessors from here down let the nested static classes reach a given root's private
   * fields and provider methods. Every call reruns the provider method behind it.
   */
  static ApplicationContextModule getApplicationContextModule(
      ApplicationComponentImpl applicationComponentImpl) {
    return applicationComponentImpl.applicationContextModule;
  }

  /**
   * Gives the nested classes the AppModule for the factory calls they make directly.
   */
  static AppModule getAppModule(
      ApplicationComponentImpl applicationComponentImpl) {
    return applicationComponentImpl.appModule;
  }

  /**
   * Runs braxosApi(), so each call builds a new Braxos client chain.
   */
  static BraxosApiService getBraxosApi(
      ApplicationComponentImpl applicationComponentImpl) {
    return applicationComponentImpl.braxosApi();
  }

  /**
   * Runs braxosRepository() on the main Retrofit chain.
   */
  static BraxosHostApi getBraxosRepository(
      ApplicationComponentImpl applicationComponentImpl) {
    return applicationComponentImpl.braxosRepository();
  }

  /**
   * Used by cases 6, 28, 29 and 30.
   */
  static BuildingDataModel getBuildingData(
      ApplicationComponentImpl applicationComponentImpl) {
    return applicationComponentImpl.buildingDataModel();
  }

  /**
   * Returns a new SessionCache request, separate from those made inside userModel() and
   * dateFormats().
   */
  static SessionCache getUserPreferences(
      ApplicationComponentImpl applicationComponentImpl) {
    return applicationComponentImpl.userPreferences();
  }

  /**
   * Each call obtains a SessionCache first, through userPreferences().
   */
  static DateFormats getDateFormats(ApplicationComponentImpl applicationComponentImpl) {
    return applicationComponentImpl.dateFormats();
  }

  /**
   * Shared entry point to the HostApi chain for the fragment members injectors and the repository
   * constructors.
   */
  static HostApi getHostApi(ApplicationComponentImpl applicationComponentImpl) {
    return applicationComponentImpl.hostApi();
  }

  /**
   * Used only by case 2.
   */
  static BraxosBeaconScanner getAuthRepository(
      ApplicationComponentImpl applicationComponentImpl) {
    return applicationComponentImpl.authRepository();
  }

  /**
   * Each call also makes a MobileAccessController request, through mobileAccessApi().
   */
  static MobileAccessScanForDoorsDataStore getScanDoorsDataStore(
      ApplicationComponentImpl applicationComponentImpl) {
    return applicationComponentImpl.scanDoorsDataStore();
  }

  /**
   * Each call also makes a MobileAccessController request, through mobileAccessApi().
   */
  static OpenpathViewModel getOpenPathApi(
      ApplicationComponentImpl applicationComponentImpl) {
    return applicationComponentImpl.openPathApi();
  }

  /**
   * Reached only through the qualified call in newOpenPathRepository.
   */
  static OpenpathApi getOpenPathRepository(
      ApplicationComponentImpl applicationComponentImpl) {
    return applicationComponentImpl.openPathRepository();
  }

  /**
   * The accessor passed to the most ViewModel cases in the switch.
   */
  static ResourceProvider getSessionStore(
      ApplicationComponentImpl applicationComponentImpl) {
    return applicationComponentImpl.sessionStore();
  }

  /**
   * Returns the same binding that braxosOkHttpClient builds its client with, through a separate
   * call.
   */
  static AppPreferences getAuthInterceptor(
      ApplicationComponentImpl applicationComponentImpl) {
    return applicationComponentImpl.authInterceptor();
  }

  /**
   * Each call runs userModel(), which first obtains a SessionCache.
   */
  static UserModel getUserModel(ApplicationComponentImpl applicationComponentImpl) {
    return applicationComponentImpl.userModel();
  }
}
