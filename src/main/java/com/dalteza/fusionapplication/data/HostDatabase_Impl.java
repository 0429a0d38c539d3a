package com.dalteza.fusionapplication.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import h1.g_2;
import h1.h_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.dalteza.fusionapplication.data.model.CustomFieldUserResponseDaoImpl;
import model.CustomFieldUserResponseDao;

/**
 * Room implementation for schema version 1 with a single table.
 */
@SuppressWarnings("unchecked")
public final class HostDatabase_Impl extends HostDatabase
{
    private volatile CustomFieldUserResponseDao dao;

    @Override
    public CustomFieldUserResponseDao getDao()
    {
        // Lazy creation with double-checked locking on a volatile field, so only one DAO exists
        // per database instance.
        if(dao != null)
        {
            return dao;
        }

        synchronized (this)
        {
            if(dao == null)
            {
                dao = new CustomFieldUserResponseDaoImpl(this);
            }

            return dao;
        }
    }

    @Override
    protected h_2 createOpenHelper(DatabaseConfiguration config)
    {
        RoomOpenHelper openHelper;

        // The first hash passed below is the same value written into room_master_table in
        // createAllTables. The two must stay identical.
        openHelper = new RoomOpenHelper(config,
                        new RoomOpenHelper.Delegate(1)
                        {
                            @Override
                            public void createAllTables(g_2 db)
                            {
                                // id is the primary key, so there is at most one row per id. All
                                // three columns are NOT NULL.
                                db.H("CREATE TABLE IF NOT EXISTS `CachedCustomFieldUserResponse` (`id` TEXT NOT NULL, `data` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                                db.H("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY," +
                                             "identity_hash TEXT)");
                                db.H("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, " +
                                             "'b3f2069b711efbfc87de683438c4e6f7')");
                            }

                            @Override
                            public void dropAllTables(g_2 db)
                            {
                                db.H("DROP TABLE IF EXISTS `CachedCustomFieldUserResponse`");
                                // mCallbacks may be null when no callbacks were registered. The
                                // callbacks run only after the table has been dropped.
                                if(mCallbacks != null)
                                {
                                    for(int i = 0, size = mCallbacks.size(); i < size; i++)
                                    {
                                        mCallbacks.get(i).b(db);
                                    }
                                }
                            }

                            @Override
                            protected void onCreate(g_2 db)
                            {
                                if(mCallbacks != null)
                                {
                                    for(int i = 0, size = mCallbacks.size(); i < size; i++)
                                    {
                                        mCallbacks.get(i).a(db);
                                    }
                                }
                            }

                            @Override
                            public void onOpen(g_2 db)
                            {
                                // mDatabase is stored and the invalidation tracker set up before
                                // the callbacks run, so they see a ready database.
                                mDatabase = db;
                                internalInitInvalidationTracker(db);
                                if(mCallbacks != null)
                                {
                                    for(int i = 0, size = mCallbacks.size(); i < size; i++)
                                    {
                                        mCallbacks.get(i).c(db);
                                    }
                                }
                            }

                            @Override
                            public void onPreMigrate(g_2 db)
                            {
                                g1.c_2.b(db);
                            }

                            @Override
                            public void onPostMigrate(g_2 db)
                            {
                            }

                            @Override
                            protected RoomOpenHelper.ValidationResult onValidateSchema(g_2 db)
                            {
                                // These expected columns must match the CREATE TABLE statement
                                // above. If one changes without the other, validation fails on
                                // open.
                                final HashMap<String, g1.g_2.a_2> _columnsCachedCustomFieldUserResponse =
                                        new HashMap<String, g1.g_2.a_2>(3);
                                _columnsCachedCustomFieldUserResponse.put("id",
                                                                          new g1.g_2.a_2("id",
                                                                                      "TEXT",
                                                                                      true,
                                                                                      1,
                                                                                      null,
                                                                                      1));
                                _columnsCachedCustomFieldUserResponse.put("data",
                                                                          new g1.g_2.a_2("data",
                                                                                      "TEXT",
                                                                                      true,
                                                                                      0,
                                                                                      null,
                                                                                      1));
                                _columnsCachedCustomFieldUserResponse.put("timestamp",
                                                                          new g1.g_2.a_2("timestamp",
                                                                                      "INTEGER",
                                                                                      true,
                                                                                      0,
                                                                                      null,
                                                                                      1));
                                final HashSet<g1.g_2.b_2> _foreignKeysCachedCustomFieldUserResponse =
                                        new HashSet<g1.g_2.b_2>(0);
                                final HashSet<g1.g_2.d_2> _indicesCachedCustomFieldUserResponse =
                                        new HashSet<g1.g_2.d_2>(0);
                                final g1.g_2 _infoCachedCustomFieldUserResponse =
                                        new g1.g_2("CachedCustomFieldUserResponse",
                                                  _columnsCachedCustomFieldUserResponse,
                                                  _foreignKeysCachedCustomFieldUserResponse,
                                                  _indicesCachedCustomFieldUserResponse);
                                final g1.g_2 _existingCachedCustomFieldUserResponse =
                                        g1.g_2.a(db,
                                                "CachedCustomFieldUserResponse");
                                // On a mismatch, the message lists the expected and found table,
                                // and Room refuses to open the database.
                                if(!_infoCachedCustomFieldUserResponse.equals(_existingCachedCustomFieldUserResponse))
                                {
                                    return new RoomOpenHelper.ValidationResult(false,
                                                          "CachedCustomFieldUserResponse(com" +
                                                                  ".cbre.fusionapplication.data" +
                                                                  ".model.CachedCustomFieldUserResponse)" +
                                                                  ".\n"
                                                                  + " Expected:\n"
                                                                  + _infoCachedCustomFieldUserResponse + "\n"
                                                                  + " Found:\n"
                                                                  + _existingCachedCustomFieldUserResponse);
                                }
                                return new RoomOpenHelper.ValidationResult(true, null);
                            }
                        },
                        "b3f2069b711efbfc87de683438c4e6f7",
                        "fc79cfcb189ddc9932ef597ac7a425f5");
        final h_2.b_2 _sqliteConfig = h_2.b_2.a(config.b)
                                          .c(config.c)
                                          .b(openHelper)
                                          .a();

        return config.a.a(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker()
    {
        final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
        // Only CachedCustomFieldUserResponse is tracked. There are no shadow tables or views.
        return new InvalidationTracker(this,
                                 shadowTablesMap,
                                 viewTables,
                                 "CachedCustomFieldUserResponse");
    }

    @Override
    public void clearAllTables()
    {
        // Throws if called on the main thread.
        super.assertNotMainThread();
        final g_2 _db = super.getOpenHelper().Y0();
        try
        {
            // The delete runs in a transaction. The finally block still checkpoints and vacuums if
            // the delete throws.
            super.beginTransaction();
            _db.H("DELETE FROM `CachedCustomFieldUserResponse`");
            super.setTransactionSuccessful();
        }
        finally
        {
            super.endTransaction();
            // The cursor is closed at once because only the checkpoint's side effect is needed.
            _db.a1("PRAGMA wal_checkpoint(FULL)").close();
            if(!_db.l1())
            {
                _db.H("VACUUM");
            }
        }
    }

    @Override
    public List<f1.b_2> getAutoMigrations(
            Map<Class<? extends f1.a_2>, f1.a_2> autoMigrationSpecs)
    {
        // No auto-migrations are declared, so nothing is needed for the specs below.
        return Arrays.asList();
    }

    @Override
    public Set<Class<? extends f1.a_2>> getRequiredAutoMigrationSpecs()
    {
        final HashSet<Class<? extends f1.a_2>> _autoMigrationSpecsSet =
                new HashSet<Class<? extends f1.a_2>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters()
    {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap =
                new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(CustomFieldUserResponseDao.class,
                               CustomFieldUserResponseDaoImpl.getEmptyClassList());
        return _typeConvertersMap;
    }
}
