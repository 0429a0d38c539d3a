package com.mellarel.security.mobileaccess;

import rx.subjects.BehaviorSubject;

import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.Subscriber;
import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;

/**
 * Download and save cloud updates to the local database.
 */
class DefaultUpdatesService implements UpdatesService {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultUpdatesService.class);

    private final MobileCredentialService mMobileCredentialService;

    private final CloudSessionFactory mCloudSessionFactory;

    private final DatabaseOpener mOpenDatabase;

    /**
     * Cached time at which the last update was saved.
     */
    private Date mLastUpdatedTime;

    /**
     * Only allows one active sync to execute at once. The observable gets set to null when a sync
     * is complete, succeed or failed.
     */
    private Observable<Void> mCurrentSyncTask = null;

    /**
     * Cache of the cloud's 'updates' URI, required to resume a sync where the last one left off.
     *
     * Map of (Mobile credential id: updates URI).
     */
    private final Map<String, URI> mLastUpdateLinks = new HashMap<>();

    /**
     * List of registered services that need refreshed.
     */
    private final List<ChildUpdateServiceDelegate> mServices = new ArrayList<>();

    /**
     * Cached latest state of whether the cloud could not be reached.
     */
    private final BehaviorSubject<Boolean> mCloudConnectionErrorSubject = BehaviorSubject.create(false);

    /**
     * Revocations are forwarded to whichever delegates are registered at the moment each event
     * arrives.
     */
    DefaultUpdatesService(MobileCredentialService mobileCredentialService, CloudSessionFactory cloudSessionFactory, DatabaseOpener openDatabase) {
        mMobileCredentialService = mobileCredentialService;
        mCloudSessionFactory = cloudSessionFactory;
        mOpenDatabase = openDatabase;

        mobileCredentialService.sharedCredentialsRevoked().subscribe(new Action1<Collection<RevokedSharedCredential>>() {
            @Override
            public void call(Collection<RevokedSharedCredential> revoked) {
                onSharedCredentialsRevoked(revoked);
            }
        });
    }

    /**
     * Stream updates from the server(s) for the active mobile credentials in the application
     * database.
     *
     * <p>
     * The caller subscription to the returned observable will have the following behaviour:
     *
     * <ul>
     * <li>When the updates have been downloaded and saved, it completes.</li>
     *
     * <li>If the device is unable to contact the cloud server, the cloud connection error state is
     * set (see {@link CloudNetworkConnectionError.NetworkFailure}).</li>
     * </ul>
     *
     * @return Observable emitting MobileCredentialUpdate items of updates that have been downloaded and are saved to the database.
     */
    private Observable<MobileCredentialUpdate> fetchRemoteUpdates() {
        // Only active credentials are synced. With none, the merged result has no sources and
        // completes at once.
        Collection<MobileCredential> mobileCredentials = mMobileCredentialService.getMobileCredentials(MobileCredentialFilter.ACTIVE_ONLY);

        List<Observable<MobileCredentialUpdate>> allUpdates = new ArrayList<>();

        for (final MobileCredential mobileCredential : mobileCredentials) {
            final String credentialId = mobileCredential.getId();

            // Each credential gets its own chain. It opens a session, pages through its updates,
            // saves each page, then swallows its own errors so one failing credential cannot end
            // the others.
            Observable<MobileCredentialUpdate> updatesObservable = mCloudSessionFactory.create(mobileCredential).flatMap(new Func1<CloudSession, Observable<MobileCredentialUpdate>>() {
                @Override
                public Observable<MobileCredentialUpdate> call(CloudSession cloudSession) {
                    // if the update href exists, get updates from there. If not, get updates from the entrypoint updates href.
                    URI updatesUri = getUpdatesUri(credentialId, cloudSession);
                    return getUpdatesFromCloud(cloudSession, updatesUri);
                }
            }).doOnNext(new Action1<MobileCredentialUpdate>() {
                @Override
                public void call(MobileCredentialUpdate update) {
                    // The sync was successful.
                    mCloudConnectionErrorSubject.onNext(false);

                    // Save all the information to the local database.
                    Map<ChildUpdateServiceDelegate, Object> state = new HashMap<>();

                    Date now = new Date();

                    // The in-memory link and time below are updated only if this block exits
                    // without an exception. An exception thrown here becomes an error for this
                    // credential and goes to onErrorResumeNext.
                    try (Database database = mOpenDatabase.openDatabase()) {
                        // All or nothing writes to the app database.
                        try (Transaction transaction = database.beginTransaction()) {
                            // Pass the response to all the registered update callbacks (delegate services).
                            for (ChildUpdateServiceDelegate service : mServices) {
                                // Each value that save returns is held and handed back to the same
                                // delegate in onAfterSave. If a delegate is registered twice, the
                                // map keeps only its last value, so it gets onAfterSave once.
                                Object serviceState = service.save(database, mobileCredential, update);
                                state.put(service, serviceState);
                            }

                            // Persist updates so the next sync has the update 'next' link
                            database.setLastUpdateUri(Util.decodeBase64(mobileCredential.getId()), update.next.href);

                            // Record the time the update was saved to the db.
                            database.setLastUpdateTime(now);

                            transaction.complete();
                        }
                    }

                    // Succeeded so cache the 'last updated' link.
                    mLastUpdateLinks.put(credentialId, update.next.href);
                    // This is the time taken before the write began, the same value stored in the
                    // database.
                    mLastUpdatedTime = now;

                    // Fire events on the delegates after all operations succeded.
                    for (Map.Entry<ChildUpdateServiceDelegate, Object> entry : state.entrySet()) {
                        entry.getKey().onAfterSave(mobileCredential, entry.getValue());
                    }
                }
            }).onErrorResumeNext(new Func1<Throwable, Observable<? extends MobileCredentialUpdate>>() {
                // A network failure only sets the error flag; delegates are not told. Any other
                // error clears the flag and is passed to every delegate first.
                @Override
                public Observable<? extends MobileCredentialUpdate> call(Throwable error) {
                    // -------------------------------------------------------------------------
                    // Notify of connection problems.
                    // -------------------------------------------------------------------------
                    if (error instanceof CloudNetworkConnectionError.NetworkFailure) {
                        mCloudConnectionErrorSubject.onNext(true);
                        // Emits a single null item and completes. The sync subscriber ignores
                        // items, so the null is harmless and merge keeps running.
                        return Observable.just(null);
                    }

                    mCloudConnectionErrorSubject.onNext(false);

                    // Fire an error against any services on any registered delegates.
                    for (ChildUpdateServiceDelegate delegate : mServices) {
                        delegate.onError(mobileCredential, error);
                    }

                    // -------------------------------------------------------------------------
                    // Handle particular exceptions by operations.
                    // -------------------------------------------------------------------------

                    // The mobile credential no longer exists on the cloud. Mark the mobile
                    // credential as 'revoked'.
                    if (error instanceof CloudNetworkConnectionError.MobileCredentialNotFound) {
                        // When a 404 is received when looking up the updates_uri, it likely means
                        // this credential has been deleted.
                        // Mark the credential as revoked in the database.
                        LOG.info("Mobile credential ({}) has been deleted - marking it as REVOKED", mobileCredential.getId());

                        // A failure to mark the credential revoked is only logged, and the sync of
                        // other credentials carries on.
                        try (Database database = mOpenDatabase.openDatabase()) {
                            database.markMobileCredentialRevoked(Util.decodeBase64(mobileCredential.getId()));
                        } catch (Exception e) {
                            LOG.error("Failed to mark Mobile credential as revoked", e);
                        }
                    }

                    // Replace the service-level error with 'null' so that updates to other mobile
                    // credentials continue.
                    return Observable.just(null);
                }
            });

            allUpdates.add(updatesObservable);
        }

        // Credentials are fetched concurrently as their sessions emit. The result completes once
        // every credential's chain has completed.
        return Observable.merge(allUpdates);
    }

    /**
     * Performs multiple GET requests to fetch all updates.
     *
     * @param cloudSession Cloud session to make requests with.
     * @param updatesUri The cloud API URI the first GET request will point to.
     * @return Observable of the update responses from multiple updates endpoint GET requests.
     */
    private Observable<MobileCredentialUpdate> getUpdatesFromCloud(final CloudSession cloudSession, URI updatesUri) {
        // Pages are followed through the 'next' href until syncCompleted().
        return getUpdatesInternal(cloudSession, updatesUri).flatMap(new Func1<MobileCredentialUpdate, Observable<? extends MobileCredentialUpdate>>() {
            @Override
            public Observable<? extends MobileCredentialUpdate> call(MobileCredentialUpdate response) {
                // concat requests the next page only after this page has been emitted downstream,
                // so pages are saved in server order.
                return response.syncCompleted()
                        ? Observable.just(response)
                        : Observable.concat(Observable.just(response), getUpdatesFromCloud(cloudSession, response.next.href));
            }
        });
    }

    /**
     * Retrieve updated objects from a particular cloud URI.
     *
     * @param cloudSession Cloud session to make requests with.
     * @param updatesUri One of 'updates' or 'next' URI instances from a previously requested update
     *                   response.
     * @return The update parsed from the response.
     */
    private Observable<MobileCredentialUpdate> getUpdatesInternal(final CloudSession cloudSession, final URI updatesUri) {
        return cloudSession.get(updatesUri).flatMap(new Func1<JsonHttpResponse, Observable<MobileCredentialUpdate>>() {
            @Override
            public Observable<MobileCredentialUpdate> call(JsonHttpResponse response) {
                // Any exception here, including a 200 with no JSON, is rethrown and becomes an
                // error on the stream. It is then treated as a non-network error.
                try {
                    switch (response.getStatusCode()) {
                        case HttpURLConnection.HTTP_OK:
                            if (response.getJson() != null) {
                                return Observable.just(new MobileCredentialUpdate(response.getJson()));
                            } else {
                                throw new IllegalStateException("Updates response json missing");
                            }
                        // The request is retried against the same URI with the recreated session.
                        case HttpURLConnection.HTTP_UNAUTHORIZED:
                            // Try to re-authorise with the CloudSession and re-create the requests
                            return cloudSession.recreate().flatMap(new Func1<CloudSession, Observable<MobileCredentialUpdate>>() {
                                @Override
                                public Observable<MobileCredentialUpdate> call(CloudSession cloudSession) {
                                    return getUpdatesInternal(cloudSession, updatesUri);
                                }
                            });
                        case HttpURLConnection.HTTP_NOT_FOUND:
                            // A 404 means the credential is marked revoked in fetchRemoteUpdates.
                            return Observable.error(new CloudNetworkConnectionError.MobileCredentialNotFound());
                        default:
                            // Every other status is an error, including 2xx codes other than 200.
                            return Observable.error(new CloudNetworkConnectionError.UnexpectedStatusCode(response.getStatusCode()));
                    }
                } catch (Exception e) {
                    throw Exceptions.propagate(e);
                }
            }
        });

    }

    /**
     * Checks if a cloud update URI has previously been used, in memory or in the app DB. If not,
     * use the entrypoint updates URI of the cloud session.
     *
     * @param credentialId The id of the mobile credential
     * @param cloudSession The cloud session
     */
    private URI getUpdatesUri(String credentialId, CloudSession cloudSession) {
        // Do we have an existing updates link in memory?
        URI updateUri = mLastUpdateLinks.get(credentialId);

        // Lookup order is memory, then database, then the entrypoint. A database hit is not copied
        // into the memory map.
        if (updateUri == null) {
            try (Database database = mOpenDatabase.openDatabase()) {
                updateUri = database.getLastUpdateUri(Util.decodeBase64(credentialId));
            }
        }

        // A stored link resumes where the last saved page left off, instead of replaying from the
        // start.
        if (updateUri != null) return updateUri;

        // Nothing cached - fall back to the entrypoint updates href.
        return cloudSession.getEntrypoint().updates.href;
    }

    private void onSharedCredentialsRevoked(Collection<RevokedSharedCredential> revoked) {
        for (ChildUpdateServiceDelegate delegate : mServices) {
            delegate.onSharedCredentialsRevoked(revoked);
        }
    }

    /**
     * Register services to receive updates when syncs are performed.
     *
     * @param delegate Object to receive updates.
     */
    @Override
    public void addChildService(ChildUpdateServiceDelegate delegate) {
        mServices.add(delegate);
    }

    /**
     * Observe the state of a cloud connection error when trying to retrieve the latest updates.
     *
     * <p>If there is a change in the error state, this observable emits an item.
     *
     * @return Observable to monitor.
     */
    @Override
    public Observable<Boolean> cloudConnectionErrorStateChanged() {
        // The subject is set after every page and every error. distinctUntilChanged stops repeated
        // values, for example false after each page, from re-emitting.
        return mCloudConnectionErrorSubject.distinctUntilChanged();
    }

    @Override
    public Date getLastUpdatedTime() {
        // This is loaded lazily. If the database also has no time, the result stays null and the
        // database is read again on the next call.
        if (mLastUpdatedTime == null) {
            // Get the 'last updated' time from the database
            try (Database database = mOpenDatabase.openDatabase()) {
                mLastUpdatedTime = database.getLastUpdateTime();
            }
        }
        return mLastUpdatedTime;
    }

    /**
     * Returns true if there is a current cloud connection error (i.e. no connection/failure).
     *
     * @return whether there was a connection error.
     */
    @Override
    public boolean hasCloudConnectionError() {
        // Starts as false until a sync reports otherwise.
        return mCloudConnectionErrorSubject.getValue();
    }

    /**
     * Calls the updates API until no further data is available.
     *
     * @return Observable enables observers to monitor the state of the sync.
     */
    @Override
    public Observable<Void> notifySyncRequired() {
        // defer makes the busy check happen at subscribe time, not when this method is called.
        return Observable.defer(new Func0<Observable<Void>>() {
            @Override
            public Observable<Void> call() {
                synchronized (DefaultUpdatesService.this) {  // hold a lock until this observable is stored
                    // A caller arriving during a sync joins the running one instead of starting a
                    // second.
                    if (mCurrentSyncTask != null) {
                        return mCurrentSyncTask;
                    }

                    // remember that we're busy.
                    Observable<Void> newSyncTask = Observable.create(new Observable.OnSubscribe<Void>() {
                        @Override
                        public void call(final Subscriber<? super Void> subscriber) {
                            // only if we're still subscribed downstream will we actually do the sync.
                            subscriber.add(fetchRemoteUpdates().subscribe(new Subscriber<MobileCredentialUpdate>() {
                                @Override
                                public void onCompleted() {
                                    synchronized (DefaultUpdatesService.this) {
                                        // The task is cleared before notifying, so a subscriber
                                        // that reacts to completion can start a fresh sync.
                                        mCurrentSyncTask = null;
                                        // Emits exactly one null to signal completion, then
                                        // completes.
                                        subscriber.onNext(null);
                                        subscriber.onCompleted();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    synchronized (DefaultUpdatesService.this) {
                                        // The task is cleared here too, so a failed sync does not
                                        // block later ones.
                                        mCurrentSyncTask = null;
                                        subscriber.onError(e);
                                    }
                                }

                                // Per-page results are already saved in fetchRemoteUpdates, so
                                // items are not needed here.
                                @Override
                                public void onNext(MobileCredentialUpdate response) {
                                    // do nothing.
                                }
                            }));
                        }
                    }).share();

                    mCurrentSyncTask = newSyncTask;

                    return newSyncTask;
                }
            }
        });
    }

    /**
     * Removes a delegate from the internal list of registered services.
     *
     * @param delegate Previously registered services.
     */
    @Override
    public void removeChildService(ChildUpdateServiceDelegate delegate) {
        mServices.remove(delegate);
    }
}
