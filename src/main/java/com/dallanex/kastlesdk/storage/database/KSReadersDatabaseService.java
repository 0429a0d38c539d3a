/*
 * Moves reader, key and building data between the local database and the shared
 * KSBLEServiceDataModel singleton, with the intent action choosing the direction. The insert
 * action wipes every table, then writes the singleton's readers, buildings and per-reader keys. It
 * then prunes that same in-memory reader list. The setup actions read the tables back and restore
 * the remote-unlock flag and keys on each reader. They filter the readers, map subscriptions and
 * elevators onto them and add preference values, then publish the result into the singleton. Every
 * helper uses the appDatabase field, which is opened at the start of each onHandleWork call and
 * closed at its end.
 */
package com.dallanex.kastlesdk.storage.database;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dallanex.kastlesdk.ble.model.KSBLEServiceDataModel;
import com.dallanex.kastlesdk.ble.receiver.KSBLESetupCompletedReceiver;
import com.dallanex.kastlesdk.ble.util.KSBLEServiceHelper;
import com.dallanex.kastlesdk.geofence.KSGeofenceEntryExitModel;
import com.dallanex.kastlesdk.geofence.KSGeofenceUtil;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSBuildingLocationNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSCardDetailsNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSEncryptionCredentialsGUID;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSReaderInstSubscriptionNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSReaderNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSValidKeyNetworkData;
import com.dallanex.kastlesdk.services.api.model.response.KSElevatorBuilding;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;
import com.dallanex.kastlesdk.storage.preference.KSUserPreferenceUtil;

import java.io.Serializable;
import java.util.List;

public class KSReadersDatabaseService extends JobIntentService {
    private static final String TAG = KSReadersDatabaseService.class.getCanonicalName();
    /**
     * Assigned at the start of each onHandleWork and closed at its end, so the helper methods only
     * have a usable database while a work call is running.
     */
    private KSAppDatabase appDatabase;

    /**
     * JobIntentService expects one fixed job ID for all work enqueued to the same service class,
     * so every caller shares 1001.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, KSReadersDatabaseService.class, 1001, work);
    }


    /**
     * Reattaches the keys stored for each reader by looking them up by reader ID. It mutates the
     * passed readers and returns nothing.
     */
    private void getAndProcessValidKeysData(List<KSReaderNetworkData> ksReaderData) {

        for (KSReaderNetworkData readerData : ksReaderData) {
            List<KSValidKeyNetworkData> ksValidKeyList = appDatabase.daoAccess().getKeysByReaderId(readerData.getReaderId());
            readerData.setValidKeys(ksValidKeyList);
        }
    }

    /**
     * Keys arrive nested in each reader without their own reader ID. Each key is stamped with its
     * parent's ID before insert, so getKeysByReaderId can find it later. Readers whose key list is
     * null are skipped, and one insert call is made per reader that has keys.
     */
    private void processAndInsertValidKeysData(List<KSReaderNetworkData> ksReaderData) {

        for (KSReaderNetworkData readerData : ksReaderData) {

            List<KSValidKeyNetworkData> ksValidKeyList = readerData.getValidKeys();

            if (ksValidKeyList != null) {
                int readerId = readerData.getReaderId();
                for (KSValidKeyNetworkData validKeyData : ksValidKeyList) {
                    validKeyData.setReaderId(readerId);
                }

                appDatabase.daoAccess().insertKeysData(ksValidKeyList);
            }
        }
    }

    /**
     * Null entries and readers without an ID are left untouched. Every other reader gets its
     * stored keys back, but only readers not flagged as non-BLE have process() run on them.
     */
    private void processReaders(List<KSReaderNetworkData> readersDataList) {
        for (KSReaderNetworkData readerData : readersDataList) {
            if (readerData != null && readerData.getReaderId() != null) {
                List<KSValidKeyNetworkData> ksValidKeyList = appDatabase.daoAccess().getKeysByReaderId(readerData.getReaderId());
                readerData.setValidKeys(ksValidKeyList);
                if (!readerData.isNonBLEReader()) {
                    readerData.process();
                }
            }
        }
    }

    /**
     * Removes entries from the caller's own list rather than a copy. The loop walks backwards so
     * that remove(i) only shifts entries already visited. For example, with [nonBLE, BLE,
     * unassigned], index 2 goes first, then index 0, and the BLE reader remains.
     */
    private void removeNonBLEReaders(List<KSReaderNetworkData> readersDataList) {

        KSLogger.i(null, TAG, "Total Readers Count : " + readersDataList.size());
        for (int i = readersDataList.size() - 1; i >= 0; i--) {

            KSReaderNetworkData data = readersDataList.get(i);
            if (data.isNonBLEReader() || !(data.getIsAssigned())) {
                readersDataList.remove(i);
            }
        }
        KSLogger.i(null, TAG, "After Removing Non BLE & IsAssigned Readers, Total Readers Count : " + readersDataList.size());

    }

    /**
     * The boolean is stored as an int field: true becomes 1 and false becomes 0.
     */
    private void setRemoteUnlockingPropertyOnInsert(List<KSReaderNetworkData> readersDataList) {

        for (KSReaderNetworkData data : readersDataList) {

            if (data.getRemoteUnlock()) {
                data.setRemoteUnlockSupport(1);
            } else {
                data.setRemoteUnlockSupport(0);
            }
        }

    }

    /**
     * Inverse of the insert mapping: only a stored 1 yields true, and any other value, including
     * 0, yields false.
     */
    private void setRemoteUnlockingPropertyOnSelect(List<KSReaderNetworkData> readersDataList) {

        for (KSReaderNetworkData data : readersDataList) {

            if (data.getRemoteUnlockSupport() == 1) {
                data.setRemoteUnlock(true);
            } else {
                data.setRemoteUnlock(false);
            }
        }

    }

    /**
     * Returns true only when the service UUID preference is non-empty, the reader list is non-null
     * and the virtual card is non-null. When it returns false, the singleton is left as it was. An
     * empty reader list skips the filtering but can still be published.
     */
    private boolean setupBLEServiceDataModel() {

        List<KSReaderNetworkData> readersDataList = appDatabase.daoAccess().getReadersData();
        List<KSReaderInstSubscriptionNetworkData> readerInstSubscriptions = appDatabase.daoAccess().getReaderInstSubscriptions();

        List<KSElevatorBuilding> elevatorList = KSBLEServiceHelper.getElevatorBuildings(readerInstSubscriptions
                , appDatabase.daoAccess().getElevatorBuildingDetails(), appDatabase.daoAccess().getElevatorFloorDetails());
        List<KSEncryptionCredentialsGUID> credentialsGUIDS = appDatabase.daoAccess().getEncryptionCredentialsGUID();

        if (readersDataList != null && readersDataList.size() > 0) {

            setRemoteUnlockingPropertyOnSelect(readersDataList);
            processReaders(readersDataList);
            removeNonBLEReaders(readersDataList);
            KSBLEServiceHelper.mapInstSubscriptionsToReaders(readerInstSubscriptions, readersDataList);
            KSBLEServiceHelper.mapElevatorBuildingsToReaders(readersDataList, elevatorList);
        }

        List<KSBuildingLocationNetworkData> buildingNetworkDataList = appDatabase.daoAccess().getGeoFenceData();

        KSCardDetailsNetworkData cardDetails = new KSCardDetailsNetworkData();
        String virtualCard = KSAppPreference.getVirtualCard();
        String externalNumber = KSAppPreference.getExternalNumber();
        cardDetails.setCardID(KSAppPreference.getCardId());
        cardDetails.setVirtualCard(virtualCard);
        cardDetails.setExternalNumber(externalNumber);

        boolean isSuccess = false;

        // The preference holds a comma-separated list, so "a,b" becomes two entries. An empty or
        // missing value leaves the array null, which makes the method fail.
        String serviceUUIDListString = KSAppPreference.getServiceUUID();
        String[] serviceUUIDList = null;

        if (!TextUtils.isEmpty(serviceUUIDListString)) {
            serviceUUIDList = serviceUUIDListString.split(",");
        }

        // Defaults to 0 when the preference is empty. An unparsable value such as "x1" is logged
        // and also leaves 0, while "12" gives 12.
        int deviceCallibration = 0;

        try {
            String deviceCalibrationString = KSAppPreference.getDeviceCallibration();
            if (!TextUtils.isEmpty(deviceCalibrationString)) {
                deviceCallibration = Integer.parseInt(deviceCalibrationString);
            }
        } catch (NumberFormatException ex) {
            KSLogger.exception(null, TAG, ex);
        }


        // All required values are checked before any field is written, so the singleton is never
        // partly updated. The completed flag is set last.
        if (serviceUUIDList != null && readersDataList != null && cardDetails.getVirtualCard() != null) {

            KSBLEServiceDataModel serviceDataModelInstance = KSBLEServiceDataModel.getInstance();
            serviceDataModelInstance.setBLEReaderList(readersDataList);
            serviceDataModelInstance.setServiceUUID(serviceUUIDList);
            serviceDataModelInstance.setCardDetails(cardDetails);
            serviceDataModelInstance.setBuildingLocationList(buildingNetworkDataList);
            serviceDataModelInstance.setDeviceCalibration(deviceCallibration);
            serviceDataModelInstance.setHandsFreeEnableInstIdList(KSUserPreferenceUtil.getHandsFreeEnableInstIdList());
            serviceDataModelInstance.setElevatorBuildingList(elevatorList);
            serviceDataModelInstance.setCredentialsGuids(credentialsGUIDS);
            serviceDataModelInstance.setSetupCompleted(true);

            isSuccess = true;
        }

        return isSuccess;
    }

    @Override
    protected void onHandleWork(Intent intent) {

        String action = intent.getAction();

        // Returning here happens before the database is opened, so there is nothing to close.
        if (intent.getAction() == null) {
            return;
        }

        appDatabase = KSDatabaseUtil.getDatabaseInstance(this.getApplicationContext());

        switch (action) {
            case "INSERT_DATABASE":
                KSLogger.i(null, TAG, "Insert Readers Data.");
                // Tables are cleared before the null check, so if either singleton list is null
                // the database ends up empty rather than keeping old rows.
                appDatabase.clearAllTables();
                KSBLEServiceDataModel serviceDataModelInstance = KSBLEServiceDataModel.getInstance();
                List<KSReaderNetworkData> readersDataList = serviceDataModelInstance.getBLEReaderList();
                List<KSBuildingLocationNetworkData> buildingNetworkDataList = serviceDataModelInstance.getBuildingLocationList();

                if (readersDataList != null && buildingNetworkDataList != null) {
                    setRemoteUnlockingPropertyOnInsert(readersDataList);
                    appDatabase.daoAccess().insertAll(readersDataList);
                    appDatabase.daoAccess().insertBuildingsData(buildingNetworkDataList);
                    processAndInsertValidKeysData(readersDataList);
                    // Runs after the inserts, so the database keeps every reader. The singleton's
                    // list, which is the same object, loses its non-BLE and unassigned readers.
                    removeNonBLEReaders(readersDataList);
                }
                break;
            case "CLEAR_USER_DATA":
                appDatabase.clearAllTables();
                KSLogger.i(null, TAG, "Cleared Readers Tables Data Successfully");
                break;

            case "SETUP_BLE_MODEL":
                KSLogger.i(null, TAG, "BLE Data Setup In Progress.");
                // The completion broadcast is sent only on success, and it is addressed to the
                // setup receiver class.
                if (setupBLEServiceDataModel()) {
                    Intent bleIntent = new Intent("SETUP_BLE_MODEL");
                    bleIntent.setClass(getApplicationContext(), KSBLESetupCompletedReceiver.class);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(bleIntent);
                } else {
                    KSLogger.i(null, TAG, "BLE Setup Data Model Failed.");
                }
                break;

            case "INITIALIZE_FOR_ENTRYEXIT_FROM_DATABASE":

                KSLogger.i(null, TAG, "BLE Data Setup Initialized from Entry-Exit.");
                // Does not send the setup broadcast. After a successful setup it attaches reader
                // info for the given building. BUILDING_ID defaults to 0 when absent, and a
                // missing or wrong-typed extra fails the instanceof check and is ignored.
                if (setupBLEServiceDataModel()) {

                    Serializable geoFenceEntryExitString = intent.getSerializableExtra("EXIT_ENTRY_API_DATA");
                    int buildingId = intent.getIntExtra("BUILDING_ID", 0);

                    if (geoFenceEntryExitString instanceof KSGeofenceEntryExitModel) {

                        KSGeofenceEntryExitModel geofenceEntryExitModel = (KSGeofenceEntryExitModel) geoFenceEntryExitString;
                        KSGeofenceUtil.attachReaderInfo(buildingId, geofenceEntryExitModel);
                    }
                }
                break;
        }
        // Reached for every non-null action, including ones no case matches, so the database
        // opened above is always closed here.
        KSDatabaseUtil.closeDatabase(appDatabase);
    }
}
