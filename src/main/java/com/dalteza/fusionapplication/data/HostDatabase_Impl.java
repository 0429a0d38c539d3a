/*
 * The concrete Room database. It builds the open helper that creates, validates and drops the
 * single CachedCustomFieldUserResponse table at schema version 1, sets up invalidation tracking
 * for that table, wipes the table on request and hands out one lazily created DAO. Room calls
 * createOpenHelper and createInvalidationTracker while it sets the database up. The delegate
 * callbacks then run as SQLite creates, opens or migrates the file, and each one forwards to any
 * callbacks registered on the database. The identity hash written at creation must match the one
 * passed to RoomOpenHelper, or Room rejects an existing file as having a changed schema.
 */
package com.dalteza.fusionapplication.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.dalteza.fusionapplication.data.model.CustomFieldUserResponseDaoImpl;
import com.dalteza.fusionapplication.data.model.CustomFieldUserResponseDao;

@SuppressWarnings("unchecked")
public final class HostDatabase_Impl extends HostDatabase
{
    /**
     * Volatile so that the unsynchronised check in getDao sees a fully constructed DAO.
     */
    private volatile CustomFieldUserResponseDao dao;

    /**
     * Double-checked locking. The first check avoids taking the lock once the DAO exists, and the
     * second check inside the lock stops two threads from each creating one. Callers therefore
     * always share a single DAO instance.
     */
    @Override
    public CustomFieldUserResponseDao getDao()
    {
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
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config)
    {
        RoomOpenHelper openHelper;

        // The version given to the delegate is the schema version Room compares with the file to
        // decide whether to create the tables, run migrations or simply open the database.
        openHelper = new RoomOpenHelper(config,
                        new RoomOpenHelper.Delegate(1)
                        {
                            @Override
                            public void createAllTables(SupportSQLiteDatabase db)
                            {
                                // id is the text primary key, and data and timestamp are required;
                                // these are the same columns onValidateSchema expects.
                                db.execSQL("CREATE TABLE IF NOT EXISTS `CachedCustomFieldUserResponse` (`id` TEXT NOT NULL, `data` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                                // room_master_table holds one row whose identity hash Room reads
                                // on open to detect a schema change without a version bump.
                                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY," +
                                             "identity_hash TEXT)");
                                // INSERT OR REPLACE keeps a single master row at the fixed id even
                                // if this runs more than once.
                                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, " +
                                             "'b3f2069b711efbfc87de683438c4e6f7')");
                            }

                            @Override
                            public void dropAllTables(SupportSQLiteDatabase db)
                            {
                                // Only the data table is dropped; registered callbacks are then
                                // told that a destructive migration happened.
                                db.execSQL("DROP TABLE IF EXISTS `CachedCustomFieldUserResponse`");
                                if(mCallbacks != null)
                                {
                                    for(int i = 0, size = mCallbacks.size(); i < size; i++)
                                    {
                                        mCallbacks.get(i).onDestructiveMigration(db);
                                    }
                                }
                            }

                            // Runs after createAllTables for a new file and only forwards the
                            // event to registered callbacks.
                            @Override
                            public void onCreate(SupportSQLiteDatabase db)
                            {
                                if(mCallbacks != null)
                                {
                                    for(int i = 0, size = mCallbacks.size(); i < size; i++)
                                    {
                                        mCallbacks.get(i).onCreate(db);
                                    }
                                }
                            }

                            @Override
                            public void onOpen(SupportSQLiteDatabase db)
                            {
                                // The handle is stored and the invalidation tracker is initialised
                                // before the callbacks run, so both are ready when those callbacks
                                // are called.
                                mDatabase = db;
                                internalInitInvalidationTracker(db);
                                if(mCallbacks != null)
                                {
                                    for(int i = 0, size = mCallbacks.size(); i < size; i++)
                                    {
                                        mCallbacks.get(i).onOpen(db);
                                    }
                                }
                            }

                            // Removes full-text-search sync triggers before any migration step
                            // runs.
                            @Override
                            public void onPreMigrate(SupportSQLiteDatabase db)
                            {
                                DBUtil.dropFtsSyncTriggers(db);
                            }

                            @Override
                            public void onPostMigrate(SupportSQLiteDatabase db)
                            {
                            }

                            // Builds the expected description of the table: three NOT NULL
                            // columns, id at primary-key position 1, and no foreign keys or
                            // indices. It compares this with what TableInfo.read finds in the
                            // file. Any difference, such as a missing column or a changed type,
                            // returns an invalid result whose message lists both the expected and
                            // the found layout. Changes to the CREATE TABLE statement above must
                            // be mirrored here, or opening fails validation.
                            @Override
                            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db)
                            {
                                final HashMap<String, TableInfo.Column> _columnsCachedCustomFieldUserResponse =
                                        new HashMap<String, TableInfo.Column>(3);
                                _columnsCachedCustomFieldUserResponse.put("id",
                                                                          new TableInfo.Column("id",
                                                                                      "TEXT",
                                                                                      true,
                                                                                      1,
                                                                                      null,
                                                                                      1));
                                _columnsCachedCustomFieldUserResponse.put("data",
                                                                          new TableInfo.Column("data",
                                                                                      "TEXT",
                                                                                      true,
                                                                                      0,
                                                                                      null,
                                                                                      1));
                                _columnsCachedCustomFieldUserResponse.put("timestamp",
                                                                          new TableInfo.Column("timestamp",
                                                                                      "INTEGER",
                                                                                      true,
                                                                                      0,
                                                                                      null,
                                                                                      1));
                                final HashSet<TableInfo.ForeignKey> _foreignKeysCachedCustomFieldUserResponse =
                                        new HashSet<TableInfo.ForeignKey>(0);
                                final HashSet<TableInfo.Index> _indicesCachedCustomFieldUserResponse =
                                        new HashSet<TableInfo.Index>(0);
                                final TableInfo _infoCachedCustomFieldUserResponse =
                                        new TableInfo("CachedCustomFieldUserResponse",
                                                  _columnsCachedCustomFieldUserResponse,
                                                  _foreignKeysCachedCustomFieldUserResponse,
                                                  _indicesCachedCustomFieldUserResponse);
                                final TableInfo _existingCachedCustomFieldUserResponse =
                                        TableInfo.read(db,
                                                "CachedCustomFieldUserResponse");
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
        // The SQLite helper gets the database name from the Room configuration and openHelper as
        // its callback. SQLite's create, upgrade and open events therefore reach the delegate
        // defined above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                                          .name(config.name)
                                          .callback(openHelper)
                                          .build();

        // The factory carried in the configuration decides which SQLite implementation backs the
        // returned helper.
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    /**
     * With no shadow tables or views, observers are notified only by writes to
     * CachedCustomFieldUserResponse itself.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker()
    {
        final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this,
                                 shadowTablesMap,
                                 viewTables,
                                 "CachedCustomFieldUserResponse");
    }

    /**
     * Must not run on the main thread. The delete runs inside a transaction so it is applied as a
     * whole.
     */
    @Override
    public void clearAllTables()
    {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try
        {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `CachedCustomFieldUserResponse`");
            super.setTransactionSuccessful();
        }
        finally
        {
            // The finally block always ends the transaction. It then forces a full WAL checkpoint
            // so the deletions reach the main database file. VACUUM runs only when no outer
            // transaction is still open, since SQLite rejects VACUUM inside a transaction.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if(!_db.inTransaction())
            {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * No automatic migrations are declared, so schema changes need manual migrations or a
     * destructive fallback.
     */
    @Override
    public List<Migration> getAutoMigrations(
            Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs)
    {
        return Arrays.asList();
    }

    /**
     * No auto-migration spec classes are required, so the returned set is always empty.
     */
    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs()
    {
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet =
                new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    /**
     * Maps the DAO interface to the converter classes its implementation reports as required; Room
     * uses this map when checking the type converters that were provided.
     */
    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters()
    {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap =
                new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(CustomFieldUserResponseDao.class,
                               CustomFieldUserResponseDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }
}
