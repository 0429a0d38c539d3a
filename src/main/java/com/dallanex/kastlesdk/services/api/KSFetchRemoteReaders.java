/*
 * Collects the readers a user may remotely unlock and returns them once, on the main thread, to a
 * callback. fetchReaders checks the token and the remote-unlock preference, may start a location
 * fix, and loads reader data on a background thread. It reads the local database first and falls
 * back to KSFetchReadersAPI, whose reply returns through onResponse. The end of reader loading, a
 * location fix and a 10-second timeout each call deliverResult. deliverResult waits until what it
 * needs has arrived, sorts readers by remote unlock mode and, in geofence mode, keeps mode-one
 * readers only for buildings near the user.
 */
package com.dallanex.kastlesdk.services.api;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.R;
import com.dallanex.kastlesdk.ble.util.KSBLEServiceHelper;
import com.dallanex.kastlesdk.ble.util.KSBLEUtil;
import com.dallanex.kastlesdk.ble.util.KSPermissionUtil;
import com.dallanex.kastlesdk.location.KSLocationCallback;
import com.dallanex.kastlesdk.location.KSLocationManager;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.common.Utils;
import com.dallanex.kastlesdk.services.api.model.KSError;
import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSBuildingLocationNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSReaderNetworkData;
import com.dallanex.kastlesdk.services.api.model.response.KSFetchReaderDataResponse;
import com.dallanex.kastlesdk.services.api.model.response.KSReader;
import com.dallanex.kastlesdk.services.api.model.response.KSReadersData;
import com.dallanex.kastlesdk.services.api.model.response.KSReadersResponse;
import com.dallanex.kastlesdk.storage.database.KSAppDatabase;
import com.dallanex.kastlesdk.storage.database.KSDatabaseUtil;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;
import com.dallanex.kastlesdk.ble.util.constant.KSBLEConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * API class to fetch reader data required for remote unlock operation.
 * It fetches reader data from local database first, if available.
 * If reader data is not available in local database, then it fetches reader data from API.
 */
public class KSFetchRemoteReaders implements KSServiceCallback {

    /**
     * Filled by loadFromDatabase; classifyReaders sorts it once into the two mode lists.
     */
    private List<KSReaderNetworkData> readers;
    /**
     * Loaded only in geofence mode; each entry with coordinates is tested against the current
     * location.
     */
    private List<KSBuildingLocationNetworkData> buildingLocations;
    private KSServiceCallback callback;
    /**
     * Read once at construction; it chooses between the location-filtered result and the plain
     * mode-two result.
     */
    private boolean geofenceBasedUnlock;
    /**
     * Together with locationEnabled, set only by startLocationUpdates; isLocationReady needs both
     * flags.
     */
    private boolean permissionGranted;
    private boolean locationEnabled;
    private Location location;
    private KSLocationManager locationManager;
    private KSLocationCallback locationCallback;
    private Timer timer;
    /**
     * Set by the timeout task; it sends deliverResult down the branch that skips geofence
     * filtering.
     */
    private boolean locationTimedOut;
    /**
     * Limits the retry for an empty geofence result to a single attempt.
     */
    private boolean retryLocationCheck;
    /**
     * Once true, deliverResult returns immediately, so the callback fires at most once.
     */
    private boolean completed;
    /**
     * Set true in this class only after reader data has been loaded, either from the database or
     * after a successful server fetch. deliverResult waits on this flag before classifying or
     * finishing.
     */
    private boolean locationReceived;
    private List<KSReader> resultReaders;

    /**
     * Assigned readers with remote unlock mode 2 are returned in every successful path, whatever
     * the location.
     */
    private List<KSReaderNetworkData> remoteUnlockModeTwoReaders;
    /**
     * Assigned readers with remote unlock mode 1 are returned only when their building is within
     * range.
     */
    private List<KSReaderNetworkData> remoteUnlockModeOneReaders;

    /**
     * Makes sure classifyReaders runs only once, even though deliverResult is called several
     * times.
     */
    private boolean readerDataProcessed;
    private static final String TAG = KSFetchRemoteReaders.class.getName();

    /**
     * @param callback Callback to be called when data is available.
     */
    public KSFetchRemoteReaders(KSServiceCallback callback) {
        this.callback = callback;
        resultReaders = new ArrayList<>();
        geofenceBasedUnlock = KSAppPreference.getGeofenceBasedRemoteUnlockOnReaderGroup();
    }

    /**
     * Returns the buildings whose coordinates lie within their radius of the current location, or
     * null when reader data is missing. Buildings without latitude or longitude are skipped, and a
     * building's own Android radius overrides the default. Example: with a radius of 150, a
     * distance of 150.7 m is truncated to 150 and passes, because the test is inclusive.
     */
    private List<KSBuildingLocationNetworkData> getBuildingsInGeofence() {
        KSLogger.debug(null, TAG, "Getting Building List based on Geofence");
        if (hasReaderData()) {
            List<KSBuildingLocationNetworkData> buildingListForGeofence = new ArrayList<>();
            int defaultGeofenceRadius = KSBLEConstants.DEFAULT_REMOTE_UNLOCK_BUILDING_LOCATION_DISTANCE;
            for (KSBuildingLocationNetworkData buildingLocationNetworkData : buildingLocations) {
                if (buildingLocationNetworkData.getLatitude() == null
                        || buildingLocationNetworkData.getLongitude() == null) {
                    continue;
                }

                int geofenceRadius = defaultGeofenceRadius;
                if (buildingLocationNetworkData.getAndroidRadius() != null)
                    geofenceRadius = buildingLocationNetworkData.getAndroidRadius();

                Location existingGeofence = new Location("");
                existingGeofence.setLatitude(buildingLocationNetworkData.getLatitude());
                existingGeofence.setLongitude(buildingLocationNetworkData.getLongitude());
                int distance = distanceBetween(location, existingGeofence);

                KSLogger.info(null, TAG, "Difference between current user location " +
                        "& Building Location "+buildingLocationNetworkData.getBuildingId()+" is - "
                        +distance+" meters.");

                if (distance <= geofenceRadius) {
                    buildingListForGeofence.add(buildingLocationNetworkData);
                }
            }

            KSLogger.debug(null, TAG, "Building List Size based on Geofence : "
                    + buildingListForGeofence.size());
            return buildingListForGeofence;
        }
        return null;
    }

    private boolean isLocationReady() {
        return permissionGranted && locationEnabled;
    }

    private boolean hasReaderData() {
        // True when readers exist and, in geofence mode only, building locations exist as well.
        return !(readers == null || readers.size() <= 0) &&
                (!geofenceBasedUnlock ||
                        !(buildingLocations == null || buildingLocations.size() <= 0));
    }

    /**
     * Building locations are read only in geofence mode, and the database is closed before
     * returning.
     */
    private void loadFromDatabase() {
        KSAppDatabase database = KSDatabaseUtil.getDatabaseInstance(DallanexManager.getInstance().getAppContext());
        readers = KSDatabaseUtil.getReadersData(database);
        if(geofenceBasedUnlock) {
            buildingLocations = KSDatabaseUtil.getBuildingLocationsData(database);
        }
        KSDatabaseUtil.closeDatabase(database);
    }

    /**
     * Needs both a location fix and loaded reader data. It returns false, which makes
     * deliverResult wait, when either is missing or when a one-time location retry has just been
     * started.
     */
    private boolean addGeofenceReaders() {
        if(location != null && locationReceived) {
            // Get Buildings ID within user location geofence
            List<KSBuildingLocationNetworkData> inGeofenceBuildingList = getBuildingsInGeofence();

            if (retryLocationIfEmpty(inGeofenceBuildingList))
                return false;

            // Get readers for buildings in list
            List<KSReader> inGeofenceReaderList = getReadersForBuildings(inGeofenceBuildingList);
            if (inGeofenceReaderList != null)
                resultReaders.addAll(inGeofenceReaderList);
            return true;
        }
        return false;
    }

    @Override
    public void onResponse(KSServiceResponse response) {
        // Only reader-data responses are handled; this is the reply to fetchReadersFromServer.
        if (response instanceof KSFetchReaderDataResponse) {
            KSFetchReaderDataResponse fetchReaderDataResponse = (KSFetchReaderDataResponse) response;
            if (fetchReaderDataResponse.isSuccess() && fetchReaderDataResponse.getData() != null) {
                // On success the readers are read back from the database rather than taken from
                // the response data.
                loadFromDatabase();
                locationReceived = true;

                deliverResult(null);
            } else {
                if (fetchReaderDataResponse.getError() != null) {
                    deliverResult(fetchReaderDataResponse.getError());
                } else {
                    // A failure without an attached error becomes a 9001 error with a generic
                    // message.
                    KSError error = new KSError();
                    error.setCode(9001);
                    error.setDescription("An error occurred, please try again.");
                    deliverResult(error);
                }
            }
        }
    }

    /**
     * Explains an empty result and returns null when any reader was found. In geofence mode the
     * first matching cause is used: missing permission, then location disabled, then timeout.
     * Otherwise it returns the generic not-available message; every case uses code 9006.
     */
    private KSError getDefaultError() {
        KSError error = null;
        if (resultReaders == null || resultReaders.isEmpty()) {
            if (geofenceBasedUnlock) {
                Context context = DallanexManager.getInstance().getAppContext();
                if (!isLocationReady()) {
                    if (!permissionGranted) {
                        error = createError(context.getString(R.string.error_message_location_permission_not_granted), 9006);
                    } else if (!locationEnabled) {
                        error = createError(context.getString(R.string.error_message_location_not_enabled), 9006);
                    }
                } else if (locationTimedOut) {
                    error = createError(context.getString(R.string.error_message_location_not_detected), 9006);
                }
            }
            if (error == null)
                error = createError(DallanexManager.getInstance().getAppContext().getString(R.string.error_message_remote_unlock_data_not_available), 9006);
        }
        return error;
    }

    /**
     * The flags record which precondition failed so getDefaultError can name it. Listening starts
     * only when permission is held and location is enabled.
     */
    private void startLocationUpdates() {
        Context context = DallanexManager.getInstance().getAppContext();
        if (KSPermissionUtil.hasLocationPermission(context)) {
            permissionGranted = true;
            if (KSBLEUtil.isLocationEnabled(context)) {
                locationEnabled = true;
                startLocationListening();
            }
        }
    }

    /**
     * Runs the database read off the calling thread. If local data is enough, the result is
     * delivered from here. Otherwise the server call runs on this same thread, and its reply
     * arrives through onResponse.
     */
    private void fetchInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Load data from local database
                loadFromDatabase();

                // If data not found from database
                // Call Reader Data API
                boolean done = false;
                if (hasReaderData()) {
                    done = true;
                } else {
                    fetchReadersFromServer();
                }

                if (done) {
                    locationReceived = true;
                    deliverResult(null);
                }
            }
        }).start();
    }

    private void fetchReadersFromServer() {
        KSFetchReadersAPI readersApi = new KSFetchReadersAPI(KSFetchRemoteReaders.this);
        readersApi.fetchReaders();
    }

    /**
     * Requests the last known location and arms a 10000 ms timer, and whichever happens first
     * decides the outcome. A fix cancels the timer; the timeout removes location updates and sets
     * locationTimedOut. Both paths then call deliverResult.
     */
    private void startLocationListening() {
        locationCallback = new KSLocationCallback() {
            @Override
            public void onLocationUpdate(Location lastLocation) {
                KSLogger.info(null, TAG, "Location Retrieved");
                location = lastLocation;
                if (timer != null) timer.cancel();
                // Cleared so that a timer task still running skips removing updates.
                locationManager = null;
                timer = null;

                // Process readers with the retrieved location
                deliverResult(null);
            }
        };

        locationManager = new KSLocationManager(locationCallback);
        locationManager.requestLastLocation();
        // Captured in a local variable so the task cancels its own timer even after a retry has
        // replaced the field.
        final Timer locationTimer = new Timer();
        timer = locationTimer;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                locationTimer.cancel();
                if (locationManager != null) locationManager.removeLocationUpdates();
                locationTimedOut = true;
                deliverResult(null);
            }
        };
        locationTimer.schedule(timerTask, 10000);
    }

    /**
     * Fetches data asynchronously for remote unlock.
     * Result will be delivered using callback passed in constructor.
     */
    public void fetchReaders() {
        String strToken = Utils.getSecurityToken();
        if (strToken.equals("")){
            KSError error = new KSError();
            error.setCode(9003);
            error.setDescription("Authentication failed.");
            deliverResult(error);
        } else {
            boolean isRemoteUnlockEnabled = KSAppPreference.isRemoteUnlockEnabled();
            if (isRemoteUnlockEnabled) {
                if (geofenceBasedUnlock)
                    startLocationUpdates();

                fetchInBackground();
            } else {
                Context context = DallanexManager.getInstance().getAppContext();
                deliverResult(createError(context.getString(R.string.remote_unlock_error_message), 9005));
            }
        }
    }

    private void stopLocation() {
        if (locationManager != null)
            locationManager.removeLocationUpdates();

        if (timer != null)
            timer.cancel();
    }

    /**
     * Keeps mode-one readers whose building id matches a building in range, then appends every
     * mode-two reader. Example: mode-one readers in buildings 4 and 9, only building 4 in range,
     * and two mode-two readers give three readers in the result.
     */
    private List<KSReader> getReadersForBuildings(List<KSBuildingLocationNetworkData> inGeofenceBuildingList) {
        KSLogger.debug(null, TAG, "Getting Readers List based on Geofence Building");
        List<KSReaderNetworkData> remoteUnlockModeOneReaderList = new ArrayList<>();
        if (hasReaderData()) {
            if (inGeofenceBuildingList.size() > 0) {
                for (KSReaderNetworkData readerNetworkData : remoteUnlockModeOneReaders) {
                    int buildingId = readerNetworkData.getBuildingId();
                    for (KSBuildingLocationNetworkData buildingLocationNetworkData : inGeofenceBuildingList) {
                        if (buildingLocationNetworkData.getBuildingId().equals(buildingId)) {
                            remoteUnlockModeOneReaderList.add(readerNetworkData);
                            break;
                        }
                    }
                }
            }
            for (KSReaderNetworkData readerNetworkData : remoteUnlockModeTwoReaders) {
                remoteUnlockModeOneReaderList.add(readerNetworkData);
            }
        }
        return toReaders(remoteUnlockModeOneReaderList);
    }

    private KSError createError(String message, int errorCode) {
        KSError error = new KSError();
        error.setCode(errorCode);
        error.setDescription(message);
        return error;
    }

    /**
     * Called from the background thread, the server reply, the location callback and the timer;
     * synchronized plus completed let only one call build the result. With no error, it returns
     * early and leaves completed false while needed data is still pending. Example: a fix that
     * arrives before the data returns here, and the later data load completes the result.
     */
    private synchronized void deliverResult(KSError error) {
        if (completed)
            return;

        boolean isLocationReady = isLocationReady();

        // Classify readers by remote unlock mode once reader data is loaded.
        if (error == null) {
            // Classification waits until reader data is loaded and then happens only once.
            if (locationReceived && !readerDataProcessed)
                classifyReaders(readers);

            if (!geofenceBasedUnlock) {
                List<KSReader> remoteUnlockModeTwoList = toReaders(remoteUnlockModeTwoReaders);
                if (remoteUnlockModeTwoList != null)
                    resultReaders.addAll(remoteUnlockModeTwoList);
            } else {
                // When location is usable and has not timed out, the result is filtered by
                // geofence, or the method waits.
                if (isLocationReady && !locationTimedOut) {
                    if (!addGeofenceReaders())
                        return;
                } else {
                    // With no usable location, or after a timeout, the result falls back to
                    // mode-two readers once reader data is loaded.
                    if (!locationReceived)
                        return;
                    List<KSReader> remoteUnlockModeTwoList = toReaders(remoteUnlockModeTwoReaders);
                    if (remoteUnlockModeTwoList != null) {
                        resultReaders.addAll(remoteUnlockModeTwoList);
                    }
                }
            }
        }

        // In geofence mode, an error stops location updates and the timeout timer.
        if (error != null && geofenceBasedUnlock)
            stopLocation();

        // Set before posting, so later calls return at the top even before the callback runs.
        completed = true;
        final KSError finalError = error;
        // The callback runs on the main thread and reads resultReaders after completed has blocked
        // any further additions.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                KSReadersResponse response = new KSReadersResponse();
                KSReadersData data = new KSReadersData();
                data.setReadersDataList(resultReaders);
                response.setData(data);
                if (finalError != null) {
                    response.setError(finalError);
                } else {
                    // getDefaultError supplies an error that explains an empty list, or null when
                    // readers were found.
                    response.setError(getDefaultError());
                }
                callback.onResponse(response);
            }
        });
    }

    /**
     * Copies id, description, designator and type into KSReader objects. A null input gives an
     * empty list, so callers may pass mode lists that classifyReaders never created.
     */
    private List<KSReader> toReaders(List<KSReaderNetworkData> networkReaders) {
        List<KSReader> readers = new ArrayList<>();
        if (networkReaders != null) {
            for (KSReaderNetworkData readerNetworkData : networkReaders) {
                KSReader reader = new KSReader();
                reader.setReaderId(readerNetworkData.getReaderId());
                reader.setDescription(readerNetworkData.getDescription());
                reader.setReaderDesignator(readerNetworkData.getReaderDesignator());
                reader.setReaderType(readerNetworkData.getReaderType());
                reader.setReaderModeOfOperation(readerNetworkData.getReaderType());
                readers.add(reader);
            }
        }
        return readers;
    }

    /**
     * On the first empty list, it clears the location and starts a new listen with a fresh
     * 10-second timer. A second empty list is accepted and yields only mode-two readers. A null
     * list, meaning no reader data, never triggers the retry.
     */
    private boolean retryLocationIfEmpty(List<KSBuildingLocationNetworkData> inGeofenceBuildingList) {
        if (inGeofenceBuildingList != null && inGeofenceBuildingList.size() == 0 && !retryLocationCheck) {
            KSLogger.info(null, TAG, "Retry for location validity as no buildings are in user location range.");
            retryLocationCheck = true;
            location = null;
            startLocationListening();
            return true;
        }
        return false;
    }

    /**
     * The float distance is truncated toward zero, so 149.9 m becomes 149.
     */
    private int distanceBetween(Location currentLocation, Location existingGeofence) {
        float distance = currentLocation.distanceTo(existingGeofence);
        return (int) distance;
    }

    /**
     * Assigned readers with mode 2 or mode 1 go into the matching list. Readers flagged by
     * shouldSkipReader, unassigned readers and readers with other modes are dropped. The lists are
     * created inside the loop, so they stay null when the input is empty.
     */
    private void classifyReaders(List<KSReaderNetworkData> readers) {
        if (readers != null && readers.size() > 0) {
            for (KSReaderNetworkData remoteUnlockReader : readers) {

                if (remoteUnlockModeOneReaders == null) {
                    remoteUnlockModeOneReaders = new ArrayList<>();
                }

                if (remoteUnlockModeTwoReaders == null) {
                    remoteUnlockModeTwoReaders = new ArrayList<>();
                }

                if (KSBLEServiceHelper.shouldSkipReader(remoteUnlockReader)) {
                    continue;
                }

                if (remoteUnlockReader.getRemoteUnlockMode() == 2 && remoteUnlockReader.getIsAssigned()) {
                    remoteUnlockModeTwoReaders.add(remoteUnlockReader);
                }
                if (remoteUnlockReader.getRemoteUnlockMode() == 1 && remoteUnlockReader.getIsAssigned()) {
                    remoteUnlockModeOneReaders.add(remoteUnlockReader);
                }
            }
        }
        // Marked as done even for empty input, so classification is never attempted again.
        readerDataProcessed = true;
    }
}
