/*
 * Builds cloud sessions for a mobile credential by chaining two asynchronous steps: it
 * authenticates the credential to get a Jwt, then turns that token into a NetworkService. Next it
 * fetches the credential's session document through that service and wraps the result in a
 * DefaultCloudSession. Authentication failures are translated into CloudNetworkConnectionError
 * types, and HTTP status codes become errors. Each session that is built is first pushed to a
 * shared subject and then returned, so listeners on onSessionCreated see every session any caller
 * creates.
 */
package com.mellarel.security.mobileaccess;

import rx.subjects.PublishSubject;

import java.util.Objects;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.exceptions.Exceptions;
import rx.functions.Func1;

class DefaultCloudSessionFactory implements CloudSessionFactory {

    private final MobileAccessInternal mMobileAccess;
    /**
     * The same timeout value goes both to credential authentication and to the NetworkService
     * factory.
     */
    private final int mRequestTimeout = 60;
    /**
     * A PublishSubject does not replay, so a listener only sees sessions created after it
     * subscribed.
     */
    private final PublishSubject<CloudSession> mOnSessionCreated = PublishSubject.create();

    DefaultCloudSessionFactory(MobileAccessInternal mobileAccess) {
        mMobileAccess = mobileAccess;
    }

    /** Authenticates using this credential, and creates a network service */
    private Observable<NetworkService> getAuthenticatedNetworkService(
            final MobileAccessInternal mobileAccess,
            final MobileCredential mobileCredential) {
        // unsafeCreate runs this block once per subscription, so every subscriber to the returned
        // Observable triggers its own authentication call.
        return Observable.unsafeCreate(new Observable.OnSubscribe<Jwt>() {
            @Override
            public void call(final Subscriber<? super Jwt> subscriber) {
                mobileAccess.authenticateCredential(mobileCredential, MobileCredentialAuthType.MOBILE_CREDENTIAL, false, mRequestTimeout, new JwtResultListener() {
                    @Override
                    public void onJwtResult(Jwt result, AuthenticationTokenError error) {
                        // Exactly one of error and result is expected to be non-null; an error
                        // wins if both are set.
                        if (error != null) {
                            subscriber.onError(error);
                        } else if (result != null) {
                            subscriber.onNext(result);
                            subscriber.onCompleted();
                        } else {
                            // Both arguments being null is treated as an impossible state rather
                            // than being reported as an error to the subscriber.
                            throw new FatalError("Invalid scenario. At least one parameter should have been non-null");
                        }
                    }
                });
            }
        }).map(new Func1<Jwt, NetworkService>() {
            @Override
            public NetworkService call(Jwt jwt) {
                // Runs once on the single emitted Jwt and builds the service from the token and
                // the same timeout.
                return mobileAccess.getNetworkServiceFactory().create(jwt, mRequestTimeout);
            }
        }).onErrorResumeNext(new Func1<Throwable, Observable<NetworkService>>() {
            @Override
            public Observable<NetworkService> call(Throwable throwable) {
                // Three known token errors are mapped to connection errors so callers handle one
                // error family. For example, a NetworkError becomes a NetworkFailure that keeps
                // the original as its cause.
                if (throwable instanceof AuthenticationTokenError.CredentialNotFound) {
                    return Observable.error(new CloudNetworkConnectionError.MobileCredentialNotFound());
                } else if (throwable instanceof AuthenticationTokenError.NetworkError) {
                    return Observable.error(new CloudNetworkConnectionError.NetworkFailure(throwable));
                } else if (throwable instanceof AuthenticationTokenError.Cancelled) {
                    return Observable.error(new CloudNetworkConnectionError.AuthenticationCancelled());
                }
                // Any other error is passed on unchanged, including one thrown by the mapping step
                // above.
                return Observable.error(throwable);
            }
        });
    }

    /** Queries network service for session details */
    private Observable<MobileCredentialSession> querySession(
            final NetworkService networkService,
            MobileCredential mobileCredential) {
        // Issues a GET to the credential's session URI and turns the status code into either a
        // session or an error: 200 gives a session, 404 means credential not found, and anything
        // else is an unexpected status.
        return DefaultCloudSession.mapNetworkError(networkService.get(mobileCredential.getSessionUri())).map(new Func1<JsonHttpResponse, MobileCredentialSession>() {
            @Override
            public MobileCredentialSession call(JsonHttpResponse response) {
                try {
                    switch (response.getStatusCode()) {
                        case 200:
                            JSONObject json = response.getJson();
                            // A 200 response with no JSON body fails here with a
                            // NullPointerException, which the catch below passes on as an error.
                            Objects.requireNonNull(json);
                            return new MobileCredentialSession(json);
                        case 404:
                            throw new CloudNetworkConnectionError.MobileCredentialNotFound();
                        default:
                            throw new CloudNetworkConnectionError.UnexpectedStatusCode(response.getStatusCode());
                    }
                } catch (Exception e) {
                    // Exceptions.propagate rethrows unchecked exceptions as they are and wraps
                    // checked ones in a RuntimeException, so the map function can throw and RxJava
                    // delivers the failure as onError.
                    throw Exceptions.propagate(e);
                }
            }
        });
    }

    @Override
    public Observable<CloudSession> create(MobileCredential mobileCredential) {
        // Nothing runs until the result is subscribed. flatMap keeps the authenticated
        // networkService in scope, so the session built from the query result uses that same
        // service.
        return getAuthenticatedNetworkService(mMobileAccess, mobileCredential)
                .flatMap(
                        (Func1<NetworkService, Observable<CloudSession>>) networkService -> querySession(networkService, mobileCredential)
                                .map(mobileCredentialSession -> {
                                    final DefaultCloudSession ret = new DefaultCloudSession(networkService, mobileCredentialSession, DefaultCloudSessionFactory.this, mobileCredential);
                                    // The session is published to onSessionCreated listeners
                                    // before the caller's own subscriber receives it.
                                    mOnSessionCreated.onNext(ret);
                                    return ret;
                                })
                );
    }

    @Override
    public Observable<CloudSession> onSessionCreated() {
        // Hands out the subject itself, typed as an Observable.
        return mOnSessionCreated;
    }
}
