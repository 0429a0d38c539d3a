/*
 * Room database holding the single geoFence_info table at schema version 3. createOpenHelper wires
 * a RoomOpenHelper delegate that creates, drops and validates that table and forwards lifecycle
 * events to registered callbacks, then builds the SQLite helper from the configuration's factory.
 * The invalidation tracker watches the same table so observers learn of changes, and
 * getGeoFenceDao lazily builds one DAO bound to this database.
 */
package co.rallaro.geofence.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import dao.GeoFenceDao;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class GeoFenceDatabase_Impl extends GeoFenceDatabase {
  /**
   * volatile so the unlocked read in getGeoFenceDao sees a fully built DAO published by another
   * thread.
   */
  private volatile GeoFenceDao _geoFenceDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, shadowTablesMap, viewTables, "geoFence_info");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, since the delete, checkpoint and VACUUM all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      db.execSQL("DELETE FROM `geoFence_info`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends even if the delete failed; a full WAL checkpoint writes
      // pending pages into the main database file before VACUUM rebuilds it.
      db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open on this connection.
      if (!db.inTransaction()) {
        db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `geoFence_info` (`id` TEXT NOT NULL, `lat` REAL NOT NULL, `lon` REAL NOT NULL, `isUnderWatch` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the schema identity hash under the fixed row id 42; Room compares this stored
        // hash with the expected one when the database opens.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c8b88495bba7932c37703f5c72e1d2db')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `geoFence_info`");
        // Lets registered callbacks react after a destructive migration has dropped the table.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database reference and invalidation tracker are set before callbacks run, so
        // callbacks can already rely on them.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsGeoFenceInfo = new HashMap<String, TableInfo.Column>(4);
        // id is TEXT, not null and the first primary-key column; position 0 on the other columns
        // marks them as outside the key.
        _columnsGeoFenceInfo.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsGeoFenceInfo.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, 1));
        _columnsGeoFenceInfo.put("lon", new TableInfo.Column("lon", "REAL", true, 0, null, 1));
        _columnsGeoFenceInfo.put("isUnderWatch", new TableInfo.Column("isUnderWatch", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGeoFenceInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGeoFenceInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGeoFenceInfo = new TableInfo("geoFence_info", _columnsGeoFenceInfo, _foreignKeysGeoFenceInfo, _indicesGeoFenceInfo);
        final TableInfo _existingGeoFenceInfo = TableInfo.read(_db, "geoFence_info");
        // Compares the expected table layout with what the open database actually holds; any
        // difference fails validation with both layouts in the message.
        if (!_infoGeoFenceInfo.equals(_existingGeoFenceInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "geoFence_info(co.rallaro.geofence.data.GeoFenceInfo).\n"
                  + " Expected:\n" + _infoGeoFenceInfo + "\n"
                  + " Found:\n" + _existingGeoFenceInfo);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c8b88495bba7932c37703f5c72e1d2db", "c900897cb2a64a79d0481e3c31ebcb4c");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public GeoFenceDao getGeoFenceDao() {
    if (_geoFenceDao != null) {
      return _geoFenceDao;
    } else {
      // The lock plus this second null check ensure only one DAO is created even when threads race
      // past the first check.
      synchronized(this) {
        if(_geoFenceDao == null) {
          _geoFenceDao = new GeoFenceDaoImpl(this);
        }
        return _geoFenceDao;
      }
    }
  }
}
