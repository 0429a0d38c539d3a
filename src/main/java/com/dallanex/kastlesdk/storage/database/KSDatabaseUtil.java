/*
 * Static helpers that wrap the Room DAO of KSAppDatabase and return null or do nothing when the
 * database passed in is null. The main path is insertDataIntoDatabase. It saves the toured
 * Allegion credentials, clears every table, writes the saved tour records back, then fills the
 * reader, building, key, cipher, elevator, subscription, card and GUID tables from one
 * authorized-readers response. The other methods read or replace single tables, or groups of
 * related tables, through the same DAO. Callers get a database from getDatabaseInstance, pass it
 * to these helpers and release it with closeDatabase.
 */
package com.dallanex.kastlesdk.storage.database;

import android.content.Context;

import androidx.room.Room;

import com.dallanex.kastlesdk.ble.touring.KSAllegionTouringUtil;
import com.dallanex.kastlesdk.ble.util.KSBLEServiceHelper;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSAuthorizedReadersNetworkResponse;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSBuildingLocationNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSCardDetailsNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSDeviceAttribute;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSElevatorDetailNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSEncryptionCredentialsGUID;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSReaderInstSubscriptionNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSReaderNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSValidKeyNetworkData;
import com.dallanex.kastlesdk.storage.database.model.KSAllegionCipherData;
import com.dallanex.kastlesdk.storage.database.model.KSAllegionCredentialData;
import com.dallanex.kastlesdk.storage.database.model.KSAllegionLockTourData;
import com.dallanex.kastlesdk.storage.database.model.KSAllegionSecurityTokenData;
import com.dallanex.kastlesdk.storage.database.model.KSElevatorBuildingData;
import com.dallanex.kastlesdk.storage.database.model.KSElevatorFloorData;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class KSDatabaseUtil {

    /**
     * Log tag for every KSLogger call in this class; it holds the fully qualified class name.
     */
    private static final String TAG = KSDatabaseUtil.class.getName();

    /**
     * Get the room database instance
     * @param context
     * @return
     */
    public static KSAppDatabase getDatabaseInstance(Context context) {
        // Each call builds a new Room database object on the same file, so each instance obtained
        // here should later be passed to closeDatabase.
        KSAppDatabase appDatabase;
        if (context != null) {
            // Room runs the migrations in sequence from the file's stored version up to the
            // current one. For example, a version 3 file runs 3→4, 4→5, 5→6, 6→7 and then 7→8.
            appDatabase = Room.databaseBuilder(context,
                            KSAppDatabase.class,
                            "dallanexSdk-db")
                    .addMigrations(KSAppDatabase.MIGRATION_1_2,
                            KSAppDatabase.MIGRATION_2_3,
                            KSAppDatabase.MIGRATION_3_4,
                            KSAppDatabase.MIGRATION_4_5,
                            KSAppDatabase.MIGRATION_5_6,
                            KSAppDatabase.MIGRATION_6_7,
                            KSAppDatabase.MIGRATION_7_8)
                    .build();
        }

        else {
            // A null context yields a null database. Every helper below accepts that null and
            // returns null or does nothing.
            appDatabase = null;
        }
        return appDatabase;
    }

    /**
     * Insert an authorized Reader List to the database
     * @param appDatabase
     * @param authorizedReadersResponse
     */
    public synchronized static void insertDataIntoDatabase(KSAppDatabase appDatabase, KSAuthorizedReadersNetworkResponse authorizedReadersResponse) {
        // The method is synchronized on the class, so two refreshes cannot interleave the
        // clear-then-insert sequence.
        KSLogger.i(null, TAG, "Insert Data...");

        if (appDatabase != null) {
            KSLogger.i(null, TAG, "Get Existing Toured Reader List from the database");
            // The tour snapshot has to be read before clearAllTables below, because that call also
            // empties the Allegion credential, tour and token tables.
            List<KSAllegionCredentialData> existingTouredRecords = getExistedTouringRecords(appDatabase);

            KSLogger.i(null, TAG, "Clear data of database");
            // Every table is emptied, including the cipher and card-detail tables. If the reader
            // list or the building list is null, nothing below runs. The database is then left
            // empty and the saved tour records are not written back.
            appDatabase.clearAllTables();

            List<KSReaderNetworkData> readers = authorizedReadersResponse.getData().getAuthorizedReadersList();
            List<KSBuildingLocationNetworkData> buildingsList = authorizedReadersResponse.getData().getBuildingLocations();

            if (readers != null && buildingsList != null) {
                // Insert back existing tour data so it is not erased by the clear above
                if (existingTouredRecords != null && existingTouredRecords.size() > 0) {
                    // Writes the saved credentials, with their tour and token children, back into
                    // the freshly cleared tables.
                    insertTouringCredentials(appDatabase, existingTouredRecords);
                }

                appDatabase.daoAccess().insertAll(readers);
                appDatabase.daoAccess().insertBuildingsData(buildingsList);

                // The cipher row comes from the response's device attributes. If no attribute
                // matches, cipherData is null and insertAllegionCipherDetails skips the insert.
                KSAllegionCipherData cipherData = getAllegionCipherData(authorizedReadersResponse.getData().getDeviceAttribute());
                insertAllegionCipherDetails(appDatabase, cipherData);

                for (KSReaderNetworkData reader : readers) {
                    List<KSValidKeyNetworkData> validKeysList = reader.getValidKeys();
                    if (validKeysList != null) {
                        // Each key is stamped with the id of the reader that owns it, so the keys
                        // table can be filtered by reader_id. For example, reader 42 with three
                        // valid keys stores three key rows, each with readerId 42.
                        int readerId = reader.getReaderId();
                        for (KSValidKeyNetworkData validKey : validKeysList) {
                            validKey.setReaderId(readerId);
                        }
                        appDatabase.daoAccess().insertKeysData(validKeysList);
                    }
                }

                List<KSElevatorDetailNetworkData> elevatorDetailsList = authorizedReadersResponse.getData().getElevatorDetails();
                if (elevatorDetailsList != null && elevatorDetailsList.size() > 0) {
                    // Elevator detail entries are split into building rows and floor rows by
                    // KSBLEServiceHelper. The floor rows also take the response's default floors
                    // into account.
                    List<KSElevatorBuildingData> elevatorBuildingDetailsList = KSBLEServiceHelper.getElevatorBuildingDataList(elevatorDetailsList);
                    appDatabase.daoAccess().insertElevatorBuildingDetails(elevatorBuildingDetailsList);

                    List<KSElevatorFloorData> elevatorFloorDetailsList = KSBLEServiceHelper.getElevatorFloorDataList(elevatorDetailsList, authorizedReadersResponse.getData().getDefaultFloors());
                    // Floor rows are inserted only when the helper returns a non-empty list, even
                    // though the building rows above are always inserted.
                    if (elevatorFloorDetailsList != null && elevatorFloorDetailsList.size() > 0) {
                        appDatabase.daoAccess().insertElevatorFloorDetails(elevatorFloorDetailsList);
                    }
                }

                // This list and the next two are optional in the response. A null or empty list
                // leaves its table empty after the clear.
                List<KSReaderInstSubscriptionNetworkData> readerInstSubscriptionList = authorizedReadersResponse.getData().getReaderInstSubscriptions();
                if (readerInstSubscriptionList != null && readerInstSubscriptionList.size() > 0) {
                    appDatabase.daoAccess().insertReaderInstSubscription(readerInstSubscriptionList);
                }

                List<KSCardDetailsNetworkData> cardDetailsList = authorizedReadersResponse.getData().getCardDetailsList();
                if (cardDetailsList != null && cardDetailsList.size() > 0) {
                    appDatabase.daoAccess().insertCardDetails(cardDetailsList);
                }

                List<KSEncryptionCredentialsGUID> KSEncryptionCredentialsGUIDList = authorizedReadersResponse.getData().getEncryptionCredentialsGUIDList();
                if (KSEncryptionCredentialsGUIDList != null && KSEncryptionCredentialsGUIDList.size() > 0) {
                    appDatabase.daoAccess().insertEncryptionCredentialsGUID(KSEncryptionCredentialsGUIDList);
                }
            }
        }
    }

    /**
     * Get the Existing Touring Records
     * @param appDatabase
     * @return
     */
    private static List<KSAllegionCredentialData> getExistedTouringRecords(KSAppDatabase appDatabase) {
        // The result is never null: it is an empty list when no reader ids are toured or none has
        // a stored credential.
        List<KSAllegionCredentialData> existingTouredRecords = new ArrayList<>();
        Set<String> touredReaderIdsSet = KSAllegionTouringUtil.getTouredReaderIds();
        if (touredReaderIdsSet != null && touredReaderIdsSet.size() > 0) {
            // Reader ids are stored as strings and parsed here. For the set {"12", "abc"}, reader
            // 12 is looked up, while "abc" throws NumberFormatException, is logged and is skipped.
            for (String readerId : touredReaderIdsSet) {
                KSLogger.i(null, TAG, "Existed Toured Data for Reader Id - " + readerId);
                try {
                    // This lookup attaches the reader's tour and security-token rows to the
                    // credential, so the snapshot carries everything insertTouringCredentials
                    // needs to restore it.
                    KSAllegionCredentialData allegionCredentialData = getAllegionTouringDataByReaderId(appDatabase, Integer.parseInt(readerId));
                    if (allegionCredentialData != null) {
                        KSLogger.i(null, TAG, "Existed Toured Data found Reader Id - " + readerId);
                        existingTouredRecords.add(allegionCredentialData);
                    }
                } catch (NumberFormatException e) {
                    KSLogger.exception(null, TAG, e);
                }
            }
        }
        return existingTouredRecords;
    }

    /**
     * Returns every row of the readers table, or null when the database is null.
     */
    public static List<KSReaderNetworkData> getReadersData(KSAppDatabase appDatabase) {
        List<KSReaderNetworkData> readerNetworkDataList;
        if (appDatabase != null) {
            readerNetworkDataList = appDatabase.daoAccess().getReadersData();
        }

        else {
            readerNetworkDataList = null;
        }

        return readerNetworkDataList;
    }

    /**
     * The given readerId is matched against the readers table's id column.
     */
    public static KSReaderNetworkData getReaderDataByReaderId(KSAppDatabase appDatabase, int readerId) {
        KSReaderNetworkData readerNetworkData;
        if (appDatabase != null) {
            readerNetworkData = appDatabase.daoAccess().getReaderDataByReaderId(readerId);
        }

        else {
            readerNetworkData = null;
        }

        return readerNetworkData;
    }

    /**
     * Insert an allegion cipher value.
     * @param appDatabase
     * @param allegionCipherData
     */
    public static void insertAllegionCipherDetails(KSAppDatabase appDatabase, KSAllegionCipherData allegionCipherData) {
        // A null cipher is ignored, so no empty row is written.
        if (appDatabase != null && allegionCipherData != null) {
            appDatabase.daoAccess().insertAllegionCipherData(allegionCipherData);
        }
    }

    /**
     * Get Allegion Cipher Data
     * @param appDatabase
     * @return
     */
    public static KSAllegionCipherData getAllegionCipherData(KSAppDatabase appDatabase) {
        KSAllegionCipherData allegionCipherData;
        if (appDatabase != null) {
            // Only the first row of the cipher table is returned. The result is null both when the
            // table is empty and when the database is null.
            List<KSAllegionCipherData> allegionCipherDataList = appDatabase.daoAccess().getAllegionCipherData();
            if (allegionCipherDataList != null && allegionCipherDataList.size() > 0) {
                allegionCipherData = allegionCipherDataList.get(0);
            }

            else {
                allegionCipherData = null;
            }
        }

        else {
            allegionCipherData = null;
        }

        return allegionCipherData;
    }

    // The Allegion cipher value is carried by the device attribute with ID -999
    private static KSAllegionCipherData getAllegionCipherData(List<KSDeviceAttribute> deviceAttributeList) {
        // The first matching attribute wins and the loop stops there. The result stays null when
        // no attribute carries that ID.
        KSAllegionCipherData allegionCipherData = null;
        for (KSDeviceAttribute deviceAttribute : deviceAttributeList) {
            if (deviceAttribute.getAttributeID() == -999) {
                allegionCipherData = new KSAllegionCipherData();
                allegionCipherData.setValue(deviceAttribute.getAttributeValue());
                break;
            }
        }
        return allegionCipherData;
    }

    /**
     * Get Buildings Location Data
     * @param appDatabase
     * @return
     */
    public static List<KSBuildingLocationNetworkData> getBuildingLocationsData(KSAppDatabase appDatabase) {
        List<KSBuildingLocationNetworkData> buildingLocationNetworkData;
        if (appDatabase != null) {
            // Building locations are stored in the geofence table.
            buildingLocationNetworkData = appDatabase.daoAccess().getGeoFenceData();
        }

        else {
            buildingLocationNetworkData = null;
        }

        return buildingLocationNetworkData;
    }

    /**
     * Get Building Location Data by buildingId
     * @param appDatabase
     * @return
     */
    public static KSBuildingLocationNetworkData getBuildingLocationByBuildingId(KSAppDatabase appDatabase, int buildingId) {
        KSBuildingLocationNetworkData buildingLocationNetworkData;
        if (appDatabase != null) {
            // The building id is matched against the geofence table's geo_fence_id column.
            buildingLocationNetworkData = appDatabase.daoAccess().getGeoFenceDataForBuildingId(buildingId);
        }

        else {
            buildingLocationNetworkData = null;
        }

        return buildingLocationNetworkData;
    }

    /**
     * Move the default floor of a building to the given floor
     * @param appDatabase
     * @param elevatorBuildingData building id
     * @param elevatorFloorDataList floor id
     */
    public static void updateDatabaseForDefaultFloor(KSAppDatabase appDatabase, Integer elevatorBuildingData, Integer elevatorFloorDataList) {
        // Both Integer ids are unboxed into the DAO's int parameters, so a null id throws
        // NullPointerException. The old default is cleared before the new one is set. For example,
        // with floor 5 as the default and floor 7 requested, 5 becomes false and 7 becomes true.
        // Requesting 5 again sets it false and then true, so it stays the default. If the
        // requested floor id is not found, the building ends with no default floor.
        if (appDatabase != null) {
            //Get the previous default floor by using buildingID and change default floor to false
            KSElevatorFloorData previousDefaultFloor = appDatabase.daoAccess().getPreviousDefaultFloorForBuildingID(elevatorBuildingData);
            if(previousDefaultFloor != null) {
                previousDefaultFloor.setDefaultFloor(false);
                appDatabase.daoAccess().updateDefaultFloor(previousDefaultFloor);
            }

            //Update default floor to true
            KSElevatorFloorData defaultFloor = appDatabase.daoAccess().getElevatorFloorByFloorID(elevatorFloorDataList);
            if(defaultFloor != null) {
                defaultFloor.setDefaultFloor(true);
                appDatabase.daoAccess().updateDefaultFloor(defaultFloor);
            }
        }
    }

    /**
     * Insert an allegion credential value.
     * @param appDatabase
     * @param credentialDataList
     */
    public static void insertTouringCredentials(KSAppDatabase appDatabase, List<KSAllegionCredentialData> credentialDataList) {
        if (appDatabase != null) {
            // Tour and token rows are flattened out of every credential before the tables are
            // deleted. Each credential is expected to return non-null lists from both getters.
            List<KSAllegionLockTourData> lockTourDataList = new ArrayList<>();
            List<KSAllegionSecurityTokenData> tokenDataList = new ArrayList<>();

            for (KSAllegionCredentialData credentialData : credentialDataList) {
                lockTourDataList.addAll(credentialData.getTouringCommand());
            }

            for (KSAllegionCredentialData credentialData : credentialDataList) {
                tokenDataList.addAll(credentialData.getSecurityTokenDataList());
            }

            // The delete-then-insert sequence replaces the whole touring set rather than merging
            // with it. Credentials not in credentialDataList are gone afterwards.
            appDatabase.daoAccess().deleteAllegionCredentialData();
            appDatabase.daoAccess().deleteAllegionLockTourData();
            appDatabase.daoAccess().deleteAllegionSecurityTokenData();

            appDatabase.daoAccess().insertAllegionTouringCredentialData(credentialDataList);
            appDatabase.daoAccess().insertAllegionLockTourData(lockTourDataList);
            appDatabase.daoAccess().insertAllegionSecurityTokenData(tokenDataList);
        }
    }

    /**
     * Get allegion touring data.
     * @param appDatabase
     * @return
     */
    public static List<KSAllegionCredentialData> getAllegionTouringCredentialsDataList (KSAppDatabase appDatabase) {
        // Returns the rows of the credential table as the DAO gives them, or null when the
        // database is null.
        return appDatabase != null ? appDatabase.daoAccess().getAllegionCredentialData() : null;
    }

    /**
     * Get allegion tour data for a particular reader id
     * @param appDatabase
     * @param readerId
     * @return
     */
    public static KSAllegionCredentialData getAllegionTouringDataByReaderId (KSAppDatabase appDatabase, int readerId) {
        KSAllegionCredentialData allegionCredentialData;

        if (appDatabase != null) {
            // The tour and token lists are fetched only when a credential row exists for the
            // reader. Otherwise the method returns null.
            allegionCredentialData = appDatabase.daoAccess().getAllegionCredentialDataByReaderId(readerId);

            if (allegionCredentialData != null) {
                List<KSAllegionLockTourData> allegionLockTourDataList = appDatabase.daoAccess().getAllegionTourDataByReaderId(readerId);
                List<KSAllegionSecurityTokenData> allegionSecurityTokenDataList =  appDatabase.daoAccess().getAllegionSecurityTokensByReaderId(readerId);

                // The children are set from separate queries on the same reader_id, so the
                // returned object mirrors the three tables for that reader.
                allegionCredentialData.setTouringCommand(allegionLockTourDataList);
                allegionCredentialData.setSecurityTokenDataList(allegionSecurityTokenDataList);
            }
        }

        else {
            allegionCredentialData = null;
        }

        return allegionCredentialData;
    }

    /**
     * Get allegion tour data list.
     * @param appDatabase
     * @return
     */
    public static List<KSAllegionLockTourData> getAllegionTouringDataList (KSAppDatabase appDatabase) {
        return appDatabase != null ? appDatabase.daoAccess().getAllegionTourData() : null;
    }

    /**
     * Clear Allegion Touring for given reader Id
     * @param appDatabase
     * @param readerId
     */
    public static void deleteAllegionTouringDataByReaderId (KSAppDatabase appDatabase, int readerId) {
        if (appDatabase != null) {
            // Removes the reader's credential row and its tour rows.
            appDatabase.daoAccess().deleteAllegionCredentialDataByReaderId(readerId);
            appDatabase.daoAccess().deleteAllegionLockTourDataByReaderId(readerId);
        }
    }

    /**
     * Get Reader Instance Subscriptions for retrieving the Reader Ids
     * @param appDatabase
     * @return
     */
    public static List<KSReaderInstSubscriptionNetworkData> getReaderInstSubscriptions(KSAppDatabase appDatabase) {
        return appDatabase != null ? appDatabase.daoAccess().getReaderInstSubscriptions() : null;
    }

    /**
     * Get list of elevator floor data
     * @param appDatabase
     * @return
     */
    public static List<KSElevatorFloorData> getElevatorFloorData(KSAppDatabase appDatabase) {
        return appDatabase != null ? appDatabase.daoAccess().getElevatorFloorDetails() : null;
    }

    /**
     * Get list of elevator Building data
     * @param appDatabase
     * @return
     */
    public static List<KSElevatorBuildingData> getElevatorBuildingData(KSAppDatabase appDatabase) {
        return appDatabase != null ? appDatabase.daoAccess().getElevatorBuildingDetails() : null;
    }

    /**
     * Get list of elevator floor data by buildingID
     * @param appDatabase
     * @param buildingId
     * @return
     */
    public static List<KSElevatorFloorData> getElevatorFloorsByBuildingID(KSAppDatabase appDatabase, Integer buildingId) {
        // buildingId is unboxed for the DAO call, so it must not be null.
        return appDatabase != null ? appDatabase.daoAccess().getElevatorFloorDetailsByBuildingId(buildingId) : null;
    }

    /**
     * Get elevator building data by buildingID
     * @param appDatabase
     * @param buildingID
     * @return
     */
    public static KSElevatorBuildingData getElevatorBuildingDataByBuildingId(KSAppDatabase appDatabase, Integer buildingID) {
        return appDatabase != null ? appDatabase.daoAccess().getElevatorBuildingDetailByBuildingId(buildingID) : null;
    }

    /**
     * Insert a Card Detail to Database
     * @param appDatabase
     * @param cardDetail
     */
    public static void insertCardDetail(KSAppDatabase appDatabase, KSCardDetailsNetworkData cardDetail) {
        // Adds or replaces a single card row without deleting the others, unlike insertCardDetails
        // below.
        if (appDatabase != null && cardDetail != null) {
            appDatabase.daoAccess().insertCardDetail(cardDetail);
        }
    }

    /**
     * Insert List of Card Details to Database
     * @param appDatabase
     * @param cardDetailsList
     */
    public static void insertCardDetails(KSAppDatabase appDatabase, List<KSCardDetailsNetworkData> cardDetailsList) {
        if (appDatabase != null) {
            // The card table is emptied first, even when the new list is null or empty. Passing an
            // empty list therefore leaves no card details stored.
            appDatabase.daoAccess().deleteCardDetails();

            if (cardDetailsList != null && cardDetailsList.size() > 0 ) {
                appDatabase.daoAccess().insertCardDetails(cardDetailsList);
            }
        }
    }

    /**
     * Get All Card Details
     * @param appDatabase
     * @return
     */
    public static List<KSCardDetailsNetworkData> getCardDetailsList(KSAppDatabase appDatabase) {
        return appDatabase != null ? appDatabase.daoAccess().getCardDetailsList() : null;
    }

    /**
     * Get Card Details by Card Format Id
     * @param appDatabase
     * @param cardFormatId
     * @return
     */
    public static KSCardDetailsNetworkData getCardDetailsByCardFormatId(KSAppDatabase appDatabase, int cardFormatId ) {
        // Returns null when no card has the given format id.
        return appDatabase != null ? appDatabase.daoAccess().getCardDetailsByCardFormatId(cardFormatId) : null;
    }

    /**
     * Close the Room Database
     * @param appDatabase
     */
    public static void closeDatabase(KSAppDatabase appDatabase) {
        if (appDatabase != null) {
            // After closing, the instance must not be used again. A new one has to come from
            // getDatabaseInstance.
            appDatabase.close();
        }
    }
}
