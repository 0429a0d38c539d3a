/*
 * Wraps an authenticated network service as a cloud session bound to one mobile credential. Each
 * JSON request is forwarded as is and its error stream passed through mapNetworkError, so callers
 * see host lookup, socket and timeout failures as one network-failure type; the raw data requests
 * are forwarded without that mapping. recreate asks the factory for a new session with the same
 * credential.
 */
package com.mellarel.security.mobileaccess;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

class DefaultCloudSession implements CloudSession
{
	private final NetworkService		  mAuthenticatedNetworkService;
	private final MobileCredentialSession mEntryPoint;
	private final CloudSessionFactory	  mFactory;
	private final MobileCredential		  mMobileCredential;

	DefaultCloudSession(NetworkService authenticatedNetworkService,
 MobileCredentialSession entryPoint,
 CloudSessionFactory factory,
 MobileCredential mobileCredential)
	{
		mAuthenticatedNetworkService = authenticatedNetworkService;
		mEntryPoint = entryPoint;
		mFactory = factory;
		mMobileCredential = mobileCredential;
	}

	/**
	 * Only these three types are wrapped, keeping the original as cause; SocketTimeoutException is
	 * listed on its own because it does not extend SocketException. Any other error, and every
	 * successful response, passes through unchanged.
	 */
	static Observable<JsonHttpResponse> mapNetworkError(Observable<JsonHttpResponse> responseObservable)
	{
		return responseObservable.onErrorResumeNext(new Func1<Throwable, Observable<? extends JsonHttpResponse>>()
		{
			@Override
			public Observable<? extends JsonHttpResponse> call(Throwable throwable)
			{
				if (throwable instanceof UnknownHostException || throwable instanceof SocketException || throwable instanceof SocketTimeoutException)
					return Observable.error(new CloudNetworkConnectionError.NetworkFailure(throwable));
				else
					return Observable.error(throwable);
			}
		});
	}

	@Override
	public Observable<HttpResponse> dataRequest(URI uri, String httpMethod, byte[] requestData, Map<String, String> requestHeaders)
	{
		// Errors are not mapped here, so network exceptions reach the caller in their original
		// types.
		return mAuthenticatedNetworkService.dataRequest(uri, httpMethod, requestData, requestHeaders);
	}

	@Override
	public Observable<JsonHttpResponse> delete(URI uri)
	{
		return mapNetworkError(mAuthenticatedNetworkService.delete(uri));
	}

	@Override
	public Observable<JsonHttpResponse> get(URI uri)
	{
		return mapNetworkError(mAuthenticatedNetworkService.get(uri));
	}

	@Override
	public MobileCredentialSession getEntrypoint()
	{
		return mEntryPoint;
	}

	@Override
	public MobileCredential getMobileCredential()
	{
		return mMobileCredential;
	}

	@Override
	public Observable<JsonHttpResponse> post(URI uri, JSONObject payload)
	{
		return mapNetworkError(mAuthenticatedNetworkService.post(uri, payload));
	}

	@Override
	public Observable<CloudSession> recreate()
	{
		// Builds a new session from the stored credential through the factory.
		return mFactory.create(mMobileCredential);
	}

	@Override
	public Observable<JsonHttpResponse> request(URI uri, String httpMethod, JSONObject payload, int retryLimit)
	{
		// The retry limit is handed straight to the service; mapping applies to whatever error its
		// observable ends with.
		return mapNetworkError(mAuthenticatedNetworkService.request(uri, httpMethod, payload, retryLimit));
	}

	@Override
	public Observable<HttpResponse> threadDataRequest(URI uri, String httpMethod, byte[] requestData, Map<String, String> requestHeaders)
	{
		// As with dataRequest, errors keep their original types.
		return mAuthenticatedNetworkService.threadDataRequest(uri, httpMethod, requestData, requestHeaders);
	}

	@Override
	public Observable<JsonHttpResponse> threadRequest(URI uri, String httpMethod, JSONObject payload, int retryLimit)
	{
		return mapNetworkError(mAuthenticatedNetworkService.threadRequest(uri, httpMethod, payload, retryLimit));
	}

	@Override
	public Observable<JsonHttpResponse> delete(URI uri, int retryLimit)
	{
		return mapNetworkError(mAuthenticatedNetworkService.delete(uri, retryLimit));
	}

	@Override
	public Observable<JsonHttpResponse> get(URI uri, int retryLimit)
	{
		return mapNetworkError(mAuthenticatedNetworkService.get(uri, retryLimit));
	}

	@Override
	public Observable<JsonHttpResponse> post(URI uri, JSONObject payload, int retryLimit)
	{
		return mapNetworkError(mAuthenticatedNetworkService.post(uri, payload, retryLimit));
	}
}
