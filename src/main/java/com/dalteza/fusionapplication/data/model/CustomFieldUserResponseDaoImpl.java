/*
 * Stores cached custom-field responses in a Room table as rows of id, text data and a long
 * timestamp, and reads them back by id. insert and getById hand their work to
 * CoroutinesRoom.execute with the caller's Continuation, so a suspending caller resumes with Unit
 * or the found row. deleteOlderThan runs at once on the calling thread and purges rows by age. The
 * insert adapter and the delete statement are built once in the constructor and reused on every
 * call.
 */
package com.dalteza.fusionapplication.data.model;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;


public final class CustomFieldUserResponseDaoImpl implements CustomFieldUserResponseDao
{
    private final RoomDatabase database;

    /**
     * INSERT OR REPLACE means a row that clashes with an existing one on a unique constraint
     * replaces it instead of making the insert fail.
     */
    private final EntityInsertionAdapter<CachedCustomFieldUserResponse> insertionAdapter;

    /**
     * One compiled DELETE shared across calls; deleteOlderThan must pair each acquire with a
     * release so the next call can reuse it.
     */
    private final SharedSQLiteStatement deleteAdapter;

    public CustomFieldUserResponseDaoImpl(final RoomDatabase _database)
    {
        database = _database;
        insertionAdapter = new EntityInsertionAdapter<CachedCustomFieldUserResponse>(_database)
        {
            @Override
            public String createQuery()
            {
                return "INSERT OR REPLACE INTO `CachedCustomFieldUserResponse` (`id`,`data`,`timestamp`) VALUES (?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                             final CachedCustomFieldUserResponse entity)
            {
                // Bind slots 1 to 3 follow the column order in the INSERT text; null strings go
                // through bindNull because the Android statement's bindString rejects null.
                if(entity.getId() == null)
                {
                    statement.bindNull(1);
                }
                else
                {
                    statement.bindString(1, entity.getId());
                }
                if(entity.getData() == null)
                {
                    statement.bindNull(2);
                }
                else
                {
                    statement.bindString(2, entity.getData());
                }
                // timestamp is a primitive long, so it needs no null branch.
                statement.bindLong(3, entity.getTimestamp());
            }
        };
        deleteAdapter = new SharedSQLiteStatement(_database)
        {
            @Override
            public String createQuery()
            {
                // The comparison is strict: with an argument of 1000, a row stamped 999 is deleted
                // and one stamped 1000 is kept.
                final String _query = "DELETE FROM CachedCustomFieldUserResponse WHERE timestamp < ?";
                return _query;
            }
        };
    }

    /**
     * Empty because every column maps straight to String or long, so no type converters are
     * needed.
     */
    public static List<Class<?>> getRequiredConverters()
    {
        return Collections.emptyList();
    }

    @Override
    public Object insert(final CachedCustomFieldUserResponse response,
                         final Continuation<? super Unit> continuation)
    {
        // The true flag marks the work as transactional; the explicit begin,
        // setTransactionSuccessful and endTransaction in finally make the write commit only when
        // insert returns without throwing.
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      public Unit call() throws Exception {
        CustomFieldUserResponseDaoImpl.this.database.beginTransaction();
        try {
          CustomFieldUserResponseDaoImpl.this.insertionAdapter.insert(response);
          CustomFieldUserResponseDaoImpl.this.database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          CustomFieldUserResponseDaoImpl.this.database.endTransaction();
        } 
      }
    },  continuation);
    }

    @Override
    public Object getById(final String id,
                          final Continuation<? super CachedCustomFieldUserResponse> continuation)
    {
        final String _query = "SELECT * from CachedCustomFieldUserResponse WHERE id = ?";
        // Acquired with one bind slot for the id; it is released in the callable's finally once
        // the query has run.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_query, 1);
        if(id == null)
        {
            _statement.bindNull(1);
        }
        else
        {
            _statement.bindString(1, id);
        }
        // Lets cancelling the waiting coroutine also cancel the running query.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<CachedCustomFieldUserResponse>()
    {
      public CachedCustomFieldUserResponse call() throws Exception {
        Cursor _cursor = DBUtil.query(CustomFieldUserResponseDaoImpl.this.database, _statement, false, null);
            try {
                CachedCustomFieldUserResponse _result;
                // Each lookup throws if the column is missing from the result, so a schema
                // mismatch fails loudly instead of reading the wrong column.
                final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
                final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                // Only the first row is read; when no row matches, the caller gets null.
                if(_cursor.moveToFirst())
                {
                    final String _tmpId;
                    if(_cursor.isNull(_cursorIndexOfId))
                    {
                        _tmpId = null;
                    }
                    else
                    {
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                    }
                    final String _tmpData;
                    if(_cursor.isNull(_cursorIndexOfData))
                    {
                        _tmpData = null;
                    }
                    else
                    {
                        _tmpData = _cursor.getString(_cursorIndexOfData);
                    }
                    final long _tmpTimestamp;
                    _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                    _result = new CachedCustomFieldUserResponse(_tmpId, _tmpData, _tmpTimestamp);
                }
                else
                {
                    _result = null;
                }
                return _result;
            } finally {
            // Closing the cursor and releasing the statement in finally runs on success, empty
            // result and exception alike.
            _cursor.close();
            _statement.release();
          } 
      }
    },  continuation);
    }

    @Override
    public void deleteOlderThan(final long timestamp)
    {
        // A blocking call; Room checks here that it is not being made from inside a suspending
        // transaction.
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteAdapter.acquire();
        _stmt.bindLong(1, timestamp);
        // The DELETE runs inside a transaction that commits only if executeUpdateDelete returns
        // normally.
        database.beginTransaction();
        try {
        // run the DELETE statement
        _stmt.executeUpdateDelete();
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
        // Returns the shared statement for reuse even when the delete threw.
        deleteAdapter.release(_stmt);
      } 
}
}
