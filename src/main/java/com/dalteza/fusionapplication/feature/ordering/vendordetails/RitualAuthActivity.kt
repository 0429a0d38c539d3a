package com.dalteza.fusionapplication.feature.ordering.vendordetails

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.dalteza.fusionapplication.feature.auth.AuthActivity
import com.dalteza.fusionapplication.feature.auth.AuthManager

/**
 * Sign-in to a vendor's own ordering provider (Ritual integration): AuthActivity runs the
 * provider's OpenID code flow through AuthManager; once signed in, the provider's access token is
 * handed back as the result (RESULT_OK, extra "accessToken").
 */
class RitualAuthActivity : AuthActivity() {

    companion object {
        const val EXTRA_ACCESS_TOKEN = "accessToken"
        const val PROVIDER_TYPE = "ritual"

        fun start(fragment: Fragment, profile: AuthManager.ProviderProfile, accessToken: String, requestCode: Int) {
            val intent = Intent(fragment.requireContext(), RitualAuthActivity::class.java)
                .putExtra(EXTRA_PROVIDER, profile)
                .putExtra(EXTRA_TYPE, PROVIDER_TYPE)
                .putExtra(EXTRA_ACCESS_TOKEN, accessToken)
            fragment.startActivityForResult(intent, requestCode)
        }
    }

    private lateinit var progress: ProgressBar

    override fun initLayoutViews() {
        progress = ProgressBar(this)
        setContentView(progress)
    }

    override fun hideViews() {
        progress.visibility = View.GONE
    }

    override fun onAuthenticationStarted() {
        progress.visibility = View.VISIBLE
    }

    override fun onAuthenticationEnded() {
        progress.visibility = View.GONE
    }

    override fun onAuthenticated() {
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_ACCESS_TOKEN, authManager.getAccessToken()))
        finish()
    }
}
