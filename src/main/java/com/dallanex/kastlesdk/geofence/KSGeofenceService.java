/*
 * Runs geofence requests off the main thread as JobIntentService work, choosing by intent action
 * whether to create or remove geofences through the KSGeofenceEngine made in onCreate. Creation
 * takes up to nine buildings from the BLE reader list ordered by door open time, adds the stored
 * default building, and matches them to the building locations held by KSBLEServiceDataModel. It
 * skips registration when the stored geofence ids already cover every matched building. Otherwise
 * it stops any existing geofences and clears the created flag before the engine starts monitoring
 * the new set.
 */
package com.dallanex.kastlesdk.geofence;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.ble.model.KSBLEServiceDataModel;
import com.dallanex.kastlesdk.ble.util.KSPermissionUtil;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSBuildingLocationNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSReaderNetworkData;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Implementation to handle the geofence service request in separate thread
 *
 */
public class KSGeofenceService extends JobIntentService {
    private KSGeofenceEngine geofenceEngine;
    private static final String LOG_TAG = KSGeofenceService.class.getCanonicalName();

    public static void startGeofenceWork(Context context, Intent intent) {
        // Job id 1002 identifies this service's work, and JobIntentService expects the same id on
        // every enqueue for one service class.
        enqueueWork(context, KSGeofenceService.class, 1002, intent);
    }


    /**
     * Sorts a copy, so the caller's list is left unchanged. The order is ascending by door open
     * time, and readers with equal times keep their relative order because Collections.sort is
     * stable.
     */
    private List<KSReaderNetworkData> sortReadersByDoorOpenTime(List<KSReaderNetworkData> bleReaderList) {
        KSLogger.d(null, LOG_TAG, "Sort readers data");

        List<KSReaderNetworkData> readersToSort = new ArrayList<KSReaderNetworkData>(bleReaderList);
        Collections.sort(readersToSort, new Comparator<KSReaderNetworkData>() {
            @Override
            public int compare(KSReaderNetworkData reader1, KSReaderNetworkData reader2) {
                if(reader1.getDoorOpenTime() > reader2.getDoorOpenTime()) return 1;
                if(reader1.getDoorOpenTime() < reader2.getDoorOpenTime()) return -1;
                return 0;
            }
        });
        return readersToSort;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        geofenceEngine = new KSGeofenceEngine();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            switch (action) {
                case "create_geofence":
                    createGeofence();
                    break;
                case "remove_geofence":
                    // The extra defaults to false when absent, and in that case nothing is
                    // removed.
                    boolean isGeofenceCreated = intent.getBooleanExtra("is_geofence_created", false);
                    removeGeofence(isGeofenceCreated);
                    break;

            }
        }

    }

    private void createGeofence() {
        KSLogger.i(null, LOG_TAG, "Create geofence service started");

        if (!KSPermissionUtil.hasLocationPermission(DallanexManager.getInstance().getAppContext()))  {

            KSLogger.i(null, LOG_TAG, "Location permissions not provided");
            return;
        }

        List<KSBuildingLocationNetworkData> buildingsLocations = KSBLEServiceDataModel.getInstance().getBuildingLocationList();
        if (buildingsLocations == null) {
            KSLogger.i(null, LOG_TAG, "Building location data is not available");
            return;
        }

        List<KSReaderNetworkData> readerList = KSBLEServiceDataModel.getInstance().getBLEReaderList();
        if (readerList == null || readerList.size() == 0) {
            KSLogger.i(null, LOG_TAG, "Readers data is not available");
            return;
        }

        KSLogger.i(null, LOG_TAG, "Start create geofence processing");

        Set<String> geofenceId = KSAppPreference.getGeofenceId();
        List<Integer> uniqueBuildingIds = getUniqueBuildingIds(readerList);
        List<KSBuildingLocationNetworkData> buildingLocations = new ArrayList<>();
        boolean isGeofenceExist = KSAppPreference.isGeofenceCreated();

        KSLogger.d(null, LOG_TAG, "create building locations list");
        List<Integer> buildingIds = new ArrayList<>();
        if (uniqueBuildingIds.size() > 0) {
            for (int buildingId : uniqueBuildingIds) {
                for (KSBuildingLocationNetworkData eachLocation : buildingsLocations) {
                    // Only the first location for each building id is used. Ids with no matching
                    // location are left out of both lists, so buildingLocations and buildingIds
                    // stay aligned by index.
                    if (eachLocation.getBuildingId().equals(buildingId)) {
                        buildingLocations.add(eachLocation);
                        buildingIds.add(buildingId);

                        //Check from stored values if all BuildingIDs are present
                        if (isGeofenceExist && !geofenceId.contains(buildingId + "")) {
                            isGeofenceExist = false;
                        }
                        break;
                    }
                }
            }
        }

        // With stored ids {"4","9"} and matched ids [4, 9], isGeofenceExist stays true and the
        // method returns. A matched id 12 that is not in the stored set clears the flag and leads
        // to registering again. An empty match also returns, so the engine never gets an empty
        // list from here.
        if (isGeofenceExist || buildingLocations.size() <= 0) {
            KSLogger.d(null, LOG_TAG, "geofence already created for all building ids");
            return;
        }

        // Both engine calls return while Play services is still working. If the removal started
        // here is still pending, the engine drops the startMonitoring call below.
        if (KSAppPreference.isGeofenceCreated()) {
            geofenceEngine.stopMonitoring();
            KSAppPreference.setGeofenceCreated(false);
        }

        geofenceEngine.startMonitoring(buildingLocations, buildingIds);
    }

    /**
     * Provide unique buildings Id's to create geofence
     *
     * @param bleReaderList List of readers
     * @return unique buildings list
     */
    private List<Integer> getUniqueBuildingIds(List<KSReaderNetworkData> bleReaderList) {
        bleReaderList = sortReadersByDoorOpenTime(bleReaderList);
        List<Integer> selectedBuildingIds = new ArrayList<>();
        KSLogger.i(null, LOG_TAG, "get unique building ids");
        for (KSReaderNetworkData eachReader : bleReaderList) {
            if (!selectedBuildingIds.contains(eachReader.getBuildingId())) {
                selectedBuildingIds.add(eachReader.getBuildingId());
            }
            // With this cap, up to 9 reader buildings plus the default building give at most 10
            // ids.
            if (selectedBuildingIds.size() == 9) break;  // limit the geofence to 9 buildings
        }
        KSLogger.d(null, LOG_TAG, "adding default building id");
        // Add the default building id if not already selected
        int defaultBuildingId = KSAppPreference.getDefaultBuildingID();

        // 0 means no default building is stored, so none is added.
        if (defaultBuildingId != 0) {
            if (!selectedBuildingIds.contains(defaultBuildingId)) {
                selectedBuildingIds.add(defaultBuildingId);
            }
        }
        return selectedBuildingIds;
    }


    private void removeGeofence(boolean isGeofenceCreated) {
        KSLogger.i(null, LOG_TAG, "Remove Geofence");
        if (isGeofenceCreated) {
            geofenceEngine.stopMonitoring();
        } else {
            KSLogger.i(null, LOG_TAG, "Geofence not created");
        }
    }
}
