package com.dallanex.kastlesdk.services.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.R;
import com.dallanex.kastlesdk.ble.model.KSBLEServiceDataModel;
import com.dallanex.kastlesdk.ble.util.KSBLEServiceHelper;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.common.KSServiceConstants;
import com.dallanex.kastlesdk.services.api.common.Utils;
import com.dallanex.kastlesdk.services.api.model.KSError;
import com.dallanex.kastlesdk.services.api.model.KSRequestProvider;
import com.dallanex.kastlesdk.services.api.model.networkrequest.KSSetElevatorPreferenceRequest;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSBaseNetworkResponse;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSValidateUserNetworkResponse;
import com.dallanex.kastlesdk.services.api.model.request.KSValidateUser;
import com.dallanex.kastlesdk.services.api.model.response.KSElevatorBuilding;
import com.dallanex.kastlesdk.services.api.model.response.KSElevatorFloor;
import com.dallanex.kastlesdk.services.api.model.response.KSSetElevatorFloorPreferenceData;
import com.dallanex.kastlesdk.services.api.model.response.KSSetElevatorFloorPreferenceResponse;
import com.dallanex.kastlesdk.services.network.KSGsonRequest;
import com.dallanex.kastlesdk.services.network.KSVolleyBaseNetworkAPI;
import com.dallanex.kastlesdk.storage.database.KSAppDatabase;
import com.dallanex.kastlesdk.storage.database.KSDatabaseUtil;
import com.dallanex.kastlesdk.storage.database.model.KSElevatorBuildingData;
import com.dallanex.kastlesdk.storage.database.model.KSElevatorFloorData;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The type Ks set elevator preferences api.
 */
public class KSSetElevatorPreferencesApi extends KSVolleyBaseNetworkAPI {

    /**
     * Tag used for every log line from this class.
     */
    private static final String logTag = KSSetElevatorPreferencesApi.class.getName();

    /**
     * Held weakly, alongside a strong reference that keeps the callback reachable until the result
     * is posted.
     */
    private WeakReference<KSServiceCallback> callbackRef;
    private final KSServiceCallback callbackHolder;
    private KSGsonRequest<KSValidateUserNetworkResponse, KSValidateUser> request;
    private KSElevatorBuilding building;
    private KSElevatorFloor floor;
    private final String authToken;

    /**
     * Instantiates a new KSSet elevator preferences api.
     *
     * @param building the KSElevatorBuilding
     * @param floor    the KSElevatorFloor
     * @param callback the callback
     */
    public KSSetElevatorPreferencesApi(KSElevatorBuilding building,
                                       KSElevatorFloor floor,
                                       KSServiceCallback callback) {

        this.building = building;
        this.floor = floor;
        this.callbackRef = new WeakReference<>(callback);
        this.callbackHolder = callback;

        // Read once here; submitPreference checks this captured value, not a fresh token.
        authToken = Utils.getSecurityToken();
        KSLogger.debug(KSSetElevatorPreferencesApi.class, logTag,
                TextUtils.isEmpty(authToken) ? "Security token missing" : "Security token present");

        KSRequestProvider requestProvider = new KSRequestProvider<>();
        requestProvider.setUrl("https://www.access-service.example/Sdk/api/SetDefaultFloor");
        requestProvider.setHeaders(buildHeaders());
        // buildRequest calls getters on both arguments, so building and floor must be non-null at
        // construction even though hasValidFloorData checks them for null later.
        requestProvider.setBody(buildRequest(building, floor));
        requestProvider.setMethodType(KSServiceConstants.MethodType.POST);
        requestProvider.setResponseClass(KSBaseNetworkResponse.class);

        this.request = new KSGsonRequest<>(requestProvider, this, this);
    }


    /**
     * Checks and returns whether stored elevator has valid floor data or not
     * which will be used to send information to alter default elevator floor choice.
     *
     * @return boolean of whether has valid data or not.
     */
    private boolean hasValidFloorData() {
        // Stays false when either id is null, no database is returned, or either stored list is
        // null or empty.
        boolean isValidation = false;
        if (building != null && floor != null && building.getBuildingId() != null && floor.getFloorId() != null) {

            KSAppDatabase database = KSDatabaseUtil.getDatabaseInstance(DallanexManager.getInstance().getAppContext());
            if (database != null) {
                List<KSElevatorFloorData> listAllFloorData = KSDatabaseUtil.getElevatorFloorData(database);
                List<KSElevatorBuildingData> buildingDataList = KSDatabaseUtil.getElevatorBuildingData(database);
                // checking the manually passed data is valid or not

                if (buildingDataList != null && buildingDataList.size() > 0 && listAllFloorData != null && listAllFloorData.size() > 0) {


                    // Checking whether the manually stored building data has valid id or not
                    boolean isBuildingIdValid = false;
                    for (KSElevatorBuildingData elevatorBuildingData : buildingDataList) {
                        // A stored building with a null id would throw here, since equals is
                        // called on the stored value.
                        if (elevatorBuildingData.getBuildingId().equals(this.building.getBuildingId())) {

                            isBuildingIdValid = true;
                            break;
                        }
                    }


                    // if manually stored building id is valid then further checking if manually stored floor id is valid or not.
                    if (isBuildingIdValid) {

                        // The floor id alone is not enough; it only counts when the stored floor
                        // also belongs to the requested building.
                        for (KSElevatorFloorData elevatorFloorData : listAllFloorData) {
                            if (elevatorFloorData.getFloorId().equals(floor.getFloorId())) {

                                // the floor must also belong to the same building
                                if (elevatorFloorData.getBuildingId().equals(this.building.getBuildingId())) {
                                    isValidation = true;
                                    break;
                                }

                            }
                        }
                    }
                }
            }
            // Reached whether or not a match was found, so the database is closed on every path
            // past the id checks.
            KSDatabaseUtil.closeDatabase(database);

        }
        return isValidation;
    }

    @Override
    public void onResponse(Object object) {
        super.onResponse(object);
        // The cast matches the response class set in the constructor.
        KSBaseNetworkResponse response = (KSBaseNetworkResponse) object;
        if (response.isSuccess()) {
            // The server message wins; the bundled success text is used only when the server sends
            // none.
            String msg = TextUtils.isEmpty(response.getMessage()) ? DallanexManager.getInstance().getAppContext().getString(R.string.message_set_elevator_preference_success) : response.getMessage();
            // A null error routes to prepareAndDeliver, which updates local storage before the
            // callback fires.
            sendResponse(null, msg);
        } else {
            KSError error;
            if (!TextUtils.isEmpty(response.getMessage())) {
                // Code 9002 carries the server text; without text the stock 9002 error is built
                // instead.
                error = Utils.createError(9002, response.getMessage());
                KSLogger.info(KSSetElevatorPreferencesApi.class, logTag, response.getMessage());
            } else {
                error = Utils.buildErrorFromCode(9002);
            }
            sendResponse(error, null);
        }
    }


    /**
     * Validate the data and send request.
     */
    public void submitPreference() {

        // Order matters: token, then connectivity, then stored-data validation. The last step
        // needs the database, so it runs off the calling thread.
        if (authToken.equals("")) {
            sendResponse(Utils.buildErrorFromCode(9003), null);
        } else if (!Utils.isNetworkConnected()) {

            sendResponse(Utils.buildErrorFromCode(9000), null);
        } else {
            // Run code in BG

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Checking whether the manually passed building and floor ids are valid or not by finding building data.

                    if (hasValidFloorData()) {

                        if (request != null) {
                            request.enqueue();
                        }
                    } else {
                        // Ids that do not match stored building and floor data fail with 9004 and
                        // never reach the server.
                        String errorMsg = DallanexManager.getInstance().getAppContext().getString(R.string.error_validation_elevator_preference_invalid_data);
                        sendResponse(Utils.createError(9004, errorMsg), null);
                    }
                }
            };

            // A new thread is started for every submit.
            Thread thread = new Thread(runnable);
            thread.start();
        }

    }

    @Override
    protected void onError(KSError error) {
        sendResponse(error, null);
    }

    /**
     * Builds the request for the set default floor API.
     *
     * @param building the KSElevatorBuilding
     * @param floor    the KSElevatorFloor
     * @return KSSetElevatorPreferenceRequest
     */
    private KSSetElevatorPreferenceRequest buildRequest(KSElevatorBuilding building, KSElevatorFloor floor) {

        KSSetElevatorPreferenceRequest request = new KSSetElevatorPreferenceRequest();
        request.setBuildingId(building.getBuildingId());
        request.setFloorId(floor.getFloorId());

        return request;
    }

    /**
     * Sends response to the callback.
     *
     * @param error   the error
     * @param message the message
     */
    private void sendResponse(KSError error, String message) {
        KSSetElevatorFloorPreferenceResponse response = new KSSetElevatorFloorPreferenceResponse();


        if (error == null) {

            // Success needs database work, so it is delivered from a worker thread. Errors skip
            // the database and are posted straight away.
            prepareAndDeliver(response, message);


        } else {
            response.setError(error);
            deliverToCallback(response);


        }


    }

    /**
     * Prepare and deliver.
     *
     * @param response          the response
     */
    private void prepareAndDeliver(final KSSetElevatorFloorPreferenceResponse response, final String message) {


        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                KSAppDatabase database = KSDatabaseUtil.getDatabaseInstance(DallanexManager.getInstance().getAppContext());
                // 1. Updating value of changable-default floor in stored elevator building data

                updateDefaultFloor(database);

                // 2. Finding Elevator building model from changed stored data
                KSElevatorBuildingData buildingData = KSDatabaseUtil.getElevatorBuildingDataByBuildingId(database, building.getBuildingId());
                // Read back only after updateDefaultFloor, so the returned building already
                // reflects the new default floor.
                List<KSElevatorFloorData> listAllFloorData = KSDatabaseUtil.getElevatorFloorsByBuildingID(database, building.getBuildingId());
                KSElevatorBuilding changedBuildingData = KSBLEServiceHelper.buildElevatorBuilding(buildingData, listAllFloorData);
                // Closed after both reads, since buildElevatorBuilding only needs the loaded
                // objects.
                KSDatabaseUtil.closeDatabase(database);


                KSSetElevatorFloorPreferenceData floorPreferenceResponse = new KSSetElevatorFloorPreferenceData();
                floorPreferenceResponse.setElevatorBuilding(changedBuildingData);
                floorPreferenceResponse.setSuccessMessage(message);
                response.setData(floorPreferenceResponse);

                deliverToCallback(response);


            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Deliver to callback.
     *
     * @param response the response
     */
    private void deliverToCallback(final KSSetElevatorFloorPreferenceResponse response) {
        // Once response is ready, deliver it to callback on main thread.
        Handler uiHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                KSServiceCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        };
        // The callback always runs on the main thread, whichever thread produced the response.
        uiHandler.post(myRunnable);
    }


    /**
     * Persists the new default floor. When BLE initialization is done, it also rebuilds the
     * in-memory building list from all stored data and pushes it to the current readers, so they
     * pick up the change without re-initialization. Before initialization only the database
     * changes.
     */
    private void updateDefaultFloor(KSAppDatabase database) {
        KSDatabaseUtil.updateDatabaseForDefaultFloor(database, building.getBuildingId(), floor.getFloorId());

        if (KSBLEServiceDataModel.getInstance().isIsInitializationDone()) {
            List<KSElevatorBuilding> changedBuildingList = KSBLEServiceHelper.getElevatorBuildings(
                    KSDatabaseUtil.getReaderInstSubscriptions(database),
                    KSDatabaseUtil.getElevatorBuildingData(database),
                    KSDatabaseUtil.getElevatorFloorData(database));

            KSBLEServiceDataModel.getInstance().setElevatorBuildingList(changedBuildingList);

            KSBLEServiceHelper.mapElevatorBuildingsToReaders(KSBLEServiceDataModel.getInstance().getBLEReaderList(), changedBuildingList);
        }
    }

}
