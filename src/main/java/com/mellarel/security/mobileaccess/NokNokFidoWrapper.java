/*
 * Runs one FIDO UAF request through the NokNok SDK and returns the first response object as an
 * Observable. Subscribing starts a FidoHostActivity, then makes the blocking SDK call on a new
 * HandlerThread with that activity as the caller, and results are observed on the Android main
 * thread. Unsubscribing finishes the activity. A failing SDK status is translated to a FidoResult
 * and handed, with a message, to the caller's onFidoError factory to build the emitted error.
 */
package com.mellarel.security.mobileaccess;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.noknok.android.client.appsdk.AppSDKFactory;
import com.noknok.android.client.appsdk.FidoIn;
import com.noknok.android.client.appsdk.FidoOut;
import com.noknok.android.client.appsdk.IAppSDK;
import com.noknok.android.client.appsdk.ProtocolType;
import com.noknok.android.client.appsdk.ResultType;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.functions.Func2;

import rx.subscriptions.Subscriptions;

/**
 * Shared helper for processing FIDO requests through the Nok Nok SDK.
 */
class NokNokFidoWrapper {
    private static final Logger LOG = LoggerFactory.getLogger(NokNokFidoWrapper.class);
    /**
     * Sent as the uafIntent of every request.
     */
    private static final String UAF_OPERATION = "UAF_OPERATION";

    /**
     * onFidoError receives a message and a FidoResult, which is null for parse failures, and
     * returns the exception to emit; onNokNokComplete may be null, and otherwise it runs once the
     * SDK call returns, whatever the status.
     */
    static Observable<JSONObject> processFidoRequest(final Context context,
                                              final String fidoRequest,
                                              Func2<String, FidoResult, Exception> onFidoError,
                                              Action0 onNokNokComplete) {
        return FidoHostActivity.start(context).flatMap(new Func1<FidoHostActivity, Observable<JSONObject>>() {
            @Override
            public Observable<JSONObject> call(final FidoHostActivity activity) {
                return Observable.unsafeCreate(new Observable.OnSubscribe<JSONObject>() {
                    @Override
                    public void call(final Subscriber<? super JSONObject> subscriber) {
                        // Registered on the subscriber so that unsubscribing finishes the host
                        // activity.
                        subscriber.add(Subscriptions.create(new Action0() {
                            @Override
                            public void call() {
                                activity.finish(0L);
                            }
                        }));
                        // Each subscription creates its own thread so that the SDK's blocking
                        // process call stays off the subscribing thread.
                        HandlerThread nokNokThread = new HandlerThread("NokNokThread");
                        nokNokThread.start();
                        Handler handler = new Handler(nokNokThread.getLooper());
                        // Everything in this runnable, including onNokNokComplete and the onNext
                        // or onError calls, runs on the worker thread; observeOn then moves
                        // delivery to the main thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                IAppSDK iAppSDK = AppSDKFactory.createInstance(ProtocolType.UAF);
                                if (iAppSDK == null) {
                                    // Thrown on the worker thread; it is not passed to the
                                    // subscriber.
                                    throw new FatalError("Unable to initialise the NokNok SDK");
                                }
                                iAppSDK.init(context);

                                // All four channel binding keys are sent with null values.
                                HashMap<String, String> channelBindings = new HashMap<>();
                                channelBindings.put("serverEndPoint", null);
                                channelBindings.put("tlsServerCertificate", null);
                                channelBindings.put("cid_pubkey", null);
                                channelBindings.put("tlsUnique", null);

                                FidoIn in = new FidoIn();
                                in.fidoRequest = fidoRequest;
                                in.uafIntent = UAF_OPERATION;
                                in.callerActivity = activity;
                                in.channelBindings = channelBindings;
                                FidoOut out = iAppSDK.process(in);
                                LOG.info(String.format("FIDOResponse status=%s str=%s", out.fidoStatus, out.fidoResponse));
                                // Runs before the status check, so it fires on both success and
                                // failure.
                                if (onNokNokComplete != null) {
                                    onNokNokComplete.call();
                                }
                                if (out.fidoStatus != ResultType.SUCCESS) {
                                    subscriber.onError(onFidoError.call("FIDO failed with status: " + out.fidoStatus, translateResultType(out.fidoStatus)));
                                    return;
                                }
                                try {
                                    JSONArray responseArray;
                                    responseArray = new JSONArray(out.fidoResponse);
                                    // Only the first element of the response array is emitted, and
                                    // an empty array emits an empty JSONObject; in either case the
                                    // stream then completes.
                                    if (responseArray.length() > 0) {
                                        JSONObject response = responseArray.getJSONObject(0);
                                        subscriber.onNext(response);
                                    } else {
                                        subscriber.onNext(new JSONObject());
                                    }
                                    subscriber.onCompleted();
                                } catch (JSONException e) {
                                    subscriber.onError(onFidoError.call("Unable to parse FIDO response:" + e.getMessage(), null));
                                }
                            }
                        });
                        // quitSafely still lets the runnable that was already posted run before
                        // the looper stops, so the thread ends once the request has been handled.
                        nokNokThread.quitSafely();
                    }
                });
            }
        }).observeOn(Clock.wrap(AndroidSchedulers.mainThread()));
    }

    /**
     * Maps each listed SDK ResultType to the FidoResult of the same name; any other value falls to
     * the catch-all unknown result.
     */
    private static FidoResult translateResultType(ResultType resultType) {
        switch (resultType) {
            case SUCCESS:
                return FidoResult.SUCCESS;
            case FAILURE:
                return FidoResult.FAILURE;
            case CANCELED:
                return FidoResult.CANCELED;
            case NO_MATCH:
                return FidoResult.NO_MATCH;
            case INCORRECT_ORIGIN:
                return FidoResult.INCORRECT_ORIGIN;
            case NOT_INSTALLED:
                return FidoResult.NOT_INSTALLED;
            case NOT_COMPATIBLE:
                return FidoResult.NOT_COMPATIBLE;
            case APP_NOT_FOUND:
                return FidoResult.APP_NOT_FOUND;
            case UPDATE:
                return FidoResult.UPDATE;
            case TRANSACTION_ERROR:
                return FidoResult.TRANSACTION_ERROR;
            case TSI_ERROR:
                return FidoResult.TSI_ERROR;
            case WAIT_USER_ACTION:
                return FidoResult.WAIT_USER_ACTION;
            case INSECURE_TRANSPORT:
                return FidoResult.INSECURE_TRANSPORT;
            case PROTOCOL_ERROR:
                return FidoResult.PROTOCOL_ERROR;
            case ALREADY_INITIALIZED:
                return FidoResult.ALREADY_INITIALIZED;
            case KEY_DISAPPEARED_PERMANENTLY:
                return FidoResult.KEY_DISAPPEARED_PERMANENTLY;
            case USER_LOCKOUT:
                return FidoResult.USER_LOCKOUT;
            case USER_NOT_ENROLLED:
                return FidoResult.USER_NOT_ENROLLED;
            default:
                return FidoResult.GALLAGHER_UNKNOWN;
        }
    }
}
