/*
 * Stores rows of pending_event_collections, each pairing a pending event with a collector class
 * and tracking when the row was created, began processing, completed and last failed, plus its
 * error count. Suspending methods (findCollectorNames, insert, clear, countCollections) run their
 * work through CoroutinesRoom.execute and return through the Continuation. The other methods block
 * the caller and first check that no suspending transaction is active. getCollectorQueries joins
 * pending_events to return the event data of collections that are neither processing nor
 * completed. findProcessingQueries lists collections whose processing began before a given time.
 */
package co.rallaro.telemetry.data;

import android.database.Cursor;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import app.telemetry.pending.PendingEventCollectionDao;
import app.telemetry.pending.PendingEventCollectionQueryEntity;
import app.telemetry.pending.PendingProcessingEventCollectionQueryEntity;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room-style implementation of PendingEventCollectionDao over pending_event_collections.
 */
public final class PendingEventCollectionDaoImpl implements PendingEventCollectionDao {
  /**
   * The column order fixes the bind indexes 1-8 in bindEntity and the cursor indexes 0-7 in
   * findCollections, so all three must change together.
   */
  private static final String COLUMNS = "`id`,`pending_event_id`,`collector`,`created_at`,`processing_at`,`completed_at`,`last_error_at`,`error_count`";

  private final RoomDatabase __db;
  private final EntityInsertionAdapter<PendingEventCollectionsEntity> __insertionAdapterOfPendingEventCollectionsEntity;
  private final EntityDeletionOrUpdateAdapter<PendingEventCollectionsEntity> __updateAdapterOfPendingEventCollectionsEntity;
  private final EntityDeletionOrUpdateAdapter<PendingEventCollectionsEntity> __deletionAdapterOfPendingEventCollectionsEntity;
  private final SharedSQLiteStatement __preparedStmtOfClear;

  /**
   * The statements are built once per instance and reused by each call; every one of them is tied
   * to the given database.
   */
  public PendingEventCollectionDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPendingEventCollectionsEntity = new EntityInsertionAdapter<PendingEventCollectionsEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) writes NULL instead of 0 into id for an entity whose id is 0. OR IGNORE
        // skips a row that breaks a constraint without raising an error.
        return "INSERT OR IGNORE INTO `pending_event_collections` (" + COLUMNS + ") VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PendingEventCollectionsEntity value) {
        bindEntity(stmt, value);
      }
    };
    this.__updateAdapterOfPendingEventCollectionsEntity = new EntityDeletionOrUpdateAdapter<PendingEventCollectionsEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation abort the statement and throw. The row is matched
        // by the trailing WHERE id.
        return "UPDATE OR ABORT `pending_event_collections` SET `id` = ?,`pending_event_id` = ?,`collector` = ?,`created_at` = ?,`processing_at` = ?,`completed_at` = ?,`last_error_at` = ?,`error_count` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PendingEventCollectionsEntity value) {
        bindEntity(stmt, value);
        // Index 9 is the WHERE id, which comes after the eight SET values that bindEntity fills;
        // the id is also written back to itself.
        stmt.bindLong(9, value.getId());
      }
    };
    this.__deletionAdapterOfPendingEventCollectionsEntity = new EntityDeletionOrUpdateAdapter<PendingEventCollectionsEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `pending_event_collections` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PendingEventCollectionsEntity value) {
        // Only the id is bound, so the other fields of the entity do not affect which row is
        // deleted.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This statement has no WHERE clause, so it removes every row of the table.
        return "DELETE FROM pending_event_collections";
      }
    };
  }

  /**
   * A null Long is bound as SQL NULL; passing it straight to bindLong would unbox null and throw
   * NullPointerException.
   */
  private static void bindNullableLong(SupportSQLiteStatement stmt, int index, Long value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindLong(index, value);
    }
  }

  private static void bindEntity(SupportSQLiteStatement stmt, PendingEventCollectionsEntity value) {
    stmt.bindLong(1, value.getId());
    stmt.bindLong(2, value.getPendingEventId());
    stmt.bindString(3, value.getCollectorClass());
    stmt.bindLong(4, value.getCreatedAt());
    bindNullableLong(stmt, 5, value.getProcessingAt());
    bindNullableLong(stmt, 6, value.getCompletedAt());
    bindNullableLong(stmt, 7, value.getLastErrorAt());
    stmt.bindLong(8, value.getErrorCount());
  }

  /**
   * isNull is checked first so that a NULL column stays null instead of becoming whatever getLong
   * returns for NULL.
   */
  private static Long getNullableLong(Cursor cursor, int index) {
    return cursor.isNull(index) ? null : cursor.getLong(index);
  }

  @Override
  public List<PendingEventCollectionsEntity> findCollections(final long pendingEventId, final String collectorClassName) {
    // Returns every collection for one pending event and collector, reading values by position in
    // COLUMNS order; the list is empty when nothing matches.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT " + COLUMNS + " FROM pending_event_collections WHERE pending_event_id = ? AND collector = ?", 2);
    _statement.bindLong(1, pendingEventId);
    _statement.bindString(2, collectorClassName);
    // Room throws here if this blocking query is called inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<PendingEventCollectionsEntity> _result = new ArrayList<PendingEventCollectionsEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new PendingEventCollectionsEntity(_cursor.getLong(0), _cursor.getLong(1), _cursor.getString(2),
            _cursor.getLong(3), getNullableLong(_cursor, 4), getNullableLong(_cursor, 5), getNullableLong(_cursor, 6), _cursor.getLong(7)));
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled statement happen in finally, so they also run
      // when reading a row throws; the statement must not be used after release.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Object findCollectorNames(final int limit, final Continuation<? super List<String>> $completion) {
    // There is no ORDER BY, so which names come back is not fixed. For example, with collectors A,
    // B, A and a limit of 5, the result is A and B in some order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT DISTINCT collector FROM pending_event_collections LIMIT ?", 1);
    _statement.bindLong(1, limit);
    // false means no transaction; the cancellation signal lets a cancelled coroutine stop the
    // query. The statement is released inside the callable once the callable has run.
    return CoroutinesRoom.execute(__db, false, DBUtil.createCancellationSignal(), new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(_cursor.getString(0));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object insert(final PendingEventCollectionsEntity collection, final Continuation<? super Unit> $completion) {
    // true runs the callable on Room's transaction executor. The callable still opens its own
    // transaction around the insert.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfPendingEventCollectionsEntity.insert(collection);
          // Without this mark endTransaction rolls back; an exception from insert skips the mark,
          // so nothing is written.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public List<PendingProcessingEventCollectionQueryEntity> findProcessingQueries(final long processingAt) {
    // Returns at most 100 rows. With an argument of 1000, a row whose processing_at is 999 is
    // returned, while one at 1000 or one with NULL is not.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT id, collector FROM pending_event_collections WHERE processing_at IS NOT NULL AND processing_at < ? LIMIT 100", 1);
    _statement.bindLong(1, processingAt);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<PendingProcessingEventCollectionQueryEntity> _result = new ArrayList<PendingProcessingEventCollectionQueryEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new PendingProcessingEventCollectionQueryEntity(_cursor.getLong(0), _cursor.getString(1)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void update(final PendingEventCollectionsEntity collection) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Matches the row by id; when no row has that id, nothing is changed and no error is raised.
      __updateAdapterOfPendingEventCollectionsEntity.handle(collection);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final PendingEventCollectionsEntity collection) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes by id only; an id with no row deletes nothing.
      __deletionAdapterOfPendingEventCollectionsEntity.handle(collection);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Object clear(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared compiled statement is taken here and handed back in finally after the
        // transaction ends, so later calls can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfClear.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object countCollections(final int maxErrorCount, final Continuation<? super Integer> $completion) {
    // The comparison is strict. With a maxErrorCount of 3, rows with 0, 1 or 2 errors are counted
    // and rows with 3 or more are not.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM pending_event_collections WHERE error_count < ?", 1);
    _statement.bindLong(1, maxErrorCount);
    return CoroutinesRoom.execute(__db, false, DBUtil.createCancellationSignal(), new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // COUNT(*) returns one row; the fallback to 0 only covers a cursor that has no rows.
          return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public List<PendingEventCollectionQueryEntity> getCollectorQueries() {
    // The row's id is the pending event's id: the collectors' callbacks hand it to
    // markProcessing / markCollected / markFailed, which look the collection up by pending_event_id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT pending_event_collections.pending_event_id, event_data, collector FROM pending_event_collections"
        + " INNER JOIN pending_events ON pending_events.id = pending_event_collections.pending_event_id"
        + " WHERE completed_at IS NULL AND processing_at IS NULL ORDER BY pending_event_collections.id ASC LIMIT 100", 0);
    // Only collections with both completed_at and processing_at NULL are selected, lowest row id
    // first and at most 100. The rows are read inside a transaction that is committed after all of
    // them are read.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final List<PendingEventCollectionQueryEntity> _result = new ArrayList<PendingEventCollectionQueryEntity>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          // The constructor takes the id, then the collector (column 2), then event_data (column
          // 1), which is not the SELECT order; keep these indexes in step with the query.
          _result.add(new PendingEventCollectionQueryEntity(_cursor.getLong(0), _cursor.getString(2), _cursor.getString(1)));
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }
}
