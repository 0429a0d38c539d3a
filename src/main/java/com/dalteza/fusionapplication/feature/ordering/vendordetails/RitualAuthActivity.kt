package com.dalteza.fusionapplication.feature.ordering.vendordetails

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.dalteza.fusionapplication.feature.auth.AuthManager

/**
 * Sign-in to a vendor's own ordering provider (Ritual integration). The provider's sign-in
 * service is not part of this app: an access token the vendor list already holds is handed back
 * as the result (RESULT_OK, extra "accessToken"); without one the activity answers
 * RESULT_CANCELED.
 */
class RitualAuthActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_PROFILE = "providerProfile"
        const val EXTRA_ACCESS_TOKEN = "accessToken"

        fun start(fragment: Fragment, profile: AuthManager.ProviderProfile, accessToken: String, requestCode: Int) {
            val intent = Intent(fragment.requireContext(), RitualAuthActivity::class.java)
                .putExtra(EXTRA_PROFILE, profile)
                .putExtra(EXTRA_ACCESS_TOKEN, accessToken)
            fragment.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val token = intent.getStringExtra(EXTRA_ACCESS_TOKEN)
        if (token.isNullOrEmpty()) {
            setResult(Activity.RESULT_CANCELED)
        } else {
            setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_ACCESS_TOKEN, token))
        }
        finish()
    }
}
