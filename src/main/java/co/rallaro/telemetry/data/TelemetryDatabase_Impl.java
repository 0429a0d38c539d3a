package co.rallaro.telemetry.data;

import androidx.room.RoomDatabase;
import androidx.room.p_2;
import androidx.room.t0_2;
import androidx.room.x_2;

import h1.g_2;
import h1.h_2;

import app.telemetry.pending.PendingEventCollectionDao;
import app.telemetry.pending.PendingEventDao;
import app.telemetry.pending.PendingEventPurgeDao;
import app.telemetry.pending.RegisteredCollectorDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room database over three tables: pending events, their per-collector processing records, and
 * registered collector names.
 */
@SuppressWarnings("unchecked")
public final class TelemetryDatabase_Impl extends TelemetryDatabase {
  /**
   * Each DAO is created on first request. The field is volatile so that the unlocked null check in
   * its getter sees a fully built instance.
   */
  private volatile PendingEventDao pendingEventDao;

  private volatile PendingEventCollectionDao pendingEventCollectionDao;

  private volatile RegisteredCollectorDao registeredCollectorDao;

  private volatile PendingEventPurgeDao collectorDao;

  @Override
  protected h_2 createOpenHelper(p_2 config) {
    final t0_2 _openCallback = new t0_2(config, new t0_2.a_2(6) {
      @Override
      public void createAllTables(g_2 _db) {
        _db.H("CREATE TABLE IF NOT EXISTS `pending_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `created_at` INTEGER NOT NULL, `event_data` TEXT NOT NULL)");
        _db.H("CREATE INDEX IF NOT EXISTS `index_pending_events_created_at` ON `pending_events` (`created_at`)");
        // pending_event_id is a plain column, not a foreign key. SQLite neither checks that the
        // event exists nor removes these rows along with it. processing_at, completed_at and
        // last_error_at stay NULL until set, while error_count must always hold a value.
        _db.H("CREATE TABLE IF NOT EXISTS `pending_event_collections` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `pending_event_id` INTEGER NOT NULL, `collector` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `processing_at` INTEGER, `completed_at` INTEGER, `last_error_at` INTEGER, `error_count` INTEGER NOT NULL)");
        _db.H("CREATE INDEX IF NOT EXISTS `index_pending_event_collections_completed_at` ON `pending_event_collections` (`completed_at`)");
        _db.H("CREATE INDEX IF NOT EXISTS `index_pending_event_collections_last_error_at` ON `pending_event_collections` (`last_error_at`)");
        _db.H("CREATE TABLE IF NOT EXISTS `registered_collectors` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL)");
        // The unique index makes inserting a second row with an existing name fail.
        _db.H("CREATE UNIQUE INDEX IF NOT EXISTS `index_registered_collectors_name` ON `registered_collectors` (`name`)");
        _db.H("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds Room's schema identity hash. Room compares it with the first hash passed to
        // the open callback below, so both must change together.
        _db.H("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b978d40dd95951a5f8ad149a33e31a0f')");
      }

      @Override
      public void dropAllTables(g_2 _db) {
        // room_master_table is left in place, because createAllTables rewrites its row with INSERT
        // OR REPLACE.
        _db.H("DROP TABLE IF EXISTS `pending_events`");
        _db.H("DROP TABLE IF EXISTS `pending_event_collections`");
        _db.H("DROP TABLE IF EXISTS `registered_collectors`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.b_2) mCallbacks.get(_i)).b(_db);
          }
        }
      }

      @Override
      protected void onCreate(g_2 _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.b_2) mCallbacks.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void onOpen(g_2 _db) {
        // mDatabase is set before the invalidation tracker and the callbacks run, so they all see
        // the open connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.b_2) mCallbacks.get(_i)).c(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(g_2 db) {
        g1.c_2.b(db);
      }

      @Override
      public void onPostMigrate(g_2 _db) {
      }

      // Compares each expected table shape with the one on disk and stops at the first mismatch,
      // returning both descriptions. Entries must mirror createAllTables column for column: the
      // true/false flags follow NOT NULL, and index names and uniqueness must match too.
      @Override
      protected t0_2.b_2 onValidateSchema(g_2 _db) {
        final HashMap<String, g1.g_2.a_2> _columnsPendingEvents = new HashMap<String, g1.g_2.a_2>(3);
        _columnsPendingEvents.put("id", new g1.g_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsPendingEvents.put("created_at", new g1.g_2.a_2("created_at", "INTEGER", true, 0, null, 1));
        _columnsPendingEvents.put("event_data", new g1.g_2.a_2("event_data", "TEXT", true, 0, null, 1));
        // No table declares foreign keys, so every expected foreign-key set is empty.
        final HashSet<g1.g_2.b_2> _foreignKeysPendingEvents = new HashSet<g1.g_2.b_2>(0);
        final HashSet<g1.g_2.d_2> _indicesPendingEvents = new HashSet<g1.g_2.d_2>(1);
        _indicesPendingEvents.add(new g1.g_2.d_2("index_pending_events_created_at", false, Arrays.asList("created_at")));
        final g1.g_2 _infoPendingEvents = new g1.g_2("pending_events", _columnsPendingEvents, _foreignKeysPendingEvents, _indicesPendingEvents);
        final g1.g_2 _existingPendingEvents = g1.g_2.a(_db, "pending_events");
        if (!_infoPendingEvents.equals(_existingPendingEvents)) {
          return new t0_2.b_2(false, "pending_events(co.rallaro.telemetry.data.PendingEventEntity).\n"
                  + " Expected:\n" + _infoPendingEvents + "\n"
                  + " Found:\n" + _existingPendingEvents);
        }
        final HashMap<String, g1.g_2.a_2> _columnsPendingEventCollections = new HashMap<String, g1.g_2.a_2>(8);
        _columnsPendingEventCollections.put("id", new g1.g_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsPendingEventCollections.put("pending_event_id", new g1.g_2.a_2("pending_event_id", "INTEGER", true, 0, null, 1));
        _columnsPendingEventCollections.put("collector", new g1.g_2.a_2("collector", "TEXT", true, 0, null, 1));
        _columnsPendingEventCollections.put("created_at", new g1.g_2.a_2("created_at", "INTEGER", true, 0, null, 1));
        _columnsPendingEventCollections.put("processing_at", new g1.g_2.a_2("processing_at", "INTEGER", false, 0, null, 1));
        _columnsPendingEventCollections.put("completed_at", new g1.g_2.a_2("completed_at", "INTEGER", false, 0, null, 1));
        _columnsPendingEventCollections.put("last_error_at", new g1.g_2.a_2("last_error_at", "INTEGER", false, 0, null, 1));
        _columnsPendingEventCollections.put("error_count", new g1.g_2.a_2("error_count", "INTEGER", true, 0, null, 1));
        final HashSet<g1.g_2.b_2> _foreignKeysPendingEventCollections = new HashSet<g1.g_2.b_2>(0);
        final HashSet<g1.g_2.d_2> _indicesPendingEventCollections = new HashSet<g1.g_2.d_2>(2);
        _indicesPendingEventCollections.add(new g1.g_2.d_2("index_pending_event_collections_completed_at", false, Arrays.asList("completed_at")));
        _indicesPendingEventCollections.add(new g1.g_2.d_2("index_pending_event_collections_last_error_at", false, Arrays.asList("last_error_at")));
        final g1.g_2 _infoPendingEventCollections = new g1.g_2("pending_event_collections", _columnsPendingEventCollections, _foreignKeysPendingEventCollections, _indicesPendingEventCollections);
        final g1.g_2 _existingPendingEventCollections = g1.g_2.a(_db, "pending_event_collections");
        if (!_infoPendingEventCollections.equals(_existingPendingEventCollections)) {
          return new t0_2.b_2(false, "pending_event_collections(co.rallaro.telemetry.data.PendingEventCollectionsEntity).\n"
                  + " Expected:\n" + _infoPendingEventCollections + "\n"
                  + " Found:\n" + _existingPendingEventCollections);
        }
        final HashMap<String, g1.g_2.a_2> _columnsRegisteredCollectors = new HashMap<String, g1.g_2.a_2>(2);
        _columnsRegisteredCollectors.put("id", new g1.g_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsRegisteredCollectors.put("name", new g1.g_2.a_2("name", "TEXT", true, 0, null, 1));
        final HashSet<g1.g_2.b_2> _foreignKeysRegisteredCollectors = new HashSet<g1.g_2.b_2>(0);
        final HashSet<g1.g_2.d_2> _indicesRegisteredCollectors = new HashSet<g1.g_2.d_2>(1);
        _indicesRegisteredCollectors.add(new g1.g_2.d_2("index_registered_collectors_name", true, Arrays.asList("name")));
        final g1.g_2 _infoRegisteredCollectors = new g1.g_2("registered_collectors", _columnsRegisteredCollectors, _foreignKeysRegisteredCollectors, _indicesRegisteredCollectors);
        final g1.g_2 _existingRegisteredCollectors = g1.g_2.a(_db, "registered_collectors");
        if (!_infoRegisteredCollectors.equals(_existingRegisteredCollectors)) {
          return new t0_2.b_2(false, "registered_collectors(co.rallaro.telemetry.data.RegisteredCollectorEntity).\n"
                  + " Expected:\n" + _infoRegisteredCollectors + "\n"
                  + " Found:\n" + _existingRegisteredCollectors);
        }
        return new t0_2.b_2(true, null);
      }
    }, "b978d40dd95951a5f8ad149a33e31a0f", "c085a9160e7209365d07ea0c30e97d9f");
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(config.b).c(config.c).b(_openCallback).a();
    final h_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected x_2 createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only the tables listed here notify observers of changes, so a new table has to be added to
    // this list.
    return new x_2(this, _shadowTablesMap, _viewTables, "pending_events","pending_event_collections","registered_collectors");
  }

  @Override
  public void clearAllTables() {
    // The deletes block on disk I/O. This guard throws when the method is called on the main
    // thread, unless main-thread queries were allowed.
    super.assertNotMainThread();
    final g_2 _db = super.getOpenHelper().Y0();
    try {
      super.beginTransaction();
      // All three deletes share one transaction, so either every table is emptied or none is.
      // Without foreign keys their order does not matter.
      _db.H("DELETE FROM `pending_events`");
      _db.H("DELETE FROM `pending_event_collections`");
      _db.H("DELETE FROM `registered_collectors`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs in finally, after the transaction has ended, so the WAL checkpoint and VACUUM
      // happen even if a delete failed. SQLite cannot VACUUM inside an open transaction. The
      // checkpoint cursor is closed at once because only its side effect is wanted.
      _db.a1("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.l1()) {
        _db.H("VACUUM");
      }
    }
  }

  @Override
  public PendingEventDao pendingEventDao() {
    // The fast path skips the lock once the field is set. The second check under the lock stops
    // two threads from building separate instances.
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
          collectorDao = new ScalarIntQueryDaoImpl(this);
        }
        return collectorDao;
      }
    }
  }
}
