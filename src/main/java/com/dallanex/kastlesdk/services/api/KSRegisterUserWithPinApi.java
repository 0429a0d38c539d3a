/*
 * Registers a user with a temporary PIN. register() requires a stored security token and a network
 * connection. A background thread then makes sure a PKOC key exists and posts a JSON request whose
 * email and phone come from KSAppPreference rather than from the input. Replies reach onResponse,
 * which may retry once on a generic server error before reporting, and network failures reach
 * onError. Both end in notifyResult, which calls the callback with data or an error; on success
 * the reply is first stored in preferences.
 */
package com.dallanex.kastlesdk.services.api;

import android.os.Build;
import android.text.TextUtils;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.R;
import com.dallanex.kastlesdk.ble.model.KSBLEServiceDataModel;
import com.dallanex.kastlesdk.ble.util.KSBLEUtil;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.common.KSServiceConstants;
import com.dallanex.kastlesdk.services.api.common.Utils;
import com.dallanex.kastlesdk.services.api.model.KSError;
import com.dallanex.kastlesdk.services.api.model.KSRequestProvider;
import com.dallanex.kastlesdk.services.api.model.networkrequest.KSRegisterUserWithPinRequest;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSRegisterUserNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSRegisterUserNetworkResponse;
import com.dallanex.kastlesdk.services.api.model.request.KSRegisterUserWithPin;
import com.dallanex.kastlesdk.services.api.model.response.KSAllegionCMSData;
import com.dallanex.kastlesdk.services.api.model.response.KSRegisterUserData;
import com.dallanex.kastlesdk.services.api.model.response.KSRegisterUserResponse;
import com.dallanex.kastlesdk.services.network.KSGsonRequest;
import com.dallanex.kastlesdk.services.network.KSVolleyBaseNetworkAPI;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;
import com.dallanex.kastlesdk.storage.preference.KSOfflineUserPreferenceManager;

/**
 * A request to the backend to register a user with a temporary PIN.
 */
public class KSRegisterUserWithPinApi extends KSVolleyBaseNetworkAPI {
	private static final String TAG = KSRegisterUserWithPinApi.class.getName();
	private KSGsonRequest<KSRegisterUserNetworkResponse, KSRegisterUserWithPinRequest> request;
	private KSServiceCallback callback;
	/**
	 * Supplies only the temporary PIN; buildRequest reads the other identity fields from
	 * preferences.
	 */
	private KSRegisterUserWithPin pin;
	/**
	 * Counts retries started by retryOnServerError on this instance. It is never reset, so one
	 * instance retries at most once in its lifetime.
	 */
	private int retryCount;

	public KSRegisterUserWithPinApi(KSRegisterUserWithPin pin,
			KSServiceCallback callback) {
		super(false);
		this.callback = callback;
		this.pin = pin;
		KSLogger.d(KSRegisterUserWithPinApi.class, TAG,
				"Register user with PIN API created");
	}

	/**
	 * Builds and stores the request without sending it. Unlike the without-PIN flow, headers
	 * always come from buildHeaders().
	 */
	private void sendRequest() {
		KSRequestProvider<KSRegisterUserWithPinRequest> requestProvider = new KSRequestProvider<KSRegisterUserWithPinRequest>();
		requestProvider
				.setUrl("https://www.access-service.example/AccessSdk/api/RegisterSdkMobileUserWithTempPin");
		requestProvider.setHeaders(buildHeaders());
		requestProvider.setBody(buildRequest(pin));
		requestProvider.setMethodType(KSServiceConstants.MethodType.POST);
		requestProvider.setResponseClass(KSRegisterUserNetworkResponse.class);
		request = new KSGsonRequest<KSRegisterUserNetworkResponse, KSRegisterUserWithPinRequest>(
				requestProvider, this, this);
	}

	/**
	 * Unlike the without-PIN flow, the existing key is kept: createPkocKeyIfAbsent creates one
	 * only when none exists. The request is sent whether or not that succeeds.
	 */
	private void generateKeyPairAndRegister() {
		new Thread(new Runnable() {
			public void run() {
				boolean isRegenerateSuccess = Utils.createPkocKeyIfAbsent();
				if (isRegenerateSuccess) {
					KSLogger.i(null, TAG, "New Key Pair generated "
							+ "successfully during registration related to PKOC");

					// Set back to false by saveRegistrationData once registration succeeds.
					KSAppPreference.setPKOCKeySyncingPending(true);
				} else {
					KSLogger.i(null,TAG, "New Key Pair not generated "
							+ "successfully during registration related to PKOC");
				}
				sendRequest();
				if (request != null)
					request.enqueue();
			};
		}).start();
	}

	/**
	 * Checks stop at the first failure: an empty security token gives code 9003 and no network
	 * gives 9000, each reported synchronously. This is also the entry point for a retry, so a
	 * retry re-runs these checks and, if they pass, starts a new worker thread.
	 */
	public void register() {
		String securityToken = Utils.getSecurityToken();
		if (securityToken.equals("")) {
			KSError responseError = Utils.buildErrorFromCode(9003);
			notifyResult(responseError, null);
		} else if (!Utils.isNetworkConnected()) {
			KSError error = Utils.buildErrorFromCode(9000);
			notifyResult(error, null);
		} else {
			generateKeyPairAndRegister();
		}
	}

	/**
	 * Uses the same success test as the without-PIN flow. On failure the retry check comes first;
	 * when it starts a retry, this reply is dropped and the caller is notified by the retried
	 * attempt instead.
	 */
	@Override
	public void onResponse(Object response) {

		KSRegisterUserNetworkResponse result = (KSRegisterUserNetworkResponse) response;
		if (!(result.isSuccess() && result.getData() != null 
				&& result.getData().getCardholderDetails() != null)) {

			if (retryOnServerError(result.getMessage())) {

				return;
			}
			KSError error;
			if (!TextUtils.isEmpty(result.getMessage())) {
				if (KSBLEUtil.isNotEnabledMessage(result.getMessage())) {
					 error = Utils.createError(9002,
							 "You are not enabled for Acme services.");
					 KSLogger.i(KSRegisterUserWithPinApi.class, TAG,
							 result.getMessage());
				 } else {
					 error = Utils.createError(9002, result.getMessage());
					 KSLogger.i(KSRegisterUserWithPinApi.class, TAG,
							 result.getMessage());
				 }
			} else {
				error = Utils.buildErrorFromCode(9002);
			}
			// The reply's error code goes to Utils.applyErrorCode with the built error before the
			// caller sees it, a step the without-PIN flow does not take.
			Utils.applyErrorCode(error, result.getErrorCode());
			notifyResult(error, null);
		} else {
			// Stored before the callback, so preference reads made inside it see the new data.
			saveRegistrationData(result.getData());
			onRegistrationComplete();
			KSBLEServiceDataModel.getInstance().setRegistrationIsInProgress(true);
			notifyResult(null, result.getData());
		}
	}

	@Override
	protected void onError(KSError error) {
		notifyResult(error, null);
	}

	private void onRegistrationComplete() {
	}

	/**
	 * Same shape as the without-PIN response, but the success message is
	 * register_user_success_msg. Sync still starts through KSPreferenceServiceKitkat below API 21
	 * and scheduleJob() otherwise.
	 */
	private void notifyResult(KSError error, KSRegisterUserNetworkData data) {
		KSRegisterUserResponse result = new KSRegisterUserResponse();
		KSRegisterUserData registerUserData = new KSRegisterUserData();
		if (data != null) {

			registerUserData.setFirstName(data.getCardholderDetails()
					.getFirstName());
			registerUserData.setLastName(data.getCardholderDetails()
					.getLastName());
			registerUserData.setProfileImageUrl(data.getCardholderDetails()
					.getProfileImageUrl());
			registerUserData.setSuccessMessage(DallanexManager.getInstance()
					.getAppContext()
					.getString(R.string.register_user_success_msg));
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
				KSPreferenceServiceKitkat.startSync();
			else {
				KSPreferenceService.scheduleJob();
			}
		} else {
			registerUserData = null;

		}
		result.setData(registerUserData);
		result.setError(error);
		callback.onResponse(result);
	}

	/**
	 * Unlike the without-PIN flow, it saves the card list through Utils.saveCardDetails and stores
	 * no security token, email or phone, which buildRequest already read from preferences.
	 * Cardholder and card details must be non-null.
	 */
	private void saveRegistrationData(KSRegisterUserNetworkData data) {
		Utils.saveCardDetails(data.getCardDetailsList());
		KSAppPreference.setVirtualCard(data.getVirtualCard());
		KSAppPreference.setFirstName(data.getCardholderDetails()
				.getFirstName());
		KSAppPreference.setLastName(data.getCardholderDetails().getLastName());
		KSAppPreference.setBuildingNumber(data.getCardholderDetails()
				.getBuildingNumber());
		KSAppPreference.setProfileImageUrl(data.getCardholderDetails()
				.getProfileImageUrl());
		KSAppPreference.setInstId(data.getCardholderDetails()
				.getCardholderInstId());
		KSAppPreference.setCardId(data.getCardDetails().getCardID());
		KSAppPreference.setExternalNumber(data.getCardDetails()
				.getExternalNumber());

		KSAllegionCMSData allegionCMSData = data.getAllegionCms();
		if (allegionCMSData != null) {
			KSAppPreference.saveAllegionCredentialsID(
					allegionCMSData.getCredentialId());
			KSAppPreference.saveAllegionIntegrationID(
					allegionCMSData.getItegrationId());
			KSAppPreference.saveAllegionSubscriptionKey(
					allegionCMSData.getSubscriptionKey());
			KSAppPreference.saveAllegionAccessToken(
					allegionCMSData.getAllegionAccessToken());
			KSAppPreference.saveAllegionIdToken(
					allegionCMSData.getAllegionIdToken());
		}

		KSAppPreference.saveAllegion2LockSupported(data.isAllegion2Locks());

		if (data.getEnterpriseFlag() != null) {
			KSAppPreference.saveUserEnterpriseFlag(data.getEnterpriseFlag());
			// Example: flag 96 contains bit 64, so the enterprise type is saved as true; 32 gives
			// false.
			KSAppPreference.setEnterpriseType(hasEnterpriseBit(data.getEnterpriseFlag()));
		}

		KSAppPreference.setRegisteredUser(true);
		KSAppPreference.setPinStatus(true);
		KSAppPreference.setAllegionEnrollmentFlag(false);
		KSAppPreference.setAllegionRightsFetched(false);
		KSAppPreference.setAllegionPayloadFetched(false);
		KSOfflineUserPreferenceManager.clearPreferenceDirtyState();
		KSAppPreference.setAppVersion(KSBLEUtil.getAppVersionName(DallanexManager.getInstance().getAppContext()));
		KSAppPreference.setDeviceOsVersion(android.os.Build.VERSION.RELEASE);
		KSAppPreference.setSDKVersion("3.3.0");
		// Clears the pending flag after a successful registration whose body carried
		// getPkocCredentials().
		KSAppPreference.setPKOCKeySyncingPending(false);
		// time when register call completed
		KSAppPreference.saveDeviceRegistrationTime(System.currentTimeMillis());
	}

	/**
	 * Email, country code and phone come from KSAppPreference, so the request carries whatever an
	 * earlier registration stored there. The input contributes only the temporary PIN, and the
	 * user type comes from Utils.getUserType().
	 */
	private KSRegisterUserWithPinRequest buildRequest(
			KSRegisterUserWithPin pin) {
		KSRegisterUserWithPinRequest request = new KSRegisterUserWithPinRequest();
		request.setEmailId(KSAppPreference.getEmailId());
		request.setCountryCode(KSAppPreference.getCountryCode());
		request.setMobileNumber(KSAppPreference.getMobileNumber());
		request.setTemporaryPin(pin.getTemporaryPin());
		request.setUserType(Utils.getUserType());
		request.setDeviceRegistrationID(KSAppPreference.getFCMToken());
		request.setAppVersion(KSBLEUtil.getAppVersionName(DallanexManager
				.getInstance().getAppContext()));
		request.setWebApiVersion("14.3");
		request.setDeviceManufacturer(Build.MANUFACTURER);
		request.setDeviceOS(android.os.Build.VERSION.RELEASE);
		request.setDeviceBuildId(android.os.Build.VERSION.RELEASE);
		request.setDeviceModel(Build.BRAND + "-" + Build.MODEL);
		request.setSdkVersion("3.3.0");
		request.setPKOCHexString(Utils.getPkocCredentials());
		request.setApplicationName(
				KSBLEUtil.getAppName(
						DallanexManager.getInstance().getAppContext()));
		return request;
	}

	// Retries the registration once when the server reports a generic error.
	private boolean retryOnServerError(String message) {
		boolean isRetrying = false;
		// The match ignores case and surrounding spaces. Example: " some error occurred, try later
		// " uppercases to contain SOME ERROR OCCURRED, so with retryCount 0 it retries; a second
		// such reply finds retryCount 1 and returns false. A null message never retries.
		if (retryCount < 1 && message != null
				&& message.toUpperCase().trim()
				.contains("Some Error Occurred".toUpperCase())) {
			KSLogger.i(null,TAG, "Retry Registration as error is : " + message);
			register();
			isRetrying = true;
			// Counted after register() returns. If register() fails its checks, it reports that
			// error itself, and this still returns true so onResponse adds no second report.
			retryCount++;
		}
		return isRetrying;
	}

	/**
	 * Same bit-64 test as the without-PIN class; e.g. 64 gives true, 0 gives false.
	 */
	public static boolean hasEnterpriseBit(int bitFlag) {
		return (bitFlag & 64) == 64;
	}
}
