/*
 * Serves as the mobile access SDK's main entry point on Android. The constructor reads the
 * advanced options and builds the FIDO, credential, cloud-session, update, encryption,
 * notification, digital-ID and Bluetooth services, wiring them to each other and to this object,
 * which also acts as database opener and as the observer of newly created cloud sessions. Most
 * public methods delegate to those services. The listener add/remove pairs keep one Disposable per
 * listener in per-type maps. Manual reader operations register a one-shot connection-state
 * callback before asking the Bluetooth connection manager to connect. Cloud work (credential
 * deletion, JWT authentication, E2E key upload) runs as RxJava chains that map HTTP outcomes to
 * typed errors.
 */
package com.mellarel.security.mobileaccess;

import rx.subscriptions.CompositeSubscription;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import rx.subjects.BehaviorSubject;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.subscriptions.Subscriptions;
import rx.exceptions.Exceptions;
import rx.functions.Func0;
import rx.functions.Func1;

/**
 * Owns every service instance for the SDK's lifetime; callers reach them through the interface
 * methods or the package-private getters. As an Observer of CloudSession it receives each session
 * that the cloud session factory creates.
 */
class DefaultMobileAccess implements MobileAccessInternal, DatabaseOpener, Observer<CloudSession> {
    /**
     * Taken from the "smsRetrieverHash" advanced option when that value is a String, otherwise
     * null; it is only forwarded to each RegistrationService.
     */
    private final String mSmsRetrieverHash;
    private static final Logger LOG = LoggerFactory.getLogger(DefaultMobileAccess.class);
    private final Context mContext;
    private final FidoService mFidoService;
    private final MobileCredentialService mMobileCredentialService;
    private final NotificationService mNotificationService;
    private final UpdatesService mUpdatesService;
    private final E2eEncryptionService mE2eEncryptionService;
    private final NetworkServiceFactory mNetworkServiceFactory;
    private final boolean mUseNokNokSdk;
    /**
     * Taken from the "relayAttackTolerance" option and handed unchanged to the Bluetooth
     * connection manager; 0 when the option is absent or not an Integer.
     */
    private final int mRelayAttackTolerance;
    private final Environment mEnvironment;
    private final CloudSessionFactory mCloudSessionFactory;
    private final ApplicationState mApplicationState;
    private final BackgroundBroadcastService mBackgroundBroadcastService;
    /**
     * Built from the constructor's apiEndpoint argument; configuredPath returns it and
     * openDatabase opens a new DefaultDatabase on it.
     */
    private final File mDatabaseFile;
    private final DefaultNotificationScheduler mUnlockNotificationScheduler;
    private final SaltoService mSaltoService;
    /**
     * Gates listener registration: the digital ID, notifications and Salto listeners throw unless
     * their feature is present. It also decides which error streams addSdkFeatureStateListener
     * merges.
     */
    private final EnumSet<SdkFeature> mEnabledFeatures;
    /**
     * Each listener map below holds the Disposable that undoes one registration. Key presence
     * makes a repeated add a no-op, and the matching remove disposes the entry and drops it, so a
     * listener is registered at most once per map.
     */
    private final Map<AccessListener, Disposable>   mAccessListenerDisposables             = new HashMap<>();
    private final Map<SdkStateListener, Disposable> mSdkStateListenerDisposables          = new HashMap<>();
    private final Map<SdkFeatureStateListener, Disposable> mFeatureStateListenerDisposables = new HashMap<>();
    private final Map<ReaderUpdateListener, Disposable> mReaderUpdateListeners            = new HashMap<>();
    private final Map<SaltoUpdateListener, Disposable> mSaltoUpdateListeners              = new HashMap<>();
    private final Map<NotificationsListener, Disposable> mNotificationsListeners          = new HashMap<>();
    private final Map<E2eEncryptionListener, Disposable> mE2eEncryptionListeners          = new HashMap<>();
    private final Map<DigitalIdListener, Disposable> mDigitalIdListeners                  = new HashMap<>();
    /**
     * Holds the last value passed to setScanning, starting at false, and replays it to each new
     * subscriber so SdkState combinations always have a scanning flag.
     */
    private final BehaviorSubject<Boolean> mShouldBeScanningSubject = BehaviorSubject.create(false);

    private final DigitalIdService mDigitalIdService;

    private final BluetoothConnectionManager mBluetoothConnectionManager;

    /**
     * Suppresses the lint check on the String.format calls that fill the username and reader-name
     * placeholders in string resources.
     */
    @SuppressLint("StringFormatInvalid")
    DefaultMobileAccess(Application application, String apiEndpoint, CloudTlsValidationMode tlsValidationMode,
                        EnumSet<SdkFeature> enumSet, NotificationsConfiguration notificationsConfiguration, Map<String, Object> advancedConfiguration) {
        mContext = application;
        // The apiEndpoint argument is used here as a file path; the rest of this class never
        // treats it as a network endpoint.
        mDatabaseFile = new File(apiEndpoint);

        mNetworkServiceFactory = new DefaultNetworkServiceFactory(mContext, tlsValidationMode);

        if (advancedConfiguration != null) {
            // Cool trick to gracefully handle absent key and wrongly-typed value.
            Object smsRetrieverAppHash = advancedConfiguration.get("smsRetrieverHash");
            mSmsRetrieverHash = smsRetrieverAppHash instanceof String ? (String) smsRetrieverAppHash : null;
            // True only when the value is a Boolean and is true; an absent key or a value such as
            // the String "true" gives false.
            mUseNokNokSdk = advancedConfiguration.get("useNokNokSdk") instanceof Boolean && (Boolean) advancedConfiguration.get("useNokNokSdk");
            // Accepts only a boxed Integer, so a Long 5L or a String "5" both leave the tolerance
            // at 0.
            mRelayAttackTolerance = advancedConfiguration.get("relayAttackTolerance") instanceof Integer ? (int) advancedConfiguration.get("relayAttackTolerance") : 0;
        } else {
            // With no advanced configuration, every option falls back to the same defaults as
            // absent keys.
            mSmsRetrieverHash = null;
            mUseNokNokSdk = false;
            mRelayAttackTolerance = 0;
        }


        // One NFC status object is shared by the application state and the environment, so both
        // read the same NFC availability.
        final QueryingNfcStatus nfcStatus = new QueryingNfcStatus(application);
        mApplicationState = new DefaultApplicationState(nfcStatus);
        mBackgroundBroadcastService = new DefaultBackgroundBroadcastService(mContext);
        // The two lambdas build the prompt text for FIDO registration and authentication. Each
        // formats the username into the title and message resources, e.g. a username "alex" fills
        // the %s placeholders of both strings.
        mFidoService = new DefaultFidoService(mContext, mUseNokNokSdk, mApplicationState, this, provideUsername -> new TitleAndDescription(
                String.format(mContext.getString(R.string.ggl_mobilecredential_register_title), provideUsername),
                String.format(mContext.getString(R.string.ggl_mobilecredential_register_message), provideUsername)
        ), provideUsername -> new TitleAndDescription(
                String.format(mContext.getString(R.string.ggl_mobilecredential_authenticate_title), provideUsername),
                String.format(mContext.getString(R.string.ggl_mobilecredential_authenticate_message), provideUsername)
        ));
        // The credential service depends on the FIDO service, so it must be built after it; the
        // update service below depends on the credential service in turn.
        mMobileCredentialService = new DefaultMobileCredentialService(mFidoService, this);

        mCloudSessionFactory = new DefaultCloudSessionFactory(this);
        // Subscribing here makes onNext run for every session the factory creates, which is where
        // the device's E2E public key is uploaded when the cloud lacks it.
        mCloudSessionFactory.onSessionCreated().subscribe(this);
        mEnabledFeatures = enumSet;
        mUpdatesService = new DefaultUpdatesService(mMobileCredentialService, mCloudSessionFactory, this);
        // The cast assumes the credential service also implements ChildUpdateServiceDelegate, so
        // sync rounds of the update service reach credential data.
        mUpdatesService.addChildService((ChildUpdateServiceDelegate) mMobileCredentialService);
        mE2eEncryptionService = new E2eEncryptionService(this, mContext, mUpdatesService);
        mSaltoService = new SaltoService(mUpdatesService, this, mE2eEncryptionService, mContext);

        // These stay null when no notifications configuration is given; the notification service,
        // unlock notifications and the Bluetooth foreground service then receive null channel ids
        // and intents.
        String pushNotificationsChannelId = null;
        String unlockNotificationChannelId = null;
        PendingIntent unlockNotificationIntent = null;
        String backgroundServiceNotificationChannelId = null;
        PendingIntent backgroundServiceNotificationIntent = null;

        if (notificationsConfiguration != null) {
            pushNotificationsChannelId      = notificationsConfiguration.getPushNotificationsChannelId();
            unlockNotificationChannelId     = notificationsConfiguration.getUnlockNotificationChannelId();
            unlockNotificationIntent        = notificationsConfiguration.getUnlockNotificationIntent();
            backgroundServiceNotificationChannelId = notificationsConfiguration.getBleForegroundServiceNotificationChannelId();
            backgroundServiceNotificationIntent = notificationsConfiguration.getBleForegroundServiceNotificationIntent();
        }

        E2eEncryptionService encryptionService = mE2eEncryptionService;
        UpdatesService updatesService = mUpdatesService;

        mNotificationService = new NotificationService(
                mUpdatesService,
                mMobileCredentialService,
                new DefaultNotificationManager(mContext),
                mCloudSessionFactory,
                this,
                pushNotificationsChannelId);
        // The digital ID service shares the update and E2E encryption services with the Salto and
        // notification services, so one sync round feeds all of them.
        mDigitalIdService = new DigitalIdService(updatesService,
                encryptionService,
                this);
        DefaultActivityMonitoringService activityMonitoringService = new DefaultActivityMonitoringService(application);
        mEnvironment = new DefaultEnvironment(mContext, nfcStatus, mFidoService, activityMonitoringService, mUpdatesService,
                mNotificationService, enumSet);

        // Final copies let the anonymous provider below capture the channel id and intent.
        final String channelId = unlockNotificationChannelId;
        final PendingIntent contentIntent = unlockNotificationIntent;
        // The provider is called per reader when an unlock notification is built, so the locked or
        // unlocked wording reflects the device state at that moment, not at construction.
        mUnlockNotificationScheduler = new DefaultNotificationScheduler(mContext, mEnvironment, new NotificationDetailsProvider() {
            @Override
            public NotificationDetails getNotificationDetails(Reader reader) {
                final int titleId = mEnvironment.isDeviceLocked() ? R.string.ggl_unlock_notification_title : R.string.ggl_open_notification_title;
                final int messageId = mEnvironment.isDeviceLocked() ? R.string.ggl_unlock_notification_message : R.string.ggl_open_notification_message;

                // A null channel id becomes the empty string, because NotificationDetails is
                // always given a non-null channel here; the reader's name fills the title and
                // message placeholders.
                return new NotificationDetails(channelId == null ? "" : channelId,
                                                R.drawable.ic_ggl_mobile_access_scanning_icon,
                                                String.format(mContext.getString(titleId), reader.getName()),
                                                String.format(mContext.getString(messageId), reader.getName()),
                                                contentIntent);
            }
        });

        DefaultBluetoothService bluetoothService = new DefaultBluetoothService(mContext, mEnvironment);
        // The connection manager receives the foreground-service channel and intent plus the relay
        // tolerance read above. The setters at the end of the constructor need it to exist.
        mBluetoothConnectionManager = new DefaultBluetoothConnectionManager(
                mContext,
                activityMonitoringService,
                bluetoothService,
                mFidoService,
                mMobileCredentialService,
                mUnlockNotificationScheduler,
                mEnvironment,
                mBackgroundBroadcastService,
                mApplicationState,
                backgroundServiceNotificationChannelId,
                backgroundServiceNotificationIntent,
                mRelayAttackTolerance);

        // Defaults are applied only after every service exists, because these setters call into
        // the application state and the connection manager: NFC preferred, foreground-only
        // Bluetooth scanning, normal sensitivity and automatic access off.
        setIsNfcPreferred(true);
        setBluetoothBackgroundScanMode(BluetoothScanMode.FOREGROUND_ONLY);
        setBluetoothConnectionSensitivity(BluetoothConnectionSensitivity.NORMAL);
        setAutomaticAccessEnabled(false);
    }



    /**
     * Maps the auth type to the string sent as "authType" in the authentication POST: UNSPECIFIED
     * gives "keycloak", MOBILE_CREDENTIAL gives "mobileCredential". The throw covers any enum
     * value without a case, since the switch returns from each handled one.
     */
    private static String MobileCredentialAuthTypeStringValue(MobileCredentialAuthType enumValue) {
        switch (enumValue) {
        case UNSPECIFIED:
            return "keycloak";
        case MOBILE_CREDENTIAL:
            return "mobileCredential";
        }
        throw new IllegalArgumentException("Unknown MobileCredentialAuthType value");
    }

    /**
     * Starts a remote delete at the delete link that the session's entrypoint advertises.
     */
    private Observable<Void> deleteCredential(CloudSession session) {
        return deleteCredentialInternal(session, session.getEntrypoint().delete.href);
    }

    /**
     * Sends DELETE to the given href and turns the status into a result. 204 emits one null item.
     * 401 recreates the session and retries the same href with the new session. 404 and any other
     * code become typed CloudNetworkConnectionError failures.
     */
    private Observable<Void> deleteCredentialInternal(final CloudSession session, final URI deleteCredentialHref) {
        return session
                .delete(deleteCredentialHref)
                .flatMap(response -> {
                    try {
                        switch (response.getStatusCode()) {
                            case HttpURLConnection.HTTP_NO_CONTENT:
                                return Observable.just(null);
                            case HttpURLConnection.HTTP_UNAUTHORIZED:
                                return session.recreate()
                                        .flatMap(newSession -> deleteCredentialInternal(newSession, deleteCredentialHref));
                            case HttpURLConnection.HTTP_NOT_FOUND:
                                throw new CloudNetworkConnectionError.MobileCredentialNotFound();
                            default:
                                throw new CloudNetworkConnectionError.UnexpectedStatusCode(response.getStatusCode());
                        }
                    } catch (final CloudNetworkConnectionError error) {
                        // The error is caught and rethrown through Exceptions.propagate, so it can
                        // leave this Func1 lambda and reach the chain's error path.
                        throw Exceptions.propagate(error);
                    }
                });
    }

    /**
     * Removes everything stored for the credential before the credential itself: Salto keys, then
     * E2E keys, then digital IDs. These calls run at once when this method is called, not on
     * subscription. If one throws, the credential record is kept and the error is returned as an
     * Observable.
     */
    private Observable<Void> deleteCredentialLocally(MobileCredential credential) {
        try {
            mSaltoService.deleteKeysForCredential(credential);
            mE2eEncryptionService.deleteKeysForCredential(credential);
            mDigitalIdService.deleteIdsForCredential(credential);
        } catch (EncryptionError | SaltoError encryptionError) {
            return Observable.error(encryptionError);
        }
        return mMobileCredentialService.deleteMobileCredential(credential);
    }

    @Override
    public void addAutomaticAccessListener(AutomaticAccessListener accessListener) {
        if (mAccessListenerDisposables.containsKey(accessListener)) {
            return;
        }
        final Subscription backgroundBroadcastSubscription = new CompositeSubscription(
                mBackgroundBroadcastService.addNfcReturnToReaderRequiredListener((context, reader) -> accessListener.onReturnToReaderRequired(reader)),
                mBackgroundBroadcastService.addNfcReturnedToReaderListener((context, reader) -> accessListener.onReturnedToReader(reader)),
                mBackgroundBroadcastService.addConnectionStateListener((context, reader, connectReason, connectionState, result) -> {
                    // Only AUTO connections are reported here; MANUAL ones are handled by the
                    // one-shot callbacks of requestAccess, enumerateReaderActions and
                    // requestReaderAction.
                    if (connectReason != ConnectReason.AUTO) {
                        return;
                    }
                    // Only INITIALISING and DISCONNECTED are reported; other connection states
                    // fall through the switch without a callback.
                    switch (connectionState) {
                        case INITIALISING:
                            accessListener.onAccessStarted(reader);
                            break;
                        case DISCONNECTED:
                            // Result classification on disconnect: an AccessDecision gives its
                            // access result and no error; any other AuthenticationResult is fatal;
                            // a ReaderConnectionError is passed through; another Throwable is
                            // wrapped in Unexpected; anything else, including null, becomes an
                            // Unexpected carrying its text.
                            if (result instanceof AuthenticationResult) {
                                if (!(result instanceof AuthenticationResult.AccessDecision)) {
                                    throw new FatalError("requestAccess failed: unexpected result returned");
                                }
                                AuthenticationResult.AccessDecision accessDecision = (AuthenticationResult.AccessDecision) result;
                                accessListener.onAccessCompleted(reader, accessDecision.accessResult, null);
                            } else if (result instanceof ReaderConnectionError) {
                                accessListener.onAccessCompleted(reader, null, (ReaderConnectionError) result);
                            } else if (result instanceof Throwable) {
                                accessListener.onAccessCompleted(reader, null, new ReaderConnectionError.Unexpected((Throwable) result));
                            } else {
                                accessListener.onAccessCompleted(reader, null, new ReaderConnectionError.Unexpected("Unexpected result from access listener" + result));
                            }
                    }
                })
        );

        // The stored Disposable is the composite's unsubscribe method reference, so disposing
        // removes all three broadcast registrations together.
        mAccessListenerDisposables.put(accessListener, backgroundBroadcastSubscription::unsubscribe);
    }

    @Override
    public void addDigitalIdListener(DigitalIdListener listener) {
        // Checked before the duplicate test, so even a listener already registered gets this
        // exception when the feature is not enabled.
        if (!mEnabledFeatures.contains(SdkFeature.DIGITAL_ID)) {
            throw new IllegalStateException("You must configure the MobileAccessSDK with Digital ID as an enabled feature before use.");
        }

        if (mDigitalIdListeners.containsKey(listener)) {
            return;
        }

        // The last-updated time is read from the update service when each event arrives, so every
        // callback carries the time current at delivery.
        final CompositeSubscription subscriptions = new CompositeSubscription(mDigitalIdService.getDigitalIdUpdates()
                .subscribe(updateEvent ->
                        listener.onDigitalIdUpdated(updateEvent.getAddedOrUpdatedDigitalId(),
                        updateEvent.getRemovedDigitalId(),
                        mUpdatesService.getLastUpdatedTime())));

        final Disposable disposable = () -> subscriptions.unsubscribe();
        mDigitalIdListeners.put(listener, disposable);
    }

    @Override
    public void addE2eListener(E2eEncryptionListener listener) {
        // Unlike the digital ID, notifications and Salto listeners, this one needs no enabled
        // feature.
        if (mE2eEncryptionListeners.containsKey(listener)) {
            return;
        }
        final CompositeSubscription subscriptions = new CompositeSubscription(mE2eEncryptionService.getSiteE2eKeyUpdates()
                .subscribe(updateEvent ->
                        listener.onSiteE2eKeyReceived(updateEvent.addedOrUpdatedSiteE2eKeys,
                                updateEvent.removedSiteE2eKeys)));

        final Disposable disposable = () -> subscriptions.unsubscribe();
        mE2eEncryptionListeners.put(listener, disposable);
    }

    @Override
    public void addNotificationsListener(NotificationsListener listener) {
        if (!mEnabledFeatures.contains(SdkFeature.NOTIFICATIONS)) {
            throw new IllegalStateException("You must configure the MobileAccessSDK with Notifications as an enabled feature before use.");
        }

        if (mNotificationsListeners.containsKey(listener)) {
            return;
        }
        // Each registration subscribes to the notification update stream on its own, and removal
        // unsubscribes only that subscription.
        final CompositeSubscription subscriptions = new CompositeSubscription(mNotificationService.getNotificationUpdates()
                .subscribe(listener::onNotificationsUpdated));

        final Disposable disposable = () -> subscriptions.unsubscribe();
        mNotificationsListeners.put(listener, disposable);
    }

    @Override
    public void addReaderUpdateListener(ReaderUpdateListener readerUpdateListener) {
        if (mReaderUpdateListeners.containsKey(readerUpdateListener)) {
            return;
        }

        // Both reader broadcasts feed the same listener and differ only in the update type:
        // attribute changes give ATTRIBUTES_CHANGED, and an unavailable reader gives
        // READER_UNAVAILABLE.
        final CompositeSubscription subscriptions = new CompositeSubscription(
                mBackgroundBroadcastService.addReaderUpdateListener((broadcastContext, updatedReader) -> readerUpdateListener.onReaderUpdated(updatedReader, ReaderUpdateType.ATTRIBUTES_CHANGED)),
                mBackgroundBroadcastService.addReaderUnavailableListener((context, unavailableReader) -> readerUpdateListener.onReaderUpdated(unavailableReader, ReaderUpdateType.READER_UNAVAILABLE)));
        Disposable disposable = () -> subscriptions.unsubscribe();
        mReaderUpdateListeners.put(readerUpdateListener, disposable);
    }

    @Override
    public void addSaltoUpdateListener(SaltoUpdateListener listener) {
        if (!mEnabledFeatures.contains(SdkFeature.SALTO)) {
            throw new IllegalStateException("You must configure the MobileAccessSDK with Salto as an enabled feature before use.");
        }

        if (mSaltoUpdateListeners.containsKey(listener)) {
            return;
        }

        final CompositeSubscription subscriptions = new CompositeSubscription(mSaltoService.getSaltoKeyUpdates()
                .subscribe(updateEvent ->
                        listener.onSaltoKeysUpdated(updateEvent.addedOrUpdatedSaltoKeyIdentifiers,
                                updateEvent.removedSaltoKeyIdentifiers)));

        final Disposable disposable = () -> subscriptions.unsubscribe();
        mSaltoUpdateListeners.put(listener, disposable);
    }

    @Override
    public void addSdkFeatureStateListener(SdkFeatureStateListener listener) {
        if (mFeatureStateListenerDisposables.containsKey(listener)) {
            return;
        }

        // startWith sends the current feature states first, so a new listener gets a snapshot at
        // once instead of waiting for the next change.
        final Subscription onSdkFeatureStateChangedSubscription = mEnvironment.<Collection<SdkFeatureState>>featureStatesChanged()
                .startWith(mEnvironment.getFeatureStates())
                .subscribe(listener::onFeatureStatesChanged);

        final ArrayList<Observable<?>> errorObservables = new ArrayList<>();

        // E2E key errors are included whenever at least one feature is enabled; the other error
        // streams are added only for their own feature.
        if (!mEnabledFeatures.isEmpty()) {
            errorObservables.add(mE2eEncryptionService.getSiteE2eKeyErrors());
        }

        if (mEnabledFeatures.contains(SdkFeature.NOTIFICATIONS)) {
            errorObservables.add(mNotificationService.getNotificationUpdateErrors());
        }

        if (mEnabledFeatures.contains(SdkFeature.SALTO)) {
            errorObservables.add(mSaltoService.getSaltoUpdateErrors());
        }

        if (mEnabledFeatures.contains(SdkFeature.DIGITAL_ID)) {
            errorObservables.add(mDigitalIdService.getDigitalIdUpdateErrors());
        }

        // With no features enabled the list is empty, the merged stream emits nothing and
        // onFeatureError is never called. The cast expects every merged item to be an Error.
        final Subscription onFeatureErrorSubscription = Observable.merge(errorObservables)
                .cast(Error.class)
                .subscribe(listener::onFeatureError);

        // Disposing must cancel both the state subscription and the error subscription, because
        // they were created separately.
        mFeatureStateListenerDisposables.put(listener, new Disposable() {
            @Override
            public void dispose() {
                onSdkFeatureStateChangedSubscription.unsubscribe();
                onFeatureErrorSubscription.unsubscribe();
            }
        });
    }

    @Override
    public void addSdkStateListener(SdkStateListener sdkStateListener) {
        if (mSdkStateListenerDisposables.containsKey(sdkStateListener)) {
            return;
        }

        // Wraps the connection-manager broadcast in an Observable. Each subscriber registers its
        // own broadcast callback, and unsubscribing removes it through the Subscriptions.create
        // hook.
        final Observable<String> connectonManagerStateChanged = Observable.<String>unsafeCreate(connectionManagerObserver -> {
            final Subscription connectionManagerSubscription =
                    mBackgroundBroadcastService.addConnectionManagerStateListener((context, connectionManagerState) -> connectionManagerObserver.onNext(connectionManagerState));
            connectionManagerObserver.add(Subscriptions.create(connectionManagerSubscription::unsubscribe));
        }).filter((connectionManagerState) -> connectionManagerState.equals("ENABLED") || connectionManagerState.equals("DISABLED"));

        // An accepted connection-manager change is turned into a fresh read of the environment's
        // states, so the listener sees states recomputed after that change along with the
        // environment's own change events.
        final Observable<Collection<MobileAccessState>> mobileAccessStates =
                mEnvironment.<Collection<MobileAccessState>>mobileAccessStatesChanged()
                .mergeWith(connectonManagerStateChanged.map(connectionManagerState -> mEnvironment.getMobileAccessStates()));

        // combineLatest emits only after both inputs have emitted. The scanning subject emits at
        // once, but the state stream may not until its first change, so startWith supplies the
        // first (scanning, states) pair, e.g. (false, current states) right after construction.
        final Subscription onSdkStateChangedSubscription = Observable.combineLatest(
                mShouldBeScanningSubject,
                mobileAccessStates,
                SdkState::new
            )
                .startWith(new SdkState(mShouldBeScanningSubject.getValue(), mEnvironment.getMobileAccessStates()))
                .subscribe(sdkState -> sdkStateListener.onStateChanged(sdkState.isScanning, sdkState.states));

        mSdkStateListenerDisposables.put(sdkStateListener, new Disposable() {
            @Override
            public void dispose() {
                onSdkStateChangedSubscription.unsubscribe();
            }
        });
    }

    @Override
    public void authenticateCredential(final MobileCredential mobileCredential, final MobileCredentialAuthType authType, final Boolean isSecondFactor, final int serviceType, final JwtResultListener resultListener) {
        final NetworkService unauthenticatedNetworkService = mNetworkServiceFactory.create(serviceType);
        URI credentialSessionUri;
        try {
            credentialSessionUri = new URI(
                    Uri.parse(mobileCredential.getSessionUri().toString())
                            .buildUpon()
                            .appendQueryParameter("isSecondFactor", isSecondFactor.toString())
                            .build()
                            .toString());
        } catch (URISyntaxException e) {
            throw new FatalError("Can't reconstruct URI?", e);
        }
        unauthenticatedNetworkService.get(credentialSessionUri)
            .lift(new ExpectHttpStatusCode<>(401))
            .flatMap((Func1<JsonHttpResponse, Observable<JsonHttpResponse>>) unauthorizedResponse -> {
                // requireNonNull turns a missing body, link or request array into a
                // NullPointerException, which reaches onError and is reported as Unexpected.
                JSONWrapper sessionInformation = new JSONWrapper(Objects.requireNonNull(unauthorizedResponse.getJson()));
                URI authUri = URI.create(Objects.requireNonNull(sessionInformation.get("authenticate").get("href").asString()));
                return mFidoService.authenticate(
                        Objects.requireNonNull(sessionInformation.get("authenticateRequests").asJsonArray()),
                        mobileCredential.getFacilityId(),
                        mobileCredential.getFacilityName())
                        .flatMap((Func1<JSONObject, Observable<JsonHttpResponse>>) authenticationResponseObject -> {
                            try {
                                return unauthenticatedNetworkService
                                    .post(
                                            authUri,
                                            new JSONObject()
                                                    .put("authenticationResponse",
                                                            new JSONArray("[ " + authenticationResponseObject + " ]"))
                                                    .put("authType", MobileCredentialAuthTypeStringValue(authType)),
                                            NetworkService.REQUEST_SENSITIVE)
                                    .lift(new ExpectHttpStatusCode<>(200));
                            } catch (JSONException e) {
                                return Observable.error(e);
                            }

                        });
            })
            .map(jwtResponse -> new JSONWrapper(Objects.requireNonNull(jwtResponse.getJson())).get("token").asString())
            .subscribe(new NextErrorSubscriber<String>() {
                @Override
                public void onError(Throwable e) {
                    // Error mapping: a status-code mismatch with 404 means CredentialNotFound and
                    // any other mismatch is Unexpected. Unknown host, socket and timeout errors
                    // become NetworkError. A FIDO result of CANCELED becomes Cancelled. Everything
                    // else is wrapped as Unexpected.
                    if (e instanceof InvalidHttpStatusCodeException) {
                        InvalidHttpStatusCodeException invalidStatusCodeException = (InvalidHttpStatusCodeException) e;
                        if (invalidStatusCodeException.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                            resultListener.onJwtResult(null, new AuthenticationTokenError.CredentialNotFound());
                        } else {
                            resultListener.onJwtResult(null, new AuthenticationTokenError.Unexpected(invalidStatusCodeException));
                        }
                    } else if (e instanceof UnknownHostException || e instanceof SocketException || e instanceof SocketTimeoutException) {
                        resultListener.onJwtResult(null, new AuthenticationTokenError.NetworkError(e));
                    } else if (e instanceof FidoAuthenticationException && ((FidoAuthenticationException) e).getResult() == FidoResult.CANCELED) {
                        resultListener.onJwtResult(null, new AuthenticationTokenError.Cancelled());
                    } else {
                        resultListener.onJwtResult(null, new AuthenticationTokenError.Unexpected(e));
                    }
                }

                @Override
                public void onNext(String s) {
                    // A null token string is reported as an Unexpected error rather than as a Jwt.
                    if (s != null) {
                        resultListener.onJwtResult(new Jwt(s), null);
                    } else {
                        resultListener.onJwtResult(null, new AuthenticationTokenError.Unexpected(new Exception("The final response contained no JWT")));
                    }
                }
            });
    }

    @Override
    public File configuredPath()
    {
        return mDatabaseFile;
    }

    @Override
    public void deleteMobileCredential(final MobileCredential mobileCredential, DeleteOption deleteOption, final CredentialDeleteListener listener) {
        ((deleteOption == DeleteOption.OFFLINE_ONLY ?
                deleteCredentialLocally(mobileCredential) :
                mCloudSessionFactory.create(mobileCredential)
                    .flatMap(this::deleteCredential)
                    .onErrorResumeNext((e) -> {
                        // The null item lets the following flatMap run local deletion exactly as
                        // after a successful remote delete.
                        if (deleteOption == DeleteOption.ALLOW_OFFLINE || e instanceof CloudNetworkConnectionError.MobileCredentialNotFound) {
                            return Observable.just(null);
                        } else {
                            return Observable.error(e);
                        }
                    })
                    .flatMap(deleted -> deleteCredentialLocally(mobileCredential))))
                .subscribe(obj -> {
                    if (listener != null) {
                        // Success reports the credential and no error; failure reports no
                        // credential and the throwable.
                        listener.onCredentialDeleteCompleted(mobileCredential, null);
                    }
                }, throwable -> {
                    if (listener != null) {
                        listener.onCredentialDeleteCompleted(null, throwable);
                    }
                });
    }

    @Override
    public void deleteNotification(Notification notification) {
        mNotificationService.deleteNotification(notification);
    }

    @Override
    public void enumerateReaderActions(final Reader reader, final ReaderActionEnumerationListener listener) {
        // The Ref holds the broadcast subscription so the callback, created before that
        // subscription exists, can later unsubscribe itself.
        final Ref<Subscription> readerAccessSubscription = new Ref<>(null);
        readerAccessSubscription.set(mBackgroundBroadcastService.addConnectionStateListener((context, connectedReader, connectReason, connectionState, result) -> {
            if (connectReason != ConnectReason.MANUAL) {
                return;
            }
            // Unsubscribing on the first DISCONNECTED makes the callback one-shot; the
            // isUnsubscribed check also covers the catch block below having already removed it.
            if (connectionState == ReaderConnectionState.DISCONNECTED) {
                final Subscription subscription = readerAccessSubscription.get();
                if (subscription != null && !subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }

                if (result instanceof AuthenticationResult) {
                    if (!(result instanceof AuthenticationResult.Enumerate)) {
                        throw new FatalError("enumerateReaderActions failed: unexpected result type returned");
                    }
                    AuthenticationResult.Enumerate enumerateReaderActions = (AuthenticationResult.Enumerate) result;
                    // A well-formed but unsuccessful enumerate result is reported as Forbidden
                    // with no actions.
                    if (enumerateReaderActions.isSuccessful) {
                        listener.onReaderActionEnumerationCompleted(connectedReader, enumerateReaderActions.readerActions, null);
                    } else {
                        listener.onReaderActionEnumerationCompleted(connectedReader, null, new ReaderConnectionError.Forbidden());
                    }
                } else if (result instanceof ReaderConnectionError) {
                    listener.onReaderActionEnumerationCompleted(connectedReader, null, (ReaderConnectionError) result);
                } else if (result instanceof Throwable) {
                    listener.onReaderActionEnumerationCompleted(connectedReader, null, new ReaderConnectionError.Unexpected((Throwable) result));
                } else {
                    listener.onReaderActionEnumerationCompleted(connectedReader, null, new ReaderConnectionError.Unexpected("Unexpected result: " + result));
                }
            }
        }));
        try {
            // connectToDevice can fail synchronously; the callback is then removed and the error
            // reported for the requested reader, since no broadcast will arrive.
            mBluetoothConnectionManager.connectToDevice(reader.getId(), new AuthenticationRequest(ConnectReason.MANUAL, ReaderAction.enumerate));
        } catch (ReaderConnectionError readerConnectionError) {
            final Subscription subscription = readerAccessSubscription.get();
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
            listener.onReaderActionEnumerationCompleted(reader, null, readerConnectionError);
        }
    }

    ApplicationState getApplicationState() {
        return mApplicationState;
    }

    @Override
    public boolean getAutomaticAccessEnabled() {
        return mApplicationState.isAutomaticAccessEnabled();
    }

    @Override
    public BluetoothScanMode getBluetoothBackgroundScanMode() {
        return mBluetoothConnectionManager.getBluetoothBackgroundScanMode();
    }

    BackgroundBroadcastService getBroadcastService() {
        return mBackgroundBroadcastService;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public E2ePublicKeys getE2eSiteAndDeviceKeysForDisplay(MobileCredential credential) throws EncryptionError {
        final String sitePublicKeyInHex = mE2eEncryptionService.getSitePublicKeyAsHex(credential);

        if (sitePublicKeyInHex == null) {
            return null;
        }

        final String devicePublicKeyInHex = mE2eEncryptionService.getDevicePublicKeyAsHex(credential);
        return new E2ePublicKeys(devicePublicKeyInHex, sitePublicKeyInHex);
    }

    public Environment getEnvironment() {
        return mEnvironment;
    }

    /**
     * Unlike the other getters, this one is synchronized on this object.
     */
    synchronized FidoService getFidoService() {
        return mFidoService;
    }

    @Override
    public Collection<MobileAccessState> getMobileAccessStates() {
        return mEnvironment.getMobileAccessStates();
    }

    @Override
    public MobileCredential getMobileCredential(final String mobileCredential) {
        // The argument is Base64 text without line wrapping; its decoded bytes identify the
        // credential. Android's decoder throws IllegalArgumentException on malformed input.
        final byte[] mobileCredentialBytes = Base64.decode(mobileCredential, Base64.NO_WRAP);
        return mMobileCredentialService.getMobileCredential(mobileCredentialBytes);
    }

    MobileCredentialService getMobileCredentialService() {
        return mMobileCredentialService;
    }

    @Override
    public Collection<MobileCredential> getMobileCredentials() {
        // The no-argument form includes revoked credentials.
        return getMobileCredentials(MobileCredentialFilter.INCLUDE_REVOKED);
    }

    @Override
    public NetworkServiceFactory getNetworkServiceFactory() {
        return mNetworkServiceFactory;
    }

    NotificationScheduler getNotificationScheduler() {
        return mUnlockNotificationScheduler;
    }

    @Override
    public Collection<SdkFeatureState> getSdkFeatureStates() {
        return mEnvironment.getFeatureStates();
    }

    @Override
    public void markNotificationAsRead(Notification notification){
        mNotificationService.markNotificationAsRead(notification);
    }


    /**
     * Completion of the session-creation stream needs no action.
     */
    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // Any error on the session-creation stream is treated as fatal and rethrown as FatalError.
        throw new FatalError("Subscriber<MobileCredentialSession>.onError should never happen", e);
    }

    @Override
    public Database openDatabase() {
        // Each call opens a new DefaultDatabase on the same file.
        return new DefaultDatabase(mDatabaseFile);
    }

    @Override
    public void registerCredential(URI invitationUri, RegistrationListener registrationListener) {
        // Each registration gets a new network service, created without a service type, and a new
        // RegistrationService that also receives the SMS retriever hash and the E2E service.
        final NetworkService networkService = mNetworkServiceFactory.create();
        new RegistrationService(networkService, mMobileCredentialService, mEnvironment, mUseNokNokSdk, mSmsRetrieverHash, mE2eEncryptionService)
            .start(invitationUri, registrationListener);
    }

    @Override
    public void removeAutomaticAccessListener(AutomaticAccessListener listener) {
        // Removing an unknown listener does nothing; a known one is disposed, then dropped so it
        // can be added again later.
        Disposable disposable = mAccessListenerDisposables.get(listener);
        if (disposable != null) {
            disposable.dispose();
            mAccessListenerDisposables.remove(listener);
        }
    }

    @Override
    public void removeDigitalIdListener(DigitalIdListener listener) {
        final Disposable disposable = mDigitalIdListeners.get(listener);

        if (disposable != null) {
            disposable.dispose();
            mDigitalIdListeners.remove(listener);
        }
    }

    @Override
    public void removeE2eListener(E2eEncryptionListener listener) {
        final Disposable disposable = mE2eEncryptionListeners.get(listener);

        if (disposable != null) {
            disposable.dispose();
            mE2eEncryptionListeners.remove(listener);
        }
    }

    @Override
    public void removeNotificationsListener(NotificationsListener listener) {
        final Disposable disposable = mNotificationsListeners.get(listener);

        if (disposable != null) {
            disposable.dispose();
            mNotificationsListeners.remove(listener);
        }
    }

    @Override
    public void removeReaderUpdateListener(ReaderUpdateListener listener) {
        Disposable disposable = mReaderUpdateListeners.get(listener);

        if (disposable != null) {
            disposable.dispose();
            mReaderUpdateListeners.remove(listener);
        }
    }

    @Override
    public void removeSaltoUpdateListener(SaltoUpdateListener listener) {
        final Disposable disposable = mSaltoUpdateListeners.get(listener);

        if (disposable != null) {
            disposable.dispose();
            mSaltoUpdateListeners.remove(listener);
        }
    }

    @Override
    public void removeSdkFeatureStateListener(SdkFeatureStateListener listener) {
        final Disposable disposable = mFeatureStateListenerDisposables.get(listener);
        if (disposable != null) {
            // The entry is removed before disposing; disposal cancels both the feature-state and
            // feature-error subscriptions.
            mFeatureStateListenerDisposables.remove(listener);
            disposable.dispose();
        }
    }

    @Override
    public void removeSdkStateListener(SdkStateListener listener) {
        final Disposable disposable = mSdkStateListenerDisposables.get(listener);

        if (disposable == null) {
            return;
        }

        disposable.dispose();
        mSdkStateListenerDisposables.remove(listener);
    }

    @Override
    public void requestAccess(final Reader reader, final AccessListener listener) {
        final Ref<Subscription> readerAccessSubscription = new Ref<>(null);
        readerAccessSubscription.set(mBackgroundBroadcastService.addConnectionStateListener((context, connectedReader, connectReason, connectionState, result) -> {
            if (connectReason != ConnectReason.MANUAL) {
                return;
            }
            switch (connectionState) {
            case INITIALISING:
                listener.onAccessStarted(reader);
                break;
            case DISCONNECTED: {
                final Subscription subscription = readerAccessSubscription.get();
                if (subscription != null && !subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }

                if (result instanceof AuthenticationResult) {
                    // Any AuthenticationResult other than an AccessDecision is treated as fatal.
                    if (!(result instanceof AuthenticationResult.AccessDecision)) {
                        throw new FatalError("requestAccess failed: unexpected result returned");
                    }
                    AuthenticationResult.AccessDecision accessDecision = (AuthenticationResult.AccessDecision) result;
                    listener.onAccessCompleted(connectedReader, accessDecision.accessResult, null);
                } else if (result instanceof ReaderConnectionError) {
                    listener.onAccessCompleted(connectedReader, null, (ReaderConnectionError) result);
                } else if (result instanceof Throwable) {
                    listener.onAccessCompleted(connectedReader, null, new ReaderConnectionError.Unexpected((Throwable) result));
                } else {
                    // A result that is neither an AuthenticationResult nor an error, including
                    // null, is reported as Unexpected with its text.
                    listener.onAccessCompleted(connectedReader, null, new ReaderConnectionError.Unexpected("Unexpected result: " + result));
                }
                break;
            }
            default:
                break;
            }
        }));
        try {
            mBluetoothConnectionManager.connectToDevice(reader.getId(), new AuthenticationRequest(ConnectReason.MANUAL, ReaderAction.requestAccess));
        } catch (ReaderConnectionError readerConnectionError) {
            final Subscription subscription = readerAccessSubscription.get();
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
            // A synchronous connect failure means no broadcast will follow, so the callback is
            // removed here and the error reported for the requested reader.
            listener.onAccessCompleted(reader, null, readerConnectionError);
        }
    }

    @Override
    public void requestReaderAction(final Reader reader, final ReaderAction action, final ReaderActionListener listener) {
        final Ref<Subscription> readerActionSubscription = new Ref<>(null);
        readerActionSubscription.set(mBackgroundBroadcastService.addConnectionStateListener((context, connectedReader, connectReason, connectionState, result) -> {
            if (connectReason != ConnectReason.MANUAL) {
                return;
            }
            if (connectionState == ReaderConnectionState.DISCONNECTED) {
                final Subscription subscription = readerActionSubscription.get();
                if (subscription != null && !subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }

                if (result instanceof AuthenticationResult) {
                    // Only an Override result is accepted; its isSuccessful flag decides between
                    // no error and Forbidden.
                    if (!(result instanceof AuthenticationResult.Override)) {
                        throw new FatalError("requestReaderAction failed: unexpected result type returned");
                    }
                    AuthenticationResult.Override requestReaderAction = (AuthenticationResult.Override) result;
                    if (requestReaderAction.isSuccessful) {
                        listener.onReaderActionCompleted(connectedReader, action, null);
                    } else {
                        listener.onReaderActionCompleted(connectedReader, action, new ReaderConnectionError.Forbidden());
                    }
                } else if (result instanceof ReaderConnectionError) {
                    listener.onReaderActionCompleted(connectedReader, action, (ReaderConnectionError) result);
                } else if (result instanceof Throwable) {
                    listener.onReaderActionCompleted(connectedReader, action,
                            new ReaderConnectionError.Unexpected((Throwable) result));
                } else {
                    listener.onReaderActionCompleted(connectedReader, action,
                            new ReaderConnectionError.Unexpected("Unexpected result: " + result));
                }
            }
        }));
        try {
            mBluetoothConnectionManager.connectToDevice(reader.getId(), new AuthenticationRequest(ConnectReason.MANUAL, action));
        } catch (ReaderConnectionError readerConnectionError) {
            final Subscription subscription = readerActionSubscription.get();
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
            listener.onReaderActionCompleted(reader, action, readerConnectionError);
        }
    }

    @Override
    public URI resolveInvitationUri(String server, String invitationId) throws URISyntaxException {
        // We need to augment "host-or-host-and-api-path" with appropriate paths.
        if (!server.contains("://")) {
            // A bare host or host-plus-path gets a scheme so URI parsing yields a host rather than
            // treating the whole string as a path.
            server = "https://" + server;
        }
        final URI serverUri = new URI(server);

        final int port = serverUri.getPort();
        final String host = serverUri.getHost();
        final String path = serverUri.getPath();
        final String query = serverUri.getQuery();

        String newServer = "";
        newServer += "https://";
        newServer += host;
        newServer += ":";
        // getPort returns -1 when no port was given, so 443 is written explicitly.
        newServer += port == -1 ? 443 : port;

        // An empty or root-only path is replaced by /api/invitations; any other path is kept as
        // given.
        newServer += (path == null || path.isEmpty() || path.equals("/")) ? "/api/invitations" : path;
        // An empty invitation id adds no segment, so no trailing slash appears.
        newServer += invitationId.isEmpty() ? "" : ("/" + invitationId);
        newServer += (query != null && !query.isEmpty()) ? ("?" + query) : "";

        return new URI(newServer);
    }

    @Override
    public void sendNotificationToken(String token, final List<MobileCredential> credentials, final Runnable1<SendNotificationTokenResult> onSendCompleted) {
        // collect gathers every credential the service emits and delivers the list once, when the
        // stream completes. An error instead delivers Failure, and the credentials already emitted
        // are not reported.
        mNotificationService.sendNotificationToken(token, credentials)
                .collect((Func0<ArrayList<MobileCredential>>) ArrayList::new,
                        ArrayList::add)
                .subscribe(new NextErrorSubscriber<List<MobileCredential>>() {
                    @Override
                    public void onError(Throwable e) {
                        onSendCompleted.call(new SendNotificationTokenResult.Failure(e));
                    }

                    @Override
                    public void onNext(List<MobileCredential> successfullySentToCredentials) {
                        onSendCompleted.call(new SendNotificationTokenResult.Success(successfullySentToCredentials));
                    }
                });
    }

    @Override
    public void setAutomaticAccessEnabled(boolean automaticAccessEnabled) {
        mApplicationState.setAutomaticAccessEnabled(automaticAccessEnabled);
    }

    @Override
    public void setBluetoothBackgroundScanMode(BluetoothScanMode bluetoothScanMode) {
        mBluetoothConnectionManager.setBluetoothBackgroundScanMode(bluetoothScanMode);
    }

    @Override
    public void setBluetoothConnectionSensitivity(BluetoothConnectionSensitivity bluetoothConnectionSensitivity) {
        mBluetoothConnectionManager.setBluetoothConnectionSensitivity(bluetoothConnectionSensitivity);
    }

    @Override
    public void setIsNfcPreferred(boolean preferred) {
        // true selects NFC and false selects BLE as the preferred connection type.
        mApplicationState.setPreferredConnectionType(preferred ? ConnectionType.NFC : ConnectionType.BLE);
    }

    @Override
    public void setScanning(boolean scanning) {
        // The subject is updated first so SDK state listeners see the new flag. The application
        // state is then changed, and the connection manager is enabled or disabled to match.
        mShouldBeScanningSubject.onNext(scanning);
        mApplicationState.setIsScanningEnabled(scanning);
        if (scanning) {
            mBluetoothConnectionManager.enable();
        } else {
            mBluetoothConnectionManager.disable();
        }
    }

    @Override
    public void startOpeningSaltoDoor(SaltoKeyIdentifier keyIdentifier, SaltoAccessListener listener) {
        mSaltoService.startOpeningSaltoDoor(keyIdentifier, listener);
    }

    @Override
    public void syncCredentialItemUpdates() {
        // The sync result and any error are not observed by this overload.
        mUpdatesService.notifySyncRequired().subscribe();
    }

    @Override
    public Collection<MobileCredential> getMobileCredentials(MobileCredentialFilter filter) {
        return mMobileCredentialService.getMobileCredentials(filter);
    }

    @Override
    public BluetoothScanner newBluetoothAdvertisementScanner() {
        // Each call builds a new scanner with the facility ids registered at the time of the call.
        return new BluetoothScanner(mContext, mEnvironment, mMobileCredentialService.getRegisteredFacilityIds());
    }

    @Override
    public void onNext(final CloudSession cloudSession) {
        final E2eFeature e2eFeature = cloudSession.getEntrypoint().e2e;
        if (e2eFeature == null) {
            return;
        }

        try {
            final byte[] devicePublicKey = mE2eEncryptionService.getOurPublicKey();
            final byte[] devicePublicKeyHash = MessageDigest.getInstance("SHA-256").digest(devicePublicKey);

            final byte[] remotePublicKeyHash = e2eFeature.keyHash;

            // Only upload our key when the cloud does not already hold a matching hash.
            if (remotePublicKeyHash == null || !Arrays.equals(remotePublicKeyHash, devicePublicKeyHash)) {
                // The upload outcome is only logged, and failures here never reach SDK callers.
                mE2eEncryptionService.postE2ePublicKeyToCloud(cloudSession, devicePublicKey)
                        .subscribe(new NextErrorSubscriber<Void>() {
                            @Override
                            public void onError(Throwable e) {
                                LOG.error("Failed to send e2e key to cloud for credential " + cloudSession.getMobileCredential().getId(), e);
                            }

                            @Override
                            public void onNext(Void aVoid) {
                                LOG.info("Sent e2e key to cloud for credential {}", cloudSession.getMobileCredential().getId());
                            }
                        });
            }
        } catch (EncryptionError | NoSuchAlgorithmException e) {
            LOG.error("Encryption error attempting to post credential e2e public key to cloud", e);
        }
    }

    @Override
    public void syncCredentialItemUpdates(Runnable1<Throwable> onSyncCompleted) {
        // onSyncCompleted gets null for each item the sync emits and the throwable on failure;
        // completion alone does not call it.
        mUpdatesService.notifySyncRequired()
                .subscribe(m -> onSyncCompleted.call(null), e -> onSyncCompleted.call(e));
    }

    /**
     * Immutable pair of the scanning flag and the mobile access states, built by combineLatest and
     * unpacked into one onStateChanged call.
     */
    static class SdkState {
        SdkState(boolean isScanning, Collection<MobileAccessState> states) {
            this.isScanning = isScanning;
            this.states = states;
        }

        private final boolean isScanning;
        private final Collection<MobileAccessState> states;
    }
}
