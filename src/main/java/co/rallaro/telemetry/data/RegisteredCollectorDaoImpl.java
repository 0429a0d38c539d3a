/*
 * Records which collector class names are registered, in the registered_collectors table, and
 * answers lookups on them through Room. Reads acquire a pooled query, run it on Room's coroutine
 * executor with a cancellation signal, and release it in the finally block. Insert runs the
 * adapter built in the constructor inside a write transaction. Callers are Kotlin suspend
 * functions that resume with the result.
 */
package co.rallaro.telemetry.data;

import android.database.Cursor;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import app.telemetry.pending.RegisteredCollectorDao;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.coroutines.Continuation;

/**
 * Room-style implementation of RegisteredCollectorDao over the registered_collectors table.
 */
public final class RegisteredCollectorDaoImpl implements RegisteredCollectorDao {
  private final RoomDatabase __db;
  private final EntityInsertionAdapter<RegisteredCollectorEntity> __insertionAdapterOfRegisteredCollectorEntity;

  public RegisteredCollectorDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRegisteredCollectorEntity = new EntityInsertionAdapter<RegisteredCollectorEntity>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 is bound as NULL so that SQLite can assign the row id when id is an integer
        // primary key. A clash on an id that is already set aborts and throws.
        return "INSERT OR ABORT INTO `registered_collectors` (`id`,`name`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RegisteredCollectorEntity value) {
        stmt.bindLong(1, value.getId());
        // The name column holds the entity's class name, which exists later compares against.
        stmt.bindString(2, value.getClassName());
      }
    };
  }

  @Override
  public Object exists(final String className, final Continuation<? super Boolean> $completion) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT EXISTS(SELECT 1 FROM registered_collectors WHERE name = ?)", 1);
    _statement.bindString(1, className);
    return CoroutinesRoom.execute(__db, false, DBUtil.createCancellationSignal(), new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // EXISTS yields one row holding 0 or 1, and a cursor with no row is read as false.
          return _cursor.moveToFirst() && _cursor.getInt(0) != 0;
        } finally {
          _cursor.close();
          // Releases the pooled query after the cursor closes, also when reading fails. The query
          // is acquired anew on each call to exists, so each call releases its own.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getCollectorNames(final Continuation<? super List<String>> $completion) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT name FROM registered_collectors", 0);
    return CoroutinesRoom.execute(__db, false, DBUtil.createCancellationSignal(), new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Sized by the row count. An empty table gives an empty list, never null.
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
  public Object insert(final RegisteredCollectorEntity entity, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final long _result = __insertionAdapterOfRegisteredCollectorEntity.insertAndReturnId(entity);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }
}
