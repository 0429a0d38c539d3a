/*
 * Moves up to three string values out of a plain private SharedPreferences file into an
 * EncryptedSharedPreferences file and removes them from the plain one. runMigration calls migrate,
 * which first uses hasLegacyData to check for any legacy value. If one exists, it opens the
 * encrypted store and stages copies in one editor and removals in the other, committing the legacy
 * editor only after the encrypted commit returns true. Success comes only from that path; every
 * other path returns Skipped.
 */
package app.ble.gatt

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import org.slf4j.LoggerFactory
import java.io.IOException
import java.security.GeneralSecurityException

/**
This file contains the code for migrating legacy preferences into encrypted storage.
 */
class EncryptedStorage (
  private val context: Context, private val listener: KeyDataHandler
) : Migration {


  /**
   * Both public constants are built once, at class load, from StringDecoder calls; neither is read
   * inside this class.
   */
  companion object {
    @JvmField
    val PREFERENCES_NAME: String = StringDecoder.decodeA(
      "", (CharKeyC.value1() xor 0x6e682f79).toChar(), (CharKeyC.value1() xor 0x6e682fee).toChar()
    )

    @JvmField
    val PREFERENCES_KEY: String = StringDecoder.decodeA(
      "", (CharKeyA.value2() xor 0x4199d2ca).toChar(), (CharKeyB.value3() xor 0x26bf276d).toChar()
    )

    private val LOGGER = LoggerFactory.getLogger(Companion::class.java)!!
  }

  /**
   * getSharedPreferences creates the file when it is absent, so a fresh install yields an empty
   * store and hasLegacyData returns false.
   */
  private fun openLegacyPreferences(context: Context): SharedPreferences {
    return context.getSharedPreferences(
        StringDecoder.decodeB(
          "", (CharKeyA.value2() xor 0x4199d201).toChar(),
          (CharKeyC.value1() xor 0x6e682f30).toChar(),
          (CharKeyD.value4() xor 0x13f10fc9).toChar()
        ),
        Context.MODE_PRIVATE
    )
  }



  /**
   * Nothing is written here; both edits only take effect when their editor is committed. A missing
   * or null value leaves both editors untouched, so absent keys are skipped without error.
   */
  private fun migrateKey(
    key: String,
    legacyPrefs: SharedPreferences,
    legacyPrefsEditor: SharedPreferences.Editor,
    encryptedSharedPrefsEditor: SharedPreferences.Editor
  ) {
    // Get legacy value
    val encryptedValue = legacyPrefs.getString(
      key, null
    )
    if (encryptedValue != null) {
      // Store the legacy value into the encrypted shared prefs
      encryptedSharedPrefsEditor.putString(
        key, encryptedValue
      )
      // Remove the value from the legacy shared prefs
      legacyPrefsEditor.remove(key)
    }
  }

  /**
   * commit() is used instead of apply() because its boolean result decides whether the legacy
   * removals are committed at all.
   */
  @SuppressLint("ApplySharedPref")
  private fun migrate(): Migration.Result {
    val legacyPrefs = openLegacyPreferences(context)
    if (hasLegacyData(legacyPrefs)) {
      // Stays null when the encrypted commit merely returns false, so that case sends no event to
      // the listener.
      var exception: Exception? = null
      try {
        // May throw GeneralSecurityException or IOException from key or file setup, which the
        // outer catch records.
        val encryptedSharedPrefs =
          createEncryptedPreferences(context)
        val encryptedSharedPrefsEditor = encryptedSharedPrefs.edit()
        val legacyPrefsEditor = legacyPrefs.edit()
        try {
          // Each of the three keys is handled on its own, so any subset of them may be present and
          // still be moved.
          migrateKey(
            StringDecoder.decodeB(
              "", (CharKeyC.value1() xor 0x6e682f14).toChar(),
              (CharKeyA.value2() xor 0x4199d2d2).toChar(),
              (CharKeyB.value3() xor 0x26bf2765).toChar()
            ), legacyPrefs, legacyPrefsEditor, encryptedSharedPrefsEditor
          )
          migrateKey(
            StringDecoder.decodeA(
              "", (CharKeyB.value3() xor 0x26bf2736).toChar(),
              (CharKeyC.value1() xor 0x6e682fe5).toChar()
            ),
            legacyPrefs,
            legacyPrefsEditor,
            encryptedSharedPrefsEditor
          )
          migrateKey(
            StringDecoder.decodeB(
              "", (CharKeyB.value3() xor 0x26bf27bb).toChar(),
              (CharKeyA.value2() xor 0x4199d21c).toChar(),
              (CharKeyA.value2() xor 0x4199d28e).toChar()
            ), legacyPrefs, legacyPrefsEditor, encryptedSharedPrefsEditor
          )
          // Commit both sets of changes, the legacy removals only once the encrypted values are stored
          if (encryptedSharedPrefsEditor.commit()) {
            // The result of this commit is not checked, so the returned value depends only on the
            // encrypted commit.
            legacyPrefsEditor.commit()
            return Migration.Result.Success
          }
        } catch (e: Exception) {
          exception = e
        }
      } catch (e: Exception) {
        exception = e
      }
      // On failure the legacy data stays in place; security and I/O failures are reported
      // to the listener.
      if ((exception is GeneralSecurityException || exception is IOException)) {
        // Only these two exception types produce a MigrationError; any other exception is dropped
        // and the method still returns Skipped.
        listener.trackEventSource(
          MigrationError(
            StringDecoder.decodeB(
              "", (CharKeyC.value1() xor 0x6e682f2f).toChar(),
              (CharKeyB.value3() xor 0x26bf27dc).toChar(),
              (0x6e682fe5 xor CharKeyC.value1()).toChar()
            ), exception
          )
        )
      }
    }
    // Reached both when there is no legacy data and after any failed attempt.
    return Migration.Result.Skipped
  }

  /**
   * Returns true as soon as any of the three keys holds a non-null string; the || chain stops at
   * the first hit.
   */
  private fun hasLegacyData(
    legacyPrefs: SharedPreferences
  ): Boolean {

    // Only on Android 5.0 (API 21) and higher.
    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)) {
      // Below API 21 migration never starts, because migrate treats false as nothing to move.
      return false
    }
    if (legacyPrefs.getString(
        StringDecoder.decodeB(
          "", (CharKeyC.value1() xor 0x6e682f49).toChar(),
          (CharKeyB.value3() xor 0x26bf2760).toChar(),
          (0x26bf2760 xor CharKeyB.value3()).toChar()
        ), null
      ) != null || legacyPrefs.getString(
        StringDecoder.decodeB(
          "", (CharKeyC.value1() xor 0x6e682f51).toChar(),
          (CharKeyD.value4() xor 0x13f10f10).toChar(),
          (CharKeyB.value3() xor 0x26bf2763).toChar()
        ), null
      ) != null || legacyPrefs.getString(
        StringDecoder.decodeB(
          "", (CharKeyA.value2() xor 0x4199d2bb).toChar(),
          (CharKeyC.value1() xor 0x6e682f3a).toChar(),
          (CharKeyB.value3() xor 0x26bf2763).toChar()
        ), null
      ) != null
    ) {
      return true
    }
    return false
  }



  /**
   * Creates or access existing encrypted shared preferences file.
   *
   * @throws GeneralSecurityException
   * @throws IOException
   */
  @Throws(
    GeneralSecurityException::class, IOException::class
  )
  /**
   * Builds an AES256-GCM master key in the Android Keystore under a fixed alias and reuses it if
   * it already exists. Preference keys are encrypted deterministically with AES256-SIV so lookups
   * still match, and values are encrypted with AES256-GCM.
   */
  fun createEncryptedPreferences(context: Context): SharedPreferences {
    // Create or reuse an existing primary key, based on Android Keystore.
    val masterKey = MasterKey.Builder(
      context, StringDecoder.decodeA(
        "", (CharKeyA.value2() xor 0x4199d2ab).toChar(),
        (CharKeyA.value2() xor 0x4199d28b).toChar()
      )
    )
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()
    return EncryptedSharedPreferences.create(
        context, StringDecoder.decodeA(
          "", (CharKeyC.value1() xor 0x6e682f02).toChar(),
          (CharKeyD.value4() xor 0x13f10fcf).toChar()
        ), masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )
  }

  /**
   * Simply delegates to migrate, which catches its own exceptions and reports them through the
   * listener.
   */
  @Throws(ApiException::class)
  override fun runMigration(): Migration.Result {
    return migrate()
  }
}
