/*
 * Forwards Timber logs to Crashlytics, dropping verbose, debug, info and warn priorities; each
 * remaining call sets priority, tag and message as custom keys, then records either the given
 * throwable or an exception built from the message.
 */
package com.dalteza.fusionapplication.utility

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import logging.logWarning
import timber.log.Timber

class CrashlyticsTree : Timber.Tree() {
    override fun log(
        priority: Int,
        tag: String?,
        message: String,
        t: Throwable?
    ) {
        if (priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO || priority == Log.WARN) return
        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.setCustomKey(KEY_PRIORITY, priority)
        if (null != tag) crashlytics.setCustomKey(KEY_TAG, tag)
        crashlytics.setCustomKey(KEY_MESSAGE, message)

        // Without a throwable, the message becomes a new Exception so Crashlytics still gets a
        // stack trace, taken from this point.
        if (t == null) {
            val errorException = Exception(message)
            errorException.logWarning()
            crashlytics.recordException(errorException)
        } else {
            crashlytics.recordException(t)
        }
    }

    companion object {
        private const val KEY_PRIORITY = "priority"
        private const val KEY_TAG = "tag"
        private const val KEY_MESSAGE = "message"
    }
}
