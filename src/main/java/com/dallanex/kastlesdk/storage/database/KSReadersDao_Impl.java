/*
 * Persists reader, geofence, key, elevator, subscription, GUID, card, credential, lock-tour, token
 * and cipher records in a Room database and reads them back as entity objects. The constructor
 * builds one insertion adapter per entity type, one update adapter for floors and nine shared
 * delete statements, all bound to the same database handle and kept for the object's lifetime.
 * Write methods hand entities to those adapters inside a transaction that commits only if every
 * bind and execute succeeds. Delete methods acquire a shared statement, execute it in a
 * transaction and release it. Read methods acquire a pooled query, map each cursor row to a new
 * entity by column name, and always close the cursor and release the query.
 */
package com.dallanex.kastlesdk.storage.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.dallanex.kastlesdk.services.api.model.networkresponse.KSBuildingLocationNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSCardDetailsNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSEncryptionCredentialsGUID;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSReaderInstSubscriptionNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSReaderNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSValidKeyNetworkData;
import com.dallanex.kastlesdk.storage.database.converters.KSCredentialScheduleConverter;
import com.dallanex.kastlesdk.storage.database.model.KSAllegionCipherData;
import com.dallanex.kastlesdk.storage.database.model.KSAllegionCredentialData;
import com.dallanex.kastlesdk.storage.database.model.KSAllegionLockTourData;
import com.dallanex.kastlesdk.storage.database.model.KSAllegionSecurityTokenData;
import com.dallanex.kastlesdk.storage.database.model.KSElevatorBuildingData;
import com.dallanex.kastlesdk.storage.database.model.KSElevatorFloorData;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method is a blocking call that runs on the caller's thread; nothing in this class hands
 * work to another thread, so the caller decides where it runs. The adapters and statements are
 * final and created in the constructor, so once the object exists its methods can be called in any
 * order, and no method depends on another having run first.
 */
public final class KSReadersDao_Impl implements KSReadersDao {
  /**
   * The single handle that every adapter, shared statement and query in this class is bound to.
   * Each write method opens and ends its own transaction on it, and each read method queries
   * through it without opening a transaction.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole reader rows with insert-or-replace. insert, insertAll and updateReaderInstance
   * all go through this one adapter, so all three share exactly the same conflict behavior and the
   * same 30-column binding.
   */
  private final EntityInsertionAdapter<KSReaderNetworkData> __insertionAdapterOfKSReaderNetworkData;

  /**
   * Turns the lock-tour schedule list into one text column and back. The same instance serves the
   * tour insert binding and both tour read methods, so whatever text it writes must be text it can
   * read back into the same list.
   */
  private final KSCredentialScheduleConverter __kSCredentialScheduleConverter = new KSCredentialScheduleConverter();

  private final EntityInsertionAdapter<KSBuildingLocationNetworkData> __insertionAdapterOfKSBuildingLocationNetworkData;

  /**
   * Key rows pass their id through nullif in the SQL below, so an id of 0 is stored as NULL
   * instead of as 0; the adapter for GUID, token and cipher rows behaves the same way.
   */
  private final EntityInsertionAdapter<KSValidKeyNetworkData> __insertionAdapterOfKSValidKeyNetworkData;

  private final EntityInsertionAdapter<KSElevatorBuildingData> __insertionAdapterOfKSElevatorBuildingData;

  private final EntityInsertionAdapter<KSElevatorFloorData> __insertionAdapterOfKSElevatorFloorData;

  /**
   * Unlike the other eleven insertion adapters, which all use INSERT OR REPLACE, this one uses
   * INSERT OR ABORT, so a conflicting subscription row makes the insert throw instead of replacing
   * the stored row.
   */
  private final EntityInsertionAdapter<KSReaderInstSubscriptionNetworkData> __insertionAdapterOfKSReaderInstSubscriptionNetworkData;

  private final EntityInsertionAdapter<KSEncryptionCredentialsGUID> __insertionAdapterOfKSEncryptionCredentialsGUID;

  private final EntityInsertionAdapter<KSCardDetailsNetworkData> __insertionAdapterOfKSCardDetailsNetworkData;

  private final EntityInsertionAdapter<KSAllegionCredentialData> __insertionAdapterOfKSAllegionCredentialData;

  private final EntityInsertionAdapter<KSAllegionLockTourData> __insertionAdapterOfKSAllegionLockTourData;

  private final EntityInsertionAdapter<KSAllegionSecurityTokenData> __insertionAdapterOfKSAllegionSecurityTokenData;

  private final EntityInsertionAdapter<KSAllegionCipherData> __insertionAdapterOfKSAllegionCipherData;

  /**
   * Only updateDefaultFloor uses this adapter. It rewrites every column of a floor row located by
   * floorId and reports how many rows changed, which lets the caller tell an update from a miss.
   */
  private final EntityDeletionOrUpdateAdapter<KSElevatorFloorData> __updateAdapterOfKSElevatorFloorData;

  /**
   * The nine shared statements from here down are fixed DELETE texts that are compiled once and
   * handed out through acquire and release. Two of them carry a readerId placeholder that has to
   * be bound again after every acquire, because the bound value is not cleared for the caller.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllGeoFencedata;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllKeys;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllegionCredentialDataByReaderId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllegionLockTourDataByReaderId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllegionCredentialData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllegionLockTourData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllegionSecurityTokenData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteCardDetails;

  /**
   * Builds every adapter and shared statement up front. None of them touches the database here:
   * each only supplies its SQL text through createQuery, which the library calls when it first
   * needs a compiled statement, and that compiled statement is then reused on later calls.
   */
  public KSReadersDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The reader adapter fills its placeholders strictly by position, so adding or removing a
    // column means changing the column list, the placeholder count and every bind index after it
    // together; a mismatch shifts values into the wrong columns.
    this.__insertionAdapterOfKSReaderNetworkData = new EntityInsertionAdapter<KSReaderNetworkData>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that when the new row collides with an existing row on a primary-key or
        // unique constraint, SQLite deletes the old row and inserts this one. Fields left null in
        // the entity therefore overwrite stored values with NULL instead of keeping what was
        // there.
        return "INSERT OR REPLACE INTO `readers` (`readerId`,`readerType`,`companyID`,`isAssigned`,`presenceRssi`,`fastScanRssi`,`actionRssi`,`bLEOfflineGuid`,`nCBLEIntentRequired`,`sensitivity`,`vObjectID`,`buildingId`,`description`,`readerDesignator`,`floorDescription`,`lockType`,`serialNumber`,`readerNumber`,`remoteUnlockMode`,`floorId`,`ownerInstID`,`tamperCredential`,`doorCredential`,`wiegandCredentialBits`,`readerPublicKey`,`readerConfigType`,`manufacturerNumber`,`doorOpenTime`,`nonBLEReaderFlag`,`remoteUnlockSupport`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KSReaderNetworkData value) {
        // Nullable Integer getters map either to bindNull or to bindLong. For example a readerId
        // of 42 binds 42 at index 1, while an unset readerId binds SQL NULL at the same index, so
        // the position never shifts.
        if (value.getReaderId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getReaderId());
        }
        if (value.getReaderType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getReaderType());
        }
        if (value.getCompanyID() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getCompanyID());
        }
        // A Boolean field becomes three states in the column: true binds 1, false binds 0 and null
        // binds NULL. A stored false is therefore distinguishable from a missing value, and the
        // read methods decode the column with the same three cases.
        final Integer _tmp;
        if (value.getIsAssigned() == null) {
          _tmp = null;
        } else {
          _tmp = value.getIsAssigned() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        if (value.getPresenceRssi() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getPresenceRssi());
        }
        if (value.getFastScanRssi() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getFastScanRssi());
        }
        if (value.getActionRssi() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getActionRssi());
        }
        // Text fields follow the same rule with bindString when a value is present and bindNull
        // otherwise, so the column holds exactly the string the entity carried.
        if (value.getBLEOfflineGuid() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getBLEOfflineGuid());
        }
        // The second three-state flag uses its own temporary so the two conversions cannot mix;
        // true, false and null become 1, 0 and NULL at index 9.
        final Integer _tmp_1;
        if (value.getNCBLEIntentRequired() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getNCBLEIntentRequired() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_1);
        }
        if (value.getSensitivity() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getSensitivity());
        }
        if (value.getVObjectID() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getVObjectID());
        }
        if (value.getBuildingId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getBuildingId());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getDescription());
        }
        if (value.getReaderDesignator() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getReaderDesignator());
        }
        if (value.getFloorDescription() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getFloorDescription());
        }
        if (value.getLockType() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getLockType());
        }
        if (value.getSerialNumber() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getSerialNumber());
        }
        if (value.getReaderNumber() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getReaderNumber());
        }
        if (value.getRemoteUnlockMode() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, value.getRemoteUnlockMode());
        }
        if (value.getFloorId() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, value.getFloorId());
        }
        if (value.getOwnerInstID() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, value.getOwnerInstID());
        }
        if (value.getTamperCredential() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getTamperCredential());
        }
        if (value.getDoorCredential() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getDoorCredential());
        }
        if (value.getWiegandCredentialBits() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindLong(24, value.getWiegandCredentialBits());
        }
        if (value.getReaderPublicKey() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getReaderPublicKey());
        }
        if (value.getReaderConfigType() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindLong(26, value.getReaderConfigType());
        }
        if (value.getManufacturerNumber() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getManufacturerNumber());
        }
        // These two values are bound without any null check, and the read methods likewise read
        // them without an isNull check, so both directions treat doorOpenTime and nonBLEReaderFlag
        // as always present.
        stmt.bindLong(28, value.getDoorOpenTime());
        stmt.bindLong(29, value.getNonBLEReaderFlag());
        // Index 30 is the last placeholder; its position must stay in step with the final column
        // named in the INSERT list, remoteUnlockSupport.
        if (value.getRemoteUnlockSupport() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindLong(30, value.getRemoteUnlockSupport());
        }
      }
    };
    // Geofence rows pair a building id with two coordinates, two radius integers and three text
    // fields, and like the reader adapter they replace any conflicting row.
    this.__insertionAdapterOfKSBuildingLocationNetworkData = new EntityInsertionAdapter<KSBuildingLocationNetworkData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `geofence` (`buildingId`,`latitude`,`longitude`,`buildingAddress`,`buildingNumber`,`iosRadius`,`androidRadius`,`emergencyNumber`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KSBuildingLocationNetworkData value) {
        if (value.getBuildingId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getBuildingId());
        }
        // Latitude and longitude use bindDouble so fractional values keep their precision in the
        // column; a null coordinate is stored as NULL, not as 0.0, and reads back as null.
        if (value.getLatitude() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindDouble(2, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.getLongitude());
        }
        if (value.getBuildingAddress() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBuildingAddress());
        }
        if (value.getBuildingNumber() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getBuildingNumber());
        }
        // The two radius fields are nullable integers bound independently, so one can be present
        // while the other is NULL.
        if (value.getIosRadius() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getIosRadius());
        }
        if (value.getAndroidRadius() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getAndroidRadius());
        }
        if (value.getEmergencyNumber() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getEmergencyNumber());
        }
      }
    };
    this.__insertionAdapterOfKSValidKeyNetworkData = new EntityInsertionAdapter<KSValidKeyNetworkData>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) replaces an id of 0 with NULL before insertion. An entity with id 0 stores
        // NULL in the id position, which never equals another row's id and so cannot replace
        // anything, while an entity with id 7 stores 7 and replaces any row already holding 7.
        return "INSERT OR REPLACE INTO `keys` (`id`,`bleKey`,`validDate`,`readerId`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KSValidKeyNetworkData value) {
        // The id is bound as a number with no null check; the special case of 0 is resolved by
        // nullif in the SQL rather than in Java.
        stmt.bindLong(1, value.getId());
        if (value.getBleKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBleKey());
        }
        if (value.getValidDate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getValidDate());
        }
        if (value.getReaderId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getReaderId());
        }
      }
    };
    this.__insertionAdapterOfKSElevatorBuildingData = new EntityInsertionAdapter<KSElevatorBuildingData>(__db) {
      @Override
      public String createQuery() {
        // Three-column building row written with insert-or-replace; its default flag is always
        // written as 0 or 1, never NULL.
        return "INSERT OR REPLACE INTO `elevator_building` (`buildingId`,`buildingNumber`,`isDefaultBuilding`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KSElevatorBuildingData value) {
        if (value.getBuildingId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getBuildingId());
        }
        if (value.getBuildingNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBuildingNumber());
        }
        // isDefaultBuilding is a primitive boolean, so there is no null branch: true binds 1 and
        // false binds 0.
        final int _tmp;
        _tmp = value.isDefaultBuilding() ? 1 : 0;
        stmt.bindLong(3, _tmp);
      }
    };
    this.__insertionAdapterOfKSElevatorFloorData = new EntityInsertionAdapter<KSElevatorFloorData>(__db) {
      @Override
      public String createQuery() {
        // Eight-column floor row written with insert-or-replace; floorId is bound first and is
        // also the key the update adapter below uses in its WHERE clause.
        return "INSERT OR REPLACE INTO `elevator_floor` (`floorId`,`buildingId`,`floorCode`,`buttonLabel`,`floorNumber`,`elevatorType`,`isDefaultFloor`,`isDefaultDownFloor`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KSElevatorFloorData value) {
        if (value.getFloorId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getFloorId());
        }
        if (value.getBuildingId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getBuildingId());
        }
        if (value.getFloorCode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFloorCode());
        }
        if (value.getButtonLabel() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getButtonLabel());
        }
        if (value.getFloorNumber() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getFloorNumber());
        }
        if (value.getElevatorType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getElevatorType());
        }
        // Flags bound here are always 0 or 1. That is what lets
        // getPreviousDefaultFloorForBuildingID find floors marked true with the plain equality
        // test isDefaultFloor = 1.
        final int _tmp;
        _tmp = value.isDefaultFloor() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        // isDefaultDownFloor follows the same 0/1 encoding in its own temporary and fills the last
        // placeholder, index 8.
        final int _tmp_1;
        _tmp_1 = value.isDefaultDownFloor() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
      }
    };
    this.__insertionAdapterOfKSReaderInstSubscriptionNetworkData = new EntityInsertionAdapter<KSReaderInstSubscriptionNetworkData>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT stops this statement on a constraint conflict and makes the insert throw.
        // Inside insertReaderInstSubscription that exception skips setTransactionSuccessful, so
        // rows from the same list that were already inserted are rolled back as well.
        return "INSERT OR ABORT INTO `reader_inst_subscription` (`id`,`buildingId`,`instId`,`moduleId`,`moduleName`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KSReaderInstSubscriptionNetworkData value) {
        // A null subscription id binds NULL at index 1; whether such a row is accepted depends on
        // the table's constraints, not on any check in this method.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getBuildingId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getBuildingId());
        }
        if (value.getInstId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getInstId());
        }
        if (value.getModuleId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getModuleId());
        }
        if (value.getModuleName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getModuleName());
        }
      }
    };
    this.__insertionAdapterOfKSEncryptionCredentialsGUID = new EntityInsertionAdapter<KSEncryptionCredentialsGUID>(__db) {
      @Override
      public String createQuery() {
        // Same nullif handling as the key table: an id of 0 is stored as NULL and so never
        // collides with an existing row, while any other id replaces the row already holding it.
        return "INSERT OR REPLACE INTO `encryption_guid` (`id`,`sourceGuid`,`obfuscatedGuid`,`enterpriseId`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KSEncryptionCredentialsGUID value) {
        // The id is bound unconditionally; sourceGuid, the second GUID text and enterpriseId are
        // nullable and take the bindNull branch when absent.
        stmt.bindLong(1, value.getId());
        if (value.getSourceGuid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSourceGuid());
        }
        if (value.getObfuscatedGuid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getObfuscatedGuid());
        }
        if (value.getEnterpriseId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getEnterpriseId());
        }
      }
    };
    this.__insertionAdapterOfKSCardDetailsNetworkData = new EntityInsertionAdapter<KSCardDetailsNetworkData>(__db) {
      @Override
      public String createQuery() {
        // Card rows have no nullif column; all seven values come straight from the entity, and
        // which of them triggers a replacement depends on the table's key and unique constraints.
        return "INSERT OR REPLACE INTO `card_details` (`externalNumber`,`cardId`,`virtualCard`,`cardFormatId`,`cityCode`,`offlineCode`,`cardNumber`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KSCardDetailsNetworkData value) {
        // externalNumber, cardId and virtualCard are text while the other four are integers; the
        // card lookup by format later matches on cardFormatId, bound here at index 4.
        if (value.getExternalNumber() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getExternalNumber());
        }
        if (value.getCardID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCardID());
        }
        if (value.getVirtualCard() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getVirtualCard());
        }
        if (value.getCardFormatId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getCardFormatId());
        }
        if (value.getCityCode() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getCityCode());
        }
        if (value.getOfflineCode() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getOfflineCode());
        }
        if (value.getCardNumber() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getCardNumber());
        }
      }
    };
    this.__insertionAdapterOfKSAllegionCredentialData = new EntityInsertionAdapter<KSAllegionCredentialData>(__db) {
      @Override
      public String createQuery() {
        // Credential rows are written per reader with insert-or-replace; readerId is the first
        // column and is what the per-reader credential delete and read select on.
        return "INSERT OR REPLACE INTO `allegion_credential_details` (`readerId`,`lockSerialNumber`,`tempKey`,`allegionSecurityToken`,`tempKeyExpire`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KSAllegionCredentialData value) {
        // readerId is bound unconditionally as a number, so every credential row written through
        // this adapter carries a numeric readerId that the per-reader delete can match exactly.
        stmt.bindLong(1, value.getReaderId());
        if (value.getLockSerialNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLockSerialNumber());
        }
        if (value.getTempKey() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTempKey());
        }
        if (value.getAllegionSecurityToken() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAllegionSecurityToken());
        }
        if (value.getTempKeyExpire() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTempKeyExpire());
        }
      }
    };
    this.__insertionAdapterOfKSAllegionLockTourData = new EntityInsertionAdapter<KSAllegionLockTourData>(__db) {
      @Override
      public String createQuery() {
        // Thirteen-column tour row. crSch is not a plain field but a list serialized by the
        // converter before binding, and readerId fills the final placeholder.
        return "INSERT OR REPLACE INTO `allegion_lock_tour` (`usrID`,`adaEn`,`actDtTm`,`expDtTm`,`fnctn`,`crSch`,`primeCr`,`prCrTyp`,`scndCr`,`scndCrTyp`,`activeDtTM`,`expiryDtTM`,`readerId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KSAllegionLockTourData value) {
        // usrID and adaEn are bound as numbers with no null branch; the tour read methods likewise
        // pass getInt results straight into the setters.
        stmt.bindLong(1, value.getUsrID());
        stmt.bindLong(2, value.getAdaEn());
        if (value.getActDtTm() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getActDtTm());
        }
        if (value.getExpDtTm() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getExpDtTm());
        }
        if (value.getFnctn() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFnctn());
        }
        // The converter turns the schedule list into text. If it returns null the column gets
        // NULL, otherwise the text is stored; reading it back runs the opposite conversion through
        // the same converter instance.
        final String _tmp;
        _tmp = __kSCredentialScheduleConverter.fromCredentialScheduleList(value.getCrSch());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        if (value.getPrimeCr() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPrimeCr());
        }
        if (value.getPrCrTyp() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPrCrTyp());
        }
        if (value.getScndCr() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getScndCr());
        }
        if (value.getScndCrTyp() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getScndCrTyp());
        }
        if (value.getActiveDtTM() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getActiveDtTM());
        }
        if (value.getExpiryDtTM() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getExpiryDtTM());
        }
        // readerId at index 13 is bound unconditionally; the per-reader tour delete and the
        // per-reader tour read both select rows by this value.
        stmt.bindLong(13, value.getReaderId());
      }
    };
    this.__insertionAdapterOfKSAllegionSecurityTokenData = new EntityInsertionAdapter<KSAllegionSecurityTokenData>(__db) {
      @Override
      public String createQuery() {
        // Token rows take an id through nullif like keys and GUIDs, so an id of 0 is stored as
        // NULL. Each token also carries a text access time and a separate numeric millisecond
        // value.
        return "INSERT OR REPLACE INTO `allegion_security_token` (`id`,`accessTime`,`allegionSecurityToken`,`accessTimeInMilliseconds`,`readerId`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KSAllegionSecurityTokenData value) {
        stmt.bindLong(1, value.getId());
        if (value.getAccessTime() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAccessTime());
        }
        if (value.getAllegionSecurityToken() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAllegionSecurityToken());
        }
        // accessTimeInMilliseconds and readerId are bound as numbers with no null branch; the
        // token read method reads them back with getLong and getInt.
        stmt.bindLong(4, value.getAccessTimeInMilliseconds());
        stmt.bindLong(5, value.getReaderId());
      }
    };
    this.__insertionAdapterOfKSAllegionCipherData = new EntityInsertionAdapter<KSAllegionCipherData>(__db) {
      @Override
      public String createQuery() {
        // Two-column cipher row; an id of 0 becomes NULL through nullif, and any other id replaces
        // the row already holding it.
        return "INSERT OR REPLACE INTO `allegion_cipher` (`id`,`value`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KSAllegionCipherData value) {
        stmt.bindLong(1, value.getId());
        if (value.getValue() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getValue());
        }
      }
    };
    // handle() on this adapter binds one entity, runs this UPDATE once and returns the number of
    // rows it changed.
    this.__updateAdapterOfKSElevatorFloorData = new EntityDeletionOrUpdateAdapter<KSElevatorFloorData>(__db) {
      @Override
      public String createQuery() {
        // Nine placeholders: eight for the SET list and one for the WHERE key. OR ABORT means a
        // constraint conflict during the update throws instead of silently skipping the row.
        return "UPDATE OR ABORT `elevator_floor` SET `floorId` = ?,`buildingId` = ?,`floorCode` = ?,`buttonLabel` = ?,`floorNumber` = ?,`elevatorType` = ?,`isDefaultFloor` = ?,`isDefaultDownFloor` = ? WHERE `floorId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KSElevatorFloorData value) {
        // floorId is bound twice, here in the SET list and again at index 9 for the WHERE clause,
        // so the row keeps its id while being located by it.
        if (value.getFloorId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getFloorId());
        }
        if (value.getBuildingId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getBuildingId());
        }
        if (value.getFloorCode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFloorCode());
        }
        if (value.getButtonLabel() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getButtonLabel());
        }
        if (value.getFloorNumber() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getFloorNumber());
        }
        if (value.getElevatorType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getElevatorType());
        }
        final int _tmp;
        _tmp = value.isDefaultFloor() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isDefaultDownFloor() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        // If floorId is null the WHERE clause compares against NULL, which is never true in SQL,
        // so no row is updated and handle returns 0.
        if (value.getFloorId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getFloorId());
        }
      }
    };
    // Clears the whole readers table; there is no WHERE clause, and key, geofence and the other
    // tables are left untouched.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM readers";
        return _query;
      }
    };
    // Clears every geofence row in one statement, reused by deleteAllGeoFencedata on each call.
    this.__preparedStmtOfDeleteAllGeoFencedata = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM geofence";
        return _query;
      }
    };
    // Clears every stored key for every reader; afterwards getKeysData and getKeysByReaderId both
    // return empty lists.
    this.__preparedStmtOfDeleteAllKeys = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM keys";
        return _query;
      }
    };
    // The single placeholder is bound per call with the reader id. The SQL text itself never
    // changes, which is what allows one compiled statement to be shared across calls.
    this.__preparedStmtOfDeleteAllegionCredentialDataByReaderId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM allegion_credential_details WHERE readerId = ?";
        return _query;
      }
    };
    // Per-reader tour delete using exact equality on readerId, whereas the per-reader tour read
    // selects with LIKE.
    this.__preparedStmtOfDeleteAllegionLockTourDataByReaderId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM allegion_lock_tour WHERE readerId = ?";
        return _query;
      }
    };
    // Unfiltered credential delete, the table-wide counterpart of the per-reader credential
    // statement above.
    this.__preparedStmtOfDeleteAllegionCredentialData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM allegion_credential_details";
        return _query;
      }
    };
    // Table-wide tour delete, the counterpart of the per-reader tour statement above.
    this.__preparedStmtOfDeleteAllegionLockTourData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM allegion_lock_tour";
        return _query;
      }
    };
    // Clears every security token. The class has no per-reader token delete, so the tokens of one
    // reader cannot be removed on their own through this class.
    this.__preparedStmtOfDeleteAllegionSecurityTokenData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM allegion_security_token";
        return _query;
      }
    };
    // Clears every card row; used by deleteCardDetails.
    this.__preparedStmtOfDeleteCardDetails = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM card_details";
        return _query;
      }
    };
  }

  /**
   * Inserts or replaces one reader inside its own transaction. If binding or execution throws, the
   * transaction ends without being marked successful and nothing from this call is kept.
   */
  @Override
  public void insert(final KSReaderNetworkData reader) {
    // Throws if called from a coroutine context inherited from a suspending transaction that this
    // thread is not part of; otherwise it does nothing and the blocking transaction below
    // proceeds.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfKSReaderNetworkData.insert(reader);
      // Marked successful only after the insert returns; endTransaction in finally then commits,
      // or rolls back when an exception skipped this line.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes the whole list in one transaction: either every reader is stored or, if any row throws,
   * none are. An empty list executes no insert and commits an empty transaction.
   */
  @Override
  public void insertAll(final List<KSReaderNetworkData> readers) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfKSReaderNetworkData.insert(readers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Uses the same insert-or-replace adapter as insert, so a reader absent from the table is added
   * rather than ignored, and an existing one is replaced as a whole row rather than patched field
   * by field; null fields overwrite stored values.
   */
  @Override
  public void updateReaderInstance(final KSReaderNetworkData reader) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfKSReaderNetworkData.insert(reader);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Stores every building location in one transaction; rows that collide with stored ones on a key
   * are replaced, and a failure anywhere discards the whole list.
   */
  @Override
  public void insertBuildingsData(final List<KSBuildingLocationNetworkData> buildingsData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfKSBuildingLocationNetworkData.insert(buildingsData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Stores keys in one transaction. Items with id 0 get NULL for the id through nullif, so they
   * are added as rows of their own instead of replacing a stored row.
   */
  @Override
  public void insertKeysData(final List<KSValidKeyNetworkData> validKeysData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfKSValidKeyNetworkData.insert(validKeysData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes elevator building rows in one transaction; each row's default flag is stored as 0 or 1,
   * and colliding rows are replaced.
   */
  @Override
  public void insertElevatorBuildingDetails(final List<KSElevatorBuildingData> elevatorBuildingData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfKSElevatorBuildingData.insert(elevatorBuildingData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes elevator floors in one transaction with insert-or-replace; this is the bulk insert
   * path, while updateDefaultFloor changes one existing floor and reports whether it found it.
   */
  @Override
  public void insertElevatorFloorDetails(final List<KSElevatorFloorData> elevatorFloorData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfKSElevatorFloorData.insert(elevatorFloorData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * All-or-nothing insert of subscriptions. Because the adapter aborts on conflict, a single
   * duplicate inside the list, or one matching an already stored row, throws and rolls back every
   * row this call inserted.
   */
  @Override
  public void insertReaderInstSubscription(final List<KSReaderInstSubscriptionNetworkData> readerInstSubscription) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfKSReaderInstSubscriptionNetworkData.insert(readerInstSubscription);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Stores GUID records in one transaction with the same id-0 handling as keys.
   */
  @Override
  public void insertEncryptionCredentialsGUID(final List<KSEncryptionCredentialsGUID> encryptionCredentialsGUID) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfKSEncryptionCredentialsGUID.insert(encryptionCredentialsGUID);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Single-card variant; it shares the card adapter with insertCardDetails, so both replace
   * conflicting rows in the same way.
   */
  @Override
  public void insertCardDetail(final KSCardDetailsNetworkData cardDetail) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfKSCardDetailsNetworkData.insert(cardDetail);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * List variant of the card insert, committing all cards together or none of them.
   */
  @Override
  public void insertCardDetails(final List<KSCardDetailsNetworkData> cardDetails) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfKSCardDetailsNetworkData.insert(cardDetails);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Stores credential rows for one or more readers together; an item that collides with a stored
   * row on a key replaces it.
   */
  @Override
  public void insertAllegionTouringCredentialData(
      final List<KSAllegionCredentialData> credentialDetails) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfKSAllegionCredentialData.insert(credentialDetails);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Each tour item's schedule list goes through the converter during binding, so an exception from
   * the converter also rolls back the whole list.
   */
  @Override
  public void insertAllegionLockTourData(final List<KSAllegionLockTourData> tourDetails) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfKSAllegionLockTourData.insert(tourDetails);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Stores security tokens in one transaction; they are removed again only by
   * deleteAllegionSecurityTokenData, which clears all of them at once.
   */
  @Override
  public void insertAllegionSecurityTokenData(
      final List<KSAllegionSecurityTokenData> securityTokenDetails) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfKSAllegionSecurityTokenData.insert(securityTokenDetails);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Stores one cipher record in its own transaction; getAllegionCipherData later returns every
   * stored cipher row, not only this one.
   */
  @Override
  public void insertAllegionCipherData(final KSAllegionCipherData cipherDetail) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfKSAllegionCipherData.insert(cipherDetail);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites one floor row matched by floorId and returns the number of rows changed: 1 when a
   * floor with id 7 exists and floorId is 7, 0 when no row has that id or floorId is null.
   */
  @Override
  public int updateDefaultFloor(final KSElevatorFloorData floor) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the affected-row count of this single execution; _total holds it so the
      // value survives to the return below.
      _total +=__updateAdapterOfKSElevatorFloorData.handle(floor);
      __db.setTransactionSuccessful();
      // The return happens inside try; finally still runs endTransaction, which commits because
      // success was set just before, and only then does the caller receive the count.
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes every reader and returns how many rows went, for example 5 with five stored readers
   * and 0 on an empty table.
   */
  @Override
  public int deleteAll() {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the cached compiled DELETE, or a fresh one if the cached one is in use by
    // another call; it is matched by the release in finally so the shared slot is freed on every
    // exit path.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows the DELETE removed, which becomes the
      // method's result.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Release runs after endTransaction, so the statement goes back to the shared slot only once
      // the transaction has finished, including when execution threw.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Clears all geofence rows and reports the count, following the same acquire, transaction and
   * release order as deleteAll.
   */
  @Override
  public int deleteAllGeoFencedata() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllGeoFencedata.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllGeoFencedata.release(_stmt);
    }
  }

  /**
   * Clears all keys and reports the count; keys of every reader go, not only those of one reader.
   */
  @Override
  public int deleteAllKeys() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllKeys.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllKeys.release(_stmt);
    }
  }

  /**
   * Removes the credential rows of one reader. Unlike deleteAll it returns nothing, so callers
   * cannot tell whether any row matched.
   */
  @Override
  public void deleteAllegionCredentialDataByReaderId(final int readerId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllegionCredentialDataByReaderId.acquire();
    int _argIndex = 1;
    // Bound before the transaction starts. The acquired statement belongs to this call until
    // release, so another caller cannot change the bound id in between.
    _stmt.bindLong(_argIndex, readerId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllegionCredentialDataByReaderId.release(_stmt);
    }
  }

  /**
   * Removes one reader's tour rows with an exact equality match on readerId; the row count from
   * execution is discarded.
   */
  @Override
  public void deleteAllegionLockTourDataByReaderId(final int readerId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllegionLockTourDataByReaderId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, readerId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllegionLockTourDataByReaderId.release(_stmt);
    }
  }

  /**
   * Empties the credential table for all readers in one statement, returning nothing.
   */
  @Override
  public void deleteAllegionCredentialData() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllegionCredentialData.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllegionCredentialData.release(_stmt);
    }
  }

  /**
   * Empties the tour table for all readers in one statement, returning nothing.
   */
  @Override
  public void deleteAllegionLockTourData() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllegionLockTourData.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllegionLockTourData.release(_stmt);
    }
  }

  /**
   * Empties the security token table, the only way this class removes tokens.
   */
  @Override
  public void deleteAllegionSecurityTokenData() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllegionSecurityTokenData.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllegionSecurityTokenData.release(_stmt);
    }
  }

  /**
   * Empties the card table; afterwards getCardDetailsList returns an empty list and
   * getCardDetailsByCardFormatId returns null.
   */
  @Override
  public void deleteCardDetails() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCardDetails.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteCardDetails.release(_stmt);
    }
  }

  /**
   * Loads every reader row into new entity objects, one per row, in whatever order SQLite returns
   * them, since the query has no ORDER BY.
   */
  @Override
  public List<KSReaderNetworkData> getReadersData() {
    final String _sql = "SELECT * FROM readers";
    // Takes a pooled query object with zero argument slots; it goes back to the pool through
    // release in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor into memory and without a cancellation signal, so
    // the cursor stays open until the finally block closes it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, and reused for every row. A
      // renamed or missing column makes getColumnIndexOrThrow throw here instead of the loop
      // reading the wrong data.
      final int _cursorIndexOfReaderId = CursorUtil.getColumnIndexOrThrow(_cursor, "readerId");
      final int _cursorIndexOfReaderType = CursorUtil.getColumnIndexOrThrow(_cursor, "readerType");
      final int _cursorIndexOfCompanyID = CursorUtil.getColumnIndexOrThrow(_cursor, "companyID");
      final int _cursorIndexOfIsAssigned = CursorUtil.getColumnIndexOrThrow(_cursor, "isAssigned");
      final int _cursorIndexOfPresenceRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "presenceRssi");
      final int _cursorIndexOfFastScanRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "fastScanRssi");
      final int _cursorIndexOfActionRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "actionRssi");
      final int _cursorIndexOfBLEOfflineGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "bLEOfflineGuid");
      final int _cursorIndexOfNCBLEIntentRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "nCBLEIntentRequired");
      final int _cursorIndexOfSensitivity = CursorUtil.getColumnIndexOrThrow(_cursor, "sensitivity");
      final int _cursorIndexOfVObjectID = CursorUtil.getColumnIndexOrThrow(_cursor, "vObjectID");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "buildingId");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfReaderDesignator = CursorUtil.getColumnIndexOrThrow(_cursor, "readerDesignator");
      final int _cursorIndexOfFloorDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "floorDescription");
      final int _cursorIndexOfLockType = CursorUtil.getColumnIndexOrThrow(_cursor, "lockType");
      final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNumber");
      final int _cursorIndexOfReaderNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "readerNumber");
      final int _cursorIndexOfRemoteUnlockMode = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteUnlockMode");
      final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floorId");
      final int _cursorIndexOfOwnerInstID = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerInstID");
      final int _cursorIndexOfTamperCredential = CursorUtil.getColumnIndexOrThrow(_cursor, "tamperCredential");
      final int _cursorIndexOfDoorCredential = CursorUtil.getColumnIndexOrThrow(_cursor, "doorCredential");
      final int _cursorIndexOfWiegandCredentialBits = CursorUtil.getColumnIndexOrThrow(_cursor, "wiegandCredentialBits");
      final int _cursorIndexOfReaderPublicKey = CursorUtil.getColumnIndexOrThrow(_cursor, "readerPublicKey");
      final int _cursorIndexOfReaderConfigType = CursorUtil.getColumnIndexOrThrow(_cursor, "readerConfigType");
      final int _cursorIndexOfManufacturerNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturerNumber");
      final int _cursorIndexOfDoorOpenTime = CursorUtil.getColumnIndexOrThrow(_cursor, "doorOpenTime");
      final int _cursorIndexOfNonBLEReaderFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "nonBLEReaderFlag");
      final int _cursorIndexOfRemoteUnlockSupport = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteUnlockSupport");
      // Sized from the row count so the list does not grow while filling; with no rows the method
      // returns an empty list, never null.
      final List<KSReaderNetworkData> _result = new ArrayList<KSReaderNetworkData>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row exactly once and
      // the loop ends when it returns false.
      while (_cursor.moveToNext()) {
        final KSReaderNetworkData _item;
        _item = new KSReaderNetworkData();
        // Each nullable column is checked with isNull first, so a NULL readerId becomes a null
        // Integer on the entity instead of being read through getInt.
        final Integer _tmpReaderId;
        if (_cursor.isNull(_cursorIndexOfReaderId)) {
          _tmpReaderId = null;
        } else {
          _tmpReaderId = _cursor.getInt(_cursorIndexOfReaderId);
        }
        _item.setReaderId(_tmpReaderId);
        final Integer _tmpReaderType;
        if (_cursor.isNull(_cursorIndexOfReaderType)) {
          _tmpReaderType = null;
        } else {
          _tmpReaderType = _cursor.getInt(_cursorIndexOfReaderType);
        }
        _item.setReaderType(_tmpReaderType);
        final Integer _tmpCompanyID;
        if (_cursor.isNull(_cursorIndexOfCompanyID)) {
          _tmpCompanyID = null;
        } else {
          _tmpCompanyID = _cursor.getInt(_cursorIndexOfCompanyID);
        }
        _item.setCompanyID(_tmpCompanyID);
        final Boolean _tmpIsAssigned;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsAssigned)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsAssigned);
        }
        // Decodes the three-state flag: NULL gives null, 0 gives false and any other number gives
        // true, so a stored 2 would also read as true.
        _tmpIsAssigned = _tmp == null ? null : _tmp != 0;
        _item.setIsAssigned(_tmpIsAssigned);
        final Integer _tmpPresenceRssi;
        if (_cursor.isNull(_cursorIndexOfPresenceRssi)) {
          _tmpPresenceRssi = null;
        } else {
          _tmpPresenceRssi = _cursor.getInt(_cursorIndexOfPresenceRssi);
        }
        _item.setPresenceRssi(_tmpPresenceRssi);
        final Integer _tmpFastScanRssi;
        if (_cursor.isNull(_cursorIndexOfFastScanRssi)) {
          _tmpFastScanRssi = null;
        } else {
          _tmpFastScanRssi = _cursor.getInt(_cursorIndexOfFastScanRssi);
        }
        _item.setFastScanRssi(_tmpFastScanRssi);
        final Integer _tmpActionRssi;
        if (_cursor.isNull(_cursorIndexOfActionRssi)) {
          _tmpActionRssi = null;
        } else {
          _tmpActionRssi = _cursor.getInt(_cursorIndexOfActionRssi);
        }
        _item.setActionRssi(_tmpActionRssi);
        final String _tmpBLEOfflineGuid;
        if (_cursor.isNull(_cursorIndexOfBLEOfflineGuid)) {
          _tmpBLEOfflineGuid = null;
        } else {
          _tmpBLEOfflineGuid = _cursor.getString(_cursorIndexOfBLEOfflineGuid);
        }
        _item.setBLEOfflineGuid(_tmpBLEOfflineGuid);
        final Boolean _tmpNCBLEIntentRequired;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfNCBLEIntentRequired)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfNCBLEIntentRequired);
        }
        // The second flag is decoded by the same rule as isAssigned: NULL to null, 0 to false,
        // anything else to true.
        _tmpNCBLEIntentRequired = _tmp_1 == null ? null : _tmp_1 != 0;
        _item.setNCBLEIntentRequired(_tmpNCBLEIntentRequired);
        final Integer _tmpSensitivity;
        if (_cursor.isNull(_cursorIndexOfSensitivity)) {
          _tmpSensitivity = null;
        } else {
          _tmpSensitivity = _cursor.getInt(_cursorIndexOfSensitivity);
        }
        _item.setSensitivity(_tmpSensitivity);
        final Integer _tmpVObjectID;
        if (_cursor.isNull(_cursorIndexOfVObjectID)) {
          _tmpVObjectID = null;
        } else {
          _tmpVObjectID = _cursor.getInt(_cursorIndexOfVObjectID);
        }
        _item.setVObjectID(_tmpVObjectID);
        final Integer _tmpBuildingId;
        if (_cursor.isNull(_cursorIndexOfBuildingId)) {
          _tmpBuildingId = null;
        } else {
          _tmpBuildingId = _cursor.getInt(_cursorIndexOfBuildingId);
        }
        _item.setBuildingId(_tmpBuildingId);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final String _tmpReaderDesignator;
        if (_cursor.isNull(_cursorIndexOfReaderDesignator)) {
          _tmpReaderDesignator = null;
        } else {
          _tmpReaderDesignator = _cursor.getString(_cursorIndexOfReaderDesignator);
        }
        _item.setReaderDesignator(_tmpReaderDesignator);
        final String _tmpFloorDescription;
        if (_cursor.isNull(_cursorIndexOfFloorDescription)) {
          _tmpFloorDescription = null;
        } else {
          _tmpFloorDescription = _cursor.getString(_cursorIndexOfFloorDescription);
        }
        _item.setFloorDescription(_tmpFloorDescription);
        final String _tmpLockType;
        if (_cursor.isNull(_cursorIndexOfLockType)) {
          _tmpLockType = null;
        } else {
          _tmpLockType = _cursor.getString(_cursorIndexOfLockType);
        }
        _item.setLockType(_tmpLockType);
        final String _tmpSerialNumber;
        if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
          _tmpSerialNumber = null;
        } else {
          _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
        }
        _item.setSerialNumber(_tmpSerialNumber);
        final String _tmpReaderNumber;
        if (_cursor.isNull(_cursorIndexOfReaderNumber)) {
          _tmpReaderNumber = null;
        } else {
          _tmpReaderNumber = _cursor.getString(_cursorIndexOfReaderNumber);
        }
        _item.setReaderNumber(_tmpReaderNumber);
        final Integer _tmpRemoteUnlockMode;
        if (_cursor.isNull(_cursorIndexOfRemoteUnlockMode)) {
          _tmpRemoteUnlockMode = null;
        } else {
          _tmpRemoteUnlockMode = _cursor.getInt(_cursorIndexOfRemoteUnlockMode);
        }
        _item.setRemoteUnlockMode(_tmpRemoteUnlockMode);
        final Integer _tmpFloorId;
        if (_cursor.isNull(_cursorIndexOfFloorId)) {
          _tmpFloorId = null;
        } else {
          _tmpFloorId = _cursor.getInt(_cursorIndexOfFloorId);
        }
        _item.setFloorId(_tmpFloorId);
        final Integer _tmpOwnerInstID;
        if (_cursor.isNull(_cursorIndexOfOwnerInstID)) {
          _tmpOwnerInstID = null;
        } else {
          _tmpOwnerInstID = _cursor.getInt(_cursorIndexOfOwnerInstID);
        }
        _item.setOwnerInstID(_tmpOwnerInstID);
        final String _tmpTamperCredential;
        if (_cursor.isNull(_cursorIndexOfTamperCredential)) {
          _tmpTamperCredential = null;
        } else {
          _tmpTamperCredential = _cursor.getString(_cursorIndexOfTamperCredential);
        }
        _item.setTamperCredential(_tmpTamperCredential);
        final String _tmpDoorCredential;
        if (_cursor.isNull(_cursorIndexOfDoorCredential)) {
          _tmpDoorCredential = null;
        } else {
          _tmpDoorCredential = _cursor.getString(_cursorIndexOfDoorCredential);
        }
        _item.setDoorCredential(_tmpDoorCredential);
        final Integer _tmpWiegandCredentialBits;
        if (_cursor.isNull(_cursorIndexOfWiegandCredentialBits)) {
          _tmpWiegandCredentialBits = null;
        } else {
          _tmpWiegandCredentialBits = _cursor.getInt(_cursorIndexOfWiegandCredentialBits);
        }
        _item.setWiegandCredentialBits(_tmpWiegandCredentialBits);
        final String _tmpReaderPublicKey;
        if (_cursor.isNull(_cursorIndexOfReaderPublicKey)) {
          _tmpReaderPublicKey = null;
        } else {
          _tmpReaderPublicKey = _cursor.getString(_cursorIndexOfReaderPublicKey);
        }
        _item.setReaderPublicKey(_tmpReaderPublicKey);
        final Integer _tmpReaderConfigType;
        if (_cursor.isNull(_cursorIndexOfReaderConfigType)) {
          _tmpReaderConfigType = null;
        } else {
          _tmpReaderConfigType = _cursor.getInt(_cursorIndexOfReaderConfigType);
        }
        _item.setReaderConfigType(_tmpReaderConfigType);
        final String _tmpManufacturerNumber;
        if (_cursor.isNull(_cursorIndexOfManufacturerNumber)) {
          _tmpManufacturerNumber = null;
        } else {
          _tmpManufacturerNumber = _cursor.getString(_cursorIndexOfManufacturerNumber);
        }
        _item.setManufacturerNumber(_tmpManufacturerNumber);
        // doorOpenTime and nonBLEReaderFlag are read with getLong and getInt without an isNull
        // check, matching the insert adapter, which binds them unconditionally.
        final long _tmpDoorOpenTime;
        _tmpDoorOpenTime = _cursor.getLong(_cursorIndexOfDoorOpenTime);
        _item.setDoorOpenTime(_tmpDoorOpenTime);
        final int _tmpNonBLEReaderFlag;
        _tmpNonBLEReaderFlag = _cursor.getInt(_cursorIndexOfNonBLEReaderFlag);
        _item.setNonBLEReaderFlag(_tmpNonBLEReaderFlag);
        final Integer _tmpRemoteUnlockSupport;
        if (_cursor.isNull(_cursorIndexOfRemoteUnlockSupport)) {
          _tmpRemoteUnlockSupport = null;
        } else {
          _tmpRemoteUnlockSupport = _cursor.getInt(_cursorIndexOfRemoteUnlockSupport);
        }
        _item.setRemoteUnlockSupport(_tmpRemoteUnlockSupport);
        _result.add(_item);
      }
      // Returned fully built; the cursor is closed in finally before the caller sees the list, and
      // no entity keeps a reference to it.
      return _result;
    } finally {
      // Cursor close and statement release run on every exit path, including when a column lookup
      // throws before any row is read.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Fetches one reader by id and returns null rather than throwing when no row matches.
   */
  @Override
  public KSReaderNetworkData getReaderDataByReaderId(final int readerId) {
    // LIKE compares the text form of both sides. With an integer argument the pattern holds only
    // digits and possibly a minus sign, never a wildcard, so readerId 12 matches only 12 and not
    // 112 or 120.
    final String _sql = "SELECT * FROM readers WHERE readerId Like ?";
    // Pooled query with one argument slot, filled by the bind below before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, readerId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfReaderId = CursorUtil.getColumnIndexOrThrow(_cursor, "readerId");
      final int _cursorIndexOfReaderType = CursorUtil.getColumnIndexOrThrow(_cursor, "readerType");
      final int _cursorIndexOfCompanyID = CursorUtil.getColumnIndexOrThrow(_cursor, "companyID");
      final int _cursorIndexOfIsAssigned = CursorUtil.getColumnIndexOrThrow(_cursor, "isAssigned");
      final int _cursorIndexOfPresenceRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "presenceRssi");
      final int _cursorIndexOfFastScanRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "fastScanRssi");
      final int _cursorIndexOfActionRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "actionRssi");
      final int _cursorIndexOfBLEOfflineGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "bLEOfflineGuid");
      final int _cursorIndexOfNCBLEIntentRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "nCBLEIntentRequired");
      final int _cursorIndexOfSensitivity = CursorUtil.getColumnIndexOrThrow(_cursor, "sensitivity");
      final int _cursorIndexOfVObjectID = CursorUtil.getColumnIndexOrThrow(_cursor, "vObjectID");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "buildingId");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfReaderDesignator = CursorUtil.getColumnIndexOrThrow(_cursor, "readerDesignator");
      final int _cursorIndexOfFloorDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "floorDescription");
      final int _cursorIndexOfLockType = CursorUtil.getColumnIndexOrThrow(_cursor, "lockType");
      final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNumber");
      final int _cursorIndexOfReaderNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "readerNumber");
      final int _cursorIndexOfRemoteUnlockMode = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteUnlockMode");
      final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floorId");
      final int _cursorIndexOfOwnerInstID = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerInstID");
      final int _cursorIndexOfTamperCredential = CursorUtil.getColumnIndexOrThrow(_cursor, "tamperCredential");
      final int _cursorIndexOfDoorCredential = CursorUtil.getColumnIndexOrThrow(_cursor, "doorCredential");
      final int _cursorIndexOfWiegandCredentialBits = CursorUtil.getColumnIndexOrThrow(_cursor, "wiegandCredentialBits");
      final int _cursorIndexOfReaderPublicKey = CursorUtil.getColumnIndexOrThrow(_cursor, "readerPublicKey");
      final int _cursorIndexOfReaderConfigType = CursorUtil.getColumnIndexOrThrow(_cursor, "readerConfigType");
      final int _cursorIndexOfManufacturerNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturerNumber");
      final int _cursorIndexOfDoorOpenTime = CursorUtil.getColumnIndexOrThrow(_cursor, "doorOpenTime");
      final int _cursorIndexOfNonBLEReaderFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "nonBLEReaderFlag");
      final int _cursorIndexOfRemoteUnlockSupport = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteUnlockSupport");
      final KSReaderNetworkData _result;
      // Only the first matching row is mapped; if several rows matched, the rest are ignored.
      if (_cursor.moveToFirst()) {
        _result = new KSReaderNetworkData();
        final Integer _tmpReaderId;
        if (_cursor.isNull(_cursorIndexOfReaderId)) {
          _tmpReaderId = null;
        } else {
          _tmpReaderId = _cursor.getInt(_cursorIndexOfReaderId);
        }
        _result.setReaderId(_tmpReaderId);
        final Integer _tmpReaderType;
        if (_cursor.isNull(_cursorIndexOfReaderType)) {
          _tmpReaderType = null;
        } else {
          _tmpReaderType = _cursor.getInt(_cursorIndexOfReaderType);
        }
        _result.setReaderType(_tmpReaderType);
        final Integer _tmpCompanyID;
        if (_cursor.isNull(_cursorIndexOfCompanyID)) {
          _tmpCompanyID = null;
        } else {
          _tmpCompanyID = _cursor.getInt(_cursorIndexOfCompanyID);
        }
        _result.setCompanyID(_tmpCompanyID);
        final Boolean _tmpIsAssigned;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsAssigned)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsAssigned);
        }
        _tmpIsAssigned = _tmp == null ? null : _tmp != 0;
        _result.setIsAssigned(_tmpIsAssigned);
        final Integer _tmpPresenceRssi;
        if (_cursor.isNull(_cursorIndexOfPresenceRssi)) {
          _tmpPresenceRssi = null;
        } else {
          _tmpPresenceRssi = _cursor.getInt(_cursorIndexOfPresenceRssi);
        }
        _result.setPresenceRssi(_tmpPresenceRssi);
        final Integer _tmpFastScanRssi;
        if (_cursor.isNull(_cursorIndexOfFastScanRssi)) {
          _tmpFastScanRssi = null;
        } else {
          _tmpFastScanRssi = _cursor.getInt(_cursorIndexOfFastScanRssi);
        }
        _result.setFastScanRssi(_tmpFastScanRssi);
        final Integer _tmpActionRssi;
        if (_cursor.isNull(_cursorIndexOfActionRssi)) {
          _tmpActionRssi = null;
        } else {
          _tmpActionRssi = _cursor.getInt(_cursorIndexOfActionRssi);
        }
        _result.setActionRssi(_tmpActionRssi);
        final String _tmpBLEOfflineGuid;
        if (_cursor.isNull(_cursorIndexOfBLEOfflineGuid)) {
          _tmpBLEOfflineGuid = null;
        } else {
          _tmpBLEOfflineGuid = _cursor.getString(_cursorIndexOfBLEOfflineGuid);
        }
        _result.setBLEOfflineGuid(_tmpBLEOfflineGuid);
        final Boolean _tmpNCBLEIntentRequired;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfNCBLEIntentRequired)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfNCBLEIntentRequired);
        }
        _tmpNCBLEIntentRequired = _tmp_1 == null ? null : _tmp_1 != 0;
        _result.setNCBLEIntentRequired(_tmpNCBLEIntentRequired);
        final Integer _tmpSensitivity;
        if (_cursor.isNull(_cursorIndexOfSensitivity)) {
          _tmpSensitivity = null;
        } else {
          _tmpSensitivity = _cursor.getInt(_cursorIndexOfSensitivity);
        }
        _result.setSensitivity(_tmpSensitivity);
        final Integer _tmpVObjectID;
        if (_cursor.isNull(_cursorIndexOfVObjectID)) {
          _tmpVObjectID = null;
        } else {
          _tmpVObjectID = _cursor.getInt(_cursorIndexOfVObjectID);
        }
        _result.setVObjectID(_tmpVObjectID);
        final Integer _tmpBuildingId;
        if (_cursor.isNull(_cursorIndexOfBuildingId)) {
          _tmpBuildingId = null;
        } else {
          _tmpBuildingId = _cursor.getInt(_cursorIndexOfBuildingId);
        }
        _result.setBuildingId(_tmpBuildingId);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _result.setDescription(_tmpDescription);
        final String _tmpReaderDesignator;
        if (_cursor.isNull(_cursorIndexOfReaderDesignator)) {
          _tmpReaderDesignator = null;
        } else {
          _tmpReaderDesignator = _cursor.getString(_cursorIndexOfReaderDesignator);
        }
        _result.setReaderDesignator(_tmpReaderDesignator);
        final String _tmpFloorDescription;
        if (_cursor.isNull(_cursorIndexOfFloorDescription)) {
          _tmpFloorDescription = null;
        } else {
          _tmpFloorDescription = _cursor.getString(_cursorIndexOfFloorDescription);
        }
        _result.setFloorDescription(_tmpFloorDescription);
        final String _tmpLockType;
        if (_cursor.isNull(_cursorIndexOfLockType)) {
          _tmpLockType = null;
        } else {
          _tmpLockType = _cursor.getString(_cursorIndexOfLockType);
        }
        _result.setLockType(_tmpLockType);
        final String _tmpSerialNumber;
        if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
          _tmpSerialNumber = null;
        } else {
          _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
        }
        _result.setSerialNumber(_tmpSerialNumber);
        final String _tmpReaderNumber;
        if (_cursor.isNull(_cursorIndexOfReaderNumber)) {
          _tmpReaderNumber = null;
        } else {
          _tmpReaderNumber = _cursor.getString(_cursorIndexOfReaderNumber);
        }
        _result.setReaderNumber(_tmpReaderNumber);
        final Integer _tmpRemoteUnlockMode;
        if (_cursor.isNull(_cursorIndexOfRemoteUnlockMode)) {
          _tmpRemoteUnlockMode = null;
        } else {
          _tmpRemoteUnlockMode = _cursor.getInt(_cursorIndexOfRemoteUnlockMode);
        }
        _result.setRemoteUnlockMode(_tmpRemoteUnlockMode);
        final Integer _tmpFloorId;
        if (_cursor.isNull(_cursorIndexOfFloorId)) {
          _tmpFloorId = null;
        } else {
          _tmpFloorId = _cursor.getInt(_cursorIndexOfFloorId);
        }
        _result.setFloorId(_tmpFloorId);
        final Integer _tmpOwnerInstID;
        if (_cursor.isNull(_cursorIndexOfOwnerInstID)) {
          _tmpOwnerInstID = null;
        } else {
          _tmpOwnerInstID = _cursor.getInt(_cursorIndexOfOwnerInstID);
        }
        _result.setOwnerInstID(_tmpOwnerInstID);
        final String _tmpTamperCredential;
        if (_cursor.isNull(_cursorIndexOfTamperCredential)) {
          _tmpTamperCredential = null;
        } else {
          _tmpTamperCredential = _cursor.getString(_cursorIndexOfTamperCredential);
        }
        _result.setTamperCredential(_tmpTamperCredential);
        final String _tmpDoorCredential;
        if (_cursor.isNull(_cursorIndexOfDoorCredential)) {
          _tmpDoorCredential = null;
        } else {
          _tmpDoorCredential = _cursor.getString(_cursorIndexOfDoorCredential);
        }
        _result.setDoorCredential(_tmpDoorCredential);
        final Integer _tmpWiegandCredentialBits;
        if (_cursor.isNull(_cursorIndexOfWiegandCredentialBits)) {
          _tmpWiegandCredentialBits = null;
        } else {
          _tmpWiegandCredentialBits = _cursor.getInt(_cursorIndexOfWiegandCredentialBits);
        }
        _result.setWiegandCredentialBits(_tmpWiegandCredentialBits);
        final String _tmpReaderPublicKey;
        if (_cursor.isNull(_cursorIndexOfReaderPublicKey)) {
          _tmpReaderPublicKey = null;
        } else {
          _tmpReaderPublicKey = _cursor.getString(_cursorIndexOfReaderPublicKey);
        }
        _result.setReaderPublicKey(_tmpReaderPublicKey);
        final Integer _tmpReaderConfigType;
        if (_cursor.isNull(_cursorIndexOfReaderConfigType)) {
          _tmpReaderConfigType = null;
        } else {
          _tmpReaderConfigType = _cursor.getInt(_cursorIndexOfReaderConfigType);
        }
        _result.setReaderConfigType(_tmpReaderConfigType);
        final String _tmpManufacturerNumber;
        if (_cursor.isNull(_cursorIndexOfManufacturerNumber)) {
          _tmpManufacturerNumber = null;
        } else {
          _tmpManufacturerNumber = _cursor.getString(_cursorIndexOfManufacturerNumber);
        }
        _result.setManufacturerNumber(_tmpManufacturerNumber);
        final long _tmpDoorOpenTime;
        _tmpDoorOpenTime = _cursor.getLong(_cursorIndexOfDoorOpenTime);
        _result.setDoorOpenTime(_tmpDoorOpenTime);
        final int _tmpNonBLEReaderFlag;
        _tmpNonBLEReaderFlag = _cursor.getInt(_cursorIndexOfNonBLEReaderFlag);
        _result.setNonBLEReaderFlag(_tmpNonBLEReaderFlag);
        final Integer _tmpRemoteUnlockSupport;
        if (_cursor.isNull(_cursorIndexOfRemoteUnlockSupport)) {
          _tmpRemoteUnlockSupport = null;
        } else {
          _tmpRemoteUnlockSupport = _cursor.getInt(_cursorIndexOfRemoteUnlockSupport);
        }
        _result.setRemoteUnlockSupport(_tmpRemoteUnlockSupport);
      } else {
        // No matching row, including an empty table, yields null, so callers must check before
        // using the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Loads every geofence row; an empty table gives an empty list.
   */
  @Override
  public List<KSBuildingLocationNetworkData> getGeoFenceData() {
    final String _sql = "SELECT * FROM geofence";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "buildingId");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfBuildingAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "buildingAddress");
      final int _cursorIndexOfBuildingNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "buildingNumber");
      final int _cursorIndexOfIosRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "iosRadius");
      final int _cursorIndexOfAndroidRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "androidRadius");
      final int _cursorIndexOfEmergencyNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "emergencyNumber");
      final List<KSBuildingLocationNetworkData> _result = new ArrayList<KSBuildingLocationNetworkData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final KSBuildingLocationNetworkData _item;
        _item = new KSBuildingLocationNetworkData();
        final Integer _tmpBuildingId;
        if (_cursor.isNull(_cursorIndexOfBuildingId)) {
          _tmpBuildingId = null;
        } else {
          _tmpBuildingId = _cursor.getInt(_cursorIndexOfBuildingId);
        }
        _item.setBuildingId(_tmpBuildingId);
        // Coordinates are read back as Double objects, so a NULL coordinate stays null instead of
        // becoming 0.0.
        final Double _tmpLatitude;
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _tmpLatitude = null;
        } else {
          _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        }
        _item.setLatitude(_tmpLatitude);
        final Double _tmpLongitude;
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _tmpLongitude = null;
        } else {
          _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        }
        _item.setLongitude(_tmpLongitude);
        final String _tmpBuildingAddress;
        if (_cursor.isNull(_cursorIndexOfBuildingAddress)) {
          _tmpBuildingAddress = null;
        } else {
          _tmpBuildingAddress = _cursor.getString(_cursorIndexOfBuildingAddress);
        }
        _item.setBuildingAddress(_tmpBuildingAddress);
        final String _tmpBuildingNumber;
        if (_cursor.isNull(_cursorIndexOfBuildingNumber)) {
          _tmpBuildingNumber = null;
        } else {
          _tmpBuildingNumber = _cursor.getString(_cursorIndexOfBuildingNumber);
        }
        _item.setBuildingNumber(_tmpBuildingNumber);
        final Integer _tmpIosRadius;
        if (_cursor.isNull(_cursorIndexOfIosRadius)) {
          _tmpIosRadius = null;
        } else {
          _tmpIosRadius = _cursor.getInt(_cursorIndexOfIosRadius);
        }
        _item.setIosRadius(_tmpIosRadius);
        final Integer _tmpAndroidRadius;
        if (_cursor.isNull(_cursorIndexOfAndroidRadius)) {
          _tmpAndroidRadius = null;
        } else {
          _tmpAndroidRadius = _cursor.getInt(_cursorIndexOfAndroidRadius);
        }
        _item.setAndroidRadius(_tmpAndroidRadius);
        final String _tmpEmergencyNumber;
        if (_cursor.isNull(_cursorIndexOfEmergencyNumber)) {
          _tmpEmergencyNumber = null;
        } else {
          _tmpEmergencyNumber = _cursor.getString(_cursorIndexOfEmergencyNumber);
        }
        _item.setEmergencyNumber(_tmpEmergencyNumber);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Fetches the geofence of one building, or null when none matches; the LIKE test acts as exact
   * equality for an integer id, as in getReaderDataByReaderId.
   */
  @Override
  public KSBuildingLocationNetworkData getGeoFenceDataForBuildingId(final int buildingId) {
    final String _sql = "SELECT * FROM geofence WHERE buildingId Like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, buildingId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "buildingId");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfBuildingAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "buildingAddress");
      final int _cursorIndexOfBuildingNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "buildingNumber");
      final int _cursorIndexOfIosRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "iosRadius");
      final int _cursorIndexOfAndroidRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "androidRadius");
      final int _cursorIndexOfEmergencyNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "emergencyNumber");
      final KSBuildingLocationNetworkData _result;
      // Only the first row is mapped if several share the building id.
      if (_cursor.moveToFirst()) {
        _result = new KSBuildingLocationNetworkData();
        final Integer _tmpBuildingId;
        if (_cursor.isNull(_cursorIndexOfBuildingId)) {
          _tmpBuildingId = null;
        } else {
          _tmpBuildingId = _cursor.getInt(_cursorIndexOfBuildingId);
        }
        _result.setBuildingId(_tmpBuildingId);
        final Double _tmpLatitude;
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _tmpLatitude = null;
        } else {
          _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        }
        _result.setLatitude(_tmpLatitude);
        final Double _tmpLongitude;
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _tmpLongitude = null;
        } else {
          _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        }
        _result.setLongitude(_tmpLongitude);
        final String _tmpBuildingAddress;
        if (_cursor.isNull(_cursorIndexOfBuildingAddress)) {
          _tmpBuildingAddress = null;
        } else {
          _tmpBuildingAddress = _cursor.getString(_cursorIndexOfBuildingAddress);
        }
        _result.setBuildingAddress(_tmpBuildingAddress);
        final String _tmpBuildingNumber;
        if (_cursor.isNull(_cursorIndexOfBuildingNumber)) {
          _tmpBuildingNumber = null;
        } else {
          _tmpBuildingNumber = _cursor.getString(_cursorIndexOfBuildingNumber);
        }
        _result.setBuildingNumber(_tmpBuildingNumber);
        final Integer _tmpIosRadius;
        if (_cursor.isNull(_cursorIndexOfIosRadius)) {
          _tmpIosRadius = null;
        } else {
          _tmpIosRadius = _cursor.getInt(_cursorIndexOfIosRadius);
        }
        _result.setIosRadius(_tmpIosRadius);
        final Integer _tmpAndroidRadius;
        if (_cursor.isNull(_cursorIndexOfAndroidRadius)) {
          _tmpAndroidRadius = null;
        } else {
          _tmpAndroidRadius = _cursor.getInt(_cursorIndexOfAndroidRadius);
        }
        _result.setAndroidRadius(_tmpAndroidRadius);
        final String _tmpEmergencyNumber;
        if (_cursor.isNull(_cursorIndexOfEmergencyNumber)) {
          _tmpEmergencyNumber = null;
        } else {
          _tmpEmergencyNumber = _cursor.getString(_cursorIndexOfEmergencyNumber);
        }
        _result.setEmergencyNumber(_tmpEmergencyNumber);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Loads every key of every reader, with no filter and no ordering.
   */
  @Override
  public List<KSValidKeyNetworkData> getKeysData() {
    final String _sql = "SELECT * FROM keys";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBleKey = CursorUtil.getColumnIndexOrThrow(_cursor, "bleKey");
      final int _cursorIndexOfValidDate = CursorUtil.getColumnIndexOrThrow(_cursor, "validDate");
      final int _cursorIndexOfReaderId = CursorUtil.getColumnIndexOrThrow(_cursor, "readerId");
      final List<KSValidKeyNetworkData> _result = new ArrayList<KSValidKeyNetworkData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final KSValidKeyNetworkData _item;
        _item = new KSValidKeyNetworkData();
        // id is read with getInt and no isNull check, mirroring the insert adapter, which always
        // binds it.
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpBleKey;
        if (_cursor.isNull(_cursorIndexOfBleKey)) {
          _tmpBleKey = null;
        } else {
          _tmpBleKey = _cursor.getString(_cursorIndexOfBleKey);
        }
        _item.setBleKey(_tmpBleKey);
        final String _tmpValidDate;
        if (_cursor.isNull(_cursorIndexOfValidDate)) {
          _tmpValidDate = null;
        } else {
          _tmpValidDate = _cursor.getString(_cursorIndexOfValidDate);
        }
        _item.setValidDate(_tmpValidDate);
        final Integer _tmpReaderId;
        if (_cursor.isNull(_cursorIndexOfReaderId)) {
          _tmpReaderId = null;
        } else {
          _tmpReaderId = _cursor.getInt(_cursorIndexOfReaderId);
        }
        _item.setReaderId(_tmpReaderId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns all keys whose readerId matches, so one reader with three keys yields three entities;
   * no match gives an empty list.
   */
  @Override
  public List<KSValidKeyNetworkData> getKeysByReaderId(final int readerId) {
    final String _sql = "SELECT * FROM keys where readerId Like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound as a number; the LIKE then compares its text form, so 5 matches a stored 5 but not 15.
    _statement.bindLong(_argIndex, readerId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBleKey = CursorUtil.getColumnIndexOrThrow(_cursor, "bleKey");
      final int _cursorIndexOfValidDate = CursorUtil.getColumnIndexOrThrow(_cursor, "validDate");
      final int _cursorIndexOfReaderId = CursorUtil.getColumnIndexOrThrow(_cursor, "readerId");
      final List<KSValidKeyNetworkData> _result = new ArrayList<KSValidKeyNetworkData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final KSValidKeyNetworkData _item;
        _item = new KSValidKeyNetworkData();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpBleKey;
        if (_cursor.isNull(_cursorIndexOfBleKey)) {
          _tmpBleKey = null;
        } else {
          _tmpBleKey = _cursor.getString(_cursorIndexOfBleKey);
        }
        _item.setBleKey(_tmpBleKey);
        final String _tmpValidDate;
        if (_cursor.isNull(_cursorIndexOfValidDate)) {
          _tmpValidDate = null;
        } else {
          _tmpValidDate = _cursor.getString(_cursorIndexOfValidDate);
        }
        _item.setValidDate(_tmpValidDate);
        final Integer _tmpReaderId;
        if (_cursor.isNull(_cursorIndexOfReaderId)) {
          _tmpReaderId = null;
        } else {
          _tmpReaderId = _cursor.getInt(_cursorIndexOfReaderId);
        }
        _item.setReaderId(_tmpReaderId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Loads every elevator building, decoding the default flag from its 0/1 column.
   */
  @Override
  public List<KSElevatorBuildingData> getElevatorBuildingDetails() {
    final String _sql = "SELECT * FROM elevator_building";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "buildingId");
      final int _cursorIndexOfBuildingNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "buildingNumber");
      final int _cursorIndexOfIsDefaultBuilding = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefaultBuilding");
      final List<KSElevatorBuildingData> _result = new ArrayList<KSElevatorBuildingData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final KSElevatorBuildingData _item;
        _item = new KSElevatorBuildingData();
        final Integer _tmpBuildingId;
        if (_cursor.isNull(_cursorIndexOfBuildingId)) {
          _tmpBuildingId = null;
        } else {
          _tmpBuildingId = _cursor.getInt(_cursorIndexOfBuildingId);
        }
        _item.setBuildingId(_tmpBuildingId);
        final String _tmpBuildingNumber;
        if (_cursor.isNull(_cursorIndexOfBuildingNumber)) {
          _tmpBuildingNumber = null;
        } else {
          _tmpBuildingNumber = _cursor.getString(_cursorIndexOfBuildingNumber);
        }
        _item.setBuildingNumber(_tmpBuildingNumber);
        // Primitive flag: any nonzero value reads as true. There is no null branch because the
        // building adapter never writes NULL to this column.
        final boolean _tmpIsDefaultBuilding;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDefaultBuilding);
        _tmpIsDefaultBuilding = _tmp != 0;
        _item.setDefaultBuilding(_tmpIsDefaultBuilding);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one building by id; the parameter is a boxed Integer, so a null argument is possible
   * and is bound as NULL.
   */
  @Override
  public KSElevatorBuildingData getElevatorBuildingDetailByBuildingId(final Integer buildingId) {
    final String _sql = "SELECT * FROM elevator_building WHERE buildingId Like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // With a null id the WHERE clause becomes buildingId LIKE NULL, which is never true, so the
    // method returns null without an error.
    if (buildingId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, buildingId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "buildingId");
      final int _cursorIndexOfBuildingNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "buildingNumber");
      final int _cursorIndexOfIsDefaultBuilding = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefaultBuilding");
      final KSElevatorBuildingData _result;
      // Only the first match is mapped; no match gives null.
      if (_cursor.moveToFirst()) {
        _result = new KSElevatorBuildingData();
        final Integer _tmpBuildingId;
        if (_cursor.isNull(_cursorIndexOfBuildingId)) {
          _tmpBuildingId = null;
        } else {
          _tmpBuildingId = _cursor.getInt(_cursorIndexOfBuildingId);
        }
        _result.setBuildingId(_tmpBuildingId);
        final String _tmpBuildingNumber;
        if (_cursor.isNull(_cursorIndexOfBuildingNumber)) {
          _tmpBuildingNumber = null;
        } else {
          _tmpBuildingNumber = _cursor.getString(_cursorIndexOfBuildingNumber);
        }
        _result.setBuildingNumber(_tmpBuildingNumber);
        final boolean _tmpIsDefaultBuilding;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDefaultBuilding);
        _tmpIsDefaultBuilding = _tmp != 0;
        _result.setDefaultBuilding(_tmpIsDefaultBuilding);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Loads every floor of every building, with no ordering.
   */
  @Override
  public List<KSElevatorFloorData> getElevatorFloorDetails() {
    final String _sql = "SELECT * FROM elevator_floor";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floorId");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "buildingId");
      final int _cursorIndexOfFloorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "floorCode");
      final int _cursorIndexOfButtonLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "buttonLabel");
      final int _cursorIndexOfFloorNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "floorNumber");
      final int _cursorIndexOfElevatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "elevatorType");
      final int _cursorIndexOfIsDefaultFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefaultFloor");
      final int _cursorIndexOfIsDefaultDownFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefaultDownFloor");
      final List<KSElevatorFloorData> _result = new ArrayList<KSElevatorFloorData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final KSElevatorFloorData _item;
        _item = new KSElevatorFloorData();
        final Integer _tmpFloorId;
        if (_cursor.isNull(_cursorIndexOfFloorId)) {
          _tmpFloorId = null;
        } else {
          _tmpFloorId = _cursor.getInt(_cursorIndexOfFloorId);
        }
        _item.setFloorId(_tmpFloorId);
        final Integer _tmpBuildingId;
        if (_cursor.isNull(_cursorIndexOfBuildingId)) {
          _tmpBuildingId = null;
        } else {
          _tmpBuildingId = _cursor.getInt(_cursorIndexOfBuildingId);
        }
        _item.setBuildingId(_tmpBuildingId);
        final String _tmpFloorCode;
        if (_cursor.isNull(_cursorIndexOfFloorCode)) {
          _tmpFloorCode = null;
        } else {
          _tmpFloorCode = _cursor.getString(_cursorIndexOfFloorCode);
        }
        _item.setFloorCode(_tmpFloorCode);
        final String _tmpButtonLabel;
        if (_cursor.isNull(_cursorIndexOfButtonLabel)) {
          _tmpButtonLabel = null;
        } else {
          _tmpButtonLabel = _cursor.getString(_cursorIndexOfButtonLabel);
        }
        _item.setButtonLabel(_tmpButtonLabel);
        final Integer _tmpFloorNumber;
        if (_cursor.isNull(_cursorIndexOfFloorNumber)) {
          _tmpFloorNumber = null;
        } else {
          _tmpFloorNumber = _cursor.getInt(_cursorIndexOfFloorNumber);
        }
        _item.setFloorNumber(_tmpFloorNumber);
        final Integer _tmpElevatorType;
        if (_cursor.isNull(_cursorIndexOfElevatorType)) {
          _tmpElevatorType = null;
        } else {
          _tmpElevatorType = _cursor.getInt(_cursorIndexOfElevatorType);
        }
        _item.setElevatorType(_tmpElevatorType);
        // Both floor flags are primitive booleans rebuilt from 0/1, the same encoding the floor
        // insert and update adapters write.
        final boolean _tmpIsDefaultFloor;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDefaultFloor);
        _tmpIsDefaultFloor = _tmp != 0;
        _item.setDefaultFloor(_tmpIsDefaultFloor);
        final boolean _tmpIsDefaultDownFloor;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDefaultDownFloor);
        _tmpIsDefaultDownFloor = _tmp_1 != 0;
        _item.setDefaultDownFloor(_tmpIsDefaultDownFloor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every floor of the given building, or an empty list when none match or the argument is
   * null.
   */
  @Override
  public List<KSElevatorFloorData> getElevatorFloorDetailsByBuildingId(
      final Integer buildingId) {
    final String _sql = "SELECT * FROM elevator_floor WHERE buildingId Like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null building id binds NULL, and LIKE NULL matches no row, so the result is empty rather
    // than the floors of all buildings.
    if (buildingId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, buildingId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floorId");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "buildingId");
      final int _cursorIndexOfFloorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "floorCode");
      final int _cursorIndexOfButtonLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "buttonLabel");
      final int _cursorIndexOfFloorNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "floorNumber");
      final int _cursorIndexOfElevatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "elevatorType");
      final int _cursorIndexOfIsDefaultFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefaultFloor");
      final int _cursorIndexOfIsDefaultDownFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefaultDownFloor");
      final List<KSElevatorFloorData> _result = new ArrayList<KSElevatorFloorData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final KSElevatorFloorData _item;
        _item = new KSElevatorFloorData();
        final Integer _tmpFloorId;
        if (_cursor.isNull(_cursorIndexOfFloorId)) {
          _tmpFloorId = null;
        } else {
          _tmpFloorId = _cursor.getInt(_cursorIndexOfFloorId);
        }
        _item.setFloorId(_tmpFloorId);
        final Integer _tmpBuildingId;
        if (_cursor.isNull(_cursorIndexOfBuildingId)) {
          _tmpBuildingId = null;
        } else {
          _tmpBuildingId = _cursor.getInt(_cursorIndexOfBuildingId);
        }
        _item.setBuildingId(_tmpBuildingId);
        final String _tmpFloorCode;
        if (_cursor.isNull(_cursorIndexOfFloorCode)) {
          _tmpFloorCode = null;
        } else {
          _tmpFloorCode = _cursor.getString(_cursorIndexOfFloorCode);
        }
        _item.setFloorCode(_tmpFloorCode);
        final String _tmpButtonLabel;
        if (_cursor.isNull(_cursorIndexOfButtonLabel)) {
          _tmpButtonLabel = null;
        } else {
          _tmpButtonLabel = _cursor.getString(_cursorIndexOfButtonLabel);
        }
        _item.setButtonLabel(_tmpButtonLabel);
        final Integer _tmpFloorNumber;
        if (_cursor.isNull(_cursorIndexOfFloorNumber)) {
          _tmpFloorNumber = null;
        } else {
          _tmpFloorNumber = _cursor.getInt(_cursorIndexOfFloorNumber);
        }
        _item.setFloorNumber(_tmpFloorNumber);
        final Integer _tmpElevatorType;
        if (_cursor.isNull(_cursorIndexOfElevatorType)) {
          _tmpElevatorType = null;
        } else {
          _tmpElevatorType = _cursor.getInt(_cursorIndexOfElevatorType);
        }
        _item.setElevatorType(_tmpElevatorType);
        final boolean _tmpIsDefaultFloor;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDefaultFloor);
        _tmpIsDefaultFloor = _tmp != 0;
        _item.setDefaultFloor(_tmpIsDefaultFloor);
        final boolean _tmpIsDefaultDownFloor;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDefaultDownFloor);
        _tmpIsDefaultDownFloor = _tmp_1 != 0;
        _item.setDefaultDownFloor(_tmpIsDefaultDownFloor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one floor by id and returns null when absent; updateDefaultFloor writes back the same
   * row type, keyed by the same floorId.
   */
  @Override
  public KSElevatorFloorData getElevatorFloorByFloorID(final int floorID) {
    final String _sql = "SELECT * FROM elevator_floor WHERE floorId Like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, floorID);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floorId");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "buildingId");
      final int _cursorIndexOfFloorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "floorCode");
      final int _cursorIndexOfButtonLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "buttonLabel");
      final int _cursorIndexOfFloorNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "floorNumber");
      final int _cursorIndexOfElevatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "elevatorType");
      final int _cursorIndexOfIsDefaultFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefaultFloor");
      final int _cursorIndexOfIsDefaultDownFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefaultDownFloor");
      final KSElevatorFloorData _result;
      if (_cursor.moveToFirst()) {
        _result = new KSElevatorFloorData();
        final Integer _tmpFloorId;
        if (_cursor.isNull(_cursorIndexOfFloorId)) {
          _tmpFloorId = null;
        } else {
          _tmpFloorId = _cursor.getInt(_cursorIndexOfFloorId);
        }
        _result.setFloorId(_tmpFloorId);
        final Integer _tmpBuildingId;
        if (_cursor.isNull(_cursorIndexOfBuildingId)) {
          _tmpBuildingId = null;
        } else {
          _tmpBuildingId = _cursor.getInt(_cursorIndexOfBuildingId);
        }
        _result.setBuildingId(_tmpBuildingId);
        final String _tmpFloorCode;
        if (_cursor.isNull(_cursorIndexOfFloorCode)) {
          _tmpFloorCode = null;
        } else {
          _tmpFloorCode = _cursor.getString(_cursorIndexOfFloorCode);
        }
        _result.setFloorCode(_tmpFloorCode);
        final String _tmpButtonLabel;
        if (_cursor.isNull(_cursorIndexOfButtonLabel)) {
          _tmpButtonLabel = null;
        } else {
          _tmpButtonLabel = _cursor.getString(_cursorIndexOfButtonLabel);
        }
        _result.setButtonLabel(_tmpButtonLabel);
        final Integer _tmpFloorNumber;
        if (_cursor.isNull(_cursorIndexOfFloorNumber)) {
          _tmpFloorNumber = null;
        } else {
          _tmpFloorNumber = _cursor.getInt(_cursorIndexOfFloorNumber);
        }
        _result.setFloorNumber(_tmpFloorNumber);
        final Integer _tmpElevatorType;
        if (_cursor.isNull(_cursorIndexOfElevatorType)) {
          _tmpElevatorType = null;
        } else {
          _tmpElevatorType = _cursor.getInt(_cursorIndexOfElevatorType);
        }
        _result.setElevatorType(_tmpElevatorType);
        final boolean _tmpIsDefaultFloor;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDefaultFloor);
        _tmpIsDefaultFloor = _tmp != 0;
        _result.setDefaultFloor(_tmpIsDefaultFloor);
        final boolean _tmpIsDefaultDownFloor;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDefaultDownFloor);
        _tmpIsDefaultDownFloor = _tmp_1 != 0;
        _result.setDefaultDownFloor(_tmpIsDefaultDownFloor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Finds a floor of the given building whose default flag is set, returning null when the
   * building has none.
   */
  @Override
  public KSElevatorFloorData getPreviousDefaultFloorForBuildingID(final int buildingId) {
    // isDefaultFloor = 1 matches the rows the adapters wrote for true. With no ORDER BY, if two
    // floors of one building both carry the flag, which one comes first is left to SQLite.
    final String _sql = "SELECT * FROM elevator_floor WHERE isDefaultFloor = 1 and buildingId Like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, buildingId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFloorId = CursorUtil.getColumnIndexOrThrow(_cursor, "floorId");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "buildingId");
      final int _cursorIndexOfFloorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "floorCode");
      final int _cursorIndexOfButtonLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "buttonLabel");
      final int _cursorIndexOfFloorNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "floorNumber");
      final int _cursorIndexOfElevatorType = CursorUtil.getColumnIndexOrThrow(_cursor, "elevatorType");
      final int _cursorIndexOfIsDefaultFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefaultFloor");
      final int _cursorIndexOfIsDefaultDownFloor = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefaultDownFloor");
      final KSElevatorFloorData _result;
      // Only the first qualifying row becomes an entity; any other flagged floor of the same
      // building is ignored.
      if (_cursor.moveToFirst()) {
        _result = new KSElevatorFloorData();
        final Integer _tmpFloorId;
        if (_cursor.isNull(_cursorIndexOfFloorId)) {
          _tmpFloorId = null;
        } else {
          _tmpFloorId = _cursor.getInt(_cursorIndexOfFloorId);
        }
        _result.setFloorId(_tmpFloorId);
        final Integer _tmpBuildingId;
        if (_cursor.isNull(_cursorIndexOfBuildingId)) {
          _tmpBuildingId = null;
        } else {
          _tmpBuildingId = _cursor.getInt(_cursorIndexOfBuildingId);
        }
        _result.setBuildingId(_tmpBuildingId);
        final String _tmpFloorCode;
        if (_cursor.isNull(_cursorIndexOfFloorCode)) {
          _tmpFloorCode = null;
        } else {
          _tmpFloorCode = _cursor.getString(_cursorIndexOfFloorCode);
        }
        _result.setFloorCode(_tmpFloorCode);
        final String _tmpButtonLabel;
        if (_cursor.isNull(_cursorIndexOfButtonLabel)) {
          _tmpButtonLabel = null;
        } else {
          _tmpButtonLabel = _cursor.getString(_cursorIndexOfButtonLabel);
        }
        _result.setButtonLabel(_tmpButtonLabel);
        final Integer _tmpFloorNumber;
        if (_cursor.isNull(_cursorIndexOfFloorNumber)) {
          _tmpFloorNumber = null;
        } else {
          _tmpFloorNumber = _cursor.getInt(_cursorIndexOfFloorNumber);
        }
        _result.setFloorNumber(_tmpFloorNumber);
        final Integer _tmpElevatorType;
        if (_cursor.isNull(_cursorIndexOfElevatorType)) {
          _tmpElevatorType = null;
        } else {
          _tmpElevatorType = _cursor.getInt(_cursorIndexOfElevatorType);
        }
        _result.setElevatorType(_tmpElevatorType);
        final boolean _tmpIsDefaultFloor;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDefaultFloor);
        _tmpIsDefaultFloor = _tmp != 0;
        _result.setDefaultFloor(_tmpIsDefaultFloor);
        final boolean _tmpIsDefaultDownFloor;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDefaultDownFloor);
        _tmpIsDefaultDownFloor = _tmp_1 != 0;
        _result.setDefaultDownFloor(_tmpIsDefaultDownFloor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Loads every subscription row; all five columns are nullable and go through isNull checks
   * before being set.
   */
  @Override
  public List<KSReaderInstSubscriptionNetworkData> getReaderInstSubscriptions() {
    final String _sql = "SELECT * FROM reader_inst_subscription";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBuildingId = CursorUtil.getColumnIndexOrThrow(_cursor, "buildingId");
      final int _cursorIndexOfInstId = CursorUtil.getColumnIndexOrThrow(_cursor, "instId");
      final int _cursorIndexOfModuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleId");
      final int _cursorIndexOfModuleName = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleName");
      final List<KSReaderInstSubscriptionNetworkData> _result = new ArrayList<KSReaderInstSubscriptionNetworkData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final KSReaderInstSubscriptionNetworkData _item;
        _item = new KSReaderInstSubscriptionNetworkData();
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final Integer _tmpBuildingId;
        if (_cursor.isNull(_cursorIndexOfBuildingId)) {
          _tmpBuildingId = null;
        } else {
          _tmpBuildingId = _cursor.getInt(_cursorIndexOfBuildingId);
        }
        _item.setBuildingId(_tmpBuildingId);
        final Integer _tmpInstId;
        if (_cursor.isNull(_cursorIndexOfInstId)) {
          _tmpInstId = null;
        } else {
          _tmpInstId = _cursor.getInt(_cursorIndexOfInstId);
        }
        _item.setInstId(_tmpInstId);
        final Integer _tmpModuleId;
        if (_cursor.isNull(_cursorIndexOfModuleId)) {
          _tmpModuleId = null;
        } else {
          _tmpModuleId = _cursor.getInt(_cursorIndexOfModuleId);
        }
        _item.setModuleId(_tmpModuleId);
        final String _tmpModuleName;
        if (_cursor.isNull(_cursorIndexOfModuleName)) {
          _tmpModuleName = null;
        } else {
          _tmpModuleName = _cursor.getString(_cursorIndexOfModuleName);
        }
        _item.setModuleName(_tmpModuleName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Loads every GUID record; id is read without a null check while the other three columns are
   * nullable.
   */
  @Override
  public List<KSEncryptionCredentialsGUID> getEncryptionCredentialsGUID() {
    final String _sql = "SELECT * FROM encryption_guid";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSourceGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceGuid");
      final int _cursorIndexOfObfuscatedGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "obfuscatedGuid");
      final int _cursorIndexOfEnterpriseId = CursorUtil.getColumnIndexOrThrow(_cursor, "enterpriseId");
      final List<KSEncryptionCredentialsGUID> _result = new ArrayList<KSEncryptionCredentialsGUID>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final KSEncryptionCredentialsGUID _item;
        _item = new KSEncryptionCredentialsGUID();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpSourceGuid;
        if (_cursor.isNull(_cursorIndexOfSourceGuid)) {
          _tmpSourceGuid = null;
        } else {
          _tmpSourceGuid = _cursor.getString(_cursorIndexOfSourceGuid);
        }
        _item.setSourceGuid(_tmpSourceGuid);
        final String _tmpObfuscatedGuid;
        if (_cursor.isNull(_cursorIndexOfObfuscatedGuid)) {
          _tmpObfuscatedGuid = null;
        } else {
          _tmpObfuscatedGuid = _cursor.getString(_cursorIndexOfObfuscatedGuid);
        }
        _item.setObfuscatedGuid(_tmpObfuscatedGuid);
        final Integer _tmpEnterpriseId;
        if (_cursor.isNull(_cursorIndexOfEnterpriseId)) {
          _tmpEnterpriseId = null;
        } else {
          _tmpEnterpriseId = _cursor.getInt(_cursorIndexOfEnterpriseId);
        }
        _item.setEnterpriseId(_tmpEnterpriseId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the card whose cardFormatId equals the argument, or null when none does; this query
   * uses = rather than LIKE.
   */
  @Override
  public KSCardDetailsNetworkData getCardDetailsByCardFormatId(final int cardFormatId) {
    final String _sql = "SELECT * FROM card_details WHERE cardFormatId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, cardFormatId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfExternalNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "externalNumber");
      final int _cursorIndexOfCardID = CursorUtil.getColumnIndexOrThrow(_cursor, "cardId");
      final int _cursorIndexOfVirtualCard = CursorUtil.getColumnIndexOrThrow(_cursor, "virtualCard");
      final int _cursorIndexOfCardFormatId = CursorUtil.getColumnIndexOrThrow(_cursor, "cardFormatId");
      final int _cursorIndexOfCityCode = CursorUtil.getColumnIndexOrThrow(_cursor, "cityCode");
      final int _cursorIndexOfOfflineCode = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineCode");
      final int _cursorIndexOfCardNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "cardNumber");
      final KSCardDetailsNetworkData _result;
      // Only the first card is mapped when several share a format id.
      if (_cursor.moveToFirst()) {
        _result = new KSCardDetailsNetworkData();
        final String _tmpExternalNumber;
        if (_cursor.isNull(_cursorIndexOfExternalNumber)) {
          _tmpExternalNumber = null;
        } else {
          _tmpExternalNumber = _cursor.getString(_cursorIndexOfExternalNumber);
        }
        _result.setExternalNumber(_tmpExternalNumber);
        final String _tmpCardID;
        if (_cursor.isNull(_cursorIndexOfCardID)) {
          _tmpCardID = null;
        } else {
          _tmpCardID = _cursor.getString(_cursorIndexOfCardID);
        }
        _result.setCardID(_tmpCardID);
        final String _tmpVirtualCard;
        if (_cursor.isNull(_cursorIndexOfVirtualCard)) {
          _tmpVirtualCard = null;
        } else {
          _tmpVirtualCard = _cursor.getString(_cursorIndexOfVirtualCard);
        }
        _result.setVirtualCard(_tmpVirtualCard);
        final Integer _tmpCardFormatId;
        if (_cursor.isNull(_cursorIndexOfCardFormatId)) {
          _tmpCardFormatId = null;
        } else {
          _tmpCardFormatId = _cursor.getInt(_cursorIndexOfCardFormatId);
        }
        _result.setCardFormatId(_tmpCardFormatId);
        final Integer _tmpCityCode;
        if (_cursor.isNull(_cursorIndexOfCityCode)) {
          _tmpCityCode = null;
        } else {
          _tmpCityCode = _cursor.getInt(_cursorIndexOfCityCode);
        }
        _result.setCityCode(_tmpCityCode);
        final Integer _tmpOfflineCode;
        if (_cursor.isNull(_cursorIndexOfOfflineCode)) {
          _tmpOfflineCode = null;
        } else {
          _tmpOfflineCode = _cursor.getInt(_cursorIndexOfOfflineCode);
        }
        _result.setOfflineCode(_tmpOfflineCode);
        final Integer _tmpCardNumber;
        if (_cursor.isNull(_cursorIndexOfCardNumber)) {
          _tmpCardNumber = null;
        } else {
          _tmpCardNumber = _cursor.getInt(_cursorIndexOfCardNumber);
        }
        _result.setCardNumber(_tmpCardNumber);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Loads every card row; an empty table gives an empty list.
   */
  @Override
  public List<KSCardDetailsNetworkData> getCardDetailsList() {
    final String _sql = "SELECT * FROM card_details";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfExternalNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "externalNumber");
      final int _cursorIndexOfCardID = CursorUtil.getColumnIndexOrThrow(_cursor, "cardId");
      final int _cursorIndexOfVirtualCard = CursorUtil.getColumnIndexOrThrow(_cursor, "virtualCard");
      final int _cursorIndexOfCardFormatId = CursorUtil.getColumnIndexOrThrow(_cursor, "cardFormatId");
      final int _cursorIndexOfCityCode = CursorUtil.getColumnIndexOrThrow(_cursor, "cityCode");
      final int _cursorIndexOfOfflineCode = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineCode");
      final int _cursorIndexOfCardNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "cardNumber");
      final List<KSCardDetailsNetworkData> _result = new ArrayList<KSCardDetailsNetworkData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final KSCardDetailsNetworkData _item;
        _item = new KSCardDetailsNetworkData();
        final String _tmpExternalNumber;
        if (_cursor.isNull(_cursorIndexOfExternalNumber)) {
          _tmpExternalNumber = null;
        } else {
          _tmpExternalNumber = _cursor.getString(_cursorIndexOfExternalNumber);
        }
        _item.setExternalNumber(_tmpExternalNumber);
        final String _tmpCardID;
        if (_cursor.isNull(_cursorIndexOfCardID)) {
          _tmpCardID = null;
        } else {
          _tmpCardID = _cursor.getString(_cursorIndexOfCardID);
        }
        _item.setCardID(_tmpCardID);
        final String _tmpVirtualCard;
        if (_cursor.isNull(_cursorIndexOfVirtualCard)) {
          _tmpVirtualCard = null;
        } else {
          _tmpVirtualCard = _cursor.getString(_cursorIndexOfVirtualCard);
        }
        _item.setVirtualCard(_tmpVirtualCard);
        final Integer _tmpCardFormatId;
        if (_cursor.isNull(_cursorIndexOfCardFormatId)) {
          _tmpCardFormatId = null;
        } else {
          _tmpCardFormatId = _cursor.getInt(_cursorIndexOfCardFormatId);
        }
        _item.setCardFormatId(_tmpCardFormatId);
        final Integer _tmpCityCode;
        if (_cursor.isNull(_cursorIndexOfCityCode)) {
          _tmpCityCode = null;
        } else {
          _tmpCityCode = _cursor.getInt(_cursorIndexOfCityCode);
        }
        _item.setCityCode(_tmpCityCode);
        final Integer _tmpOfflineCode;
        if (_cursor.isNull(_cursorIndexOfOfflineCode)) {
          _tmpOfflineCode = null;
        } else {
          _tmpOfflineCode = _cursor.getInt(_cursorIndexOfOfflineCode);
        }
        _item.setOfflineCode(_tmpOfflineCode);
        final Integer _tmpCardNumber;
        if (_cursor.isNull(_cursorIndexOfCardNumber)) {
          _tmpCardNumber = null;
        } else {
          _tmpCardNumber = _cursor.getInt(_cursorIndexOfCardNumber);
        }
        _item.setCardNumber(_tmpCardNumber);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Loads every tour row of every reader, rebuilding each schedule list through the converter.
   */
  @Override
  public List<KSAllegionLockTourData> getAllegionTourData() {
    final String _sql = "SELECT * FROM allegion_lock_tour";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUsrID = CursorUtil.getColumnIndexOrThrow(_cursor, "usrID");
      final int _cursorIndexOfAdaEn = CursorUtil.getColumnIndexOrThrow(_cursor, "adaEn");
      final int _cursorIndexOfActDtTm = CursorUtil.getColumnIndexOrThrow(_cursor, "actDtTm");
      final int _cursorIndexOfExpDtTm = CursorUtil.getColumnIndexOrThrow(_cursor, "expDtTm");
      final int _cursorIndexOfFnctn = CursorUtil.getColumnIndexOrThrow(_cursor, "fnctn");
      final int _cursorIndexOfCrSch = CursorUtil.getColumnIndexOrThrow(_cursor, "crSch");
      final int _cursorIndexOfPrimeCr = CursorUtil.getColumnIndexOrThrow(_cursor, "primeCr");
      final int _cursorIndexOfPrCrTyp = CursorUtil.getColumnIndexOrThrow(_cursor, "prCrTyp");
      final int _cursorIndexOfScndCr = CursorUtil.getColumnIndexOrThrow(_cursor, "scndCr");
      final int _cursorIndexOfScndCrTyp = CursorUtil.getColumnIndexOrThrow(_cursor, "scndCrTyp");
      final int _cursorIndexOfActiveDtTM = CursorUtil.getColumnIndexOrThrow(_cursor, "activeDtTM");
      final int _cursorIndexOfExpiryDtTM = CursorUtil.getColumnIndexOrThrow(_cursor, "expiryDtTM");
      final int _cursorIndexOfReaderId = CursorUtil.getColumnIndexOrThrow(_cursor, "readerId");
      final List<KSAllegionLockTourData> _result = new ArrayList<KSAllegionLockTourData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final KSAllegionLockTourData _item;
        _item = new KSAllegionLockTourData();
        // usrID and adaEn go straight from getInt into the setters with no null check, matching
        // the insert side.
        _item.setUsrID(_cursor.getInt(_cursorIndexOfUsrID));
        _item.setAdaEn(_cursor.getInt(_cursorIndexOfAdaEn));
        final String _tmpActDtTm;
        if (_cursor.isNull(_cursorIndexOfActDtTm)) {
          _tmpActDtTm = null;
        } else {
          _tmpActDtTm = _cursor.getString(_cursorIndexOfActDtTm);
        }
        _item.setActDtTm(_tmpActDtTm);
        final String _tmpExpDtTm;
        if (_cursor.isNull(_cursorIndexOfExpDtTm)) {
          _tmpExpDtTm = null;
        } else {
          _tmpExpDtTm = _cursor.getString(_cursorIndexOfExpDtTm);
        }
        _item.setExpDtTm(_tmpExpDtTm);
        final String _tmpFnctn;
        if (_cursor.isNull(_cursorIndexOfFnctn)) {
          _tmpFnctn = null;
        } else {
          _tmpFnctn = _cursor.getString(_cursorIndexOfFnctn);
        }
        _item.setFnctn(_tmpFnctn);
        // The schedule text, or null when the column is NULL, is handed to the converter, which
        // produces the list set on the entity; this reverses the conversion done by the tour
        // insert adapter.
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfCrSch)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfCrSch);
        }
        _item.setCrSch(__kSCredentialScheduleConverter.toAllegionLockTourList(_tmp));
        final String _tmpPrimeCr;
        if (_cursor.isNull(_cursorIndexOfPrimeCr)) {
          _tmpPrimeCr = null;
        } else {
          _tmpPrimeCr = _cursor.getString(_cursorIndexOfPrimeCr);
        }
        _item.setPrimeCr(_tmpPrimeCr);
        final String _tmpPrCrTyp;
        if (_cursor.isNull(_cursorIndexOfPrCrTyp)) {
          _tmpPrCrTyp = null;
        } else {
          _tmpPrCrTyp = _cursor.getString(_cursorIndexOfPrCrTyp);
        }
        _item.setPrCrTyp(_tmpPrCrTyp);
        final String _tmpScndCr;
        if (_cursor.isNull(_cursorIndexOfScndCr)) {
          _tmpScndCr = null;
        } else {
          _tmpScndCr = _cursor.getString(_cursorIndexOfScndCr);
        }
        _item.setScndCr(_tmpScndCr);
        final String _tmpScndCrTyp;
        if (_cursor.isNull(_cursorIndexOfScndCrTyp)) {
          _tmpScndCrTyp = null;
        } else {
          _tmpScndCrTyp = _cursor.getString(_cursorIndexOfScndCrTyp);
        }
        _item.setScndCrTyp(_tmpScndCrTyp);
        final String _tmpActiveDtTM;
        if (_cursor.isNull(_cursorIndexOfActiveDtTM)) {
          _tmpActiveDtTM = null;
        } else {
          _tmpActiveDtTM = _cursor.getString(_cursorIndexOfActiveDtTM);
        }
        _item.setActiveDtTM(_tmpActiveDtTM);
        final String _tmpExpiryDtTM;
        if (_cursor.isNull(_cursorIndexOfExpiryDtTM)) {
          _tmpExpiryDtTM = null;
        } else {
          _tmpExpiryDtTM = _cursor.getString(_cursorIndexOfExpiryDtTM);
        }
        _item.setExpiryDtTM(_tmpExpiryDtTM);
        // readerId is read without a null check, matching the insert side, which always binds it.
        _item.setReaderId(_cursor.getInt(_cursorIndexOfReaderId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns all tour rows of one reader; a null argument is bound as NULL, matches nothing and
   * gives an empty list.
   */
  @Override
  public List<KSAllegionLockTourData> getAllegionTourDataByReaderId(final Integer readerId) {
    final String _sql = "SELECT * FROM allegion_lock_tour WHERE readerId Like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (readerId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, readerId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUsrID = CursorUtil.getColumnIndexOrThrow(_cursor, "usrID");
      final int _cursorIndexOfAdaEn = CursorUtil.getColumnIndexOrThrow(_cursor, "adaEn");
      final int _cursorIndexOfActDtTm = CursorUtil.getColumnIndexOrThrow(_cursor, "actDtTm");
      final int _cursorIndexOfExpDtTm = CursorUtil.getColumnIndexOrThrow(_cursor, "expDtTm");
      final int _cursorIndexOfFnctn = CursorUtil.getColumnIndexOrThrow(_cursor, "fnctn");
      final int _cursorIndexOfCrSch = CursorUtil.getColumnIndexOrThrow(_cursor, "crSch");
      final int _cursorIndexOfPrimeCr = CursorUtil.getColumnIndexOrThrow(_cursor, "primeCr");
      final int _cursorIndexOfPrCrTyp = CursorUtil.getColumnIndexOrThrow(_cursor, "prCrTyp");
      final int _cursorIndexOfScndCr = CursorUtil.getColumnIndexOrThrow(_cursor, "scndCr");
      final int _cursorIndexOfScndCrTyp = CursorUtil.getColumnIndexOrThrow(_cursor, "scndCrTyp");
      final int _cursorIndexOfActiveDtTM = CursorUtil.getColumnIndexOrThrow(_cursor, "activeDtTM");
      final int _cursorIndexOfExpiryDtTM = CursorUtil.getColumnIndexOrThrow(_cursor, "expiryDtTM");
      final int _cursorIndexOfReaderId = CursorUtil.getColumnIndexOrThrow(_cursor, "readerId");
      final List<KSAllegionLockTourData> _result = new ArrayList<KSAllegionLockTourData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final KSAllegionLockTourData _item;
        _item = new KSAllegionLockTourData();
        _item.setUsrID(_cursor.getInt(_cursorIndexOfUsrID));
        _item.setAdaEn(_cursor.getInt(_cursorIndexOfAdaEn));
        final String _tmpActDtTm;
        if (_cursor.isNull(_cursorIndexOfActDtTm)) {
          _tmpActDtTm = null;
        } else {
          _tmpActDtTm = _cursor.getString(_cursorIndexOfActDtTm);
        }
        _item.setActDtTm(_tmpActDtTm);
        final String _tmpExpDtTm;
        if (_cursor.isNull(_cursorIndexOfExpDtTm)) {
          _tmpExpDtTm = null;
        } else {
          _tmpExpDtTm = _cursor.getString(_cursorIndexOfExpDtTm);
        }
        _item.setExpDtTm(_tmpExpDtTm);
        final String _tmpFnctn;
        if (_cursor.isNull(_cursorIndexOfFnctn)) {
          _tmpFnctn = null;
        } else {
          _tmpFnctn = _cursor.getString(_cursorIndexOfFnctn);
        }
        _item.setFnctn(_tmpFnctn);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfCrSch)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfCrSch);
        }
        _item.setCrSch(__kSCredentialScheduleConverter.toAllegionLockTourList(_tmp));
        final String _tmpPrimeCr;
        if (_cursor.isNull(_cursorIndexOfPrimeCr)) {
          _tmpPrimeCr = null;
        } else {
          _tmpPrimeCr = _cursor.getString(_cursorIndexOfPrimeCr);
        }
        _item.setPrimeCr(_tmpPrimeCr);
        final String _tmpPrCrTyp;
        if (_cursor.isNull(_cursorIndexOfPrCrTyp)) {
          _tmpPrCrTyp = null;
        } else {
          _tmpPrCrTyp = _cursor.getString(_cursorIndexOfPrCrTyp);
        }
        _item.setPrCrTyp(_tmpPrCrTyp);
        final String _tmpScndCr;
        if (_cursor.isNull(_cursorIndexOfScndCr)) {
          _tmpScndCr = null;
        } else {
          _tmpScndCr = _cursor.getString(_cursorIndexOfScndCr);
        }
        _item.setScndCr(_tmpScndCr);
        final String _tmpScndCrTyp;
        if (_cursor.isNull(_cursorIndexOfScndCrTyp)) {
          _tmpScndCrTyp = null;
        } else {
          _tmpScndCrTyp = _cursor.getString(_cursorIndexOfScndCrTyp);
        }
        _item.setScndCrTyp(_tmpScndCrTyp);
        final String _tmpActiveDtTM;
        if (_cursor.isNull(_cursorIndexOfActiveDtTM)) {
          _tmpActiveDtTM = null;
        } else {
          _tmpActiveDtTM = _cursor.getString(_cursorIndexOfActiveDtTM);
        }
        _item.setActiveDtTM(_tmpActiveDtTM);
        final String _tmpExpiryDtTM;
        if (_cursor.isNull(_cursorIndexOfExpiryDtTM)) {
          _tmpExpiryDtTM = null;
        } else {
          _tmpExpiryDtTM = _cursor.getString(_cursorIndexOfExpiryDtTM);
        }
        _item.setExpiryDtTM(_tmpExpiryDtTM);
        _item.setReaderId(_cursor.getInt(_cursorIndexOfReaderId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Loads every stored credential row of every reader.
   */
  @Override
  public List<KSAllegionCredentialData> getAllegionCredentialData() {
    final String _sql = "SELECT * FROM allegion_credential_details";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfReaderId = CursorUtil.getColumnIndexOrThrow(_cursor, "readerId");
      final int _cursorIndexOfLockSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "lockSerialNumber");
      final int _cursorIndexOfTempKey = CursorUtil.getColumnIndexOrThrow(_cursor, "tempKey");
      final int _cursorIndexOfAllegionSecurityToken = CursorUtil.getColumnIndexOrThrow(_cursor, "allegionSecurityToken");
      final int _cursorIndexOfTempKeyExpire = CursorUtil.getColumnIndexOrThrow(_cursor, "tempKeyExpire");
      final List<KSAllegionCredentialData> _result = new ArrayList<KSAllegionCredentialData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final KSAllegionCredentialData _item;
        _item = new KSAllegionCredentialData();
        // readerId is set straight from getInt, while the four text columns that follow each get
        // an isNull check.
        _item.setReaderId(_cursor.getInt(_cursorIndexOfReaderId));
        final String _tmpLockSerialNumber;
        if (_cursor.isNull(_cursorIndexOfLockSerialNumber)) {
          _tmpLockSerialNumber = null;
        } else {
          _tmpLockSerialNumber = _cursor.getString(_cursorIndexOfLockSerialNumber);
        }
        _item.setLockSerialNumber(_tmpLockSerialNumber);
        final String _tmpTempKey;
        if (_cursor.isNull(_cursorIndexOfTempKey)) {
          _tmpTempKey = null;
        } else {
          _tmpTempKey = _cursor.getString(_cursorIndexOfTempKey);
        }
        _item.setTempKey(_tmpTempKey);
        final String _tmpAllegionSecurityToken;
        if (_cursor.isNull(_cursorIndexOfAllegionSecurityToken)) {
          _tmpAllegionSecurityToken = null;
        } else {
          _tmpAllegionSecurityToken = _cursor.getString(_cursorIndexOfAllegionSecurityToken);
        }
        _item.setAllegionSecurityToken(_tmpAllegionSecurityToken);
        final String _tmpTempKeyExpire;
        if (_cursor.isNull(_cursorIndexOfTempKeyExpire)) {
          _tmpTempKeyExpire = null;
        } else {
          _tmpTempKeyExpire = _cursor.getString(_cursorIndexOfTempKeyExpire);
        }
        _item.setTempKeyExpire(_tmpTempKeyExpire);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the credential row of one reader, or null when none exists or the argument is null.
   */
  @Override
  public KSAllegionCredentialData getAllegionCredentialDataByReaderId(final Integer readerId) {
    final String _sql = "SELECT * FROM allegion_credential_details WHERE readerId Like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (readerId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, readerId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfReaderId = CursorUtil.getColumnIndexOrThrow(_cursor, "readerId");
      final int _cursorIndexOfLockSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "lockSerialNumber");
      final int _cursorIndexOfTempKey = CursorUtil.getColumnIndexOrThrow(_cursor, "tempKey");
      final int _cursorIndexOfAllegionSecurityToken = CursorUtil.getColumnIndexOrThrow(_cursor, "allegionSecurityToken");
      final int _cursorIndexOfTempKeyExpire = CursorUtil.getColumnIndexOrThrow(_cursor, "tempKeyExpire");
      final KSAllegionCredentialData _result;
      // Only the first match is mapped; any further rows for the same reader are ignored.
      if (_cursor.moveToFirst()) {
        _result = new KSAllegionCredentialData();
        _result.setReaderId(_cursor.getInt(_cursorIndexOfReaderId));
        final String _tmpLockSerialNumber;
        if (_cursor.isNull(_cursorIndexOfLockSerialNumber)) {
          _tmpLockSerialNumber = null;
        } else {
          _tmpLockSerialNumber = _cursor.getString(_cursorIndexOfLockSerialNumber);
        }
        _result.setLockSerialNumber(_tmpLockSerialNumber);
        final String _tmpTempKey;
        if (_cursor.isNull(_cursorIndexOfTempKey)) {
          _tmpTempKey = null;
        } else {
          _tmpTempKey = _cursor.getString(_cursorIndexOfTempKey);
        }
        _result.setTempKey(_tmpTempKey);
        final String _tmpAllegionSecurityToken;
        if (_cursor.isNull(_cursorIndexOfAllegionSecurityToken)) {
          _tmpAllegionSecurityToken = null;
        } else {
          _tmpAllegionSecurityToken = _cursor.getString(_cursorIndexOfAllegionSecurityToken);
        }
        _result.setAllegionSecurityToken(_tmpAllegionSecurityToken);
        final String _tmpTempKeyExpire;
        if (_cursor.isNull(_cursorIndexOfTempKeyExpire)) {
          _tmpTempKeyExpire = null;
        } else {
          _tmpTempKeyExpire = _cursor.getString(_cursorIndexOfTempKeyExpire);
        }
        _result.setTempKeyExpire(_tmpTempKeyExpire);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every token row of one reader, each with its text access time and numeric millisecond
   * value; a null argument gives an empty list.
   */
  @Override
  public List<KSAllegionSecurityTokenData> getAllegionSecurityTokensByReaderId(
      final Integer readerId) {
    final String _sql = "SELECT * FROM allegion_security_token WHERE readerId Like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (readerId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, readerId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAccessTime = CursorUtil.getColumnIndexOrThrow(_cursor, "accessTime");
      final int _cursorIndexOfAllegionSecurityToken = CursorUtil.getColumnIndexOrThrow(_cursor, "allegionSecurityToken");
      final int _cursorIndexOfAccessTimeInMilliseconds = CursorUtil.getColumnIndexOrThrow(_cursor, "accessTimeInMilliseconds");
      final int _cursorIndexOfReaderId = CursorUtil.getColumnIndexOrThrow(_cursor, "readerId");
      final List<KSAllegionSecurityTokenData> _result = new ArrayList<KSAllegionSecurityTokenData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final KSAllegionSecurityTokenData _item;
        _item = new KSAllegionSecurityTokenData();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpAccessTime;
        if (_cursor.isNull(_cursorIndexOfAccessTime)) {
          _tmpAccessTime = null;
        } else {
          _tmpAccessTime = _cursor.getString(_cursorIndexOfAccessTime);
        }
        _item.setAccessTime(_tmpAccessTime);
        final String _tmpAllegionSecurityToken;
        if (_cursor.isNull(_cursorIndexOfAllegionSecurityToken)) {
          _tmpAllegionSecurityToken = null;
        } else {
          _tmpAllegionSecurityToken = _cursor.getString(_cursorIndexOfAllegionSecurityToken);
        }
        _item.setAllegionSecurityToken(_tmpAllegionSecurityToken);
        // The millisecond value is read as a long, so values beyond the int range survive; for
        // example 3,000,000,000 exceeds an int but reads back intact with getLong.
        final long _tmpAccessTimeInMilliseconds;
        _tmpAccessTimeInMilliseconds = _cursor.getLong(_cursorIndexOfAccessTimeInMilliseconds);
        _item.setAccessTimeInMilliseconds(_tmpAccessTimeInMilliseconds);
        _item.setReaderId(_cursor.getInt(_cursorIndexOfReaderId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Loads every cipher row. The class has no delete for this table, so every row inserted under
   * its own id stays in this result.
   */
  @Override
  public List<KSAllegionCipherData> getAllegionCipherData() {
    final String _sql = "SELECT * FROM allegion_cipher";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final List<KSAllegionCipherData> _result = new ArrayList<KSAllegionCipherData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final KSAllegionCipherData _item;
        _item = new KSAllegionCipherData();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpValue;
        if (_cursor.isNull(_cursorIndexOfValue)) {
          _tmpValue = null;
        } else {
          _tmpValue = _cursor.getString(_cursorIndexOfValue);
        }
        _item.setValue(_tmpValue);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
