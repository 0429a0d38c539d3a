/*
 * Base activity for sign-in and sign-out screens built on AuthManager, reading the provider
 * profile, provider type and action from intent extras. onCreate either saves the profile and
 * ensures authentication, or hides views and starts a logout with the action code. Results return
 * through onActivityResult: the auth request code goes to response handling and a token refresh,
 * and other codes go to processLogoutResult. Subclasses supply views and react through the
 * abstract hooks, with onAuthenticationStarted and onAuthenticationEnded around each attempt and
 * onAuthenticated on success.
 */
package com.dalteza.fusionapplication.feature.auth

import android.content.Intent
import android.os.Bundle
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.CbreActivity
import com.dalteza.fusionapplication.utility.UiUtils
import timber.log.Timber

abstract class AuthActivity : CbreActivity(), AuthManager.AuthDisplay {
    protected lateinit var authManager: AuthManager

    /**
     * A missing extra throws NullPointerException on first access, which happens in onCreate.
     */
    protected val providerProfile: AuthManager.ProviderProfile by lazy {
        intent.getParcelableExtra<AuthManager.ProviderProfile>(EXTRA_PROVIDER)!!
    }

    protected val providerType: String by lazy {
        intent.getStringExtra(EXTRA_TYPE)!!
    }

    /**
     * With no action extra this defaults to REQUEST_CODE_AUTH, so a plain launch signs in.
     */
    protected val action: Int by lazy {
        intent.getIntExtra(EXTRA_ACTION, REQUEST_CODE_AUTH)
    }

    /**
     * Confirming the dialog clears the stored auth state and starts a new authentication, whose
     * completion lambda reports success.
     */
    override fun displayAuthExpired() {
        onAuthenticationEnded()

        UiUtils.showAlertDialog(
            this,
            getString(R.string.session_expired),
            null,
            null
        ) { dialog, _ ->
            dialog.dismiss()
            authManager.clearAuthState()
            onAuthenticationStarted()

            authManager.ensureAuthenticated(this) {
                onAuthenticationEnded()
                onAuthenticated()
            }
        }
    }

    /**
     * Dismissing the network dialog closes the activity, so an offline launch ends without any
     * auth attempt.
     */
    override fun displayAuthNetworkError() {
        onAuthenticationEnded()

        UiUtils.showNetworkErrorDialog(this) { dialog, _ ->
            dialog.dismiss()
            finish()
        }
    }

    /**
     * Removes the saved profile for providerType that onCreate stored, then closes.
     */
    private fun onLogout() {
        authManager.clearAuthState()
        sharedPrefWrapper.removeProviderProfile(providerType)
        onAuthenticationEnded()
        finish()
    }

    /**
     * If handleAuthResponse fails the activity closes, and with no pending response it shows the
     * network error. Otherwise it refreshes the token and reports success or error. Any other
     * request code is passed to processLogoutResult as its resultCode.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE_AUTH) {
            if (!authManager.handleAuthResponse(data)) {
                finish()
                return
            }

            if (!authManager.hasPendingAuthResponse()) {
                displayAuthNetworkError()
                return
            }

            authManager.refreshAccessToken(this) {
                _, exception ->
                onAuthenticationEnded()

                if (exception == null) {
                    onAuthenticated()
                } else {
                    Timber.e(exception, "failed to refresh token")
                    displayAuthNetworkError()
                }
            }
        } else {
            processLogoutResult(requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        authManager = AuthManager(this, providerProfile)

        initLayoutViews()

        if (UiUtils.isNetworkAvailable(this)) {
            if (action == REQUEST_CODE_AUTH) {
                sharedPrefWrapper.saveProviderProfile(providerType, providerProfile)
                // A true return is treated as already authenticated, and the hooks run here; false
                // means a flow is under way and the lambda reports completion.
                val proceed = authManager.ensureAuthenticated(this) {
                    onAuthenticationEnded()
                    onAuthenticated()
                }

                if (proceed) {
                    onAuthenticationEnded()
                    onAuthenticated()
                } else if (!proceed) {
                    onAuthenticationStarted()
                }

            } else {
                // The action value is passed on to startLogout, and results that come back with a
                // non-auth request code reach processLogoutResult.
                hideViews()
                authManager.startLogout(this, action)
            }
        } else {
            displayAuthNetworkError()
        }
    }

    override fun onDestroy() {
        authManager.disposeAuthService()
        super.onDestroy()
    }

    /**
     * LOGOUT_AND_CLOSE only logs out. REAUTH relaunches the app and then logs out.
     * LOGOUT_AND_RESTART clears the session through UiUtils and relaunches without removing the
     * stored profile. Unknown codes do nothing.
     */
    override fun processLogoutResult(resultCode: Int) {
        when (resultCode) {
            REQUEST_CODE_LOGOUT_AND_CLOSE -> onLogout()

            REQUEST_CODE_REAUTH -> {
                val intent = baseContext.packageManager
                    .getLaunchIntentForPackage(baseContext.packageName)

                // getLaunchIntentForPackage may return null; then there is no relaunch, but the
                // logout still runs.
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                }

                onLogout()
            }

            REQUEST_CODE_LOGOUT_AND_RESTART -> {
                UiUtils.clearSession(this)
                onAuthenticationEnded()

                val intent = baseContext.packageManager
                    .getLaunchIntentForPackage(baseContext.packageName)

                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                }

                finish()
            }
        }
    }

    /**
     * Called in onCreate before any network check, so views exist even when the error dialog
     * follows.
     */
    protected abstract fun initLayoutViews()

    protected abstract fun hideViews()

    protected abstract fun onAuthenticationStarted()

    protected abstract fun onAuthenticationEnded()

    protected abstract fun onAuthenticated()

    companion object {
        const val EXTRA_PROVIDER = "provider"
        const val EXTRA_TYPE = "type"
        const val EXTRA_ACTION = "action"

        // These codes serve both as onActivityResult request codes and as EXTRA_ACTION values.
        const val REQUEST_CODE_AUTH = 8001
        const val REQUEST_CODE_LOGOUT_AND_CLOSE = 8002
        const val REQUEST_CODE_REAUTH = 8003
        const val REQUEST_CODE_LOGOUT_AND_RESTART = 8004
    }
}
