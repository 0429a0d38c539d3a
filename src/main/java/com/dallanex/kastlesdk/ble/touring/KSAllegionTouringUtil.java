/*
 * Static helpers for touring. They start credential and acknowledgement requests through API
 * objects, read user flags and sync time from app preferences, and queue acknowledgements as JSON
 * strings in a preference set for a scheduled service to send later. They also keep a preference
 * set of toured reader ids as strings. The synchronized methods lock on the class, so updates and
 * reads of that set run one at a time. isSameDay compares dates by calendar day in the default
 * time zone and is used to decide whether tour data needs fetching again today.
 */
package com.dallanex.kastlesdk.ble.touring;

import com.google.gson.Gson;
import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.KSAllegionOfflineTourCredentialAPI;
import com.dallanex.kastlesdk.services.api.KSAllegionTourCredentialAPI;
import com.dallanex.kastlesdk.services.api.KSAllegionTourDataService;
import com.dallanex.kastlesdk.services.api.KSAllegionTouringAcknowledgementAPI;
import com.dallanex.kastlesdk.services.api.KSAllegionTouringAcknowledgementDataService;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.common.Utils;
import com.dallanex.kastlesdk.services.api.model.request.KSAllegionLockTourModel;
import com.dallanex.kastlesdk.services.api.model.request.KSAllegionTourAcknowledgementModel;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class KSAllegionTouringUtil {
    private static final String TAG = KSAllegionTouringUtil.class.toString();

    public static void fetchTouringData(KSAllegionLockTourModel model, KSServiceCallback callback) {
        KSLogger.i(null, TAG, "start fetch Touring Data From Server");
        KSAllegionTourCredentialAPI api = new KSAllegionTourCredentialAPI(model, callback);
        api.execute();
    }

    /**
     * Returns null when no virtual card is stored. UUID.fromString throws IllegalArgumentException
     * on a malformed value. A valid value is rewritten in lowercase canonical form with the
     * hyphens removed, which leaves 32 hex characters.
     */
    public static String getVirtualCardId() {
        String virtualCardId = null;
        String virtualCard = KSAppPreference.getVirtualCard();
        if (virtualCard != null) {
            virtualCardId = UUID.fromString(virtualCard).toString();
            virtualCardId = virtualCardId.replace("-", "");
        }
        return virtualCardId;
    }

    public static boolean isTouringUser() {
        int userType = KSAppPreference.getUserFlag();
        // Only flag values 2 and 3 count as a touring user here; the value 4 is handled by
        // isTouringOnlyUser and is not included.
        return userType == 2 || userType == 3;
    }

    public static boolean isTouringOnlyUser() {
        int userType = KSAppPreference.getUserFlag();
        return userType == 4;
    }

    public static boolean hasPendingTouringAcknowledgements() {
        return KSAppPreference.getTouringAcknowledgementRequestParams().size() > 0;
    }

    public static boolean isTouringSyncedToday() {
        // The last sync time is read as epoch milliseconds. A stored value of 0 becomes
        // 1970-01-01, so no sync on record counts as not synced today.
        return isSameDay(new Date(KSAppPreference.getLastTouringSyncingTime()), new Date());
    }

    public static void schedulePendingAcknowledgements() {
        if (KSAllegionTouringUtil.hasPendingTouringAcknowledgements()) {
            KSLogger.i(null, TAG, "There are pending touring acknowledgement requests - scheduling service.");
            KSAllegionTouringAcknowledgementDataService.scheduleJob();
        }
    }

    public static void fetchTouringDataIfNeeded() {
        if (!KSAllegionTouringUtil.isTouringSyncedToday()) {
            KSLogger.i(null, TAG, "Valid Tour data does not fetched for today");
            // When a network is connected the sync runs now; otherwise it is scheduled to wait for
            // connectivity.
            if (Utils.isNetworkConnected()) {
                KSAllegionTourDataService.scheduleImmediateSync();
            } else {
                KSAllegionTourDataService.scheduleNetworkSync();
            }
        } else {
            KSLogger.i(null, TAG, "Valid Tour already fetched for today.");
        }
    }

    public static void saveTouringAcknowledgement(KSAllegionTourAcknowledgementModel model) {
        Gson gson = new Gson();
        // Deduplication compares the serialized JSON strings. Two models that serialize
        // identically are stored once, while a model that differs in any field is stored as a
        // separate entry.
        String touringAcknowledgementRequestDataString = gson.toJson(model);
        Set<String> allTouringAcknowledgements = KSAppPreference.getTouringAcknowledgementRequestParams();
        if (allTouringAcknowledgements == null) {
            allTouringAcknowledgements = new HashSet<>();
        }
        if (!allTouringAcknowledgements.contains(touringAcknowledgementRequestDataString)) {
            allTouringAcknowledgements.add(touringAcknowledgementRequestDataString);
            KSLogger.i(null, TAG, "Saved Touring Acknowledgement data in preference : " + touringAcknowledgementRequestDataString);
            KSAppPreference.setTouringAcknowledgementRequestParams(allTouringAcknowledgements);
        }
    }

    public static void sendTouringAcknowledgement(KSAllegionTourAcknowledgementModel model, KSServiceCallback callback) {
        KSAllegionTouringAcknowledgementAPI api = new KSAllegionTouringAcknowledgementAPI(model, callback);
        api.execute();
    }

    public static void fetchOfflineTourCredential(int mfgId,KSServiceCallback callback){
        KSAllegionOfflineTourCredentialAPI api= new KSAllegionOfflineTourCredentialAPI(callback,mfgId);
        api.requestCredentials();
    }

    private static boolean isSameDay(Date date1, Date date2) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. Both
        // dates are formatted in the default time zone, so 23:59 and 00:01 of the next day compare
        // as different days.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
        return fmt.format(date1).equals(fmt.format(date2));
    }

    /**
     * The work runs on a new thread so that preference I/O stays off the caller's thread. It does
     * nothing if the manager has no app context yet. The int id is turned into its decimal string,
     * for example 42 becomes "42", which is the form the set stores and isTouredReader expects.
     */
    public static void updateTouredReaderAsync(int readerId, boolean didTour) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (DallanexManager.getInstance().getAppContext() != null) {
                    updateTouredReaderId("" + readerId,didTour);
                }
            }
        }).start();
    }

    /**
     * The method reads the set, changes it and writes it back under the class lock, so two
     * concurrent updates cannot lose each other's change. Removing an id that is not present still
     * writes the set back unchanged.
     */
    public synchronized static void updateTouredReaderId(String readerId, boolean didTour) {
        Set<String> savedTourReaderIds = KSAppPreference.getTouredReaderIds();
        if (savedTourReaderIds == null) savedTourReaderIds = new HashSet<>();
        if (didTour) { // a tour of the reader was performed and we should save it
            savedTourReaderIds.add(readerId);
        } else { // we should remove this reader ID from the data
            savedTourReaderIds.remove(readerId);
        }
        KSAppPreference.saveTouredReaderIds(savedTourReaderIds);
    }

    public synchronized static boolean isTouredReader(String readerId) {
        Set<String>touredReaderIds = KSAppPreference.getTouredReaderIds();
        if (touredReaderIds != null)
            return touredReaderIds.contains(readerId);
        return false;
    }


    public synchronized static Set<String>getTouredReaderIds(){
        Set<String>touredReaderIds = KSAppPreference.getTouredReaderIds();
        // An empty set is returned instead of null, so callers can iterate over the result without
        // a null check.
        if (touredReaderIds == null) touredReaderIds = new HashSet<>();
        return touredReaderIds;
    }
}
