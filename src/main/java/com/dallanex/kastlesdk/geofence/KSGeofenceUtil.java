/*
 * Builds, sends and retries building entry and exit reports for geofence transitions.
 * recordGeofenceEvent turns a building id and location into a KSGeofenceEntryExitModel. It then
 * either enriches and sends the model at once, when BLE setup and the reader list are ready, or
 * hands it to KSReadersDatabaseService. A single-record send that gets an error or a null response
 * is appended to a JSON list kept in KSAppPreference. retryFailedEntryExits later sends that whole
 * list in one batch call and trims it on success. Both send paths fill cardholder and card details
 * from current preferences at send time.
 */
package com.dallanex.kastlesdk.geofence;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.ble.model.KSBLEServiceDataModel;
import com.dallanex.kastlesdk.ble.util.KSBLEUtil;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSBuildingLocationNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSCardDetailsNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSCardholderDetailsNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSReaderNetworkData;
import com.dallanex.kastlesdk.services.api.model.request.KSBuildingEntryExit;
import com.dallanex.kastlesdk.storage.database.KSReadersDatabaseService;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class KSGeofenceUtil {

    private static final String TAG = KSGeofenceUtil.class.getName();

    /**
     * Package-level entry point that empties the stored failure list.
     */
    static void clearFailedEntries() {
        clearFailureListContent();
    }

    /**
     * After any response, success or not, the in-geofence flag is set and the entry time is
     * stamped five minutes ahead; the receiver's ten-minute repeat check reads that time. Only
     * failures are queued for retry, and success just logs.
     */
    private static void sendBuildingEntryExit(final KSGeofenceEntryExitModel buildingEntryExit) {
        KSLogger.i(null, TAG, "Geofence: BuildingEntryExit API invoke");
        DallanexManager.getInstance().fetchInternalServiceManagerInteractor().buildingEntryExit(toBuildingEntryExit(buildingEntryExit), new KSServiceCallback() {
            @Override
            public void onResponse(KSServiceResponse response) {
                KSAppPreference.setAlreadyInGeoFence(true);
                KSAppPreference.setGeofenceEntryTime(Calendar
                        .getInstance().getTimeInMillis() + 300000L);
                if (response != null && response.getError() == null) {
                    KSLogger.i(null, TAG, "Geofence: BuildingEntryExit API called successfully ");
                } else {
                    saveFailedEntryExit(buildingEntryExit);
                    if (response != null) {
                        KSLogger.i(null, TAG, response.getError().getDescription());
                    } else {
                        KSLogger.i(null, TAG, "BuildingEntryExit API - Null Response");
                    }
                }
            }
        });
    }

    /**
     * A null record leaves storage untouched. Otherwise the record is appended to the decoded
     * list, or to a fresh one when nothing is stored, and the whole list is rewritten. This keeps
     * the oldest records first, which the batch trim after a retry relies on.
     */
    private static void saveFailedEntryExit(KSGeofenceEntryExitModel buildingEntryExit) {
        ArrayList<KSGeofenceEntryExitModel> list = null;

        if (buildingEntryExit != null) {
            list = loadFailedEntryExits();
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(buildingEntryExit);
        }

        if (list != null && list.size() > 0) {
            saveFailedEntryExits(list);
        }
    }

    /**
     * Serializes the full list with Gson and overwrites the stored JSON; a null list writes
     * nothing.
     */
    private static void saveFailedEntryExits(ArrayList<KSGeofenceEntryExitModel> list) {
        String json;
        if (list != null) {
            Gson gson = new Gson();
            json = gson.toJson(list);
            KSAppPreference.setBuildingEntryExitAPIFailureListContent(json);
        }
    }

    /**
     * Returns null, not an empty list, when nothing is stored, so every caller null-checks the
     * result.
     */
    private static ArrayList<KSGeofenceEntryExitModel> loadFailedEntryExits() {
        ArrayList<KSGeofenceEntryExitModel> dataArrayList = null;

        String failureListContent = KSAppPreference.getBuildingEntryExitAPIFailureListContent();
        if (!TextUtils.isEmpty(failureListContent)) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<KSGeofenceEntryExitModel>>() {
            }.getType();
            dataArrayList = gson.fromJson(failureListContent, type);
        }
        return dataArrayList;
    }


    // current device time as a formatted string
    private static String currentTimestamp() {
        String currentTimestamp = null;
        // Formats local time in the default zone with no zone marker; the zone is carried
        // separately as the minutes offset. Locale.US keeps the digits ASCII.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        Calendar cal = Calendar.getInstance();
        currentTimestamp = simpleDateFormat.format(cal.getTime());
        return currentTimestamp;
    }

    /**
     * The offset is read at the current instant, so daylight saving is included, and then negated.
     * For example, a zone at UTC+2 gives 7200000 ms, which is 120 minutes, returned as -120.
     */
    private static long getTimezoneOffsetMinutes() {
        TimeZone timezone = TimeZone.getDefault();
        Calendar c = GregorianCalendar.getInstance(timezone);
        //gets the timezone offset in milliseconds
        long offset = timezone.getOffset(c.getTimeInMillis());
        //converts milliseconds to minutes
        return TimeUnit.MILLISECONDS.toMinutes(offset) * (-1);
    }

    /**
     * Marks no geofence as created and stores an empty id set.
     */
    public static void resetGeofenceState() {
        // clear data
        KSAppPreference.setGeofenceCreated(false);
        KSAppPreference.setGeofenceId(new LinkedHashSet<>());
    }


    public static void retryFailedEntryExits() {

        // Allows at most one retry per 20 minutes (1200000 ms) from the last retry that found
        // records. An empty list does not update the timestamp, so the next call checks storage
        // again.
        if (KSAppPreference.getLastRetryTimeOfBuildingEntryExitListAPI() + 20 * 60 * 1000 <
                System.currentTimeMillis()) {
            // Loading, decoding and sending run on a new thread, off the caller's thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<KSGeofenceEntryExitModel> list = loadFailedEntryExits();
                    if (list != null && list.size() > 0) {
                        KSAppPreference.saveLastRetryTimeOfBuildingEntryExitListAPI(System.currentTimeMillis());
                        sendBuildingEntryExitList(list);
                    }
                }
            }).start();
        }
    }

    /**
     * Maps each stored model to a request. Cardholder and card fields come from current
     * preferences, not from the model; building number, major, minor, RSSI, lockout code, offset
     * and device time come from the record. Latitude, longitude and distance are not copied. A
     * null list yields an empty one.
     */
    private static List<KSBuildingEntryExit> buildRequestList(List<KSGeofenceEntryExitModel> listArray) {

        List<KSBuildingEntryExit> arrayList = new ArrayList<KSBuildingEntryExit>();
        if (listArray != null) {
            for (KSGeofenceEntryExitModel buildingEntryExit : listArray) {
                KSBuildingEntryExit ksBuildingEntryExit = new KSBuildingEntryExit();
                KSCardholderDetailsNetworkData ksCardholderDetailsNetworkData = new KSCardholderDetailsNetworkData();
                KSCardDetailsNetworkData ksCardDetailsNetworkData = new KSCardDetailsNetworkData();

                ksCardholderDetailsNetworkData.setFirstName(KSAppPreference.getFirstName());
                ksCardholderDetailsNetworkData.setLastName(KSAppPreference.getLastName());
                ksCardholderDetailsNetworkData.setEmailId(KSAppPreference.getEmailId());
                ksCardholderDetailsNetworkData.setBuildingNumber(buildingEntryExit.getBuildingNumber());
                ksCardholderDetailsNetworkData.setCardholderInstId(KSAppPreference.getInstId());

                ksCardDetailsNetworkData.setCardID(KSAppPreference.getCardId());
                ksCardDetailsNetworkData.setVirtualCard(KSAppPreference.getVirtualCard());
                ksCardDetailsNetworkData.setExternalNumber(KSAppPreference.getExternalNumber());

                ksBuildingEntryExit.setCardHolderDetails(ksCardholderDetailsNetworkData);
                ksBuildingEntryExit.setCardDetails(ksCardDetailsNetworkData);
                ksBuildingEntryExit.setMajor(buildingEntryExit.getMajor());
                ksBuildingEntryExit.setMinor(buildingEntryExit.getMinor());
                ksBuildingEntryExit.setRSSI(buildingEntryExit.getRssi());
                ksBuildingEntryExit.setEntryLockoutCode(buildingEntryExit.getEntryLockoutCode());
                ksBuildingEntryExit.setTimeOffset(buildingEntryExit.getTimeOffset());
                ksBuildingEntryExit.setDeviceTime(buildingEntryExit.getDeviceTime());

                arrayList.add(ksBuildingEntryExit);
            }
        }
        return arrayList;
    }

    private static void sendBuildingEntryExitList(final List<KSGeofenceEntryExitModel> listArray) {
        KSLogger.i(null, TAG, "Geofence: BuildingEntryExitList API invoke");

        DallanexManager.getInstance().fetchInternalServiceManagerInteractor().buildingEntryExitList(buildRequestList(listArray), new KSServiceCallback() {
            @Override
            public void onResponse(KSServiceResponse response) {
                if (response != null && response.getError() == null) {
                    // On success the sent records are removed, keeping any appended since. On
                    // failure the list is left as is for the next retry.
                    ArrayList<KSGeofenceEntryExitModel> stored = loadFailedEntryExits();
                    // For example, if 3 records were sent and 5 are now stored, entries 3 and 4
                    // are kept and saved. If the stored count is not larger than the sent count,
                    // everything is cleared.
                    if (stored != null && stored.size() > listArray.size()) {
                        saveFailedEntryExits(new ArrayList<>(stored.subList(listArray.size(), stored.size())));
                    } else {
                        clearFailedEntries();
                    }
                    KSLogger.i(null, TAG, "Geofence: BuildingEntryExitList API called successfully ");
                } else {
                    // The retry timestamp was already advanced before this call, so after an error
                    // or null response the next attempt waits another 20 minutes.
                    if (response != null) {
                        KSLogger.i(null, TAG, response.getError().getDescription());
                    } else {
                        KSLogger.i(null, TAG, "BuildingEntryExitList API : Null Response");
                    }
                }
            }
        });
    }

    /**
     * buildingId must parse as an int; anything else is logged and the event is dropped. The model
     * gets major set to the parsed id, minor 65534 when eventType is 52 and 65535 otherwise, RSSI
     * 32767, the event type as the lockout code, the zone offset and the device time.
     */
    public static void recordGeofenceEvent(String buildingId, Location location, int eventType) {
        int major = 0;
        try {
            major = Integer.parseInt(buildingId);
        } catch (NumberFormatException nfe) {
            KSLogger.exception(null, TAG, nfe);
            return;
        }

        KSGeofenceEntryExitModel buildingEntryExit = new KSGeofenceEntryExitModel();
        buildingEntryExit.setBuildingNumber("" + major);
        buildingEntryExit.setMajor(major);

        if (eventType == 52) {
            buildingEntryExit.setMinor(65534);
        } else {
            buildingEntryExit.setMinor(65535);
        }

        buildingEntryExit.setRssi(32767);
        buildingEntryExit.setEntryLockoutCode(eventType);
        buildingEntryExit.setTimeOffset(getTimezoneOffsetMinutes());
        buildingEntryExit.setDeviceTime(currentTimestamp());
        // Without a location, latitude and longitude keep the model's defaults, and those defaults
        // feed the distance computed in attachReaderInfo.
        if (location != null) {
            buildingEntryExit.setLatitude(location.getLatitude());
            buildingEntryExit.setLongitude(location.getLongitude());
        }

        boolean entryExitApiCalled = false;

        // Sending right away needs BLE setup finished and a loaded reader list; even then,
        // attachReaderInfo sends nothing if no reader matches the building.
        if (KSBLEServiceDataModel.getInstance().isSetupCompleted()
                && KSBLEServiceDataModel.getInstance().getBLEReaderList() != null) {
            entryExitApiCalled = true;
            attachReaderInfo(major, buildingEntryExit);
        }

        if (!entryExitApiCalled) {
            // readers not loaded yet: let the database service finish the request
            Intent aIntent = new Intent("INITIALIZE_FOR_ENTRYEXIT_FROM_DATABASE");
            aIntent.putExtra("BUILDING_ID", major);
            aIntent.putExtra("EXIT_ENTRY_API_DATA", buildingEntryExit);
            KSReadersDatabaseService.enqueueWork(DallanexManager.getInstance().getAppContext(), aIntent);
        }
    }

    private static void clearFailureListContent() {
        KSAppPreference.clearBuildingEntryExitAPIFailureListContent();
    }

    /**
     * Both geofence operations are queued as KSGeofenceService work under an action string;
     * removal also passes whether a geofence was created.
     */
    public static void startCreateGeofence(Context context) {
        Intent aIntent = new Intent("create_geofence");
        KSGeofenceService.startGeofenceWork(context, aIntent);
    }

    public static void startRemoveGeofence(Context context, boolean isGeofenceCreated) {
        Intent aIntent = new Intent("remove_geofence");
        aIntent.putExtra("is_geofence_created", isGeofenceCreated);
        KSGeofenceService.startGeofenceWork(context, aIntent);
    }

    /**
     * Single-record counterpart of buildRequestList using the same field mapping, so the two stay
     * consistent only if they are edited together.
     */
    private static KSBuildingEntryExit toBuildingEntryExit(
            KSGeofenceEntryExitModel buildingEntryExit) {
        KSBuildingEntryExit ksBuildingEntryExit = new KSBuildingEntryExit();
        KSCardholderDetailsNetworkData ksCardholderDetailsNetworkData = new KSCardholderDetailsNetworkData();
        KSCardDetailsNetworkData ksCardDetailsNetworkData = new KSCardDetailsNetworkData();

        ksCardholderDetailsNetworkData.setFirstName(KSAppPreference.getFirstName());
        ksCardholderDetailsNetworkData.setLastName(KSAppPreference.getLastName());
        ksCardholderDetailsNetworkData.setEmailId(KSAppPreference.getEmailId());
        ksCardholderDetailsNetworkData.setBuildingNumber(buildingEntryExit.getBuildingNumber());
        ksCardholderDetailsNetworkData.setCardholderInstId(KSAppPreference.getInstId());

        ksCardDetailsNetworkData.setCardID(KSAppPreference.getCardId());
        ksCardDetailsNetworkData.setVirtualCard(KSAppPreference.getVirtualCard());
        ksCardDetailsNetworkData.setExternalNumber(KSAppPreference.getExternalNumber());

        ksBuildingEntryExit.setCardHolderDetails(ksCardholderDetailsNetworkData);
        ksBuildingEntryExit.setCardDetails(ksCardDetailsNetworkData);
        ksBuildingEntryExit.setMajor(buildingEntryExit.getMajor());
        ksBuildingEntryExit.setMinor(buildingEntryExit.getMinor());
        ksBuildingEntryExit.setRSSI(buildingEntryExit.getRssi());
        ksBuildingEntryExit.setEntryLockoutCode(buildingEntryExit.getEntryLockoutCode());
        ksBuildingEntryExit.setTimeOffset(buildingEntryExit.getTimeOffset());
        ksBuildingEntryExit.setDeviceTime(buildingEntryExit.getDeviceTime());

        return ksBuildingEntryExit;
    }

    /**
     * Takes the first reader whose building id equals major, then the first building location with
     * that id. On a location match it stores the distance in metres, truncated to int, and
     * replaces the building number with the location's. The record is sent only when a matching
     * reader exists; otherwise it is neither sent nor queued for retry.
     */
    public static void attachReaderInfo(int major, KSGeofenceEntryExitModel buildingEntryExit) {
        KSReaderNetworkData buildingFilterReader = null;
        List<KSReaderNetworkData> bleReaderData = KSBLEServiceDataModel.getInstance().getBLEReaderList();

        if (bleReaderData != null) {
            for (KSReaderNetworkData buildingReader : bleReaderData) {
                if (major == buildingReader.getBuildingId()) {
                    buildingFilterReader = buildingReader;
                    break;
                }
            }

            List<KSBuildingLocationNetworkData> buildingLocations = KSBLEServiceDataModel.getInstance().getBuildingLocationList();
            if (buildingLocations != null) {

                for (KSBuildingLocationNetworkData buildingLocation : buildingLocations) {
                    if (buildingLocation.getBuildingId() == major) {
                        // GPS_PROVIDER only labels the points; distanceTo works from their
                        // coordinates.
                        Location source = new Location(LocationManager.GPS_PROVIDER);
                        source.setLatitude(buildingEntryExit.getLatitude());
                        source.setLongitude(buildingEntryExit.getLongitude());

                        Location destination = new Location(LocationManager.GPS_PROVIDER);
                        destination.setLatitude(buildingLocation.getLatitude());
                        destination.setLongitude(buildingLocation.getLongitude());

                        double distance = distanceBetween(source, destination);
                        buildingEntryExit.setDistance((int) distance);

                        buildingEntryExit.setBuildingNumber(buildingLocation.getBuildingNumber());
                        break;
                    }
                }
            }

            // A null building number is replaced by an empty string before the record is sent.
            if (buildingEntryExit.getBuildingNumber() == null) {
                buildingEntryExit.setBuildingNumber("");
            }

            if (buildingFilterReader != null) {
                // The matched reader's object id and presence RSSI are stored before the send.
                KSBLEUtil.storeReaderInfo(buildingFilterReader.getVObjectID(), buildingFilterReader.getPresenceRssi());
                sendBuildingEntryExit(buildingEntryExit);
            }
        }
    }

    /**
     * Returns 0 when either point is null; the caller here always passes two non-null points.
     */
    private static double distanceBetween(Location source, Location destination) {
        if (source != null && destination != null) {
            return destination.distanceTo(source);
        }
        return 0;
    }

}
