/*
 * Registers a user without a PIN. The constructor fills in a placeholder phone when none is given.
 * register() then checks the network, email, identity GUID and phone, and a background thread
 * replaces the PKOC key pair and posts a JSON request built from the input and device details.
 * Parsed replies reach onResponse and network failures reach onError, and both end in
 * notifyResult, which calls the callback with either data or an error. On success,
 * saveRegistrationData copies the reply and the input into KSAppPreference before the callback
 * runs.
 */
package com.dallanex.kastlesdk.services.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.R;
import com.dallanex.kastlesdk.ble.model.KSBLEServiceDataModel;
import com.dallanex.kastlesdk.ble.pkoc.KSPKOCCredentialsManager;
import com.dallanex.kastlesdk.ble.util.KSBLEUtil;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.common.KSServiceConstants;
import com.dallanex.kastlesdk.services.api.common.Utils;
import com.dallanex.kastlesdk.services.api.model.KSError;
import com.dallanex.kastlesdk.services.api.model.KSRequestProvider;
import com.dallanex.kastlesdk.services.api.model.networkrequest.KSRegisterUserWithOutPinRequest;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSRegisterUserNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSRegisterUserNetworkResponse;
import com.dallanex.kastlesdk.services.api.model.request.KSRegisterUserWithOutPin;
import com.dallanex.kastlesdk.services.api.model.response.KSAllegionCMSData;
import com.dallanex.kastlesdk.services.api.model.response.KSRegisterUserData;
import com.dallanex.kastlesdk.services.api.model.response.KSRegisterUserResponse;
import com.dallanex.kastlesdk.services.network.KSGsonRequest;
import com.dallanex.kastlesdk.services.network.KSVolleyBaseNetworkAPI;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;
import com.dallanex.kastlesdk.storage.preference.KSOfflineUserPreferenceManager;

import java.util.HashMap;
import java.util.UUID;

/**
 * A request to the backend to register a user without a PIN.
 */

public class KSRegisterUserWithOutPinApi extends KSVolleyBaseNetworkAPI {
    private static final String TAG = KSRegisterUserWithOutPinApi.class.getName();

    /**
     * Assigned only by sendRequest on the worker thread, so it stays null until a registration
     * attempt gets past the checks in register().
     */
    private KSGsonRequest<KSRegisterUserNetworkResponse, KSRegisterUserWithOutPinRequest> request;

    private KSServiceCallback callback;
    /**
     * The caller's input, which applyDefaultMobileNumber may change in place; buildRequest and
     * saveRegistrationData both read it, so the phone values sent match the values stored.
     */
    private KSRegisterUserWithOutPin pin;

    public KSRegisterUserWithOutPinApi(KSRegisterUserWithOutPin pin, KSServiceCallback callback) {
        super(false);
        this.callback = callback;
        this.pin = pin;
        // Runs before register() so the phone check sees the placeholder values rather than empty
        // fields.
        applyDefaultMobileNumber(pin);
    }

    /**
     * Only builds the request and stores it in the request field; the caller enqueues it. The
     * EnterpriseType header is added only when KSBLEUtil returns a non-null type; otherwise no
     * headers are set.
     */
    private void sendRequest() {
        KSRequestProvider<KSRegisterUserWithOutPinRequest>
                requestProvider = new KSRequestProvider<>();
        requestProvider.setUrl("https://www.access-service.example/AccessSdk/api/RegisterSdkMobileUserWithoutPin");

        String ecroEnterpriseType = KSBLEUtil.getEnterpriseTypeString();
        if (ecroEnterpriseType != null) {
            HashMap<String, String> header = new HashMap<>();
            header.put("EnterpriseType", ecroEnterpriseType);
            requestProvider.setHeaders(header);
        }

        // The body is built here, after the key step in generateKeyPairAndRegister, so
        // getPkocCredentials() is read after the old key was deleted and a new one possibly
        // created.
        requestProvider.setBody(buildRequest(pin));
        requestProvider.setMethodType(KSServiceConstants.MethodType.POST);
        requestProvider.setResponseClass(KSRegisterUserNetworkResponse.class);
        request = new KSGsonRequest<>(requestProvider, this, this);
    }

    /**
     * Key work and the network call run on a new thread, off the caller's thread. The existing key
     * is deleted first, so createPkocKeyIfAbsent then tries to create a fresh one. The request is
     * sent whether or not that creation succeeds.
     */
    private void generateKeyPairAndRegister() {
        new Thread(new Runnable() {
            public void run() {
                KSPKOCCredentialsManager.getInstance().deleteKey();
                boolean isRegenerateSuccess = Utils.createPkocKeyIfAbsent();
                if (isRegenerateSuccess) {
                    KSLogger.i(null, TAG, "New Key Pair generated "
                            + "successfully during registration related to PKOC");

                    // Marks the new key as pending sync; saveRegistrationData sets this back to
                    // false after a successful registration.
                    KSAppPreference.setPKOCKeySyncingPending(true);
                } else {
                    KSLogger.i(null, TAG, "New Key Pair not generated "
                            + "successfully during registration related to PKOC");
                }
                sendRequest();
                if (request != null) request.enqueue();
            }

        }).start();

    }

    /**
     * Checks run in a fixed order and stop at the first failure, each reported synchronously
     * through notifyResult. No network gives code 9000. A bad email, a GUID that isValidUuid
     * rejects or an invalid phone/country pair each give 9004 with a localized message. Only when
     * every check passes does the asynchronous key-and-send step start.
     */
    public void register() {
        Context context = DallanexManager.getInstance().getAppContext();
        if (!Utils.isNetworkConnected()) {
            KSError error = Utils.buildErrorFromCode(9000);
            notifyResult(error, null);

        } else if (!Utils.isValidEmail(pin.getEmailId())) {
            String errorMessage = context.getString(R.string.error_validation_email_id_invalid);
            KSError error = Utils.createError(9004, errorMessage);
            notifyResult(error, null);

        } else if (!isValidUuid(pin.getUserIdentityGUID())) {
            String errorMessage = context.getString(R.string.error_validation_guid_invalid);
            KSError error = Utils.createError(9004, errorMessage);
            notifyResult(error, null);

        } else if (!Utils.isValidPhoneNumber(pin.getMobileNumber(), pin.getCountryCode())) {
            String error_validation_mobile_number_country_code_invalid = context
                    .getString(R.string.error_validation_mobile_number_country_code_invalid);
            KSError error = Utils.createError(9004,
                    error_validation_mobile_number_country_code_invalid);
            notifyResult(error, null);

        } else {
            generateKeyPairAndRegister();
        }
    }

    /**
     * Success needs isSuccess(), non-null data and non-null cardholder details, because
     * notifyResult and saveRegistrationData dereference getCardholderDetails(). Any other reply
     * becomes error 9002. A message that isNotEnabledMessage matches is replaced by fixed text,
     * any other non-empty message is passed through, and an empty one uses the default for 9002.
     */
    @Override
    public void onResponse(Object response) {
        KSRegisterUserNetworkResponse result = (KSRegisterUserNetworkResponse) response;
        if (!(result.isSuccess() && result.getData() != null && result.getData().getCardholderDetails() != null)) {
        	if (!TextUtils.isEmpty(result.getMessage())) {
                if (KSBLEUtil.isNotEnabledMessage(result.getMessage())) {
                	 notifyResult(Utils.createError(9002,
                			 "You are not enabled for Acme services."), null);
                	 KSLogger.i(KSRegisterUserWithOutPinApi.class, TAG,
                			 result.getMessage());
                } else {
                	notifyResult(Utils.createError(9002, result.getMessage()), null);
                	KSLogger.i(KSRegisterUserWithOutPinApi.class, TAG,result.getMessage());
                }
            } else {
                KSError error = Utils.buildErrorFromCode(9002);
                notifyResult(error, null);
            }
        } else {

            // Preferences are written before the callback fires, so a caller reading
            // KSAppPreference inside its callback sees the new registration.
            saveRegistrationData(result.getData());
            onRegistrationComplete();
            KSBLEServiceDataModel.getInstance().setRegistrationIsInProgress(true);
            notifyResult(null, result.getData());
        }
    }

    /**
     * Example: mobile and country both empty become 555-555-5555 and +1. Mobile 555-555-5555 with
     * an empty country gets +1. Any other mobile, or an empty mobile with a country set, is left
     * unchanged for register() to validate.
     */
    private void applyDefaultMobileNumber(KSRegisterUserWithOutPin pin) {
        String mobile = pin.getMobileNumber();
        String countryCode = pin.getCountryCode();

        if (TextUtils.isEmpty(mobile) && TextUtils.isEmpty(countryCode)) {
            pin.setMobileNumber("555-555-5555");
            pin.setCountryCode("+1");
        } else {
            if ("555-555-5555".equals(mobile)) {
                if (TextUtils.isEmpty(countryCode)) {
                    pin.setCountryCode("+1");
                }
            }
        }
    }

    /**
     * Failures from the network layer reach the callback unchanged, with null data.
     */
    @Override
    protected void onError(KSError error) {
        notifyResult(error, null);
    }

    private void onRegistrationComplete() {
    }

    /**
     * Builds the response handed to the caller. With data, it copies name and profile image from
     * the cardholder details, adds the localized success message and starts preference syncing:
     * KSPreferenceServiceKitkat.startSync() below API 21, KSPreferenceService.scheduleJob()
     * otherwise. Without data, the response carries null data and the given error. It is called
     * with non-null data only from the success branch of onResponse.
     */
    private void notifyResult(KSError error, KSRegisterUserNetworkData data) {
        KSRegisterUserResponse result = new KSRegisterUserResponse();
        KSRegisterUserData registerUserData = new KSRegisterUserData();
        if (data != null) {

            registerUserData.setFirstName(data.getCardholderDetails().getFirstName());
            registerUserData.setLastName(data.getCardholderDetails().getLastName());
            registerUserData.setProfileImageUrl(data.getCardholderDetails().getProfileImageUrl());
            registerUserData.setSuccessMessage(DallanexManager.getInstance().getAppContext().getString(R.string.register_user_without_pin_success_msg));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                KSPreferenceServiceKitkat.startSync();
            else
                KSPreferenceService.scheduleJob();
        } else {
            registerUserData = null;
        }
        result.setData(registerUserData);
        result.setError(error);
        callback.onResponse(result);
    }

    /**
     * Stores the server reply plus the email and phone from the input, so any values set by
     * applyDefaultMobileNumber are what get saved. Expects non-null cardholder details (checked in
     * onResponse) and non-null card details. The optional credential block is stored only when
     * present, and the enterprise values only when the flag is non-null.
     */
    private void saveRegistrationData(KSRegisterUserNetworkData data) {
        KSAppPreference.setSecurityToken(data.getSecurityToken());
        KSAppPreference.setVirtualCard(data.getVirtualCard());
        KSAppPreference.setFirstName(data.getCardholderDetails().getFirstName());
        KSAppPreference.setEmailId(pin.getEmailId());
        KSAppPreference.setMobileNumber(pin.getMobileNumber());
        KSAppPreference.setCountryCode(pin.getCountryCode());
        KSAppPreference.setLastName(data.getCardholderDetails().getLastName());
        KSAppPreference.setBuildingNumber(data.getCardholderDetails().getBuildingNumber());
        KSAppPreference.setProfileImageUrl(data.getCardholderDetails().getProfileImageUrl());
        KSAppPreference.setInstId(data.getCardholderDetails().getCardholderInstId());
        KSAppPreference.setCardId(data.getCardDetails().getCardID());
        KSAppPreference.setExternalNumber(data.getCardDetails().getExternalNumber());

        KSAllegionCMSData allegionCMSData = data.getAllegionCms();
        if (allegionCMSData != null) {
            KSAppPreference.saveAllegionCredentialsID(allegionCMSData.getCredentialId());
            KSAppPreference.saveAllegionIntegrationID(allegionCMSData.getItegrationId());
            KSAppPreference.saveAllegionSubscriptionKey(allegionCMSData.getSubscriptionKey());
            KSAppPreference.saveAllegionAccessToken(allegionCMSData.getAllegionAccessToken());
            KSAppPreference.saveAllegionIdToken(allegionCMSData.getAllegionIdToken());
        }

        KSAppPreference.saveAllegion2LockSupported(data.isAllegion2Locks());

        if (data.getEnterpriseFlag() != null) {
            KSAppPreference.saveUserEnterpriseFlag(data.getEnterpriseFlag());
            // Example: flag 65 has bit 64 set, so the enterprise type is saved as true; flag 1
            // gives false.
            KSAppPreference.setEnterpriseType(hasEnterpriseBit(data.getEnterpriseFlag()));
        }

        // Marks the device registered with the PIN status set, and resets the enrollment and two
        // fetched flags to false on every successful registration.
        KSAppPreference.setRegisteredUser(true);
        KSAppPreference.setPinStatus(true);
        KSAppPreference.setAllegionEnrollmentFlag(false);
        KSAppPreference.setAllegionRightsFetched(false);
        KSAppPreference.setAllegionPayloadFetched(false);
        KSOfflineUserPreferenceManager.clearPreferenceDirtyState();
        KSAppPreference.setAppVersion(KSBLEUtil.getAppVersionName(DallanexManager.getInstance().getAppContext()));
        KSAppPreference.setDeviceOsVersion(android.os.Build.VERSION.RELEASE);
        KSAppPreference.setSDKVersion("3.3.0");
        // Clears the pending flag set in generateKeyPairAndRegister once a request whose body
        // carried getPkocCredentials() has succeeded.
        KSAppPreference.setPKOCKeySyncingPending(false);
        // time when register call completed
        KSAppPreference.saveDeviceRegistrationTime(System.currentTimeMillis());
    }

    /**
     * Combines the input's email, phone and GUID with device and app details and fixed web API and
     * SDK version strings. The SDK string matches the one saveRegistrationData stores.
     */
    private KSRegisterUserWithOutPinRequest buildRequest(KSRegisterUserWithOutPin pin) {
        KSRegisterUserWithOutPinRequest request = new KSRegisterUserWithOutPinRequest();
        request.setEmailId(pin.getEmailId());
        request.setMobileNumber(pin.getMobileNumber());
        request.setCountryCode(pin.getCountryCode());
        request.setDeviceRegistrationID(KSAppPreference.getFCMToken());
        request.setAppVersion(KSBLEUtil.getAppVersionName(DallanexManager.getInstance().getAppContext()));
        request.setWebApiVersion("14.3");
        request.setDeviceManufacturer(Build.MANUFACTURER);
        request.setDeviceOS(android.os.Build.VERSION.RELEASE);
        request.setDeviceBuildId(android.os.Build.VERSION.RELEASE);
        request.setDeviceModel(Build.BRAND + "-" + Build.MODEL);
        request.setUserIdentityGuid(pin.getUserIdentityGUID());
        request.setSdkVersion("3.3.0");
        request.setPKOCHexString(Utils.getPkocCredentials());
        request.setApplicationName(KSBLEUtil.getAppName(DallanexManager.getInstance().getAppContext()));
        return request;
    }

    /**
     * Null or empty input returns false without parsing. A string that UUID.fromString rejects is
     * logged and also returns false. Example: 123e4567-e89b-12d3-a456-426614174000 gives true, abc
     * gives false.
     */
    private boolean isValidUuid(String uuid) {
        if (!TextUtils.isEmpty(uuid)) {
            try {
                UUID uuidObject = UUID.fromString(uuid);
                return uuidObject != null;
            } catch (IllegalArgumentException exception) {
                KSLogger.exception(null, TAG, exception);
            }
        }
        return false;
    }

    /**
     * Tests only the bit with value 64 and ignores the others. Example: 64 and 192 give true, 63
     * gives false.
     */
    public static boolean hasEnterpriseBit(int bitFlag) {
        return (bitFlag & 64) == 64;
    }
}
