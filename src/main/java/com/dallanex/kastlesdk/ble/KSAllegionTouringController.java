/*
 * Runs one touring session for an Allegion reader, from choosing credentials to reporting the
 * result. startTouring marks a connection as pending and either reuses credentials stored today or
 * fetches new ones from the service. validateTourResponse then keeps only tours that are unexpired
 * and active within the grace period, and hands them to KSAllegionTouringManager with this
 * controller as the callback. onSuccess sends an acknowledgement and, for touring-only users,
 * unlocks after one second. Every failure path clears the pending and connected flags, reports
 * STATE_TOURING_FAILED for the stored device, and asks the service engine to restart its timers.
 */
package com.dallanex.kastlesdk.ble;

import android.content.Context;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.R;
import com.dallanex.kastlesdk.allegion.model.KSBLEAllegionDevice;
import com.dallanex.kastlesdk.allegion.touring.KSAllegionTouringManager;
import com.dallanex.kastlesdk.ble.model.KSBLEReaderErrorModel;
import com.dallanex.kastlesdk.ble.touring.KSAllegionTouringUtil;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;
import com.dallanex.kastlesdk.services.api.model.request.KSAllegionLockTourModel;
import com.dallanex.kastlesdk.services.api.model.request.KSAllegionTourAcknowledgementModel;
import com.dallanex.kastlesdk.services.api.model.response.KSAllegionTourAcknowledgeResponse;
import com.dallanex.kastlesdk.services.api.model.response.KSAllegionTourCredentialResponse;
import com.dallanex.kastlesdk.services.api.model.response.KSAllegionTourCredentialsData;
import com.dallanex.kastlesdk.storage.database.model.KSAllegionCredentialData;
import com.dallanex.kastlesdk.storage.database.model.KSAllegionLockTourData;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;
import com.dallanex.kastlesdk.DallanexConstants.KSBLEReaderErrorCode;
import com.dallanex.kastlesdk.DallanexConstants.KSReaderAccessState;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lazily created singleton; the device field is shared by every session, so a new startTouring
 * replaces the device that error reporting uses.
 */
public class KSAllegionTouringController implements KSAllegionReaderConfigureCallback {

    private static final String TAG = KSAllegionTouringController.class.getCanonicalName();

    /**
     * Set by startTouring and read by notifyError and onSuccess, which therefore act on the most
     * recently started device.
     */
    private KSBLEAllegionDevice device;

    private KSAllegionTouringController() {
    }

    /**
     * Checks twice so that only the first call takes the lock and builds the instance.
     */
    public static KSAllegionTouringController getInstance() {
        if (instance == null) {
            synchronized (KSAllegionTouringController.class) {
                if (instance == null) {
                    instance = new KSAllegionTouringController();
                }
            }
        }
        return instance;
    }

    private static KSAllegionTouringController instance;

    public synchronized void startTouring(KSBLEAllegionDevice device) {
        this.device = device;
        // Marked pending before any fetch, so the engine knows a session is under way; notifyError
        // and onError clear it again.
        KSBLEServiceEngine.getInstance().setConnectionPending(true);
        KSBLEManager.getInstance().onReaderAccessStateUpdate(device, KSReaderAccessState.STATE_TOURING_STARTED);
        validateAndFetch(device);
    }

    private void validateAndFetch(KSBLEAllegionDevice device) {
        // Stored credentials are used only when a sync happened today; otherwise the API is asked
        // directly.
        if (KSAllegionTouringUtil.isTouringSyncedToday()) {
            int readerId = device.getAuthorizeReader().getReaderId();
            KSAllegionTouringUtil.fetchOfflineTourCredential(readerId, new KSServiceCallback() {
                @Override
                public void onResponse(KSServiceResponse response) {
                    boolean hasValidData = false;
                    if (response instanceof KSAllegionTourCredentialResponse) {
                        KSAllegionTourCredentialResponse credentialResponse = (KSAllegionTourCredentialResponse) response;
                        KSAllegionTourCredentialsData credentialsData = credentialResponse.getData();
                        hasValidData = hasValidTourData(device, credentialsData);
                    }

                    if (hasValidData) {
                        KSLogger.i(null, TAG, "There is not a expired tour data exists for the current reader.");
                        validateTourResponse(device, (KSAllegionTourCredentialResponse) response);
                    } else {
                        KSLogger.i(null, TAG, "There is no data exists or expired credentials exists for the current reader and fetching latest data from API");
                        fetchLatestTourData(device);
                    }
                }
            });
        } else {
            fetchLatestTourData(device);
        }
    }

    /**
     * Checks only expiry; whether a tour has begun is tested later in validateTourResponse, so
     * data can pass here and still fail there with "access not allowed now".
     */
    private boolean hasValidTourData(KSBLEAllegionDevice device, KSAllegionTourCredentialsData credentialsData) {
        boolean isValid = false;
        if (credentialsData != null) {
            List<KSAllegionCredentialData> credentialData = credentialsData.getCredentialData();
            if (credentialData != null && credentialData.size() > 0) {
                KSAllegionCredentialData credential = new KSAllegionCredentialData();
                credential.setReaderId(device.getAuthorizeReader().getReaderId());
                // The probe carries only the reader id, so the lookup depends on how
                // KSAllegionCredentialData defines equals.
                int index = credentialData.indexOf(credential);
                if (index != -1) {
                    credential = credentialData.get(index);
                    isValid = hasUnexpiredTourData(credential);

                }
            }
        }
        return isValid;
    }

    /**
     * Returns true as soon as one tour is unexpired; null or empty lists give false.
     */
    public boolean hasUnexpiredTourData(KSAllegionCredentialData credential) {
        boolean hasUnexpired = false;
        if (credential != null) {
            List<KSAllegionLockTourData> tourData = credential.getTouringCommand();
            if (tourData != null && tourData.size() > 0) {
                for (KSAllegionLockTourData lockTourData : tourData) {
                    if (!isExpired(lockTourData)) {
                        hasUnexpired = true;
                        break;
                    }
                }
            }
        }
        return hasUnexpired;
    }

    /**
     * An unparseable expiry logs an error and leaves the result false, so such a tour counts as
     * unexpired.
     */
    private boolean isExpired(KSAllegionLockTourData lockTourData) {
        boolean isExpired = false;
        if (lockTourData != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            try {
                Date expiryDate = simpleDateFormat.parse(lockTourData.getExpiryDtTM());
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                Date currentUtcDate = calendar.getTime();
                long currentUTCTime = currentUtcDate.getTime();
                isExpired = currentUTCTime > expiryDate.getTime();
            } catch (ParseException e) {
                KSLogger.e(null, TAG, "Error in parsing date instance");
            }
        }
        return isExpired;
    }

    /**
     * A tour counts as active from its start time minus the grace period; with 15 minutes of grace
     * (900000 ms), a tour starting at 10:00 is active from 09:45. A parse failure counts as
     * inactive.
     */
    private boolean isActive(KSAllegionLockTourData lockTourData) {
        boolean isActive = false;
        if (lockTourData != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            try {
                Date activeDate = simpleDateFormat.parse(lockTourData.getActiveDtTM());
                int graceTimeInMinutes = KSAppPreference.getAllegionTourGraceTimePeriod();
                long millis = graceTimeInMinutes * 60 * 1000;
                long graceActivationTime = activeDate.getTime() - millis;
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                Date currentUtcDate = calendar.getTime();
                long currentUTCTime = currentUtcDate.getTime();
                isActive = currentUTCTime >= graceActivationTime;
            } catch (ParseException e) {
                KSLogger.e(null, TAG, "Error in parsing date instance");
            }
        }
        return isActive;
    }

    /**
     * Asks the service for all tour credentials of this device's virtual card; a missing or
     * invalid result ends the session with an error and a retry instead of a second fetch.
     */
    private synchronized void fetchLatestTourData(KSBLEAllegionDevice device) {
        KSAllegionLockTourModel tourModel = new KSAllegionLockTourModel();
        tourModel.setDeviceUniqueId(KSAppPreference.getVirtualCard());

        KSAllegionTouringUtil.fetchTouringData(tourModel, new KSServiceCallback() {
            @Override
            public void onResponse(KSServiceResponse response) {
                String error = null;
                boolean hasValidData = false;
                if (response instanceof KSAllegionTourCredentialResponse) {
                    // A server error keeps its own description; any other failure falls back to
                    // the generic invalid-credentials message below.
                    if(response != null && response.getError() == null) {
                        KSAllegionTourCredentialResponse credentialResponse = (KSAllegionTourCredentialResponse) response;
                        KSAllegionTourCredentialsData credentialsData = credentialResponse.getData();
                        hasValidData = hasValidTourData(device, credentialsData);
                    } else {
                        error = response.getError().getDescription();
                    }
                }
                if (hasValidData) {
                    KSLogger.i(null, TAG, "There is not a expired tour data exists for the current reader.");
                    validateTourResponse(device, (KSAllegionTourCredentialResponse) response);
                } else {
                    KSLogger.i(null, TAG, "There is no data exists or expired credentials exists for the current reader and fetching latest data from API");
                    // The message stays null when there is no app context, and the error model is
                    // still sent.
                    if (error == null) {
                        Context context = DallanexManager.getInstance().getAppContext();
                        if (context != null) {
                            error = context.getString(R.string.error_touring_invalid_credentials);
                        }
                    }
                    KSBLEReaderErrorModel errorModel = createErrorModel(error);
                    notifyError(errorModel);
                    scheduleRetry();
                }
            }
        });
    }

    /**
     * Narrows the reader's tour list in two steps, each replacing the list on the credential:
     * first unexpired tours, then active ones. For example, with one expired tour, one already
     * running and one starting hours later beyond the grace period, only the running tour reaches
     * beginTouring. Each failed step gives its own message.
     */
    private synchronized void validateTourResponse(KSBLEAllegionDevice device, KSAllegionTourCredentialResponse data) {
        KSBLEReaderErrorModel model = null;
        KSAllegionCredentialData credentialData = findCredentialForReader(device, data.getData().getCredentialData());
        if (credentialData != null) {
            if (credentialData.getTouringCommand() != null && credentialData.getTouringCommand().size() > 0) {
                // All tours expired gives the invalid-credentials message; a reader with no entry
                // or no tours gives credentials-unavailable instead.
                List<KSAllegionLockTourData> toursInFuture = filterUnexpired(credentialData.getTouringCommand());
                if (toursInFuture == null || toursInFuture.size() == 0) {
                    model = createErrorModelFromResource(R.string.error_touring_invalid_credentials);
                } else {
                    credentialData.setTouringCommand(toursInFuture);
                }
                // Runs only when some tour is unexpired, so "access not allowed now" means every
                // remaining tour starts beyond the grace window.
                if (model == null) {
                    List<KSAllegionLockTourData> activeTours = filterActive(credentialData.getTouringCommand());
                    if (activeTours == null || activeTours.size() == 0) {
                        model = createErrorModelFromResource(R.string.error_touring_access_not_allowed_now);
                    } else {
                        credentialData.setTouringCommand(activeTours);
                    }
                }
                if (model == null) {
                    beginTouring(device, credentialData);
                }
            } else {
                model = createErrorModelFromResource(R.string.error_touring_credentials_unavailable);
            }
        } else {
            model = createErrorModelFromResource(R.string.error_touring_credentials_unavailable);
        }
        if (model != null) {
            KSLogger.i(null, TAG, "Error Occurred while validating tour data - " + model.getErrorMessage());
            notifyError(model);
            scheduleRetry();
        }
    }

    /**
     * Returns the first entry whose reader id equals the device's, or null for a null or empty
     * list.
     */
    private KSAllegionCredentialData findCredentialForReader(KSBLEAllegionDevice device, List<KSAllegionCredentialData> credentialData) {
        if (credentialData != null && credentialData.size() > 0) {
            for (KSAllegionCredentialData credential : credentialData) {
                if (device.getAuthorizeReader().getReaderId().equals(credential.getReaderId())) {
                    return credential;
                }
            }
        }
        return null;
    }

    private List<KSAllegionLockTourData> filterUnexpired(List<KSAllegionLockTourData> touringCommand) {
        List<KSAllegionLockTourData> filteredData = new ArrayList<>();
        if (touringCommand != null && touringCommand.size() > 0) {
            for (KSAllegionLockTourData tourData : touringCommand) {
                if (!isExpired(tourData)) {
                    filteredData.add(tourData);
                }
            }
        }
        return filteredData;
    }

    private List<KSAllegionLockTourData> filterActive(List<KSAllegionLockTourData> validDates) {
        List<KSAllegionLockTourData> activeData = new ArrayList<>();
        if (validDates != null && validDates.size() > 0) {
            for (KSAllegionLockTourData tourData : validDates) {
                if (isActive(tourData)) {
                    activeData.add(tourData);
                }
            }
        }
        return activeData;
    }

    private void beginTouring(KSBLEAllegionDevice device, KSAllegionCredentialData credentialData) {
        KSLogger.i(null, TAG, "--------------------- Touring Started Here -----------------------");
        // Credential payload is not logged; only the reader it belongs to.
        KSLogger.i(null, TAG, "data fetched from database for reader: " + credentialData.getReaderId());
        KSLogger.i(null, TAG, "Device : Reader Id : " + device.getReaderId() + " Reader Number : " + device.getDeviceId());

        logVisitTimes(credentialData);
        // Passing this makes onSuccess or onError below the point where the touring manager
        // reports the outcome.
        KSAllegionTouringManager.getInstance().startTouring(device, credentialData, this);

    }

    @Override
    public synchronized void onSuccess() {
        KSLogger.i(null, TAG, "Touring has completed Successfully.");
        // Only touring-only users get the delayed unlock; others just get the acknowledgement
        // below.
        if (KSAllegionTouringUtil.isTouringOnlyUser()) {
            // Captured now so the delayed task unlocks the device that finished touring, even if
            // startTouring replaces the field within the second.
            final KSBLEAllegionDevice touredDevice = device;
            final Timer timer = new Timer();
            // Runs once after 1000 ms on the timer's own thread, then cancels the timer so its
            // thread ends.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    KSBLEServiceEngine.getInstance().setConnectionPending(false);
                    KSBLEServiceEngine.getInstance().setGattConnected(false);
                    KSBLEManager.getInstance().onReaderAccessStateUpdate(touredDevice, KSReaderAccessState.STATE_TOURING_SUCCESS);
                    // Uses the device captured at success, the same one the
                    // acknowledgement uses.
                    unlockLock(touredDevice);
                    timer.cancel();
                }
            }, 1000);
        }
        // Starts at once for every successful tour, without waiting for the delayed unlock.
        sendAcknowledgement(device);
    }

    @Override
    public synchronized void onError(int errorCode, String errorMessage) {
        KSLogger.i(null, TAG, "Error Occurred during configuration :  Error Code : " + errorCode + " Error Message : " + errorMessage);
        KSBLEServiceEngine.getInstance().setConnectionPending(false);
        KSBLEServiceEngine.getInstance().setGattConnected(false);
        KSBLEReaderErrorModel errorModel = createErrorModel(errorMessage);
        notifyError(errorModel);
        scheduleRetry();
    }

    /**
     * Every failure path in this controller ends here, so the engine's timers restart after each
     * error.
     */
    private void scheduleRetry() {
        KSBLEServiceEngine.getInstance().restartTimers(10, 200);
    }

    /**
     * Reports the failed state against the stored device field, not the device of the call that
     * failed.
     */
    private synchronized void notifyError(KSBLEReaderErrorModel errorModel) {
        KSBLEServiceEngine.getInstance().setConnectionPending(false);
        KSBLEServiceEngine.getInstance().setGattConnected(false);
        KSBLEManager.getInstance().onReaderAccessStateUpdate(device, KSReaderAccessState.STATE_TOURING_FAILED);
        KSBLEManager.getInstance().notifyState(errorModel);
    }

    /**
     * Every error from this controller carries BLE_ALLEGION_UNLOCK_ERROR, whatever its cause; the
     * message text tells causes apart.
     */
    private KSBLEReaderErrorModel createErrorModel(String error) {
        KSBLEReaderErrorModel model = new KSBLEReaderErrorModel();
        model.setErrorMessage(error);
        model.setErrorCode(KSBLEReaderErrorCode.BLE_ALLEGION_UNLOCK_ERROR);
        return model;
    }

    private KSBLEReaderErrorModel createErrorModelFromResource(int errorRid) {
        KSBLEReaderErrorModel model = new KSBLEReaderErrorModel();
        Context context = DallanexManager.getInstance().getAppContext();
        String error = null;
        if (context != null) {
            error = context.getString(errorRid);
        }
        model.setErrorMessage(error);
        model.setErrorCode(KSBLEReaderErrorCode.BLE_ALLEGION_UNLOCK_ERROR);
        return model;
    }

    /**
     * Runs on a new thread so the network call does not hold the synchronized onSuccess. The lock
     * serial number sent is the device name.
     */
    private void sendAcknowledgement(KSBLEAllegionDevice device) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final KSAllegionTourAcknowledgementModel model = new KSAllegionTourAcknowledgementModel();
                model.setInstId(KSAppPreference.getInstId());
                model.setLockSerialNumber(device.getDeviceName());
                KSAllegionTouringUtil.sendTouringAcknowledgement(model, new KSServiceCallback() {
                    @Override
                    public void onResponse(KSServiceResponse response) {
                        KSAllegionTourAcknowledgeResponse touringAcknowledgeResponse = (KSAllegionTourAcknowledgeResponse) response;
                        // Only a response with an error is saved for resending; a response with no
                        // error and isSuccess false takes neither branch.
                        if (touringAcknowledgeResponse.getError() == null && touringAcknowledgeResponse.isSuccess()) {
                            KSLogger.i(null, TAG, "Sent Touring Acknowledgement Successfully");
                        } else if (touringAcknowledgeResponse.getError() != null) {
                            KSLogger.i(null, TAG, "Error -  Error code: " + touringAcknowledgeResponse.getError().getCode() + " Error message: " + touringAcknowledgeResponse.getError().getDescription());
                            KSAllegionTouringUtil.saveTouringAcknowledgement(model);
                        }
                    }
                });
            }
        }).start();
    }

    private void unlockLock(KSBLEAllegionDevice device) {
        KSLogger.i(null, TAG, "Unlocking Lock");
        KSBLEServiceEngine.getInstance().processAllegionDevice(device);
    }

    /**
     * Builds a comma-separated list of "active : expiry" pairs, for example "A1 : E1,A2 : E2" for
     * two tours; a null credential or tour list logs an empty list.
     */
    private void logVisitTimes(KSAllegionCredentialData credentialData) {
        StringBuilder builder = new StringBuilder();
        if (credentialData != null && credentialData.getTouringCommand() != null) {
            int count = 0;
            for (KSAllegionLockTourData lockTourData : credentialData.getTouringCommand()) {
                builder.append(lockTourData.getActiveDtTM()).append(" : ").append(lockTourData.getExpiryDtTM());
                count++;
                // Adds a comma after every pair except the last.
                if (count < credentialData.getTouringCommand().size()) {
                    builder.append(",");
                }
            }
        }
        KSLogger.i(null, TAG, "Visit time - " + builder);
    }
}
