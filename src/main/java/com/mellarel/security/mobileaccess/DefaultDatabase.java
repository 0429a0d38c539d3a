/*
 * Persists mobile credentials and their related records (FIDO key entries, notifications, site
 * end-to-end keys, digital IDs, per-server keys, shared sites and single named values) in one
 * SQLite file behind the Database interface. The constructor opens the file and, when its stored
 * schema version differs from CURRENT_DB_VERSION, runs upgradeDatabase, which applies each
 * numbered migration step in order inside one SQL transaction. Each query and update method takes
 * the class-wide sLock before using the connection. Setters that upsert pair an INSERT OR IGNORE
 * with an UPDATE inside a SqliteTransaction savepoint. Times are stored as whole seconds and
 * rebuilt as Date by multiplying by 1000.
 */
package com.mellarel.security.mobileaccess;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Wraps a single SQLiteDatabase connection. sLock is static, so calls through two instances on
 * different files still run one at a time.
 */
class DefaultDatabase implements Database {
    /**
     * Guards every statement issued on mDatabase, including savepoint open and close in
     * SqliteTransaction. Java monitors are reentrant, so a method already holding the lock can
     * call beginTransaction and take it again.
     */
    private final static Object sLock = new Object();

    /**
     * The migration chain ends at this version. Raising it needs a matching oldVersion < N &&
     * newVersion >= N block in upgradeDatabase, or the stored version is bumped with no schema
     * change.
     */
    private static final int CURRENT_DB_VERSION = 13;

    private final SQLiteDatabase mDatabase;

    /**
     * A newly created file reports version 0, so it passes through every migration step from table
     * creation upward. The test is != rather than <, so a file with a higher stored version also
     * reaches upgradeDatabase; there no block matches and only the version is rewritten.
     */
    DefaultDatabase(File dbPath) {
        mDatabase = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
        int initialVersion = mDatabase.getVersion();
        if (initialVersion != CURRENT_DB_VERSION) {
            upgradeDatabase(mDatabase, initialVersion, CURRENT_DB_VERSION);
        }
    }

    /**
     * Each String binds to a ? placeholder in order. Calls that pass no params rely on values
     * already spliced into the SQL text.
     */
    private Cursor executeQuery(String query, String... params) {
        return mDatabase.rawQuery(query, params);
    }

    /**
     * Runs a statement that returns no rows. params bind to ? placeholders in order, so their
     * count and order must match the SQL.
     */
    private void executeUpdate(String updateStatement, Object... params) {
        mDatabase.execSQL(updateStatement, params);
    }

    /**
     * Column indexes follow the SELECT Id, CredentialID, Title, Body, OccurrenceTime, Status used
     * by both notification readers. OccurrenceTime holds seconds, so a stored 1,700 becomes a Date
     * of 1,700,000 ms.
     */
    private BroadcastNotification mapDataRowToDbNotification(Cursor cursor) {
        return new BroadcastNotification(
                cursor.getLong(0),
                cursor.getBlob(1),
                cursor.getString(2),
                cursor.getString(3),
                new Date(cursor.getLong(4) * 1000),
                NotificationStatus.parse(cursor.getInt(5)));
    }

    /**
     * Writes a byte array as a SQLite blob literal of the form x'…', with two hex digits per byte.
     * This lets blob keys appear in the SQL text, which rawQuery needs because its parameters can
     * only be Strings.
     */
    private static String sqliteLiteral(byte[] bytes) {
        return "x'" + Util.byteArrayToHexString(bytes) + "'";
    }

    /**
     * Nestable transaction built on SQLite savepoints. Opening one issues SAVEPOINT; close()
     * either releases it, keeping the work, or rolls back to it and then releases it. Work is
     * discarded unless complete() was called, so an exception that skips complete() inside
     * try-with-resources undoes the changes.
     */
    static class SqliteTransaction implements Transaction {

        private final String mName;
        private final SQLiteDatabase mDatabase;
        /**
         * Starts false, so a transaction closed without complete() is rolled back.
         */
        private boolean mCommitOnClose = false;

        SqliteTransaction(SQLiteDatabase db) {
            // A random UUID name keeps nested or concurrent savepoints from sharing a name, so
            // RELEASE and ROLLBACK TO always target this one.
            this(db, UUID.randomUUID().toString());
        }

        SqliteTransaction(SQLiteDatabase db, String name) {
            mDatabase = db;
            mName = name;
            synchronized (sLock) {
                // Issued under sLock like every other statement on the shared connection.
                mDatabase.execSQL("SAVEPOINT '" + mName + "'");
            }
        }

        @Override
        public void complete() {
            // Only records the decision; nothing is committed until close().
            mCommitOnClose = true;
        }

        @Override
        public void rollback() {
            // Cancels an earlier complete(). The actual rollback happens in close().
            mCommitOnClose = false;
        }

        @Override
        public void close() {
            synchronized (sLock) {
                if (mCommitOnClose) {
                    mDatabase.execSQL("RELEASE SAVEPOINT '" + mName + "'");
                }
                else {
                    // ROLLBACK TO undoes the work but leaves the savepoint on the stack, so the
                    // following RELEASE is still needed to remove it.
                    mDatabase.execSQL("ROLLBACK TO SAVEPOINT '" + mName + "'");
                    mDatabase.execSQL("RELEASE SAVEPOINT '" + mName + "'");
                }
            }
        }
    }

    /**
     * Migrations are cumulative: each block runs when the stored version is below its number and
     * the target is at or above it. For example, going from 7 to 13 runs the 8, 9, 10, 12 and 13
     * blocks in that order. There is no block for 6 or 11. All steps share one BEGIN…COMMIT, and
     * the new version is written only after COMMIT, so a failing step leaves the stored version
     * unchanged for the next open.
     */
    private static void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("BEGIN");
        if (oldVersion < 2 && newVersion >= 2) {
            db.execSQL("CREATE TABLE FidoCredential(CredentialID BLOB, FacilityID INTEGER, Name TEXT, AppID TEXT, AAID BLOB, KeyID BLOB)");
        }
        if (oldVersion < 3 && newVersion >= 3) {
            db.execSQL("ALTER TABLE FidoCredential ADD COLUMN RegistrationDate INTEGER");
        }
        if (oldVersion < 4 && newVersion >= 4) {
            // Version 4 moves per-credential data out of FidoCredential into the new
            // MobileCredential table, then rebuilds FidoCredential with only the key columns. The
            // IDs are collected first, so that cursor is closed before any inserts begin.
            ArrayList<byte[]> existingCredentialIds = new ArrayList<byte[]>();
            try (Cursor c = db.rawQuery("SELECT DISTINCT CredentialID FROM FidoCredential;", null)) {
                while (c.moveToNext()) {
                    existingCredentialIds.add(c.getBlob(0));
                }
            }
            db.execSQL("CREATE TABLE IF NOT EXISTS MobileCredential(CredentialID BLOB PRIMARY KEY NOT NULL, FacilityID INTEGER, Name TEXT, RegistrationDate INTEGER, SessionUrl TEXT)");
            for (byte[] credentialId : existingCredentialIds) {

                // Several key rows can share one CredentialID, while MobileCredential allows each
                // ID only once. LIMIT 1 therefore takes the facility, name and date from a single
                // FidoCredential row per credential.
                try (Cursor c2 = db.rawQuery(String.format("SELECT FacilityID, Name, RegistrationDate FROM FidoCredential WHERE CredentialID = x'%s' LIMIT 1;", Util.byteArrayToHexString(credentialId)), null)) {
                    while (c2.moveToNext()) {
                        int facilityId = c2.getInt(0);
                        String name = c2.getString(1);
                        long regDate = c2.getLong(2);
                        // The old table held no session URL, so one is built from a fixed base
                        // plus the URL-safe Base64 form of the credential ID.
                        String testSessionUri = String.format("%s/api/mobile_credentials/%s/session", "https://server.example", Util.encodeBase64UrlSafe(credentialId));
                        db.execSQL("INSERT INTO MobileCredential(CredentialID, FacilityID, Name, RegistrationDate, SessionUrl) VALUES(?,?,?,?,?)",
                                new Object[]{credentialId, facilityId, name, regDate, testSessionUri});
                    }
                }
            }

            // FacilityID, Name and RegistrationDate are removed by copy, drop and rename. The copy
            // keeps only the key columns and adds a foreign key to MobileCredential.
            db.execSQL("CREATE TABLE new_FidoCredential(CredentialID BLOB, AppID TEXT, AAID BLOB, KeyID BLOB, FOREIGN KEY (CredentialID) REFERENCES MobileCredential(CredentialID));");
            db.execSQL("INSERT INTO new_FidoCredential SELECT CredentialID, AppID, AAID, KeyID FROM FidoCredential;");
            db.execSQL("DROP TABLE IF EXISTS FidoCredential;");
            db.execSQL("ALTER TABLE new_FidoCredential RENAME TO FidoCredential;");
        }
        if (oldVersion < 5 && newVersion >= 5) {
            db.execSQL("ALTER TABLE MobileCredential ADD COLUMN E2eKeyInCloud INTEGER");
            // Existing rows get 0 rather than NULL for the new column.
            db.execSQL("UPDATE MobileCredential SET E2eKeyInCloud = 0");
        }
        if (oldVersion < 7 && newVersion >= 7) {
            db.execSQL("ALTER TABLE MobileCredential ADD COLUMN LastUpdateUri TEXT");

            // Id INTEGER PRIMARY KEY makes Id the rowid, which addNotification reads back through
            // last_insert_rowid().
            db.execSQL("CREATE TABLE Notifications(Id INTEGER PRIMARY KEY, CredentialID BLOB, Title TEXT, Body TEXT, OccurrenceTime INTEGER, Status INTEGER)");
            // The composite primary key is what makes INSERT OR IGNORE in the key upsert further
            // down skip a pair that already exists.
            db.execSQL("CREATE TABLE SaltoKeys(CredentialID BLOB NOT NULL,SaltoServerID TEXT NOT NULL,Name TEXT,Value TEXT,IssueTime INTEGER,ExpiryTime INTEGER,PRIMARY KEY (CredentialID, SaltoServerID))");
            db.execSQL("CREATE TABLE SiteE2eKeys(CredentialID BLOB NOT NULL,SiteE2eKey BLOB NOT NULL,PRIMARY KEY (CredentialID))");
            db.execSQL("CREATE TABLE DigitalIds(CredentialID BLOB NOT NULL,DigitalID BLOB NOT NULL,Name TEXT NOT NULL,ActivationTime INTEGER,ExpiryTime INTEGER,StatusValue TEXT NOT NULL,StatusType TEXT NOT NULL,PRIMARY KEY (CredentialID, DigitalID))");
            // A name/value store. With Name as the primary key there is one row per name, which
            // the E2E and last-update setters rely on.
            db.execSQL("CREATE TABLE SingleValues(Name TEXT NOT NULL,Value TEXT,PRIMARY KEY (Name))");
        }
        if (oldVersion < 8 && newVersion >= 8) {
            // NOT NULL DEFAULT 0 fills existing rows as not revoked.
            db.execSQL("ALTER TABLE MobileCredential ADD COLUMN Revoked INTEGER NOT NULL DEFAULT 0");
        }
        if (oldVersion < 9 && newVersion >= 9) {
            // Rebuild MobileCredential without the E2eKeyInCloud column
            db.execSQL("ALTER TABLE MobileCredential RENAME TO MobileCredential_v8;");
            // The old table is renamed first so the new one can take the MobileCredential name.
            // The copy lists its columns explicitly because the two layouts differ.
            db.execSQL("CREATE TABLE IF NOT EXISTS MobileCredential(" +
                    "CredentialID BLOB PRIMARY KEY NOT NULL, " +
                    "FacilityID INTEGER, Name TEXT, RegistrationDate INTEGER, SessionUrl TEXT," +
                    "LastUpdateUri TEXT," +
                    "Revoked INTEGER NOT NULL DEFAULT 0)");
            db.execSQL("INSERT INTO MobileCredential(CredentialID, FacilityID, Name, RegistrationDate, SessionUrl, LastUpdateUri, Revoked) " +
                    "SELECT CredentialID, FacilityID, Name, RegistrationDate, SessionUrl, LastUpdateUri, Revoked FROM MobileCredential_v8;");
            db.execSQL("DROP TABLE MobileCredential_v8");
        }
        if (oldVersion < 10 && newVersion >= 10) {
            // Recreate the DigitalIds table, discarding its rows.
            db.execSQL("DROP TABLE DigitalIds");
            db.execSQL("CREATE TABLE DigitalIds(CredentialID BLOB NOT NULL,DigitalID BLOB NOT NULL,Name TEXT NOT NULL,ActivationTime INTEGER,ExpiryTime INTEGER,StatusValue TEXT NOT NULL,StatusType TEXT NOT NULL,PRIMARY KEY (CredentialID, DigitalID))");

            // Remove the stored E2E IV and encrypted secret key.
            db.execSQL("DELETE FROM SingleValues WHERE NAME = 'E2eIv' OR  NAME = 'EncryptedE2eSecretKey';");
        }
        if (oldVersion < 12 && newVersion >= 12) {
            // Sites shared with a mobile credential.
            db.execSQL("DROP TABLE IF EXISTS MobileCredentialSharedSites;");
            db.execSQL("CREATE TABLE MobileCredentialSharedSites(" +
                    "CredentialID BLOB NOT NULL," +
                    "Name TEXT NOT NULL, " +
                    "FacilityID INTEGER NOT NULL," +
                    "PRIMARY KEY (CredentialID, FacilityID))");
        }
        if (oldVersion < 13 && newVersion >= 13) {
            // Add SourceSiteFacilityId to DigitalIds
            db.execSQL("ALTER TABLE DigitalIds ADD COLUMN SourceSiteFacilityId INTEGER NOT NULL DEFAULT 0");

            // Add SourceSiteFacilityId to SaltoKeys
            db.execSQL("ALTER TABLE SaltoKeys ADD COLUMN SourceSiteFacilityId INTEGER NOT NULL DEFAULT 0");
        }

        db.execSQL("COMMIT");
        db.setVersion(newVersion);
    }

    @Override
    public SqliteTransaction beginTransaction() {
        // The savepoint opens immediately, so the caller must close the returned transaction.
        return new SqliteTransaction(mDatabase);
    }

    @Override
    public boolean containsFidoCredentials() {
        synchronized (sLock) {
            // LIMIT 1 caps the list at zero or one entries, so size() == 1 means at least one row
            // exists. The mapped value itself is ignored.
            return CursorUtils.arrayList(executeQuery("SELECT 1 FROM FidoCredential LIMIT 1;"),
                    new Mapping<Cursor, Object>() {
                        @Override
                        public Object map(Cursor value) {
                            return Integer.valueOf(1);
                        }
                    }).size() == 1;
        }
    }

    @Override
    public void addFidoCredential(final FidoCredential cred) {
        synchronized (sLock) {
            // Only the four key columns are written; since version 4 the credential's facility,
            // name and date live in MobileCredential.
            executeUpdate("INSERT INTO FidoCredential (CredentialID, AppID, AAID, KeyID) VALUES (?, ?, ?, ?);",
                    cred.credentialId, cred.appId, cred.aaid, cred.keyId);
        }
    }

    @Override
    public List<FidoCredential> getFidoCredentials(final byte[] credentialId) {
        synchronized (sLock) {
            // The argument is reused as each result's CredentialID, which is why the SELECT omits
            // that column. An unknown ID gives an empty list.
            return CursorUtils.arrayList(executeQuery("SELECT AppID, AAID, KeyID from FidoCredential WHERE CredentialID = " + sqliteLiteral(credentialId)),
                    new Mapping<Cursor, FidoCredential>() {
                        @Override
                        public FidoCredential map(Cursor value) {
                            return new FidoCredential(
                                    credentialId,
                                    value.getString(0),
                                    value.getBlob(1),
                                    value.getBlob(2));
                        }
                    });
        }
    }

    @Override
    public List<FidoCredential> getFidoCredentials(int facilityId) {
        synchronized (sLock) {
            // FidoCredential has had no FacilityID column since version 4, so the query joins
            // through MobileCredential. A key row whose credential has no MobileCredential row is
            // not returned.
            return CursorUtils.arrayList(executeQuery("SELECT fc.CredentialID," +
                    " AppID, AAID, KeyID" +
                    " FROM FidoCredential fc INNER JOIN MobileCredential mc" +
                    " ON fc.CredentialID = mc.CredentialID" +
                    " WHERE mc.FacilityID = ?", String.valueOf(facilityId)),
                    new Mapping<Cursor, FidoCredential>() {
                        @Override
                        public FidoCredential map(Cursor row) {
                            return new FidoCredential(
                                    row.getBlob(0),
                                    row.getString(1),
                                    row.getBlob(2),
                                    row.getBlob(3));
                        }
                    });
        }
    }

    @Override
    public void deleteFidoCredential(byte[] credentialId) {
        synchronized (sLock) {
            // Removes every key row for the credential; MobileCredential is left untouched.
            executeUpdate("DELETE FROM FidoCredential WHERE CredentialID = " + sqliteLiteral(credentialId));
        }
    }

    @Override
    public void markMobileCredentialRevoked(byte[] credentialId) {
        synchronized (sLock) {
            // Android binds a Boolean argument as 1 or 0, which matches the == 1 test used when
            // reading. Revoked rows stay in the table but drop out of ACTIVE_ONLY listings and of
            // the first lookup in findMobileCredentialToUse.
            executeUpdate("UPDATE MobileCredential SET Revoked = ? WHERE CredentialID = " + sqliteLiteral(credentialId), true);
        }
    }

    @Override
    public void setLastUpdateUri(byte[] credentialId, URI lastUpdateUri) {
        synchronized (sLock) {
            // Android binds an argument that is not a number, blob or Boolean as its toString()
            // text, so the URI is stored as a string. A null URI stores NULL.
            executeUpdate("UPDATE MobileCredential SET LastUpdateUri = ? WHERE CredentialID = " + sqliteLiteral(credentialId),
                    lastUpdateUri);
        }
    }

    @Override
    public URI getLastUpdateUri(byte[] credentialId) {
        synchronized (sLock) {
            // Returns null both when the credential is absent and when LastUpdateUri was never
            // set. URI.create throws IllegalArgumentException if the stored text is not a valid
            // URI.
            try (Cursor cursor = executeQuery("SELECT LastUpdateUri FROM MobileCredential WHERE CredentialID = " + sqliteLiteral(credentialId))) {
                if (cursor.moveToNext()) {
                    if (!cursor.isNull(0)) {
                        return URI.create(cursor.getString(0));
                    }
                }
            }
            return null;
        }
    }

    @Override
    public void addMobileCredential(MobileCredential mobileCredential) {
        synchronized (sLock) {
            // Milliseconds are truncated to whole seconds; for example, 5,999 ms is stored as 5.
            long registrationDateSeconds = mobileCredential.registrationDate.getTime() / 1000;
            String sessionURI = mobileCredential.sessionUri != null ? mobileCredential.sessionUri.toString() : null;
            // A plain INSERT, so a CredentialID that already exists breaks the primary key and
            // execSQL throws. LastUpdateUri is not written, so it stays NULL until
            // setLastUpdateUri is called.
            executeUpdate("INSERT INTO MobileCredential(CredentialID, FacilityID, Name, RegistrationDate, SessionUrl, Revoked) VALUES(?,?,?,?,?,?)",
                    mobileCredential.credentialId, mobileCredential.facilityId, mobileCredential.name, registrationDateSeconds, sessionURI, mobileCredential.revoked);
        }
    }

    @Override
    public List<MobileCredential> getMobileCredentials(MobileCredentialFilter filter) {
        synchronized (sLock) {
            // Any filter other than ACTIVE_ONLY, including null, returns revoked and active rows
            // alike.
            String query =
                    filter == MobileCredentialFilter.ACTIVE_ONLY ?
                    ("SELECT CredentialID, FacilityID, Name, RegistrationDate, SessionUrl, Revoked FROM MobileCredential" +
                            " WHERE Revoked = 0") :
                    ("SELECT CredentialID, FacilityID, Name, RegistrationDate, SessionUrl, Revoked FROM MobileCredential");

            return CursorUtils.arrayList(
                    executeQuery(query),
                    new Mapping<Cursor, MobileCredential>() {
                        @Override
                        public MobileCredential map(Cursor value) {
                            // RegistrationDate is passed on as the stored long, with no conversion
                            // to a Date here. Revoked is true only for the value 1.
                            return new MobileCredential(
                                    value.getBlob(0),
                                    value.getInt(1),
                                    value.getString(2),
                                    value.getLong(3),
                                    value.getString(4),
                                    value.getInt(5) == 1);
                        }
                    });
        }
    }

    @Override
    public MobileCredential getMobileCredential(final byte[] credentialId) {
        synchronized (sLock) {
            // CredentialID is the primary key, so at most one row matches. The loop returns on
            // that row, and no match falls through to null.
            try (Cursor cursor = executeQuery("SELECT FacilityID, Name, RegistrationDate, SessionUrl, Revoked FROM MobileCredential WHERE CredentialID = " + sqliteLiteral(credentialId))) {
                while (cursor.moveToNext()) {
                    int facilityId = cursor.getInt(0);
                    String name = cursor.getString(1);
                    long llDate = cursor.getLong(2);
                    String url = cursor.getString(3);
                    boolean revoked = cursor.getInt(4) == 1;
                    return new MobileCredential(credentialId, facilityId, name, llDate, url, revoked);
                }
            }
            return null;
        }
    }

    @Override
    public void deleteMobileCredential(int facilityId) {
        synchronized (sLock) {
            // Shared-site rows go first because the subquery finds their credentials through the
            // MobileCredential rows that the next statement deletes.
            executeUpdate("DELETE FROM MobileCredentialSharedSites" +
                            " WHERE CredentialID IN (SELECT CredentialID FROM MobileCredential WHERE FacilityID = ?)",
                    facilityId);
            executeUpdate("DELETE FROM MobileCredential WHERE FacilityID = ?", facilityId);
        }
    }

    @Override
    public void deleteMobileCredential(byte[] credentialId) {
        synchronized (sLock) {
            // FIDO keys, site keys, digital IDs and per-server keys for this credential are not
            // touched here; they have their own delete methods.
            executeUpdate("DELETE FROM MobileCredential WHERE CredentialID = " + sqliteLiteral(credentialId));

            // Need to delete any shared credentials as well.
            executeUpdate("DELETE FROM MobileCredentialSharedSites WHERE CredentialId = " + sqliteLiteral(credentialId));
        }
    }

    @Override
    public byte[] findMobileCredentialToUse(int facilityId) {
        // Look for an active credential first. We filter for revoked.
        synchronized (sLock) {
            // rawQuery accepts only String parameters, so the facility ID is passed as text.
            // SQLite's affinity rules still compare it numerically with the INTEGER column.
            try (Cursor cursor = executeQuery("SELECT CredentialID FROM MobileCredential WHERE FacilityID = ? AND Revoked = 0 LIMIT 1", String.valueOf(facilityId))) {
                while (cursor.moveToNext()) {
                    return cursor.getBlob(0);
                }
            }

            // If we don't have any active credentials, check for shared.
            try (Cursor cursor = executeQuery("SELECT CredentialID FROM MobileCredentialSharedSites WHERE FacilityID = ? LIMIT 1", String.valueOf(facilityId))) {
                // Returns the credential the facility was shared through. With several matches,
                // LIMIT 1 without ORDER BY picks an unspecified one.
                while (cursor.moveToNext()) {
                    return cursor.getBlob(0);
                }
            }
        }

        // Could not find any mobile credential for this facility.
        return null;
    }

    @Override
    public void setMobileCredentialSessionUri(byte[] credentialId, URI sessionUri) {
        synchronized (sLock) {
            // Bound as the URI's text, as in setLastUpdateUri; a null URI clears the column.
            executeUpdate("UPDATE MobileCredential SET SessionUrl = ? WHERE CredentialID = " + sqliteLiteral(credentialId), sessionUri);
        }
    }

    @Override
    public BroadcastNotification addNotification(BroadcastNotification notification) {
        synchronized (sLock) {
            // Stored as whole seconds; mapDataRowToDbNotification multiplies by 1000 when reading
            // back.
            long occurrenceTimeSeconds = notification.occurrenceTime.getTime() / 1000;
            executeUpdate("INSERT INTO Notifications(CredentialID, Title, Body, OccurrenceTime, Status) VALUES(?,?,?,?,?)",
                    notification.credentialId, notification.title, notification.body, occurrenceTimeSeconds, notification.status.getValue());
            // last_insert_rowid() is per connection, and sLock keeps other statements through this
            // class from running in between, so the value is the Id of the row just inserted. It
            // is returned through notification.copy.
            try (Cursor c = executeQuery("SELECT last_insert_rowid()")) {
                while (c.moveToNext()) {
                    if (!c.isNull(0)) {
                        return notification.copy(c.getLong(0));
                    }
                }
            }
            // Reached only when the query yields no row or a NULL value.
            throw new FatalError("The database did not produce a database ID");
        }
    }


    @Override
    public BroadcastNotification getNotification(Long id) {
        synchronized (sLock) {
            // id is concatenated as text. A null Long becomes the word null, and Id = NULL matches
            // no row, so the method returns null.
            try (Cursor cursor = executeQuery("SELECT Id, CredentialID, Title, Body, OccurrenceTime, Status FROM Notifications WHERE Id = " + id)) {
                if (!cursor.moveToNext()) {
                    return null;
                }
                return mapDataRowToDbNotification(cursor);
            }
        }
    }

    @Override
    public List<BroadcastNotification> getNotifications() {
        synchronized (sLock) {
            // No ORDER BY is applied, so rows come back in SQLite's scan order.
            return CursorUtils.arrayList(
                    executeQuery("SELECT Id, CredentialID, Title, Body, OccurrenceTime, Status FROM Notifications"),
                    new Mapping<Cursor, BroadcastNotification>() {
                        @Override
                        public BroadcastNotification map(Cursor cursor) {
                            return mapDataRowToDbNotification(cursor);
                        }
                    });
        }
    }

    @Override
    public void deleteNotifications(Long[] ids) {
        synchronized (sLock) {
            // TextUtils.join writes each Long with toString; for example, {3, 7} gives IN (3,7).
            executeUpdate("DELETE FROM Notifications WHERE Id in (" + TextUtils.join(",", ids) + ")");
        }
    }

    @Override
    public void setNotificationStatus(Long id, NotificationStatus status) {
        synchronized (sLock) {
            // The status is stored as its integer value and turned back into an enum by
            // NotificationStatus.parse when read.
            executeUpdate("UPDATE Notifications SET Status = ? WHERE Id = " + id, status.getValue());
        }
    }

    @Override
    public void addSiteE2eKey(SiteE2eKey key) {
        synchronized (sLock) {
            // INSERT OR IGNORE creates a row only if the credential has no key yet (CredentialID
            // is the primary key), and the UPDATE then sets the key either way. The savepoint
            // makes the pair all-or-nothing.
            try (Transaction transaction = beginTransaction()) {
                executeUpdate("INSERT OR IGNORE INTO SiteE2eKeys(CredentialId, SiteE2eKey) VALUES(?,?)",
                        key.credentialId, key.siteE2eKey);
                executeUpdate("UPDATE SiteE2eKeys SET SiteE2eKey = " + sqliteLiteral(key.siteE2eKey) + " WHERE CredentialId = " + sqliteLiteral(key.credentialId));
                transaction.complete();
            }
        }
    }

    @Override
    public List<SiteE2eKey> getSiteE2eKeys() {
        synchronized (sLock) {
            return CursorUtils.arrayList(executeQuery("SELECT CredentialId, SiteE2eKey FROM SiteE2eKeys"),
                    new Mapping<Cursor, SiteE2eKey>() {
                        @Override
                        public SiteE2eKey map(Cursor value) {
                            return new SiteE2eKey(value.getBlob(0), value.getBlob(1));
                        }
                    });
        }
    }

    @Override
    public void deleteSiteE2eKeysForCredential(byte[] credentialId) {
        synchronized (sLock) {
            executeUpdate("DELETE FROM SiteE2eKeys WHERE CredentialId = " + sqliteLiteral(credentialId));
        }
    }

    @Override
    public void addDigitalId(final DigitalId digitalId) {
        synchronized (sLock) {
            try (Transaction transaction = beginTransaction()) {
                // Times become seconds or stay NULL. SourceSiteFacilityId is written only by this
                // insert, not by the UPDATE below, so an existing row keeps the source site it was
                // first stored with.
                executeUpdate("INSERT OR IGNORE INTO DigitalIds(CredentialId, DigitalId, Name, ActivationTime, ExpiryTime, StatusValue, StatusType, SourceSiteFacilityId) VALUES(?,?,?,?,?,?,?,?)",
                        digitalId.credentialId,
                        digitalId.id,
                        digitalId.name,
                        digitalId.activationTime != null ? (digitalId.activationTime.getTime() / 1000) : null,
                        digitalId.expiryTime != null ? (digitalId.expiryTime.getTime() / 1000) : null,
                        digitalId.statusValue,
                        digitalId.statusType,
                        digitalId.sourceSiteFacilityId);
                // Matches on both primary-key parts, written as blob literals, so only the row the
                // insert targeted is updated.
                executeUpdate("UPDATE DigitalIds SET Name = ?, ActivationTime = ?, ExpiryTime = ?, StatusValue = ?, StatusType = ?" +
                                "WHERE CredentialId = " + sqliteLiteral(digitalId.credentialId) + " AND DigitalId = " + sqliteLiteral(digitalId.id),
                        digitalId.name,
                        digitalId.activationTime != null ? (digitalId.activationTime.getTime() / 1000) : null,
                        digitalId.expiryTime != null ? (digitalId.expiryTime.getTime() / 1000) : null,
                        digitalId.statusValue,
                        digitalId.statusType);
                transaction.complete();
            }
        }
    }

    @Override
    public List<DigitalId> getDigitalIds() {
        synchronized (sLock) {
            return CursorUtils.arrayList(executeQuery("SELECT CredentialId, DigitalId, Name, ActivationTime, ExpiryTime, StatusValue, StatusType, SourceSiteFacilityId FROM DigitalIds"),
                    new Mapping<Cursor, DigitalId>() {
                        @Override
                        public DigitalId map(Cursor value) {
                            // NULL time columns become null Dates rather than the epoch, mirroring
                            // the null checks on write.
                            return new DigitalId(value.getBlob(0),
                                    value.getBlob(1),
                                    value.getString(2),
                                    value.isNull(3) ? null : new Date(value.getLong(3) * 1000),
                                    value.isNull(4) ? null : new Date(value.getLong(4) * 1000),
                                    value.getString(5),
                                    value.getString(6),
                                    value.getInt(7));
                        }
                    });
        }
    }

    @Override
    public void deleteDigitalId(byte[] credentialId, byte[] digitalId) {
        synchronized (sLock) {
            // Removes only this credential and digital ID pair; the credential's other digital IDs
            // remain.
            executeUpdate("DELETE FROM DigitalIds WHERE CredentialId = " + sqliteLiteral(credentialId) + "AND DigitalId =" + sqliteLiteral(digitalId));
        }
    }

    @Override
    public void deleteDigitalIdsForCredential(byte[] credentialId) {
        synchronized (sLock) {
            executeUpdate("DELETE FROM DigitalIds WHERE CredentialId = " + sqliteLiteral(credentialId));
        }
    }

    @Override
    public void addSaltoKey(final SaltoKey saltoKey) {
        synchronized (sLock) {
            try (Transaction transaction = beginTransaction()) {
                // Same upsert pattern as addDigitalId: the UPDATE below leaves
                // SourceSiteFacilityId alone, so an existing pair keeps its first source site.
                executeUpdate("INSERT OR IGNORE INTO SaltoKeys(CredentialId, SaltoServerId, Name, Value, IssueTime, ExpiryTime, SourceSiteFacilityId) VALUES(?,?,?,?,?,?,?)",
                        saltoKey.credentialId,
                        saltoKey.saltoServerId,
                        saltoKey.name,
                        saltoKey.value,
                        saltoKey.issueTime != null ? (saltoKey.issueTime.getTime() / 1000) : null,
                        saltoKey.expiryTime != null ? (saltoKey.expiryTime.getTime() / 1000) : null,
                        saltoKey.sourceSiteFacilityId);
                executeUpdate("UPDATE SaltoKeys SET Name = ?, Value = ?, IssueTime = ?, ExpiryTime = ? WHERE CredentialId = ? AND SaltoServerId = ?",
                        saltoKey.name,
                        saltoKey.value,
                        saltoKey.issueTime != null ? (saltoKey.issueTime.getTime() / 1000) : null,
                        saltoKey.expiryTime != null ? (saltoKey.expiryTime.getTime() / 1000) : null,
                        saltoKey.credentialId,
                        saltoKey.saltoServerId);
                transaction.complete();
            }
        }
    }

    @Override
    public List<SaltoKey> getSaltoKeys() {
        synchronized (sLock) {
            return CursorUtils.arrayList(executeQuery("SELECT CredentialId, SaltoServerId, Name, Value, IssueTime, ExpiryTime, SourceSiteFacilityId FROM SaltoKeys"),
                    new Mapping<Cursor, SaltoKey>() {
                        @Override
                        public SaltoKey map(Cursor value) {
                            // The server ID column must hold text that UUID.fromString accepts;
                            // any other value throws IllegalArgumentException while listing.
                            return new SaltoKey(value.getBlob(0),
                                    UUID.fromString(value.getString(1)),
                                    value.getString(2),
                                    value.getString(3),
                                    value.isNull(4) ? null : new Date(value.getLong(4) * 1000),
                                    value.isNull(5) ? null : new Date(value.getLong(5) * 1000),
                                    value.getInt(6));
                        }
                    });
        }
    }

    @Override
    public void deleteSaltoKey(byte[] credentialId, UUID saltoServerId) {
        synchronized (sLock) {
            // The UUID is bound as its toString() text, the same form getSaltoKeys parses back.
            executeUpdate("DELETE FROM SaltoKeys WHERE CredentialId = " + sqliteLiteral(credentialId) + " AND SaltoServerId = ?", saltoServerId);
        }
    }

    @Override
    public void deleteSaltoKeysForCredential(byte[] credentialId) {
        synchronized (sLock) {
            executeUpdate("DELETE FROM SaltoKeys WHERE CredentialId = " + sqliteLiteral(credentialId));
        }
    }

    @Override
    public void deleteSharedCredential(byte[] credentialId, int facilityId) {
        synchronized (sLock) {
            // Removes one site's share row, plus the keys and digital IDs recorded as coming from
            // that site. The credential's own rows and rows from other sites stay.
            executeUpdate("DELETE FROM MobileCredentialSharedSites WHERE CredentialId = " + sqliteLiteral(credentialId) + " AND FacilityID = ?", facilityId);
            // Also remove the Salto keys and digital IDs that came from that site.
            executeUpdate("DELETE FROM SaltoKeys WHERE CredentialId = " + sqliteLiteral(credentialId) + " AND SourceSiteFacilityId = ?", facilityId);
            executeUpdate("DELETE FROM DigitalIds WHERE CredentialId = " + sqliteLiteral(credentialId) + " AND SourceSiteFacilityId = ?", facilityId);
        }
    }

    @Override
    public void deleteSharedCredentials(byte[] credentialId) {
        synchronized (sLock) {
            // Unlike deleteSharedCredential, this leaves keys and digital IDs from those sites in
            // place.
            executeUpdate("DELETE FROM MobileCredentialSharedSites WHERE CredentialId = " + sqliteLiteral(credentialId));
        }
    }

    @Override
    public void addSharedCredential(byte[] credentialId, SharedCredential sharedCredential) {
        synchronized (sLock) {
            try (Transaction transaction = beginTransaction()) {
                // (CredentialID, FacilityID) is the primary key, so the insert is skipped for an
                // existing share and the UPDATE refreshes only its Name.
                executeUpdate("INSERT OR IGNORE INTO MobileCredentialSharedSites(CredentialID, Name, FacilityID) VALUES(?,?,?)",
                        credentialId, sharedCredential.name, sharedCredential.facilityId);
                executeUpdate("UPDATE MobileCredentialSharedSites SET Name = ? WHERE CredentialID = ? AND FacilityID = ?",
                        sharedCredential.name, credentialId, sharedCredential.facilityId);
                transaction.complete();
            }
        }
    }

    @Override
    public List<SharedCredential> getSharedCredentials(byte[] credentialId) {
        synchronized (sLock) {
            return CursorUtils.arrayList(
                    executeQuery("SELECT Name, FacilityID FROM MobileCredentialSharedSites WHERE CredentialID = " + sqliteLiteral(credentialId)),
                    new Mapping<Cursor, SharedCredential>() {
                        @Override
                        public SharedCredential map(Cursor row) {
                            return new SharedCredential(row.getString(0), row.getInt(1));
                        }
                    });
        }
    }

    @Override
    public void setE2eIv(String e2eIv) {
        synchronized (sLock) {
            try (Transaction transaction = beginTransaction()) {
                // Same upsert pattern on the SingleValues name key; each setter owns one fixed
                // name.
                executeUpdate("INSERT OR IGNORE INTO SingleValues(Name, Value) VALUES(?,?)", "E2eIv", e2eIv);
                executeUpdate("UPDATE SingleValues SET Value = ? WHERE Name = ?", e2eIv, "E2eIv");
                transaction.complete();
            }
        }
    }

    @Override
    public String getE2eIv() {
        synchronized (sLock) {
            try (Cursor cursor = executeQuery("SELECT Value FROM SingleValues WHERE Name = ?", "E2eIv")) {
                // Returns null both for a missing row and for a stored NULL.
                if (cursor.moveToNext()) {
                    if (!cursor.isNull(0)) {
                        return cursor.getString(0);
                    }
                }
                return null;
            }
        }
    }

    @Override
    public void setEncryptedE2eSecretKey(String encryptedSecretKey) {
        synchronized (sLock) {
            try (Transaction transaction = beginTransaction()) {
                executeUpdate("INSERT OR IGNORE INTO SingleValues(Name, Value) VALUES(?,?)", "EncryptedE2eSecretKey", encryptedSecretKey);
                executeUpdate("UPDATE SingleValues SET Value = ? WHERE Name = ?", encryptedSecretKey, "EncryptedE2eSecretKey");
                transaction.complete();
            }
        }
    }

    @Override
    public String getEncryptedE2eSecretKey() {
        synchronized (sLock) {
            try (Cursor cursor = executeQuery("SELECT Value FROM SingleValues WHERE Name = ?", "EncryptedE2eSecretKey")) {
                if (cursor.moveToNext()) {
                    if (!cursor.isNull(0)) {
                        return cursor.getString(0);
                    }
                }
                return null;
            }
        }
    }

    @Override
    public void setLastUpdateTime(Date lastUpdateAllDigitalIdsTime) {
        synchronized (sLock) {
            long timeSeconds = lastUpdateAllDigitalIdsTime.getTime() / 1000;
            try (Transaction transaction = beginTransaction()) {
                // The long goes into the TEXT Value column, where affinity keeps it as text.
                // getLastUpdateTime's getLong converts it back; for example, 90,000 ms is stored
                // as 90 and read back as 90,000 ms.
                executeUpdate("INSERT OR IGNORE INTO SingleValues(Name, Value) VALUES(?,?)", "LastUpdatedTime", timeSeconds);
                executeUpdate("UPDATE SingleValues SET Value = ? WHERE Name = ?", timeSeconds, "LastUpdatedTime");
                transaction.complete();
            }
        }
    }

    @Override
    public Date getLastUpdateTime() {
        synchronized (sLock) {
            try (Cursor cursor = executeQuery("SELECT Value FROM SingleValues WHERE Name = ?", "LastUpdatedTime")) {
                if (cursor.moveToNext()) {
                    if (!cursor.isNull(0)) {
                        return new Date(cursor.getLong(0) * 1000);
                    }
                }
                return null;
            }
        }
    }


    @Override
    public int[] getRegisteredFacilityIds() {
        synchronized (sLock) {
            // UNION removes duplicates across both selects, so a facility with both its own and a
            // shared credential appears once. Result order is not defined.
            ArrayList<Integer> list = CursorUtils.arrayList(
                    executeQuery("SELECT FacilityID FROM MobileCredential" +
                            " UNION" +
                            " SELECT DISTINCT FacilityID FROM MobileCredentialSharedSites"),
                    new Mapping<Cursor, Integer>() {
                        @Override
                        public Integer map(Cursor value) {
                            return value.getInt(0);
                        }
                    });
            // Unboxes the list into a primitive array of the same length.
            int[] facilityIds = new int[list.size()];
            int i = 0;
            for (Integer integer : list) {
                facilityIds[i] = integer;
                i++;
            }
            return facilityIds;
        }
    }

    @Override
    public void close() {
        // Later calls on this instance fail because the connection is closed.
        mDatabase.close();
    }
}
