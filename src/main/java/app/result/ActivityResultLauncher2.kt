package app.result

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Starts an activity for a result from any fragment manager: a headless fragment is added to the
 * manager, starts the intent, hands (resultCode == RESULT_OK, data) to the callback and removes
 * itself.
 */
class ActivityResultLauncher2 private constructor() {

    fun launchIntentForResult(
        manager: FragmentManager,
        intent: Intent,
        requestCode: Int,
        onResult: (Boolean, Intent?) -> Unit
    ) {
        val fragment = ResultFragment()
        fragment.arguments = Bundle().apply {
            putParcelable(KEY_INTENT, intent)
            putInt(KEY_REQUEST_CODE, requestCode)
        }
        fragment.onResult = onResult
        manager.beginTransaction().add(fragment, TAG + requestCode).commitNow()
    }

    class ResultFragment : Fragment() {
        var onResult: ((Boolean, Intent?) -> Unit)? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Keeps this instance, and so the callback, while the host activity is recreated (a
            // rotation) with the started activity still open.
            @Suppress("DEPRECATION")
            retainInstance = true
            val args = requireArguments()
            if (savedInstanceState == null) {
                @Suppress("DEPRECATION")
                startActivityForResult(
                    args.getParcelable<Intent>(KEY_INTENT)!!,
                    args.getInt(KEY_REQUEST_CODE)
                )
            }
        }

        @Deprecated("Deprecated in Java")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            @Suppress("DEPRECATION")
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == requireArguments().getInt(KEY_REQUEST_CODE)) {
                onResult?.invoke(resultCode == Activity.RESULT_OK, data)
                parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            }
        }
    }

    companion object {
        private const val TAG = "ActivityResultLauncher2:"
        private const val KEY_INTENT = "intent"
        private const val KEY_REQUEST_CODE = "request_code"
        private val instance = ActivityResultLauncher2()

        @JvmStatic
        fun getInstance(): ActivityResultLauncher2 = instance
    }
}
