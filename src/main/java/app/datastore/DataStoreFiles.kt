package app.datastore

import android.content.Context
import java.io.File

// アプリの filesDir 配下 datastore/ に置くファイルを返す
fun Context.dataStoreFile(fileName: String): File =
    File(applicationContext.filesDir, "datastore/$fileName")
