/*
 * Writes queued telemetry events to the pending_events table and empties it, through Room. The
 * constructor builds one insert adapter and one reusable DELETE statement on the given database.
 * Insert and clear each run them in a write transaction on Room's coroutine executor, so the
 * Kotlin caller suspends until the work commits or throws.
 */
package co.rallaro.telemetry.data;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import app.telemetry.pending.PendingEventDao;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room-style implementation of PendingEventDao over the pending_events table.
 */
public final class PendingEventDaoImpl implements PendingEventDao {
  private final RoomDatabase __db;
  private final EntityInsertionAdapter<PendingEventEntity> __insertionAdapterOfPendingEventEntity;
  /**
   * Shared DELETE statement. Each use must acquire it and release it afterwards so that later
   * calls can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  public PendingEventDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPendingEventEntity = new EntityInsertionAdapter<PendingEventEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, which SQLite replaces with a new rowid when id is an
        // integer primary key. OR ABORT makes a clash on an id that is already set throw.
        return "INSERT OR ABORT INTO `pending_events` (`id`,`created_at`,`event_data`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PendingEventEntity value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCreatedAt());
        stmt.bindString(3, value.getEventData());
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM pending_events";
      }
    };
  }

  @Override
  public Object insert(final PendingEventEntity entity, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final long _result = __insertionAdapterOfPendingEventEntity.insertAndReturnId(entity);
          // Reached only when the insert succeeded. If the insert throws, endTransaction rolls
          // back and the exception goes to the caller.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object clear(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // The statement is released after the transaction ends, on success or failure, so the
          // next clear can acquire it.
          __preparedStmtOfClear.release(_stmt);
        }
      }
    }, $completion);
  }
}
