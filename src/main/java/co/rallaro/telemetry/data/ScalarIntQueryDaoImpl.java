package co.rallaro.telemetry.data;

import android.database.Cursor;
import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import app.telemetry.pending.PendingEventPurgeDao;
import java.util.concurrent.Callable;
import kotlin.coroutines.Continuation;

/**
 * Room-style implementation of PendingEventPurgeDao: runs the caller's raw statement and reads
 * one int from its first row, or 0 when it returns none (as VACUUM does).
 */
public final class ScalarIntQueryDaoImpl implements PendingEventPurgeDao {
  private final RoomDatabase __db;

  public ScalarIntQueryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public Object purge(final SupportSQLiteQuery query, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, false, DBUtil.createCancellationSignal(), new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, query, false, null);
        try {
          return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
          _cursor.close();
        }
      }
    }, $completion);
  }
}
