/*
 * Connects the app to an Allegion access SDK so the phone can open Platinum BLE locks offline. The
 * constructor configures the SDK from a stored subscription key. The device is enrolled with a
 * stored integration ID and ID token, and the SDK scans for Platinum locks. Each call to unlock
 * builds its own handler that runs a fixed chain: pull access rights, pick the first right that
 * offers a BLE_Platinum payload type, pull a payload for that right, then send the matching
 * payload to the lock. The rights step and the payload step each get one retry that ignores the
 * cache. The outcome reaches the caller through KSAllegionUnlockCallback.
 */
package com.dallanex.kastlesdk.allegion;

import android.content.Context;
import android.text.TextUtils;

import app.access.AccessDevice;
import app.access.AccessSdk;
import app.access.DeviceScanner;
import app.access.EnrollmentClient;
import app.access.PlatinumDevice;
import app.access.RequestRunner;
import app.access.ScanListener;
import app.callback.Callback;

import com.allegion.accesssdk.enums.AlDeviceType;
import com.allegion.accesssdk.enums.AlPayloadState;
import com.allegion.accesssdk.enums.AlPayloadType;
import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.R;
import com.dallanex.kastlesdk.allegion.model.KSBLEAllegionDevice;
import com.dallanex.kastlesdk.ble.bluetooth.KSBLEDeviceScanCallback;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;

import app.access.models.AccessConfig;
import app.access.models.AccessRequest;
import app.access.models.AccessRight;
import app.access.models.ConnectedEnrollmentResult;
import app.access.models.EnrollRequest;
import app.access.models.EnrollmentRequest;
import app.access.models.Payload;
import app.access.models.PayloadRequest;
import app.access.models.PullPayloadsResponse;
import app.access.models.RegisterResult;

import java.util.UUID;

public class KSOfflineLockManager {
    private static final String logTag = KSOfflineLockManager.class.getCanonicalName();
    /**
     * Set once by the constructor. Only enrollDevice checks it; the scan, pull and unlock methods
     * call the SDK whether or not configuration succeeded.
     */
    private boolean sdkInitialized;

    /**
     * Codes passed as the second argument of unlockCallback.failure. ALLEGION_FAILURE comes only
     * from the catch in unlock. The IDLE and TIMEOUT codes come from the payload listener.
     * ALLEGION_RIGHTS_FAILURE is used once the rights retry is spent. ALLEGION_PAYLOAD_FAILURE
     * covers payload fetch, access-fail and send errors.
     */
    public interface KSAllegionUnlockFailure {
        int ALLEGION_FAILURE = 1;
        int ALLEGION_FAILURE_PAYLOAD_IDLE = 2;
        int ALLEGION_PAYLOAD_TIMEOUT = 3;
        int ALLEGION_RIGHTS_FAILURE = 4;
        int ALLEGION_PAYLOAD_FAILURE = 5;
    }


    /**
     * Configuration happens right away, so DallanexManager must already hold the application when
     * this object is created.
     */
    public KSOfflineLockManager() {
        sdkInitialized = initAllegionSdk();
    }

    /**
     * Returns true only when a non-empty key was handed to AccessSDK.configure. A key that is not
     * in UUID form makes UUID.fromString throw IllegalArgumentException, and nothing here catches
     * it, so the exception escapes the constructor.
     */
    private boolean initAllegionSdk() {
        boolean status = false;
        String allegionSubscriptionKey = KSAppPreference.getAllegionSubscriptionKey();

            if (!TextUtils.isEmpty(allegionSubscriptionKey)) {

                AccessConfig mRequest = new AccessConfig();
                mRequest.setSubscriptionKey(UUID.fromString(allegionSubscriptionKey));
                mRequest.setApplication(DallanexManager.getInstance().getApplication());
                AccessSdk.configure(mRequest);
                status = true;

            } else {
                KSLogger.e(null, logTag, "Unable to initialized Allegion SDK Configuration due to null empty value of Allegion Subscription Key");
            }

        return status;
    }

    /**
     * A missing configuration is reported as onSuccess(false), not as onError, so callers must
     * check the boolean as well as the error path.
     */
    public void enrollDevice(KSAllegionInitCallback callback) {
        if (sdkInitialized) {
            doEnrollDevice(callback);
        } else {
            KSLogger.e(null, logTag, "Allegion SDK Configuration Not Initialized");
            callback.onSuccess(false);
        }

    }



    // Enroll Device
    public void doEnrollDevice(final KSAllegionInitCallback callback){
        KSLogger.i(KSOfflineLockManager.class,logTag,"enroll Device");
        final String integrationId = KSAppPreference.getAllegionIntegrationID();
        final String idToken = KSAppPreference.getAllegionIdToken();
        if(!TextUtils.isEmpty(integrationId) && !TextUtils.isEmpty(idToken)){
            final UUID integrationUUID = UUID.fromString(integrationId);
            final EnrollmentRequest enrollmentRequest = new EnrollmentRequest()
                    .setIdToken(idToken)
                    .setIntegrationId(integrationUUID);
            final RequestRunner mEnrollmentRequestRunner = new RequestRunner();
            Callback<ConnectedEnrollmentResult> mEnrollmentListener = new Callback<ConnectedEnrollmentResult>() {
                @Override
                public void onSuccess(ConnectedEnrollmentResult response) {
                    KSLogger.i(KSOfflineLockManager.class,logTag,"Enrollment Success");
                    KSLogger.d(KSOfflineLockManager.class,logTag,"Enrollment Success Response : "+response.toString());
                    // The enrollment flag is stored before the caller is notified, so it is
                    // already set when the callback runs.
                    KSAppPreference.setAllegionEnrollmentFlag(true);
                    callback.onSuccess(true);
                }

                @Override
                public void onError(Throwable throwable) {
                    KSLogger.e(KSOfflineLockManager.class,logTag,"Enrollment Error Message : "+throwable.getMessage());
                    callback.onError(throwable);
                }
            };
            mEnrollmentRequestRunner.setCallback(mEnrollmentListener);
            mEnrollmentRequestRunner.submit(enrollmentRequest);
        }else{
            KSLogger.e(KSOfflineLockManager.class,logTag,"Unable to Enroll Device due to null value of Integration ID or Token ID");
            // As in enrollDevice, missing credentials come back as onSuccess(false) rather than as
            // an error.
            callback.onSuccess(false);
        }
    }

    /**
     * Uses a new DeviceScanner and passes the same BLE_Platinum type list that startScan uses.
     */
    public void stopScan() {
        KSLogger.i(KSOfflineLockManager.class, logTag, "Allegion scanning stopped");
        DeviceScanner allegionScanner = new DeviceScanner();
        allegionScanner.stopScan(new AlDeviceType[]{AlDeviceType.BLE_Platinum});
    }


    /**
     * ignoreCache is mapped to setRefreshRequested. The rights array from the result is forwarded
     * as is, without filtering, so it may be null or empty; the unlock handler checks for both.
     */
    public void pullRights(boolean ignoreCache, final KSRightCallback pullRightCallback) {
        KSLogger.i(KSOfflineLockManager.class, logTag, "pull rights with ignoreCache: " + ignoreCache);

        EnrollRequest request = new EnrollRequest().setRefreshRequested(ignoreCache);

        EnrollmentClient registerClient = new EnrollmentClient();
        registerClient.setRegisterListener(new Callback<RegisterResult>() {
            @Override
            public void onError(Throwable throwable) {
                KSLogger.e(null, KSOfflineLockManager.logTag, "AlPullRightsResponse Error" + throwable.getMessage());
                pullRightCallback.onError(throwable);

            }

            @Override
            public void onSuccess(RegisterResult pullRightsResponse) {
                KSLogger.i(null, KSOfflineLockManager.logTag, "AlPullRightsResponse successful");
                KSLogger.d(null, KSOfflineLockManager.logTag, "AlPullRightsResponse: " + pullRightsResponse.toString());
                AccessRight[] rightsArr = pullRightsResponse.getRights();
                pullRightCallback.onSuccess(rightsArr);
            }
        });
        registerClient.enroll(request);

    }

    // Issue Payload
    public void pullPayload(AccessRight right, boolean ignoreCache, final KSPayloadCallback payloadCallback) {
        KSLogger.i(KSOfflineLockManager.class, logTag, "pull payload with ignoreCache: " + ignoreCache);
        String accessToken = KSAppPreference.getAllegionAccessToken();
        KSLogger.i(KSOfflineLockManager.class, logTag, "Access Token : " + (TextUtils.isEmpty(accessToken) ? "empty" : "present"));
        String idToken = KSAppPreference.getAllegionIdToken();
        KSLogger.i(KSOfflineLockManager.class, logTag, "Id Token : " + (TextUtils.isEmpty(idToken) ? "empty" : "present"));
        //Issue Rights and Receive payloads
        final EnrollmentClient issueRightsClient = new EnrollmentClient();
        final String requestAccessToken = KSAppPreference.getAllegionAccessToken();
        if(!TextUtils.isEmpty(requestAccessToken)) {
            final AccessRequest pullPayloadRequest = new AccessRequest()
                    .setAccessToken(requestAccessToken)
                    .setRefreshRequested(ignoreCache)
                    .setAccessRightId(right.getId())
                    .setPayloadRequest(new PayloadRequest().setPayloadType(right.getPayloadTypes()[0]));
            issueRightsClient.setResultListener(new Callback<PullPayloadsResponse>() {
                @Override
                public void onSuccess(PullPayloadsResponse pullPayloadsResponse) {
                    Payload[] payloadArr = pullPayloadsResponse.getPayloads();
                    KSLogger.i(KSOfflineLockManager.class, logTag, "PullAccessPayload Response : " + "Success");
                    KSLogger.d(KSOfflineLockManager.class, logTag, "PullAccessPayload Response : " + pullPayloadsResponse.toString());
                    payloadCallback.onSuccess(payloadArr);
                }
                @Override
                public void onError(Throwable throwable) {
                    KSLogger.i(KSOfflineLockManager.class, logTag, "PullAccessPayload Error" + throwable.getMessage());
                    payloadCallback.onError(throwable);
                }
            });
            issueRightsClient.execute(pullPayloadRequest);
        }else {
            KSLogger.i(null, logTag, "Null value of Access Token");
            // A missing token goes to onError. In the unlock handler this uses up the single
            // payload retry, which reads the token again, and then ends in
            // ALLEGION_PAYLOAD_FAILURE.
            payloadCallback.onError(new NullPointerException("Null value of Access Token"));
        }
    }



    /**
     * minSignal is passed to the SDK as its signal threshold. Scanner errors are only logged and
     * never reach scanCallback.
     */
    public void startScan(final KSBLEDeviceScanCallback scanCallback, int minSignal) {

        KSLogger.i(KSOfflineLockManager.class, logTag, "Start Allegion scan");
        DeviceScanner allegionScanner = new DeviceScanner();
        allegionScanner.setListener(new ScanListener() {
            @Override
            public void onScanStateChange(Boolean aBoolean) {
                KSLogger.d(null, logTag, "onScanStateChange : " + aBoolean.toString());
            }

            @Override
            public void onAccessDeviceFound(AccessDevice accessKey) {
                // Only PlatinumDevice results are wrapped and forwarded; other AccessDevice kinds
                // are dropped.
                if (accessKey instanceof PlatinumDevice) {
                    PlatinumDevice currentAllegionDevice = (PlatinumDevice) accessKey;
                    KSBLEAllegionDevice device = new KSBLEAllegionDevice();
                    device.setKey(currentAllegionDevice);
                    device.setRssi(currentAllegionDevice.getPeripheral().getRssi());
                    device.setHardwareAddress(currentAllegionDevice.getPeripheral().getDevice().getAddress());
                    scanCallback.onScanBLEDevice(device);

                }
            }

            @Override
            public void onError(Throwable throwable) {
                KSLogger.e(null, logTag, "Error: " + throwable.getMessage());
            }
        });

        allegionScanner.startScan(new AlDeviceType[]{AlDeviceType.BLE_Platinum}, minSignal);
    }



    /**
     * Holds the state of one unlock attempt. fetchRights leads to rightCallback, which calls
     * pullPayload with payloadCallback, which calls sendPayload. Each callback may call the pull
     * again once before it reports failure.
     */
    private class KSAllegionLockHandler {

        private PlatinumDevice lockDevice;
        private KSAllegionUnlockCallback unlockCallback;
        /**
         * Counts rights retries. Both the error path and the no-usable-right path in rightCallback
         * test it, so together they allow one retry in total, not one each.
         */
        private int rightsRetryCount;
        private int payloadRetryCount;
        /**
         * The right chosen in rightCallback. The payload retries reuse it, so the payload step
         * never fetches the rights again.
         */
        private AccessRight rights;
        /**
         * First set just after the rights request is issued, so the payload-fetch timing log also
         * covers the rights round trip. It is reset in sendPayload to time the transfer.
         */
        private long startTimeMillis;

        KSAllegionLockHandler(PlatinumDevice lockDevice, KSAllegionUnlockCallback unlockCallback) {
            rightsRetryCount = 0;
            payloadRetryCount = 0;
            this.lockDevice = lockDevice;
            this.unlockCallback = unlockCallback;
       }

        private KSRightCallback rightCallback = new KSRightCallback() {
            @Override
            public void onError(Throwable throwable) {
                KSLogger.e(null, logTag, "Error in fetching Allegion Rights : " + throwable.getMessage());

                // Example: the first error finds the count at 0, raises it to 1 and asks for the
                // rights again with the cache ignored. A second error then reports
                // ALLEGION_RIGHTS_FAILURE with the throwable's message added.
                if (rightsRetryCount == 0) {
                    rightsRetryCount++;
                    KSLogger.i(null, logTag, "Unlock Lock - Retry to fetch Allegion Rights");
                    pullRights(true, rightCallback);
                } else {
                    unlockCallback.failure(getErrorString(R.string.notification_error_allegion_fetch_Rights_Failed) + " : " + throwable.getMessage(), KSAllegionUnlockFailure.ALLEGION_RIGHTS_FAILURE);
                }

            }

            @Override
            public void onSuccess(AccessRight[] rightsArr) {
                boolean rightAvailable = false;
                if (rightsArr != null && rightsArr.length > 0) {
                    KSLogger.i(null, logTag, "Unlock Lock - Successfully fetched Allegion Rights");
                    AccessRight right = null;
                    // Takes the first non-null right that lists BLE_Platinum among its payload
                    // types. The inner break leaves only the payload-type loop, so the null check
                    // below decides whether to move on to the next right or to pull a payload and
                    // stop.
                    for (AccessRight i : rightsArr) {
                        if(i == null){
                            continue;
                        }
                        for (AlPayloadType j : i.getPayloadTypes()) {
                            if (j == AlPayloadType.BLE_Platinum) {
                                right = i;
                                break;
                            }
                        }
                        if(right == null){
                           continue;
                        }
                        rights = right;
                        rightAvailable = true;
                        // The first payload pull uses the cache (ignoreCache false); only the
                        // retry in payloadCallback forces a refresh.
                        pullPayload(right, false, payloadCallback);
                        KSLogger.i(null, logTag, "Unlock Lock - Rights successfully fetched. Pulling Payload...");
                        break;
                    }

                    if (!rightAvailable) {
                        KSLogger.i(null, logTag, "Unlock Lock - Not find in appropriate rights in response");
                    }
                } else {
                    KSLogger.i(null, logTag, "Unlock Lock - Error in fetching Allegion Rights");
                }

                // Reached when the rights came back null or empty, or none of them offered
                // BLE_Platinum. If no retry was spent yet, it asks again with the cache ignored;
                // otherwise it fails without an exception message.
                if (!rightAvailable) {
                    if (rightsRetryCount == 0) {
                        rightsRetryCount++;
                        KSLogger.i(null, logTag, "Unlock Lock - Retry to fetch Allegion Rights");
                        pullRights(true, rightCallback);
                    } else {
                        KSLogger.i(null, logTag, "Unlock Lock - Fail to fetch Allegion Rights");
                        unlockCallback.failure(getErrorString(R.string.notification_error_allegion_fetch_Rights_Failed), KSAllegionUnlockFailure.ALLEGION_RIGHTS_FAILURE);
                    }
                }
            }
        };

        private KSPayloadCallback payloadCallback = new KSPayloadCallback() {
            @Override
            public void onError(Throwable throwable) {
                KSLogger.e(null, logTag, "Error in fetching Allegion Payloads : " + throwable.getMessage());

                // Like the rights step, this allows one retry shared by the error path and the
                // no-matching-payload path, always with the saved right and with the cache
                // ignored.
                if (payloadRetryCount == 0) {
                    payloadRetryCount++;
                    pullPayload(rights, true, payloadCallback);
                    KSLogger.i(null, logTag, "Unlock Locks : Retry of fetching Allegion Payloads");
                } else {
                    unlockCallback.failure(getErrorString(R.string.notification_error_allegion_fetch_Payload_Failed) + " : " + throwable.getMessage(), KSAllegionUnlockFailure.ALLEGION_PAYLOAD_FAILURE);
                }
            }

            @Override
            public void onSuccess(Payload[] payloads) {
                boolean payloadAvailable = false;
                if (payloads != null && payloads.length > 0) {

                    Payload _payload = null;
                    // Picks the first payload of type BLE_Platinum. Unlike the rights loop, this
                    // loop has no null check for each element.
                    for (Payload payload : payloads) {
                        if (payload.getPayloadType() == AlPayloadType.BLE_Platinum) {
                            _payload = payload;
                            break;
                        }
                    }

                    if (_payload != null) {
                        payloadAvailable = true;
                        KSLogger.i(null, "Reader - Processing", "Total time taken in fetching payloads in milliseconds is - " + (int) (System.currentTimeMillis() - startTimeMillis));
                        KSLogger.i(null, logTag, "Unlock Locks : Successfully fetched Allegion Payloads");
                        sendPayload(lockDevice, _payload);
                    }

                }
                // Example: the first pull returns no BLE_Platinum payload, so the count goes from
                // 0 to 1 and the pull is repeated with a refresh. If that also finds none, the
                // attempt ends with ALLEGION_PAYLOAD_FAILURE.
                if (!payloadAvailable) {
                    if (payloadRetryCount == 0) {
                        payloadRetryCount++;
                        pullPayload(rights, true, payloadCallback);
                        KSLogger.i(null, logTag, "Unlock Locks : Retry of fetching Allegion Payloads");
                    } else {
                        KSLogger.i(null, logTag, "Unlock Locks : Error in fetching Allegion Payloads");
                        unlockCallback.failure(getErrorString(R.string.notification_error_allegion_fetch_Payload_Failed), KSAllegionUnlockFailure.ALLEGION_PAYLOAD_FAILURE);
                    }
                }
            }
        };

        /**
         * The rights request is made before the timer starts. Any exception it throws
         * synchronously propagates to the catch in unlock.
         */
        private void fetchRights() {
            pullRights(false, rightCallback);
            startTimeMillis = System.currentTimeMillis();
        }

        /**
         * Returns an empty string when there is no app context, so a failure message can then be
         * just " : " followed by the exception text.
         */
        private String getErrorString(int errorId) {
            Context appContext = DallanexManager.getInstance().getAppContext();
            if (appContext != null) {
                return appContext.getString(errorId);
            }
            return "";
        }

        /**
         * The listener is attached before sendPayload so that every state change of this transfer
         * reaches it. Any exception raised while building or starting the transfer is reported as
         * ALLEGION_PAYLOAD_FAILURE.
         */
        private void sendPayload(PlatinumDevice lockDevice, Payload _payload) {
            try {

                final app.access.models.PayloadTransferRequest payloadRequest = new app.access.models.PayloadTransferRequest();
                payloadRequest.setPayload(_payload);
                // Launch Payload for Transfer over Lock
                startTimeMillis = System.currentTimeMillis();
                lockDevice.setPayloadListener(new app.access.PayloadListener() {
                    @Override
                    public void onPayloadStateChange(app.access.models.PayloadStateHolder state) {
                        KSLogger.i(null, logTag, "Unlock Lock - onPayloadStateChange : " + state.getState());
                        // Only ACCESS_SUCCESS, ACCESS_FAIL and IDLE end the attempt; any other
                        // state is logged and the attempt keeps waiting.
                        if (state.getState() == AlPayloadState.ACCESS_SUCCESS) {
                            KSLogger.i(null, "Reader - Processing", "Total time taken in sending payloads in milliseconds is - " + (int) (System.currentTimeMillis() - startTimeMillis));
                            unlockCallback.success();
                        } else if (state.getState() == AlPayloadState.ACCESS_FAIL) {
                            unlockCallback.failure(getErrorString(R.string.notification_error_allegion_payload_access_failed), KSAllegionUnlockFailure.ALLEGION_PAYLOAD_FAILURE);
                        } else if (state.getState() == AlPayloadState.IDLE) {
                            unlockCallback.failure(getErrorString(R.string.notification_error_allegion_payload_idle), KSAllegionUnlockFailure.ALLEGION_FAILURE_PAYLOAD_IDLE);
                        }
                    }

                    @Override
                    public void onPayloadTimeout(app.access.models.PayloadStateHolder state) {
                        KSLogger.i(null, logTag, "Unlock Lock - onPayloadTimeout");
                        unlockCallback.failure(getErrorString(R.string.notification_error_allegion_payload_timeout), KSAllegionUnlockFailure.ALLEGION_PAYLOAD_TIMEOUT);
                    }

                    @Override
                    public void onPayloadError(Throwable throwable) {
                        KSLogger.e(null, logTag, "Unlock Lock - onPayloadError " + throwable.getMessage());
                        unlockCallback.failure(getErrorString(R.string.notification_error_allegion_send_Payload_Failed) + " : " + throwable.getMessage(), KSAllegionUnlockFailure.ALLEGION_PAYLOAD_FAILURE);
                    }

                });
                lockDevice.sendPayload(payloadRequest);

            } catch (Exception e) {
                KSLogger.exception(null, logTag, e);
                unlockCallback.failure(getErrorString(R.string.notification_error_allegion_send_Payload_Failed) + " : " + e.getMessage(), KSAllegionUnlockFailure.ALLEGION_PAYLOAD_FAILURE);
            }

        }
    }



    // Unlock Allegion Lock
    public void unlock(final PlatinumDevice lockDevice,
                       final KSAllegionUnlockCallback unlockCallback) {
        KSAllegionLockHandler allegionLockHandler = new KSAllegionLockHandler(lockDevice, unlockCallback);
        try {
            allegionLockHandler.fetchRights();
            KSLogger.i(null, logTag, "Request to unlock allegion device");
        } catch (Exception e) {
            KSLogger.exception(null, logTag, e);
            unlockCallback.failure(allegionLockHandler.getErrorString(R.string.notification_error_allegion_unlock_failure) + " : " + e.getMessage(), KSAllegionUnlockFailure.ALLEGION_FAILURE);
        }

    }
}
