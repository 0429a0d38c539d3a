/*
 * Launches an intent from a fragment and passes the outcome to a callback through the shared
 * ActivityResultLauncher2.
 */
package app.fragment

import android.content.Intent
import androidx.fragment.app.Fragment
import app.result.ActivityResultLauncher2

fun Fragment.startForResult(intent: Intent, requestCode: Int = 73, onResult: (Boolean, Intent?) -> Unit) {
  // error() throws an IllegalStateException when the fragment has no activity.
  val context = this.activity ?: error("Fragment must be attached to an Activity.")
  val launcher = ActivityResultLauncher2.getInstance()
  // Uses the activity's fragment manager when the fragment's own is null.
  launcher.launchIntentForResult(
    manager = this.fragmentManager ?: context.supportFragmentManager,
    intent = intent,
    requestCode = requestCode,
    onResult = onResult,
  )
}
