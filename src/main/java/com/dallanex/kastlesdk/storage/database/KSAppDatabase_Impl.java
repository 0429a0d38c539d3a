/*
 * Defines the SQLite schema of twelve tables for readers, buildings, elevators, keys, cards and
 * lock credentials, and hands out this database's KSReadersDao. createOpenHelper wraps a delegate
 * in RoomOpenHelper. That delegate creates the tables on a new file and drops them on a
 * destructive migration. After migrations it checks each live table against the expected columns,
 * and on every open it records the database and starts change tracking. The same twelve table
 * names appear in the create, drop, validate, invalidation-tracker and clear lists, so adding or
 * renaming a table means editing all five. clearAllTables empties every table in one transaction,
 * and daoAccess lazily builds one DAO that all callers share.
 */
package com.dallanex.kastlesdk.storage.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.RoomOpenHelper.ValidationResult;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class KSAppDatabase_Impl extends KSAppDatabase {
  // Cached DAO, built on the first daoAccess call. It is volatile so that a thread reading it
  // outside the lock in daoAccess sees a fully constructed object, not just a non-null reference.
  private volatile KSReadersDao _kSReadersDao;

  // Builds the open helper that every read and write goes through. The RoomOpenHelper callback
  // decides what happens on create, upgrade and open, and the configuration's factory produces the
  // concrete helper.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 8 passed to the delegate is the schema version. When an existing file has a different
    // stored version, RoomOpenHelper looks for migrations and then validates with
    // onValidateSchema. Where the builder allows destructive migration, it can instead fall back
    // to dropAllTables followed by createAllTables.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
      // Runs on a file that has no tables, and again after dropAllTables during a destructive
      // migration; IF NOT EXISTS keeps each statement from failing if its table is already
      // present. Each table's columns, types, NOT NULL flags and primary key here must agree with
      // its block in onValidateSchema, otherwise any upgrade that reaches validation is rejected.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // readers is keyed on readerId alone, and only doorOpenTime and nonBLEReaderFlag are NOT
        // NULL. For example, a row that leaves doorOpenTime null is refused, while a row with a
        // null serialNumber is stored as is.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `readers` (`readerId` INTEGER, `readerType` INTEGER, `companyID` INTEGER, `isAssigned` INTEGER, `presenceRssi` INTEGER, `fastScanRssi` INTEGER, `actionRssi` INTEGER, `bLEOfflineGuid` TEXT, `nCBLEIntentRequired` INTEGER, `sensitivity` INTEGER, `vObjectID` INTEGER, `buildingId` INTEGER, `description` TEXT, `readerDesignator` TEXT, `floorDescription` TEXT, `lockType` TEXT, `serialNumber` TEXT, `readerNumber` TEXT, `remoteUnlockMode` INTEGER, `floorId` INTEGER, `ownerInstID` INTEGER, `tamperCredential` TEXT, `doorCredential` TEXT, `wiegandCredentialBits` INTEGER, `readerPublicKey` TEXT, `readerConfigType` INTEGER, `manufacturerNumber` TEXT, `doorOpenTime` INTEGER NOT NULL, `nonBLEReaderFlag` INTEGER NOT NULL, `remoteUnlockSupport` INTEGER, PRIMARY KEY(`readerId`))");
        // geofence holds at most one row per buildingId, with coordinates stored as REAL and every
        // other column nullable.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `geofence` (`buildingId` INTEGER, `latitude` REAL, `longitude` REAL, `buildingAddress` TEXT, `buildingNumber` TEXT, `iosRadius` INTEGER, `androidRadius` INTEGER, `emergencyNumber` TEXT, PRIMARY KEY(`buildingId`))");
        // keys has its own AUTOINCREMENT id, so SQLite never reuses an id after a delete. Several
        // rows may share one readerId, because readerId carries no uniqueness rule or foreign key
        // here.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `keys` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bleKey` TEXT, `validDate` TEXT, `readerId` INTEGER)");
        // elevator_building is keyed on buildingId, and isDefaultBuilding is its only NOT NULL
        // column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `elevator_building` (`buildingId` INTEGER, `buildingNumber` TEXT, `isDefaultBuilding` INTEGER NOT NULL, PRIMARY KEY(`buildingId`))");
        // elevator_floor is keyed on floorId. Many floors may share a buildingId, and there is no
        // foreign key tying it to elevator_building.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `elevator_floor` (`floorId` INTEGER, `buildingId` INTEGER, `floorCode` TEXT, `buttonLabel` TEXT, `floorNumber` INTEGER, `elevatorType` INTEGER, `isDefaultFloor` INTEGER NOT NULL, `isDefaultDownFloor` INTEGER NOT NULL, PRIMARY KEY(`floorId`))");
        // Unlike the other AUTOINCREMENT tables, id here has no NOT NULL, and the validation block
        // expects exactly that (notNull false). Adding NOT NULL on one side alone makes validation
        // fail.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `reader_inst_subscription` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `buildingId` INTEGER, `instId` INTEGER, `moduleId` INTEGER, `moduleName` TEXT)");
        // allegion_credential_details stores one row per readerId, and that key is declared NOT
        // NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `allegion_credential_details` (`readerId` INTEGER NOT NULL, `lockSerialNumber` TEXT, `tempKey` TEXT, `allegionSecurityToken` TEXT, `tempKeyExpire` TEXT, PRIMARY KEY(`readerId`))");
        // allegion_lock_tour is keyed by usrID, so each user id holds one row. readerId is NOT
        // NULL but may repeat across users.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `allegion_lock_tour` (`usrID` INTEGER NOT NULL, `adaEn` INTEGER NOT NULL, `actDtTm` TEXT, `expDtTm` TEXT, `fnctn` TEXT, `crSch` TEXT, `primeCr` TEXT, `prCrTyp` TEXT, `scndCr` TEXT, `scndCrTyp` TEXT, `activeDtTM` TEXT, `expiryDtTM` TEXT, `readerId` INTEGER NOT NULL, PRIMARY KEY(`usrID`))");
        // encryption_guid rows get an auto-assigned id, so the same sourceGuid can be stored more
        // than once; nothing in the schema makes it unique.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `encryption_guid` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sourceGuid` TEXT, `obfuscatedGuid` TEXT, `enterpriseId` INTEGER)");
        // card_details uses cardFormatId, not cardId, as its primary key. Two cards with the same
        // cardFormatId therefore cannot both be stored, and the second insert conflicts with the
        // first.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `card_details` (`externalNumber` TEXT, `cardId` TEXT, `virtualCard` TEXT, `cardFormatId` INTEGER, `cityCode` INTEGER, `offlineCode` INTEGER, `cardNumber` INTEGER, PRIMARY KEY(`cardFormatId`))");
        // allegion_security_token also uses an auto-assigned id, so several tokens may exist for
        // one readerId. accessTimeInMilliseconds and readerId are NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `allegion_security_token` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `accessTime` TEXT, `allegionSecurityToken` TEXT, `accessTimeInMilliseconds` INTEGER NOT NULL, `readerId` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `allegion_cipher` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `value` TEXT)");
        // room_master_table holds the identity hash that RoomOpenHelper compares on each open,
        // which detects a schema that changed without a version change.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE at a fixed id keeps a single row, so running createAllTables again
        // overwrites the stored hash instead of adding a row. The string must equal the identity
        // hash passed to RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7d9fda77ec79f6df29d28d425ae7f05c')");
      }

      // Removes the same twelve tables that createAllTables makes, during a destructive migration.
      // room_master_table is left in place, and createAllTables later overwrites its row.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // IF EXISTS keeps the drop from failing when the file never had a given table, for
        // instance one the older schema lacked.
        _db.execSQL("DROP TABLE IF EXISTS `readers`");
        _db.execSQL("DROP TABLE IF EXISTS `geofence`");
        _db.execSQL("DROP TABLE IF EXISTS `keys`");
        _db.execSQL("DROP TABLE IF EXISTS `elevator_building`");
        _db.execSQL("DROP TABLE IF EXISTS `elevator_floor`");
        _db.execSQL("DROP TABLE IF EXISTS `reader_inst_subscription`");
        _db.execSQL("DROP TABLE IF EXISTS `allegion_credential_details`");
        _db.execSQL("DROP TABLE IF EXISTS `allegion_lock_tour`");
        _db.execSQL("DROP TABLE IF EXISTS `encryption_guid`");
        _db.execSQL("DROP TABLE IF EXISTS `card_details`");
        _db.execSQL("DROP TABLE IF EXISTS `allegion_security_token`");
        _db.execSQL("DROP TABLE IF EXISTS `allegion_cipher`");
        // mCallbacks is null when the builder registered no callbacks. Otherwise each callback is
        // told of the wipe in registration order, after all tables are gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a new file and only forwards the event to the registered
      // callbacks, in order.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Called on every open, after RoomOpenHelper has settled the version and checked the
      // identity hash.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be assigned before the callbacks run, because RoomDatabase reads it, for
        // example in isOpen.
        mDatabase = _db;
        // Prepares change tracking on this connection before any callback runs, so that writes
        // made from a callback can already notify observers.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before any migration step.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops Room's FTS content-sync triggers. No table in this schema is an FTS table, as the
        // empty shadow-table map in createInvalidationTracker also shows.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // For each table, builds the expected TableInfo, reads the live one with TableInfo.read and
      // compares the two with equals. It returns at the first mismatch, checking tables in the
      // same order as createAllTables, so the message describes only that table. RoomOpenHelper
      // calls it after migrations and rejects the open when the result is not valid.
      @Override
      public ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The capacity 30 matches the number of readers columns and only sizes the map. Column
        // arguments are name, type affinity, notNull, position in the primary key (1 for the first
        // key column, 0 for none), default value and origin.
        final HashMap<String, TableInfo.Column> _columnsReaders = new HashMap<String, TableInfo.Column>(30);
        // readerId is the sole key column (position 1) and has notNull false, matching the CREATE
        // statement, which gives it no NOT NULL.
        _columnsReaders.put("readerId", new TableInfo.Column("readerId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReaders.put("readerType", new TableInfo.Column("readerType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReaders.put("companyID", new TableInfo.Column("companyID", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReaders.put("isAssigned", new TableInfo.Column("isAssigned", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReaders.put("presenceRssi", new TableInfo.Column("presenceRssi", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReaders.put("fastScanRssi", new TableInfo.Column("fastScanRssi", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReaders.put("actionRssi", new TableInfo.Column("actionRssi", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReaders.put("bLEOfflineGuid", new TableInfo.Column("bLEOfflineGuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReaders.put("nCBLEIntentRequired", new TableInfo.Column("nCBLEIntentRequired", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReaders.put("sensitivity", new TableInfo.Column("sensitivity", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReaders.put("vObjectID", new TableInfo.Column("vObjectID", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReaders.put("buildingId", new TableInfo.Column("buildingId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReaders.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReaders.put("readerDesignator", new TableInfo.Column("readerDesignator", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReaders.put("floorDescription", new TableInfo.Column("floorDescription", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReaders.put("lockType", new TableInfo.Column("lockType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReaders.put("serialNumber", new TableInfo.Column("serialNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReaders.put("readerNumber", new TableInfo.Column("readerNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReaders.put("remoteUnlockMode", new TableInfo.Column("remoteUnlockMode", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReaders.put("floorId", new TableInfo.Column("floorId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReaders.put("ownerInstID", new TableInfo.Column("ownerInstID", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReaders.put("tamperCredential", new TableInfo.Column("tamperCredential", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReaders.put("doorCredential", new TableInfo.Column("doorCredential", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReaders.put("wiegandCredentialBits", new TableInfo.Column("wiegandCredentialBits", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReaders.put("readerPublicKey", new TableInfo.Column("readerPublicKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReaders.put("readerConfigType", new TableInfo.Column("readerConfigType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReaders.put("manufacturerNumber", new TableInfo.Column("manufacturerNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // doorOpenTime and nonBLEReaderFlag are the only readers columns with notNull true,
        // mirroring NOT NULL in createAllTables.
        _columnsReaders.put("doorOpenTime", new TableInfo.Column("doorOpenTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReaders.put("nonBLEReaderFlag", new TableInfo.Column("nonBLEReaderFlag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReaders.put("remoteUnlockSupport", new TableInfo.Column("remoteUnlockSupport", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets declare that the table has no foreign keys and no indexes; every table below
        // uses empty sets in the same way.
        final HashSet<TableInfo.ForeignKey> _foreignKeysReaders = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReaders = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReaders = new TableInfo("readers", _columnsReaders, _foreignKeysReaders, _indicesReaders);
        // Reads the table's real definition from SQLite. A table missing from the file yields an
        // info with no columns, which can never equal the expected one.
        final TableInfo _existingReaders = TableInfo.read(_db, "readers");
        // The comparison covers the table name, every column's name, affinity, notNull, key
        // position and default value, plus the foreign-key and index sets.
        if (! _infoReaders.equals(_existingReaders)) {
          // The failure message names the table, the entity class in parentheses, then the
          // expected and found descriptions, so a maintainer can diff the two.
          return new ValidationResult(false, "readers(com.dallanex.kastlesdk.services.api.model.networkresponse.KSReaderNetworkData).\n"
                  + " Expected:\n" + _infoReaders + "\n"
                  + " Found:\n" + _existingReaders);
        }
        // Eight geofence columns, all nullable, with buildingId as the single key column.
        final HashMap<String, TableInfo.Column> _columnsGeofence = new HashMap<String, TableInfo.Column>(8);
        _columnsGeofence.put("buildingId", new TableInfo.Column("buildingId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeofence.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeofence.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeofence.put("buildingAddress", new TableInfo.Column("buildingAddress", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeofence.put("buildingNumber", new TableInfo.Column("buildingNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeofence.put("iosRadius", new TableInfo.Column("iosRadius", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeofence.put("androidRadius", new TableInfo.Column("androidRadius", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeofence.put("emergencyNumber", new TableInfo.Column("emergencyNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGeofence = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGeofence = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGeofence = new TableInfo("geofence", _columnsGeofence, _foreignKeysGeofence, _indicesGeofence);
        final TableInfo _existingGeofence = TableInfo.read(_db, "geofence");
        if (! _infoGeofence.equals(_existingGeofence)) {
          return new ValidationResult(false, "geofence(com.dallanex.kastlesdk.services.api.model.networkresponse.KSBuildingLocationNetworkData).\n"
                  + " Expected:\n" + _infoGeofence + "\n"
                  + " Found:\n" + _existingGeofence);
        }
        // In keys, id is both notNull and key position 1, mirroring INTEGER PRIMARY KEY ... NOT
        // NULL in the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsKeys = new HashMap<String, TableInfo.Column>(4);
        _columnsKeys.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsKeys.put("bleKey", new TableInfo.Column("bleKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsKeys.put("validDate", new TableInfo.Column("validDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsKeys.put("readerId", new TableInfo.Column("readerId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysKeys = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesKeys = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoKeys = new TableInfo("keys", _columnsKeys, _foreignKeysKeys, _indicesKeys);
        final TableInfo _existingKeys = TableInfo.read(_db, "keys");
        if (! _infoKeys.equals(_existingKeys)) {
          return new ValidationResult(false, "keys(com.dallanex.kastlesdk.services.api.model.networkresponse.KSValidKeyNetworkData).\n"
                  + " Expected:\n" + _infoKeys + "\n"
                  + " Found:\n" + _existingKeys);
        }
        // elevator_building expects three columns, and only isDefaultBuilding is notNull.
        final HashMap<String, TableInfo.Column> _columnsElevatorBuilding = new HashMap<String, TableInfo.Column>(3);
        _columnsElevatorBuilding.put("buildingId", new TableInfo.Column("buildingId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsElevatorBuilding.put("buildingNumber", new TableInfo.Column("buildingNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsElevatorBuilding.put("isDefaultBuilding", new TableInfo.Column("isDefaultBuilding", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysElevatorBuilding = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesElevatorBuilding = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoElevatorBuilding = new TableInfo("elevator_building", _columnsElevatorBuilding, _foreignKeysElevatorBuilding, _indicesElevatorBuilding);
        final TableInfo _existingElevatorBuilding = TableInfo.read(_db, "elevator_building");
        if (! _infoElevatorBuilding.equals(_existingElevatorBuilding)) {
          return new ValidationResult(false, "elevator_building(com.dallanex.kastlesdk.storage.database.model.KSElevatorBuildingData).\n"
                  + " Expected:\n" + _infoElevatorBuilding + "\n"
                  + " Found:\n" + _existingElevatorBuilding);
        }
        // elevator_floor expects isDefaultFloor and isDefaultDownFloor as its only notNull
        // columns, with floorId as the key.
        final HashMap<String, TableInfo.Column> _columnsElevatorFloor = new HashMap<String, TableInfo.Column>(8);
        _columnsElevatorFloor.put("floorId", new TableInfo.Column("floorId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsElevatorFloor.put("buildingId", new TableInfo.Column("buildingId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsElevatorFloor.put("floorCode", new TableInfo.Column("floorCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsElevatorFloor.put("buttonLabel", new TableInfo.Column("buttonLabel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsElevatorFloor.put("floorNumber", new TableInfo.Column("floorNumber", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsElevatorFloor.put("elevatorType", new TableInfo.Column("elevatorType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsElevatorFloor.put("isDefaultFloor", new TableInfo.Column("isDefaultFloor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsElevatorFloor.put("isDefaultDownFloor", new TableInfo.Column("isDefaultDownFloor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysElevatorFloor = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesElevatorFloor = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoElevatorFloor = new TableInfo("elevator_floor", _columnsElevatorFloor, _foreignKeysElevatorFloor, _indicesElevatorFloor);
        final TableInfo _existingElevatorFloor = TableInfo.read(_db, "elevator_floor");
        if (! _infoElevatorFloor.equals(_existingElevatorFloor)) {
          return new ValidationResult(false, "elevator_floor(com.dallanex.kastlesdk.storage.database.model.KSElevatorFloorData).\n"
                  + " Expected:\n" + _infoElevatorFloor + "\n"
                  + " Found:\n" + _existingElevatorFloor);
        }
        final HashMap<String, TableInfo.Column> _columnsReaderInstSubscription = new HashMap<String, TableInfo.Column>(5);
        // id stays notNull false here, matching the CREATE statement for reader_inst_subscription.
        _columnsReaderInstSubscription.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReaderInstSubscription.put("buildingId", new TableInfo.Column("buildingId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReaderInstSubscription.put("instId", new TableInfo.Column("instId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReaderInstSubscription.put("moduleId", new TableInfo.Column("moduleId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReaderInstSubscription.put("moduleName", new TableInfo.Column("moduleName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReaderInstSubscription = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReaderInstSubscription = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReaderInstSubscription = new TableInfo("reader_inst_subscription", _columnsReaderInstSubscription, _foreignKeysReaderInstSubscription, _indicesReaderInstSubscription);
        final TableInfo _existingReaderInstSubscription = TableInfo.read(_db, "reader_inst_subscription");
        if (! _infoReaderInstSubscription.equals(_existingReaderInstSubscription)) {
          return new ValidationResult(false, "reader_inst_subscription(com.dallanex.kastlesdk.services.api.model.networkresponse.KSReaderInstSubscriptionNetworkData).\n"
                  + " Expected:\n" + _infoReaderInstSubscription + "\n"
                  + " Found:\n" + _existingReaderInstSubscription);
        }
        final HashMap<String, TableInfo.Column> _columnsAllegionCredential = new HashMap<String, TableInfo.Column>(5);
        // readerId is both the key column and notNull, as declared in createAllTables.
        _columnsAllegionCredential.put("readerId", new TableInfo.Column("readerId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllegionCredential.put("lockSerialNumber", new TableInfo.Column("lockSerialNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllegionCredential.put("tempKey", new TableInfo.Column("tempKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllegionCredential.put("allegionSecurityToken", new TableInfo.Column("allegionSecurityToken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllegionCredential.put("tempKeyExpire", new TableInfo.Column("tempKeyExpire", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAllegionCredential = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAllegionCredential = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAllegionCredential = new TableInfo("allegion_credential_details", _columnsAllegionCredential, _foreignKeysAllegionCredential, _indicesAllegionCredential);
        final TableInfo _existingAllegionCredential = TableInfo.read(_db, "allegion_credential_details");
        if (! _infoAllegionCredential.equals(_existingAllegionCredential)) {
          return new ValidationResult(false, "allegion_credential_details(com.dallanex.kastlesdk.storage.database.model.KSAllegionCredentialData).\n"
                  + " Expected:\n" + _infoAllegionCredential + "\n"
                  + " Found:\n" + _existingAllegionCredential);
        }
        // Thirteen columns: usrID is the key, and adaEn and readerId are the other notNull
        // columns.
        final HashMap<String, TableInfo.Column> _columnsAllegionLockTour = new HashMap<String, TableInfo.Column>(13);
        _columnsAllegionLockTour.put("usrID", new TableInfo.Column("usrID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllegionLockTour.put("adaEn", new TableInfo.Column("adaEn", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllegionLockTour.put("actDtTm", new TableInfo.Column("actDtTm", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllegionLockTour.put("expDtTm", new TableInfo.Column("expDtTm", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllegionLockTour.put("fnctn", new TableInfo.Column("fnctn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllegionLockTour.put("crSch", new TableInfo.Column("crSch", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllegionLockTour.put("primeCr", new TableInfo.Column("primeCr", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllegionLockTour.put("prCrTyp", new TableInfo.Column("prCrTyp", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllegionLockTour.put("scndCr", new TableInfo.Column("scndCr", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllegionLockTour.put("scndCrTyp", new TableInfo.Column("scndCrTyp", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllegionLockTour.put("activeDtTM", new TableInfo.Column("activeDtTM", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllegionLockTour.put("expiryDtTM", new TableInfo.Column("expiryDtTM", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllegionLockTour.put("readerId", new TableInfo.Column("readerId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAllegionLockTour = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAllegionLockTour = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAllegionLockTour = new TableInfo("allegion_lock_tour", _columnsAllegionLockTour, _foreignKeysAllegionLockTour, _indicesAllegionLockTour);
        final TableInfo _existingAllegionLockTour = TableInfo.read(_db, "allegion_lock_tour");
        if (! _infoAllegionLockTour.equals(_existingAllegionLockTour)) {
          return new ValidationResult(false, "allegion_lock_tour(com.dallanex.kastlesdk.storage.database.model.KSAllegionLockTourData).\n"
                  + " Expected:\n" + _infoAllegionLockTour + "\n"
                  + " Found:\n" + _existingAllegionLockTour);
        }
        final HashMap<String, TableInfo.Column> _columnsEncryptionGuid = new HashMap<String, TableInfo.Column>(4);
        _columnsEncryptionGuid.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptionGuid.put("sourceGuid", new TableInfo.Column("sourceGuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptionGuid.put("obfuscatedGuid", new TableInfo.Column("obfuscatedGuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEncryptionGuid.put("enterpriseId", new TableInfo.Column("enterpriseId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEncryptionGuid = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEncryptionGuid = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEncryptionGuid = new TableInfo("encryption_guid", _columnsEncryptionGuid, _foreignKeysEncryptionGuid, _indicesEncryptionGuid);
        final TableInfo _existingEncryptionGuid = TableInfo.read(_db, "encryption_guid");
        if (! _infoEncryptionGuid.equals(_existingEncryptionGuid)) {
          return new ValidationResult(false, "encryption_guid(com.dallanex.kastlesdk.services.api.model.networkresponse.KSEncryptionCredentialsGUID).\n"
                  + " Expected:\n" + _infoEncryptionGuid + "\n"
                  + " Found:\n" + _existingEncryptionGuid);
        }
        // cardFormatId is the key column even though it is not the first entry. Map order does not
        // matter; only each column's name and attributes are compared.
        final HashMap<String, TableInfo.Column> _columnsCardDetails = new HashMap<String, TableInfo.Column>(7);
        _columnsCardDetails.put("externalNumber", new TableInfo.Column("externalNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetails.put("cardId", new TableInfo.Column("cardId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetails.put("virtualCard", new TableInfo.Column("virtualCard", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetails.put("cardFormatId", new TableInfo.Column("cardFormatId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetails.put("cityCode", new TableInfo.Column("cityCode", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetails.put("offlineCode", new TableInfo.Column("offlineCode", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetails.put("cardNumber", new TableInfo.Column("cardNumber", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCardDetails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCardDetails = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCardDetails = new TableInfo("card_details", _columnsCardDetails, _foreignKeysCardDetails, _indicesCardDetails);
        final TableInfo _existingCardDetails = TableInfo.read(_db, "card_details");
        if (! _infoCardDetails.equals(_existingCardDetails)) {
          return new ValidationResult(false, "card_details(com.dallanex.kastlesdk.services.api.model.networkresponse.KSCardDetailsNetworkData).\n"
                  + " Expected:\n" + _infoCardDetails + "\n"
                  + " Found:\n" + _existingCardDetails);
        }
        // Besides the id key, accessTimeInMilliseconds and readerId must be notNull.
        final HashMap<String, TableInfo.Column> _columnsAllegionSecurityToken = new HashMap<String, TableInfo.Column>(5);
        _columnsAllegionSecurityToken.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllegionSecurityToken.put("accessTime", new TableInfo.Column("accessTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllegionSecurityToken.put("allegionSecurityToken", new TableInfo.Column("allegionSecurityToken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllegionSecurityToken.put("accessTimeInMilliseconds", new TableInfo.Column("accessTimeInMilliseconds", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllegionSecurityToken.put("readerId", new TableInfo.Column("readerId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAllegionSecurityToken = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAllegionSecurityToken = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAllegionSecurityToken = new TableInfo("allegion_security_token", _columnsAllegionSecurityToken, _foreignKeysAllegionSecurityToken, _indicesAllegionSecurityToken);
        final TableInfo _existingAllegionSecurityToken = TableInfo.read(_db, "allegion_security_token");
        if (! _infoAllegionSecurityToken.equals(_existingAllegionSecurityToken)) {
          return new ValidationResult(false, "allegion_security_token(com.dallanex.kastlesdk.storage.database.model.KSAllegionSecurityTokenData).\n"
                  + " Expected:\n" + _infoAllegionSecurityToken + "\n"
                  + " Found:\n" + _existingAllegionSecurityToken);
        }
        // allegion_cipher expects just the notNull id key and a nullable text value.
        final HashMap<String, TableInfo.Column> _columnsAllegionCipher = new HashMap<String, TableInfo.Column>(2);
        _columnsAllegionCipher.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAllegionCipher.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAllegionCipher = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAllegionCipher = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAllegionCipher = new TableInfo("allegion_cipher", _columnsAllegionCipher, _foreignKeysAllegionCipher, _indicesAllegionCipher);
        final TableInfo _existingAllegionCipher = TableInfo.read(_db, "allegion_cipher");
        if (! _infoAllegionCipher.equals(_existingAllegionCipher)) {
          return new ValidationResult(false, "allegion_cipher(com.dallanex.kastlesdk.storage.database.model.KSAllegionCipherData).\n"
                  + " Expected:\n" + _infoAllegionCipher + "\n"
                  + " Found:\n" + _existingAllegionCipher);
        }
        // Reached only when all twelve tables matched their expected definitions.
        return new ValidationResult(true, null);
      }

      // No step runs after migrations.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "7d9fda77ec79f6df29d28d425ae7f05c", "2f37a82bb702c4f35fa48cd6903bdf33");
    // The configuration carries the app context, the database name, and RoomOpenHelper as the
    // callback, so the platform's create, upgrade and open events reach the delegate above. A null
    // name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
    // The factory comes from the builder's configuration, so the concrete SQLite implementation is
    // chosen outside this class. The helper opens the file only when a database is first
    // requested.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists the tables whose changes observers can follow. The names must match the CREATE
  // statements, and a table left out here cannot be observed.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "readers","geofence","keys","elevator_building","elevator_floor","reader_inst_subscription","allegion_credential_details","allegion_lock_tour","encryption_guid","card_details","allegion_security_token","allegion_cipher");
  }

  // Deletes every row from all twelve tables but keeps the tables themselves and
  // room_master_table, so the schema, version and identity hash survive.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries,
    // because the deletes, checkpoint and VACUUM can block.
    super.assertNotMainThread();
    // Getting the writable database opens the file first if needed, which runs creation or
    // migration through the open helper before any delete.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The deletes share one transaction, so either every table is emptied or, if a statement
      // throws, none is. No table has foreign keys, so the order of the deletes has no effect.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `readers`");
      _db.execSQL("DELETE FROM `geofence`");
      _db.execSQL("DELETE FROM `keys`");
      _db.execSQL("DELETE FROM `elevator_building`");
      _db.execSQL("DELETE FROM `elevator_floor`");
      _db.execSQL("DELETE FROM `reader_inst_subscription`");
      _db.execSQL("DELETE FROM `allegion_credential_details`");
      _db.execSQL("DELETE FROM `allegion_lock_tour`");
      _db.execSQL("DELETE FROM `encryption_guid`");
      _db.execSQL("DELETE FROM `card_details`");
      _db.execSQL("DELETE FROM `allegion_security_token`");
      _db.execSQL("DELETE FROM `allegion_cipher`");
      // Marks the transaction for commit; without this call, endTransaction rolls the deletes
      // back.
      super.setTransactionSuccessful();
    } finally {
      // Runs even when a delete throws, committing or rolling back. If the caller already held an
      // outer transaction, this ends only the nested level.
      super.endTransaction();
      // A FULL WAL checkpoint copies logged pages back into the main database file. The cursor is
      // closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside an open transaction, so when clearAllTables runs within a
      // caller's transaction the file is not compacted. Otherwise VACUUM rebuilds the file and
      // releases the space the deleted rows used.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Returns the same KSReadersDao_Impl on every call through double-checked locking. The unlocked
  // read serves the common case once the DAO exists.
  @Override
  public KSReadersDao daoAccess() {
    if (_kSReadersDao != null) {
      return _kSReadersDao;
    } else {
      // Only the first callers contend for this lock; later calls return before reaching it.
      synchronized(this) {
        // The second check stops two threads that both saw null outside the lock from building two
        // instances.
        if(_kSReadersDao == null) {
          // The DAO receives this database, so its queries go through the same open helper,
          // transactions and invalidation tracker.
          _kSReadersDao = new KSReadersDao_Impl(this);
        }
        return _kSReadersDao;
      }
    }
  }
}
