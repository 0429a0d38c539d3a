/*
 * Sends a remote unlock request for one reader after checking, in order, the remote unlock
 * preference, network connectivity, locally stored reader data and, for readers whose remote
 * unlock mode is 1, the device's distance from the reader's building. The constructor builds the
 * POST request once, or reports 9003 when no security token exists. unlock() checks the preference
 * and network, then loads reader and building rows on a background thread. When those rows are
 * missing it fetches readers from the server, and the result comes back through
 * onResponse(KSServiceResponse). Mode 1 asks for the last known location with a 10 second timeout,
 * and the range check then either enqueues the request or reports 9006. The network reply arrives
 * in onResponse(Object) or onError, while the synchronized flags responseSent and locationChecked
 * keep the location path to one range check and one error.
 */
package com.dallanex.kastlesdk.services.api;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.R;
import com.dallanex.kastlesdk.ble.util.KSBLEUtil;
import com.dallanex.kastlesdk.ble.util.KSPermissionUtil;
import com.dallanex.kastlesdk.location.KSLocationCallback;
import com.dallanex.kastlesdk.location.KSLocationManager;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.common.KSServiceConstants;
import com.dallanex.kastlesdk.services.api.common.Utils;
import com.dallanex.kastlesdk.services.api.model.KSError;
import com.dallanex.kastlesdk.services.api.model.KSRequestProvider;
import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;
import com.dallanex.kastlesdk.services.api.model.networkrequest.KSRemoteUnlockNetworkRequest;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSBuildingLocationNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSReaderNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSRemoteUnlockNetworkResponse;
import com.dallanex.kastlesdk.services.api.model.request.KSRemoteUnlock;
import com.dallanex.kastlesdk.services.api.model.response.KSFetchReaderDataResponse;
import com.dallanex.kastlesdk.services.api.model.response.KSRemoteUnlockResponse;
import com.dallanex.kastlesdk.services.network.KSGsonRequest;
import com.dallanex.kastlesdk.services.network.KSVolleyBaseNetworkAPI;
import com.dallanex.kastlesdk.storage.database.KSAppDatabase;
import com.dallanex.kastlesdk.storage.database.KSDatabaseUtil;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;
import com.dallanex.kastlesdk.ble.util.constant.KSBLEConstants;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Api call class for Remote Unlock
 */

public class KSRemoteUnlockApi extends KSVolleyBaseNetworkAPI implements KSServiceCallback {
    private static final String logTag = KSRemoteUnlockApi.class.getName();

    private KSRemoteUnlock unlockRequest;
    private KSServiceCallback callback;
    /**
     * Built only in the constructor and only when a security token exists; it stays null
     * otherwise, and unlock() then stops after its preference and network checks.
     */
    private KSGsonRequest<KSRemoteUnlockNetworkResponse, KSRemoteUnlockNetworkRequest> networkRequest;

    /**
     * Filled by loadReaderData; buildingLocation is read only for mode 1 readers and stays null
     * for other modes.
     */
    private KSReaderNetworkData readerData;
    private KSBuildingLocationNetworkData buildingLocation;

    //Location fields
    private KSLocationCallback locationCallback;
    private KSLocationManager locationManager;
    /**
     * Holds the 10 second timeout timer while a location is awaited; it is cleared once a location
     * arrives.
     */
    private Timer locationTimer;
    /**
     * Set once an error has been posted or the request has been dispatched from the range check,
     * after which deliverError does nothing.
     */
    private boolean responseSent;
    /**
     * Makes the range check run at most once, even if more than one location update arrives.
     */
    private boolean locationChecked;
    private Location lastLocation;

    /**
     * The request body is built here from the request and stored preferences, so preference
     * changes made after construction are not sent. A missing token delivers 9003 to the callback
     * before the constructor returns.
     */
    public KSRemoteUnlockApi(KSRemoteUnlock request, KSServiceCallback callback) {
        this.callback = callback;
        this.unlockRequest = request;
        String token = Utils.getSecurityToken();
        KSLogger.debug(KSRemoteUnlockApi.class, logTag, TextUtils.isEmpty(token) ? "Security token missing" : "Security token present");

        if(!token.equals("")) {
            KSRequestProvider reqProvider = new KSRequestProvider<>();
            reqProvider.setUrl("https://api.sdk.example/Sdk/api/UnlatchDoor");
            reqProvider.setHeaders(buildHeaders());
            reqProvider.setBody(buildUnlockRequest(request));
            reqProvider.setMethodType(KSServiceConstants.MethodType.POST);
            reqProvider.setResponseClass(KSRemoteUnlockNetworkResponse.class);
            networkRequest = new KSGsonRequest<>(reqProvider, this, this);
        }else {
            deliverResponse(Utils.buildErrorFromCode(9003), null);
        }
    }

    @Override
    public void onResponse(Object response) {
        super.onResponse(response);
        KSRemoteUnlockNetworkResponse networkResponse = (KSRemoteUnlockNetworkResponse) response;
        // Success is delivered with both error and data null.
        if(networkResponse.isSuccess()){
            deliverResponse(null, null);
        }else{
            // Runs before the error is delivered; for code 10001 it starts a background credential
            // refresh.
            handleResultCode(networkResponse.getErrorCode());
            // The server's message is used as the description under code 9002 when present,
            // otherwise the standard 9002 error is built.
            if(!TextUtils.isEmpty(networkResponse.getMessage())){
                deliverResponse(Utils.createError(9002, networkResponse.getMessage()), null);
                KSLogger.info(KSRemoteUnlockApi.class, logTag, networkResponse.getMessage());
            }else{
                deliverResponse(Utils.buildErrorFromCode(9002), null);
            }
        }
    }

    @Override
    public void onResponse(KSServiceResponse response) {
        if(response instanceof KSFetchReaderDataResponse){
            KSFetchReaderDataResponse fetchReaderDataResponse = (KSFetchReaderDataResponse) response;
            if(fetchReaderDataResponse.isSuccess() && fetchReaderDataResponse.getData() != null){
                //Retrieve value for reader
                loadReaderData();
                if(isReaderDataValid()){
                    if(readerData.getRemoteUnlockMode() == 1)
                        checkLocationServices();
                    else
                        executeRequest();
                }else{
                    deliverError(createError(DallanexManager.getInstance().getAppContext().getString(R.string.error_message_remote_unlock_data_not_found), 9006));
                }
            }else{
                if(fetchReaderDataResponse.getError() != null){
                    deliverError(fetchReaderDataResponse.getError());
                }else{
                    // Fallback 9001 error for a failed fetch that carries no error of its own.
                    KSError error = new KSError();
                    error.setCode(9001);
                    error.setDescription("An error occurred, please try again.");
                    deliverError(error);
                }
            }
        }
    }

    /**
     * Checks permission first and then whether location is enabled; each failure posts 9006 with
     * its own message.
     */
    private void checkLocationServices(){
        Context context = DallanexManager.getInstance().getAppContext();
        if(KSPermissionUtil.hasLocationPermission(context)) {
            if(KSBLEUtil.isLocationEnabled(context))
                requestLocation();
            else{
                deliverError(createError(context.getString(R.string.error_message_location_not_enabled), 9006));
            }
        }else{
            deliverError(createError(context.getString(R.string.error_message_location_permission_not_granted), 9006));
        }
    }

    @Override
    protected void onError(KSError error) {
        // Network errors go through deliverResponse, not deliverError, so responseSent does not
        // block them and they reach the callback on the calling thread.
        deliverResponse(error, null);
    }

    /**
     * Calls the callback directly on the current thread, with no responseSent guard.
     */
    private void deliverResponse(KSError error, Object data){
        KSRemoteUnlockResponse response = new KSRemoteUnlockResponse();
        response.setData(data);
        response.setError(error);
        callback.onResponse(response);
    }

    /**
     * Synchronized so the timeout thread and the location callback cannot both report. It stops
     * location updates and the timer, then posts the error to the main looper.
     */
    private synchronized void deliverError(KSError errorMsg){
        if(!responseSent) {
            stopLocationUpdates();
            responseSent = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    KSRemoteUnlockResponse response = new KSRemoteUnlockResponse();
                    response.setData(null);
                    response.setError(errorMsg);
                    callback.onResponse(response);
                }
            });
        }
    }

    private void executeRequest(){
        // Relies on networkRequest being non-null, which unlock() checks before starting this
        // chain.
        networkRequest.enqueue();
    }

    /**
     * Opens the database, reads the reader by id, reads the building only for mode 1 readers, then
     * closes the database. Callers run it off the main thread.
     */
    private void loadReaderData(){
        KSAppDatabase database = KSDatabaseUtil.getDatabaseInstance(DallanexManager.getInstance().getAppContext());
        readerData = KSDatabaseUtil.getReaderDataByReaderId(database, unlockRequest.getReaderId());
        if(readerData != null && readerData.getRemoteUnlockMode() == 1){
            buildingLocation = KSDatabaseUtil.getBuildingLocationByBuildingId(database, readerData.getBuildingId());
        }
        database.close();
    }

    /**
     * A reader with mode 0 and no building row is valid; a mode 1 reader with no building row is
     * invalid and leads to a server fetch or a 9006 error.
     */
    private boolean isReaderDataValid(){
        if(readerData == null)
            return false;
        else{
            if(readerData.getRemoteUnlockMode() == 1){
                return buildingLocation != null;
            }
        }
        return true;
    }

    /**
     * Every field except the reader id and designator comes from KSAppPreference.
     */
    private KSRemoteUnlockNetworkRequest buildUnlockRequest(KSRemoteUnlock clientRequest){
        KSRemoteUnlockNetworkRequest networkRequest = new KSRemoteUnlockNetworkRequest();
        networkRequest.setReaderId(clientRequest.getReaderId());
        networkRequest.setReaderDesignator(clientRequest.getReaderDesignator());
        networkRequest.setFirstName(KSAppPreference.getFirstName());
        networkRequest.setLastName(KSAppPreference.getLastName());
        networkRequest.setExternalNumber(KSAppPreference.getExternalNumber());
        networkRequest.setCardId(KSAppPreference.getCardId());
        return networkRequest;
    }

    private KSError createError(String description, int code){
        KSError error = new KSError();
        error.setCode(code);
        error.setDescription(description);
        return error;
    }

    /**
     * Both fields are null before requestLocation runs and after a location has arrived.
     */
    private void stopLocationUpdates(){
        //Stop the location manager
        if(locationManager != null)
            locationManager.removeLocationUpdates();
        if(locationTimer != null)
            locationTimer.cancel();
    }

    /**
     * Synchronized and guarded by locationChecked so it runs at most once. The flag is set before
     * the coordinate test. A building without latitude or longitude therefore reports 9006
     * instead of sending the request.
     */
    private synchronized void checkLocationInRange(){
        KSLogger.debug(null, logTag, "executing checkOfUserLocationInRange");
        // All conditions must hold, so a call made after a response was sent, or before any
        // location exists, does nothing.
        if(!locationChecked && !responseSent && buildingLocation != null && readerData != null && lastLocation != null) {
            KSLogger.debug(null, logTag, "executing checkOfUserLocationInRange with valid data");
            locationChecked = true;
            if (buildingLocation.getLatitude() != null && buildingLocation.getLongitude() != null) {
                // The default distance applies unless the building has an Android radius. With a
                // radius of 150, a distance of 120 enqueues the request and a distance of 151
                // reports an error.
                int range = KSBLEConstants.DEFAULT_REMOTE_UNLOCK_BUILDING_LOCATION_DISTANCE;
                if(buildingLocation.getAndroidRadius() != null)
                    range = buildingLocation.getAndroidRadius();
                Location buildingLoc = new Location("");
                buildingLoc.setLatitude(buildingLocation.getLatitude());
                buildingLoc.setLongitude(buildingLocation.getLongitude());
                // The float distance is truncated to int, so 150.9 metres becomes 150 and passes a
                // 150 radius.
                int distanceBetweenLocation = distanceMeters(lastLocation, buildingLoc);
                KSLogger.info(null, logTag, "Difference between current user location & Building Location " + buildingLocation.getBuildingId() + " is - " + distanceBetweenLocation + " meters.");
                if(distanceBetweenLocation <= range){
                    // Set before enqueuing so a late timeout cannot also deliver an error. The
                    // network result still arrives through onResponse or onError.
                    responseSent = true;
                    executeRequest();
                }else{
                    deliverError(createError(DallanexManager.getInstance().getAppContext().getString(R.string.error_message_remote_unlock_user_not_in_range_of_building), 9006));
                }
            } else {
                deliverError(createError(DallanexManager.getInstance().getAppContext().getString(R.string.error_message_remote_unlock_data_not_found), 9006));
            }
        }
    }

    /**
     * Runs on a new thread because it reads the database. Invalid or missing local data falls back
     * to a server fetch instead of an error.
     */
    private void loadReaderAndUnlock(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadReaderData();
                if(isReaderDataValid()){
                    if(readerData.getRemoteUnlockMode() == 1)
                        checkLocationServices();
                    else
                        executeRequest();
                }else{
                    fetchReaderData();
                }
            }
        }).start();
    }

    public void unlock(){
        // The checks run in a fixed order: the disabled preference gives 9005, then no network
        // gives 9000.
        if(!KSAppPreference.isRemoteUnlockEnabled()){
            KSError error = new KSError();
            error.setCode(9005);
            error.setDescription(DallanexManager.getInstance().getAppContext().getString(R.string.remote_unlock_error_message));
            deliverResponse(error, null);
        }else{
            if(Utils.isNetworkConnected()){
                // A null request means the constructor has already delivered 9003, so nothing more
                // is done.
                if(networkRequest != null) {
                    //Load Reader and execute request
                    loadReaderAndUnlock();
                }
            }else{
                deliverResponse(Utils.buildErrorFromCode(9000), null);
            }
        }
    }

    /**
     * Only 10001 triggers action; null and every other code do nothing. The pending flag, refresh
     * reset and credential update run on a new thread so the response path is not held up.
     */
    private void handleResultCode(Integer errorCode){
        if(errorCode != null){
            switch (errorCode){
                case 10001: {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            KSAppPreference.setPKOCKeySyncingPending(true);
                            KSAppPreference.resetReaderRefreshTime();
                            KSBLEUtil.updatePkocCredentials();
                        }
                    }).start();
                    break;
                }
            }
        }
    }

    /**
     * Returns Location.distanceTo in metres, cast to int, which truncates toward zero.
     */
    private int distanceMeters(Location prependLong, Location prependLat){
        return (int) prependLong.distanceTo(prependLat);
    }

    private void fetchReaderData(){
        // Passes this object as the callback, so the fetch result re-enters
        // onResponse(KSServiceResponse).
        KSFetchReadersAPI api = new KSFetchReadersAPI(this);
        api.fetchReaders();
    }

    private void requestLocation(){
        // On the first location, the callback stores it, cancels the timeout and clears both
        // fields before running the range check.
        locationCallback = new KSLocationCallback() {
            @Override
            public void onLocationUpdate(Location location) {
                KSLogger.info(null, logTag, "Location Retrieved");
                lastLocation = location;
                if(locationTimer != null)
                    locationTimer.cancel();
                locationManager = null;
                locationTimer = null;
                //Location has been retrieved, check whether the user is in range of the building.
                checkLocationInRange();
            }
        };
        locationManager = new KSLocationManager(locationCallback);
        locationManager.requestLastLocation();

        //Give it a timeout: if no location is returned within 10 seconds,
        //we stop and report an error.
        final Timer timer = new Timer();
        locationTimer = timer;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // If the range check already dispatched the request, responseSent makes the
                // deliverError below do nothing.
                timer.cancel();
                if(locationManager != null)
                    locationManager.removeLocationUpdates();
                //could not get user current location
                deliverError(createError(DallanexManager.getInstance().getAppContext().getString(R.string.error_message_location_not_detected), 9006));
            }
        };
        timer.schedule(timerTask, 10 * 1000);
    }

}
