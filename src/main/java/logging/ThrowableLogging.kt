package logging

import android.util.Log

/** Writes this throwable, with its stack trace, to the platform log at warning level. */
fun Throwable.logWarning() {
    Log.w(javaClass.simpleName, message, this)
}
