/*
 * Room DAO for the SDK database, whose implementation Room generates from these annotations. It
 * reads, inserts, updates and deletes rows in the readers, keys, geofence, Allegion
 * credential/tour/token/cipher, elevator floor and building, reader subscription, card detail and
 * encryption GUID tables. Every insert uses the REPLACE conflict strategy, so a row whose primary
 * key already exists is overwritten instead of failing. Methods that return a single object give
 * null when no row matches.
 */
package com.dallanex.kastlesdk.storage.database;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.dallanex.kastlesdk.services.api.model.networkresponse.KSBuildingLocationNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSCardDetailsNetworkData;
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

import java.util.List;

@Dao
public interface KSReadersDao {

    @Query("SELECT * FROM readers")
    List<KSReaderNetworkData> getReadersData();

    @Query("SELECT * FROM keys")
    List<KSValidKeyNetworkData> getKeysData();

    /**
     * Only finds keys whose reader_id was set before insert, as KSDatabaseUtil does by stamping
     * each key with its reader's id.
     */
    @Query("SELECT * FROM keys WHERE reader_id = :readerId")
    List<KSValidKeyNetworkData> getKeysByReaderId(int readerId);

    /**
     * Returns the number of rows removed, as do the other two int-returning deletes below.
     */
    @Query("DELETE FROM readers")
    int deleteAll();

    @Query("DELETE FROM keys")
    int deleteAllKeys();

    @Query("DELETE FROM geofence")
    int deleteAllGeoFencedata();

    /**
     * With REPLACE, reinserting a reader with an existing primary key replaces the stored row.
     */
    @Insert(onConflict = REPLACE)
    void insertAll(List<KSReaderNetworkData> data);

    @Insert(onConflict = REPLACE)
    void insert(KSReaderNetworkData reader);

    @Insert(onConflict = REPLACE)
    void insertKeysData(List<KSValidKeyNetworkData> data);

    @Insert(onConflict = REPLACE)
    void insertBuildingsData(List<KSBuildingLocationNetworkData> data);

    @Insert(onConflict = REPLACE)
    void insertEncryptionCredentialsGUID(List<KSEncryptionCredentialsGUID> credentialsGUIDList);

    @Insert(onConflict = REPLACE)
    void insertAllegionLockTourData(List<KSAllegionLockTourData> data);

    @Insert(onConflict = REPLACE)
    void insertAllegionSecurityTokenData(List<KSAllegionSecurityTokenData> data);

    /**
     * Takes a single cipher row; a later insert with the same primary key overwrites it.
     */
    @Insert(onConflict = REPLACE)
    void insertAllegionCipherData(KSAllegionCipherData data);

    @Insert(onConflict = REPLACE)
    void insertElevatorFloorDetails (List<KSElevatorFloorData> floorsDetails);

    @Insert(onConflict = REPLACE)
    void insertElevatorBuildingDetails (List<KSElevatorBuildingData> buildingDetails);

    @Insert(onConflict = REPLACE)
    void insertReaderInstSubscription(List<KSReaderInstSubscriptionNetworkData> readerInstSubscriptionNetworkData);

    @Insert(onConflict = REPLACE)
    void insertCardDetail(KSCardDetailsNetworkData cardDetailsNetworkData);

    @Insert(onConflict = REPLACE)
    void insertCardDetails(List<KSCardDetailsNetworkData> cardDetailsNetworkData);

    @Insert(onConflict = REPLACE)
    void insertAllegionTouringCredentialData (List<KSAllegionCredentialData> allegionCredentialDataList);

    @Query("SELECT * FROM Allegion_Card_Credential_Data")
    List<KSAllegionCredentialData> getAllegionCredentialData();

    @Query("SELECT * FROM ALLEGION_Tour_Data")
    List<KSAllegionLockTourData> getAllegionTourData();

    /**
     * A single-object query: if several rows share the reader_id, Room returns the first one, and
     * null if none do.
     */
    @Query("SELECT * FROM Allegion_Card_Credential_Data WHERE reader_id = :readerId")
    KSAllegionCredentialData getAllegionCredentialDataByReaderId(Integer readerId);

    @Query("SELECT * FROM ALLEGION_Tour_Data WHERE reader_id = :readerId")
    List<KSAllegionLockTourData> getAllegionTourDataByReaderId(Integer readerId);

    @Query("SELECT * FROM ALLEGION_Security_Token_Data WHERE reader_id = :readerId")
    List<KSAllegionSecurityTokenData> getAllegionSecurityTokensByReaderId(Integer readerId);

    @Query("SELECT * FROM ALLEGION_Cipher_Data")
    List<KSAllegionCipherData> getAllegionCipherData();

    @Query("SELECT * FROM ELEVATOR_DETAILS")
    List<KSElevatorFloorData> getElevatorFloorDetails();

    /**
     * The building id is compared against the geofence table's geo_fence_id column.
     */
    @Query("SELECT * FROM GEOFENCE WHERE geo_fence_id = :buildingId")
    KSBuildingLocationNetworkData getGeoFenceDataForBuildingId(int buildingId);

    @Query("SELECT * FROM GEOFENCE")
    List<KSBuildingLocationNetworkData> getGeoFenceData();

    @Query("SELECT * FROM ELEVATOR_DETAILS_BUILDING")
    List<KSElevatorBuildingData> getElevatorBuildingDetails();

    @Query("SELECT * FROM ELEVATOR_DETAILS WHERE building_id = :buildingId")
    List<KSElevatorFloorData> getElevatorFloorDetailsByBuildingId (Integer buildingId);

    @Query("SELECT * FROM ELEVATOR_DETAILS_BUILDING WHERE building_id = :buildingId")
    KSElevatorBuildingData getElevatorBuildingDetailByBuildingId (Integer buildingId);

    /**
     * Readers are looked up by the id column.
     */
    @Query("SELECT * FROM readers WHERE id = :readerId")
    KSReaderNetworkData getReaderDataByReaderId(int readerId);

    /**
     * This delete and the two below empty their whole tables. KSDatabaseUtil runs all three before
     * reinserting the touring set.
     */
    @Query("DELETE FROM ALLEGION_Card_Credential_Data")
    void deleteAllegionCredentialData();

    @Query("DELETE FROM ALLEGION_Security_Token_Data")
    void deleteAllegionSecurityTokenData();

    @Query("DELETE FROM ALLEGION_Tour_Data")
    void deleteAllegionLockTourData();

    /**
     * Removes every tour row for one reader. A reader can have several rows, while the credential
     * table is read back as a single row per reader.
     */
    @Query("DELETE FROM ALLEGION_Tour_Data WHERE reader_id = :readerId")
    void deleteAllegionLockTourDataByReaderId(int readerId);

    @Query("DELETE FROM ALLEGION_Card_Credential_Data WHERE reader_id = :readerId")
    void deleteAllegionCredentialDataByReaderId(int readerId);

    @Query("SELECT * FROM READER_INST_SUBSCRIPTION")
    List<KSReaderInstSubscriptionNetworkData> getReaderInstSubscriptions();

    @Query("SELECT * FROM Card_Detail_NW")
    List<KSCardDetailsNetworkData> getCardDetailsList();

    /**
     * SQLite table names are case-insensitive, so Card_DETAIL_NW is the same table as
     * Card_Detail_NW above.
     */
    @Query("SELECT * FROM Card_DETAIL_NW WHERE card_format_ID = :cardFormatId")
    KSCardDetailsNetworkData getCardDetailsByCardFormatId (int cardFormatId);

    @Query("DELETE FROM Card_Detail_NW")
    void deleteCardDetails();

    /**
     * The default flag is stored as an integer, so true matches 1. If more than one floor of a
     * building is flagged, only the first is returned.
     */
    @Query("SELECT * FROM ELEVATOR_DETAILS WHERE building_id = :buildingId AND default_Floor = 1")
    KSElevatorFloorData getPreviousDefaultFloorForBuildingID(int buildingId);

    @Query("SELECT * FROM ELEVATOR_DETAILS WHERE id =:floorId ")
    KSElevatorFloorData getElevatorFloorByFloorID(int floorId);

    /**
     * Updates the row with the same primary key as the given object. It returns the number of rows
     * changed, which is 0 when no such row exists.
     */
    @Update
    int updateDefaultFloor(KSElevatorFloorData elevatorFloorData);

    /**
     * Overwrites the stored reader row whose primary key matches readersData.
     */
    @Update
    void updateReaderInstance(KSReaderNetworkData readersData);

    /**
     * Returns every row of the encryption GUID table.
     */
    @Query("SELECT * FROM ENCRYPTION_CREDENTIAL_GUID")
    List<KSEncryptionCredentialsGUID> getEncryptionCredentialsGUID();
}
