/*
 * Backs the telemetry database with three SQLite tables: pending events, per-collector collection
 * records, and registered collector names. When the database opens, the helper creates the tables
 * and indexes if they are absent, or checks that an existing schema matches the expected columns
 * and indexes. It also sets up change tracking on those three tables. Each DAO accessor lazily
 * builds one instance bound to this database and then returns that instance on every later call.
 * clearAllTables empties all three tables in one transaction, then checkpoints and vacuums the
 * file.
 */
package co.rallaro.telemetry.data;

import androidx.room.RoomDatabase;
import androidx.room.DatabaseConfiguration;
import androidx.room.RoomOpenHelper;
import androidx.room.InvalidationTracker;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.telemetry.pending.PendingEventCollectionDao;
import app.telemetry.pending.PendingEventDao;
import app.telemetry.pending.PendingEventPurgeDao;
import app.telemetry.pending.RegisteredCollectorDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class TelemetryDatabase_Impl extends TelemetryDatabase {
  /**
   * Volatile, so the unlocked read in the accessor sees either null or a fully constructed
   * instance.
   */
  private volatile PendingEventDao pendingEventDao;

  private volatile PendingEventCollectionDao pendingEventCollectionDao;

  private volatile RegisteredCollectorDao registeredCollectorDao;

  private volatile PendingEventPurgeDao collectorDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The delegate carries schema version 6. Its callbacks run inside the open helper at create,
    // migrate, open and validation time.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pending_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `created_at` INTEGER NOT NULL, `event_data` TEXT NOT NULL)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_pending_events_created_at` ON `pending_events` (`created_at`)");
        // Timestamps are nullable INTEGER columns, while error_count is required. Inserts must
        // supply error_count.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pending_event_collections` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `pending_event_id` INTEGER NOT NULL, `collector` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `processing_at` INTEGER, `completed_at` INTEGER, `last_error_at` INTEGER, `error_count` INTEGER NOT NULL)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_pending_event_collections_completed_at` ON `pending_event_collections` (`completed_at`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_pending_event_collections_last_error_at` ON `pending_event_collections` (`last_error_at`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `registered_collectors` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL)");
        // A second row with an existing name violates this unique index. The outcome depends on
        // the conflict strategy of the insert that hits it.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_registered_collectors_name` ON `registered_collectors` (`name`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the identity hash. On later opens it is compared with the hashes passed to
        // the helper below, so changing the schema here without changing both places fails the
        // open.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b978d40dd95951a5f8ad149a33e31a0f')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the three data tables are dropped. Registered callbacks are then told a destructive
        // migration happened.
        _db.execSQL("DROP TABLE IF EXISTS `pending_events`");
        _db.execSQL("DROP TABLE IF EXISTS `pending_event_collections`");
        _db.execSQL("DROP TABLE IF EXISTS `registered_collectors`");
        // mCallbacks is null when no callbacks were registered, so every notification loop is
        // guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database handle and the invalidation tracker are set before callbacks run, so an
        // onOpen callback can already query and observe changes.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Triggers are removed before migration steps run, so they cannot fire against tables
        // being altered.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each table's expected TableInfo is compared with what TableInfo.read finds on disk. The
        // first mismatch returns a failure carrying both descriptions. Column arguments are name,
        // type, not-null flag, primary-key position (1 for id, 0 otherwise), default value and
        // origin.
        final HashMap<String, TableInfo.Column> _columnsPendingEvents = new HashMap<String, TableInfo.Column>(3);
        _columnsPendingEvents.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsPendingEvents.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, 1));
        _columnsPendingEvents.put("event_data", new TableInfo.Column("event_data", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPendingEvents = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPendingEvents = new HashSet<TableInfo.Index>(1);
        _indicesPendingEvents.add(new TableInfo.Index("index_pending_events_created_at", false, Arrays.asList("created_at")));
        final TableInfo _infoPendingEvents = new TableInfo("pending_events", _columnsPendingEvents, _foreignKeysPendingEvents, _indicesPendingEvents);
        final TableInfo _existingPendingEvents = TableInfo.read(_db, "pending_events");
        if (!_infoPendingEvents.equals(_existingPendingEvents)) {
          return new RoomOpenHelper.ValidationResult(false, "pending_events(co.rallaro.telemetry.data.PendingEventEntity).\n"
                  + " Expected:\n" + _infoPendingEvents + "\n"
                  + " Found:\n" + _existingPendingEvents);
        }
        final HashMap<String, TableInfo.Column> _columnsPendingEventCollections = new HashMap<String, TableInfo.Column>(8);
        _columnsPendingEventCollections.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsPendingEventCollections.put("pending_event_id", new TableInfo.Column("pending_event_id", "INTEGER", true, 0, null, 1));
        _columnsPendingEventCollections.put("collector", new TableInfo.Column("collector", "TEXT", true, 0, null, 1));
        _columnsPendingEventCollections.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, 1));
        // The not-null flag is false for the three nullable timestamps, matching their CREATE
        // statement. Changing one requires changing the other.
        _columnsPendingEventCollections.put("processing_at", new TableInfo.Column("processing_at", "INTEGER", false, 0, null, 1));
        _columnsPendingEventCollections.put("completed_at", new TableInfo.Column("completed_at", "INTEGER", false, 0, null, 1));
        _columnsPendingEventCollections.put("last_error_at", new TableInfo.Column("last_error_at", "INTEGER", false, 0, null, 1));
        _columnsPendingEventCollections.put("error_count", new TableInfo.Column("error_count", "INTEGER", true, 0, null, 1));
        // The empty foreign-key set matches the CREATE statement, which declares none. Adding a
        // REFERENCES clause there without adding it here would fail validation.
        final HashSet<TableInfo.ForeignKey> _foreignKeysPendingEventCollections = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPendingEventCollections = new HashSet<TableInfo.Index>(2);
        _indicesPendingEventCollections.add(new TableInfo.Index("index_pending_event_collections_completed_at", false, Arrays.asList("completed_at")));
        _indicesPendingEventCollections.add(new TableInfo.Index("index_pending_event_collections_last_error_at", false, Arrays.asList("last_error_at")));
        final TableInfo _infoPendingEventCollections = new TableInfo("pending_event_collections", _columnsPendingEventCollections, _foreignKeysPendingEventCollections, _indicesPendingEventCollections);
        final TableInfo _existingPendingEventCollections = TableInfo.read(_db, "pending_event_collections");
        if (!_infoPendingEventCollections.equals(_existingPendingEventCollections)) {
          return new RoomOpenHelper.ValidationResult(false, "pending_event_collections(co.rallaro.telemetry.data.PendingEventCollectionsEntity).\n"
                  + " Expected:\n" + _infoPendingEventCollections + "\n"
                  + " Found:\n" + _existingPendingEventCollections);
        }
        final HashMap<String, TableInfo.Column> _columnsRegisteredCollectors = new HashMap<String, TableInfo.Column>(2);
        _columnsRegisteredCollectors.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsRegisteredCollectors.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRegisteredCollectors = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRegisteredCollectors = new HashSet<TableInfo.Index>(1);
        // The true flag marks the index as unique, as in the CREATE UNIQUE INDEX statement.
        _indicesRegisteredCollectors.add(new TableInfo.Index("index_registered_collectors_name", true, Arrays.asList("name")));
        final TableInfo _infoRegisteredCollectors = new TableInfo("registered_collectors", _columnsRegisteredCollectors, _foreignKeysRegisteredCollectors, _indicesRegisteredCollectors);
        final TableInfo _existingRegisteredCollectors = TableInfo.read(_db, "registered_collectors");
        if (!_infoRegisteredCollectors.equals(_existingRegisteredCollectors)) {
          return new RoomOpenHelper.ValidationResult(false, "registered_collectors(co.rallaro.telemetry.data.RegisteredCollectorEntity).\n"
                  + " Expected:\n" + _infoRegisteredCollectors + "\n"
                  + " Found:\n" + _existingRegisteredCollectors);
        }
        // Reached only when all three tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b978d40dd95951a5f8ad149a33e31a0f", "c085a9160e7209365d07ea0c30e97d9f");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory comes from the configuration, so the concrete SQLite helper is chosen by whoever
    // builds the database.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // With no shadow tables or views, only these three table names are watched for changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "pending_events","pending_event_collections","registered_collectors");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls on the main thread unless the database was configured to allow main-thread
    // queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes share one transaction, so a failure rolls back every table instead of
      // leaving some emptied.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `pending_events`");
      _db.execSQL("DELETE FROM `pending_event_collections`");
      _db.execSQL("DELETE FROM `registered_collectors`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even when a delete throws, so the transaction is always closed.
      super.endTransaction();
      // The checkpoint writes WAL content back into the main file before VACUUM shrinks it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // If clearAllTables is called inside an outer transaction, that transaction is still open
      // here, and VACUUM would fail inside a transaction, so it is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PendingEventDao pendingEventDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists. The second null
    // check under the lock keeps two racing threads from building two instances.
    if (pendingEventDao != null) {
      return pendingEventDao;
    } else {
      synchronized(this) {
        if(pendingEventDao == null) {
          pendingEventDao = new PendingEventDaoImpl(this);
        }
        return pendingEventDao;
      }
    }
  }

  @Override
  public PendingEventCollectionDao pendingEventCollectionsDao() {
    if (pendingEventCollectionDao != null) {
      return pendingEventCollectionDao;
    } else {
      synchronized(this) {
        if(pendingEventCollectionDao == null) {
          pendingEventCollectionDao = new PendingEventCollectionDaoImpl(this);
        }
        return pendingEventCollectionDao;
      }
    }
  }

  @Override
  public RegisteredCollectorDao registeredCollectorDao() {
    if (registeredCollectorDao != null) {
      return registeredCollectorDao;
    } else {
      synchronized(this) {
        if(registeredCollectorDao == null) {
          registeredCollectorDao = new RegisteredCollectorDaoImpl(this);
        }
        return registeredCollectorDao;
      }
    }
  }

  @Override
  public PendingEventPurgeDao rawQueryDao() {
    if (collectorDao != null) {
      return collectorDao;
    } else {
      synchronized(this) {
        if(collectorDao == null) {
          // The instance stored under collectorDao is a ScalarIntQueryDaoImpl, returned as the
          // PendingEventPurgeDao type.
          collectorDao = new ScalarIntQueryDaoImpl(this);
        }
        return collectorDao;
      }
    }
  }
}
