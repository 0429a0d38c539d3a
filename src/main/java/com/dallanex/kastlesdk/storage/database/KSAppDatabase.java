/*
 * Declares the Room database for reader, elevator building and floor, subscription, lock
 * credential and tour, encryption GUID, card and cipher rows, reached through one DAO. The schema
 * is at version 8. Each Migration constant moves an existing database file up one version by
 * running raw SQL that creates tables or adds columns. Once registered with the builder, Room runs
 * them in a chain; a version-5 file, for example, runs 5_6, 6_7 and then 7_8.
 */
package com.dallanex.kastlesdk.storage.database;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.dallanex.kastlesdk.services.api.model.networkresponse.KSCardDetailsNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSEncryptionCredentialsGUID;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSReaderInstSubscriptionNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSReaderNetworkData;
import com.dallanex.kastlesdk.storage.database.model.KSAllegionCipherData;
import com.dallanex.kastlesdk.storage.database.model.KSAllegionCredentialData;
import com.dallanex.kastlesdk.storage.database.model.KSAllegionLockTourData;
import com.dallanex.kastlesdk.storage.database.model.KSAllegionSecurityTokenData;
import com.dallanex.kastlesdk.storage.database.model.KSElevatorBuildingData;
import com.dallanex.kastlesdk.storage.database.model.KSElevatorFloorData;

/**
 * The version must equal the end version of the newest migration, so raising it needs a new
 * Migration, and a new entity here needs its CREATE TABLE in that migration; with exportSchema
 * false, Room writes no schema file.
 */
@Database(entities = { KSReaderNetworkData.class,
                       KSElevatorBuildingData.class,
                       KSElevatorFloorData.class,
                       KSReaderInstSubscriptionNetworkData.class,
                       KSAllegionCredentialData.class,
                       KSAllegionLockTourData.class,
                       KSEncryptionCredentialsGUID.class,
                       KSCardDetailsNetworkData.class,
                       KSAllegionSecurityTokenData.class,
                       KSAllegionCipherData.class}, views = {}, version = 8, exportSchema = false)

public abstract class KSAppDatabase extends RoomDatabase {

   // Room generates the implementation of this abstract accessor; it is the only DAO this database
   // declares.
   public abstract KSReadersDao daoAccess();

   //define each migration added in the database
   public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
      @Override
      public void migrate(@NonNull SupportSQLiteDatabase database) {
         // Without a default, each added column stays NULL in existing rows. After migrating, Room
         // checks each table against its entity, so the column names, types, nullability and
         // primary keys written here must match the entity annotations, or opening the database
         // fails.
         database.execSQL("ALTER TABLE readers  ADD COLUMN lockType TEXT ");
         database.execSQL("ALTER TABLE readers  ADD COLUMN  serialNumber TEXT ");
         database.execSQL("ALTER TABLE readers  ADD COLUMN  readerNumber TEXT ");
      }
   };

   public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
      @Override
      public void migrate(@NonNull SupportSQLiteDatabase database) {
         // SQLite allows ADD COLUMN with NOT NULL only when a non-null default is given, so
         // nonBLEReaderFlag carries DEFAULT (0); existing readers get 0 in both columns.
         database.execSQL("ALTER TABLE readers  ADD COLUMN  nonBLEReaderFlag INTEGER NOT NULL DEFAULT (0) ");
         database.execSQL("ALTER TABLE readers  ADD COLUMN  remoteUnlockSupport INTEGER NULL DEFAULT (0) ");
      }
   };

   public static final Migration MIGRATION_3_4 = new Migration(3,4) {
      @Override
      public void migrate(@NonNull SupportSQLiteDatabase database) {
         // Readers stored before version 4 get 2 in remoteUnlockMode, not the 0 the other added
         // integer columns use.
         database.execSQL("ALTER TABLE readers  ADD COLUMN  remoteUnlockMode INTEGER NULL DEFAULT (2)");
      }
   };

   public static final Migration MIGRATION_4_5 = new Migration(4,5) {
      @Override
      public void migrate(@NonNull SupportSQLiteDatabase database) {
         database.execSQL("CREATE TABLE elevator_building (buildingId INTEGER," +
             "  buildingNumber  TEXT, isDefaultBuilding INTEGER NOT NULL DEFAULT (0), PRIMARY KEY('buildingId'))");

         database.execSQL("CREATE TABLE elevator_floor (floorId INTEGER," +
             "  buildingId  INTEGER, floorCode TEXT, buttonLabel TEXT, floorNumber INTEGER, elevatorType INTEGER, " +
             "isDefaultFloor INTEGER NOT NULL DEFAULT (0), PRIMARY KEY('floorId'))");

         // AUTOINCREMENT gives each row inserted without an id the next unused value, and never
         // reuses the ids of deleted rows.
         database.execSQL("CREATE TABLE reader_inst_subscription (id Integer PRIMARY KEY AUTOINCREMENT, instId INTEGER," +
                 "  buildingId  INTEGER, moduleId INTEGER, moduleName TEXT)");

         database.execSQL("ALTER TABLE readers  ADD COLUMN  floorId INTEGER NULL DEFAULT (0)");
      }
   };

   public static final Migration MIGRATION_5_6 = new Migration(5,6) {
      @Override
      public void migrate(@NonNull SupportSQLiteDatabase database) {
         // readerId is the primary key, so this table holds at most one credential row per reader.
         database.execSQL("CREATE TABLE allegion_credential_details (readerId INTEGER NOT NULL," +
             "  lockSerialNumber  TEXT, tempKey TEXT, allegionSecurityToken TEXT, tempKeyExpire TEXT," +
             "PRIMARY KEY('readerId'))");

         // The key is usrID alone, so a second row with the same usrID clashes even when its
         // readerId differs.
         database.execSQL("CREATE TABLE allegion_lock_tour (usrID INTEGER PRIMARY KEY NOT NULL, readerId INTEGER NOT NULL DEFAULT (0)," +
                 "  adaEn INTEGER NOT NULL DEFAULT (0)," +
                 "  actDtTm TEXT," +
                 " expDtTm TEXT," +
                 " fnctn TEXT," +
                 " crSch TEXT," +
                 " primeCr TEXT," +
                 " prCrTyp TEXT," +
                 " scndCr TEXT," +
                 " scndCrTyp TEXT," +
                 "activeDtTM TEXT,"+
                 "expiryDtTM TEXT)");

         // The readers table gains seven columns in this step; existing rows get 0 in the integer
         // ones and NULL in the text ones.
         database.execSQL("ALTER TABLE readers  ADD COLUMN  ownerInstID INTEGER NULL DEFAULT (0)");

         database.execSQL("ALTER TABLE readers  ADD COLUMN tamperCredential TEXT");

         database.execSQL("ALTER TABLE readers  ADD COLUMN doorCredential TEXT");

         database.execSQL("ALTER TABLE readers  ADD COLUMN readerPublicKey TEXT");

         database.execSQL("ALTER TABLE readers  ADD COLUMN readerConfigType INTEGER NULL DEFAULT (0)");

         database.execSQL("ALTER TABLE readers  ADD COLUMN manufacturerNumber TEXT");

         database.execSQL("ALTER TABLE readers  ADD COLUMN wiegandCredentialBits INTEGER NULL DEFAULT (0)");

         // Existing floors get -999 here, where the other NOT NULL flag columns default to 0.
         database.execSQL("ALTER TABLE elevator_floor  ADD COLUMN isDefaultDownFloor INTEGER NOT NULL DEFAULT (-999)");

         database.execSQL("CREATE TABLE encryption_guid (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                 " enterpriseId INTEGER, sourceGuid TEXT, obfuscatedGuid TEXT)");

         // cardFormatId is the key, so a second card row with the same format id hits the primary
         // key constraint.
         database.execSQL("CREATE TABLE card_details (externalNumber TEXT, cardId TEXT, "+
                 "virtualCard TEXT, cardFormatId INTEGER, cityCode INTEGER, offlineCode INTEGER, "+
                 "cardNumber INTEGER, PRIMARY KEY('cardFormatId'))");

      }
   };

    public static final Migration MIGRATION_6_7 = new Migration(6,7) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // The AUTOINCREMENT id lets several tokens be stored for the same readerId, unlike
            // allegion_credential_details, which keys on readerId.
            database.execSQL("CREATE TABLE allegion_security_token (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"+
                    " readerId INTEGER NOT NULL,"+
                    "  allegionSecurityToken  TEXT, accessTimeInMilliseconds INTEGER NOT NULL DEFAULT (0)," +
                    " accessTime TEXT)");
        }
    };

    public static final Migration MIGRATION_7_8 = new Migration(7,8) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Version 8 only adds allegion_cipher, holding an id and one text value per row, and
            // leaves the existing tables unchanged.
            database.execSQL("CREATE TABLE allegion_cipher (id Integer PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    " value TEXT)");
        }
    };


}
