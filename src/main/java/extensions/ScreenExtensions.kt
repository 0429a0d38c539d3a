package extensions

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.format.ContextUtils

// The plain-function and extension forms some screens import from this package.

/** Starts the intent; nothing happens when no app on the device handles it. */
fun startActivitySafely(intent: Intent, context: Context) = ContextUtils.startActivitySafely(intent, context)

/** The string argument under key; a missing one is a programming error. */
fun Bundle.requireString(key: String): String =
    requireNotNull(getString(key)) { "Missing string argument '$key'" }
