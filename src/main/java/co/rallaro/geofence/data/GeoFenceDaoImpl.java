/*
 * Stores and reads GeoFenceInfo rows in the geoFence_info table of a RoomDatabase for Kotlin
 * suspend callers. Each method wraps its SQL work in a Callable and passes it, with the caller's
 * Continuation, to CoroutinesRoom.execute, which delivers the result through that Continuation.
 * The insert adapter and the delete statement are built once in the constructor and shared by
 * every call, while each read acquires its own query. Writes run inside a begin, mark-successful,
 * end transaction, and reads map cursor columns back into GeoFenceInfo objects.
 */
package co.rallaro.geofence.data;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import dao.GeoFenceDao;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class GeoFenceDaoImpl implements GeoFenceDao {
  private final RoomDatabase __db;

  /**
   * Binds one GeoFenceInfo to the four placeholders of the INSERT below; its compiled statement is
   * shared across inserts.
   */
  private final EntityInsertionAdapter<GeoFenceInfo> __insertionAdapterOfGeoFenceInfo;

  /**
   * Pooled DELETE statement; each use must acquire it and release it afterwards so later calls can
   * reuse it.
   */
  private final SharedSQLiteStatement __deleteAdapterOfGeoFenceInfo;

  public GeoFenceDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGeoFenceInfo = new EntityInsertionAdapter<GeoFenceInfo>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes an insert with an id already in the table overwrite that row instead of
        // failing, so insert also serves as update.
        return "INSERT OR REPLACE INTO `geoFence_info` (`id`,`lat`,`lon`,`isUnderWatch`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GeoFenceInfo value) {
        // A null id is bound as SQL NULL rather than passed to bindString.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        stmt.bindDouble(2, value.getLat());
        stmt.bindDouble(3, value.getLon());
        // The flag is stored as an integer, 1 for true and 0 for false; both readers turn any
        // non-zero value back into true.
        final int _tmp = value.getUnderWatch() ? 1 : 0;
        stmt.bindLong(4, _tmp);
      }
    };
    this.__deleteAdapterOfGeoFenceInfo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM geoFence_info";
      }
    };
  }

  @Override
  public Object insert(final GeoFenceInfo geoFence, Continuation<? super Unit> arg1) {
    // The true argument marks this as a write that Room runs in its transaction context; the Unit
    // result goes back through the Continuation.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfGeoFenceInfo.insert(geoFence);
          // Without this mark endTransaction rolls the insert back; if insert throws, the finally
          // still ends the transaction and nothing is committed.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, arg1);
  }

  @Override
  public Object deleteAll(Continuation<? super Unit> arg0) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquired before the transaction and released only in the finally after it ends, so the
        // statement returns to the pool even when the delete throws.
        final SupportSQLiteStatement _stmt = __deleteAdapterOfGeoFenceInfo.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __deleteAdapterOfGeoFenceInfo.release(_stmt);
        }
      }
    }, arg0);
  }

  @Override
  public Object getById(String id, Continuation<? super GeoFenceInfo> arg1) {
    final String _sql = "SELECT * FROM geoFence_info WHERE id = ?";
    // One bind slot for the id; the query is acquired here, outside the Callable, and released in
    // the Callable's finally after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // false marks a read, which runs without Room's transaction context.
    return CoroutinesRoom.execute(__db, false, new Callable<GeoFenceInfo>() {
      @Override
      public GeoFenceInfo call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are looked up by column name once, so mapping does not depend on column order;
          // a missing column throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
          final int _cursorIndexOfUnderWatch = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnderWatch");
          final GeoFenceInfo _result;
          // Only the first row is read; id is the primary key, so at most one row matches, and no
          // match yields null.
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final double _tmpLat;
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
            final double _tmpLon;
            _tmpLon = _cursor.getDouble(_cursorIndexOfLon);
            final boolean _tmpUnderWatch;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfUnderWatch);
            _tmpUnderWatch = _tmp != 0;
            _result = new GeoFenceInfo(_tmpId,_tmpLat,_tmpLon,_tmpUnderWatch);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, arg1);
  }

  @Override
  public Object getAll(Continuation<? super List<GeoFenceInfo>> arg0) {
    final String _sql = "SELECT * FROM geoFence_info";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(__db, false, new Callable<List<GeoFenceInfo>>() {
      @Override
      public List<GeoFenceInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "lon");
          final int _cursorIndexOfUnderWatch = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnderWatch");
          // Presized to the row count; an empty table gives an empty list, not null.
          final List<GeoFenceInfo> _result = new ArrayList<GeoFenceInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final GeoFenceInfo _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final double _tmpLat;
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
            final double _tmpLon;
            _tmpLon = _cursor.getDouble(_cursorIndexOfLon);
            final boolean _tmpUnderWatch;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfUnderWatch);
            _tmpUnderWatch = _tmp != 0;
            _item = new GeoFenceInfo(_tmpId,_tmpLat,_tmpLon,_tmpUnderWatch);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, arg0);
  }
}
