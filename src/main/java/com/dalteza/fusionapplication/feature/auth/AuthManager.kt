/*
 * Runs an AppAuth sign-in, token refresh and end-session flow for one ProviderProfile. The whole
 * AuthState is serialized to JSON and kept in AppPreferences secure storage under the provider
 * name. init restores that state, and every later change goes through updateAuthState so storage
 * and memory stay in step. With no authorization, ensureAuthenticated fetches the issuer's
 * discovery configuration, resets state to it and launches the browser request under RC_AUTH.
 * handleAuthResponse takes the returned Intent and stores the authorization response.
 * refreshAccessToken then trades the refresh token, or the stored authorization code, for tokens
 * and reports failures to the activity when it implements AuthDisplay.
 */
package com.dalteza.fusionapplication.feature.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import net.openid.appauth.ClientSecretBasic
import com.dalteza.fusionapplication.common.base.AppPreferences
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.EndSessionRequest
import net.openid.appauth.TokenResponse
import com.google.gson.annotations.SerializedName
import timber.log.Timber

class AuthManager(context: Context, private val profile: ProviderProfile) {

    /**
     * Callbacks an Activity can implement; AuthManager reaches them only through a safe cast, so
     * activities that do not implement it get no error or logout notice.
     */
    interface AuthDisplay {
        fun displayAuthExpired()

        fun displayAuthNetworkError()

        fun processLogoutResult(requestCode: Int)
    }

    data class ProviderProfile(
        @SerializedName("providerName") val providerName: String,
        @SerializedName("secret") val secret: String,
        @SerializedName("clientId") val clientId: String,
        @SerializedName("issuerUrl") val issuerUrl: String,
        @SerializedName("scope") val scope: List<String>? = null
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Field order here must match the read order in createFromParcel; scope is written as a
         * possibly null string list.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.apply {
                writeString(providerName)
                writeString(secret)
                writeString(clientId)
                writeString(issuerUrl)
                writeStringList(scope)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ProviderProfile> = object : Parcelable.Creator<ProviderProfile> {
                override fun createFromParcel(parcel: Parcel): ProviderProfile {
                    // The four readString()!! calls throw if a required field was written as null.
                    return ProviderProfile(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.createStringArrayList()
                    )
                }

                override fun newArray(size: Int): Array<ProviderProfile?> = arrayOfNulls(size)
            }
        }

    }

    /**
     * Redirect URI with scheme "hostappauth" and authority "appauth", used both as the
     * authorization redirect and as the post-logout redirect.
     */
    private val redirectUri = Uri.Builder().scheme("hostappauth").authority("appauth").build()

    /**
     * Starts blank and is replaced in init, so it always holds either restored or empty state.
     */
    private var mAuthState: AuthState = AuthState()

    private val authService = AuthorizationService(context)
    private val storage = AppPreferences(context)

    /**
     * The stored value is the JSON of the whole AuthState, not a bare refresh token; a blank or
     * missing value gives a fresh, unauthorized state.
     */
    init {
        // restore the persisted auth state, if any
        val refreshToken = storage.getSecureValue(profile.providerName)

        updateAuthState(
            if (!refreshToken.isNullOrBlank()) {
                AuthState.jsonDeserialize(refreshToken)
            } else {
                AuthState()
            }
        )
    }

    /**
     * Returns true only when already authorized and no refresh is due. In both other cases it
     * starts async work and returns false, and onSuccess is used only on the refresh path, not
     * after a fresh sign-in.
     */
    fun ensureAuthenticated(activity: Activity, onSuccess: (() -> Unit)?): Boolean {
        return when {
            !mAuthState.isAuthorized -> {
                fetchConfigurationAndStart(activity)
                false
            }
            mAuthState.needsTokenRefresh -> {
                // onSuccess runs once the refresh completes without an error.
                refreshAccessToken(activity) { _, ex ->
                    if (ex == null) {
                        onSuccess?.invoke()
                    }
                }
                false
            }
            else -> true
        }
    }

    fun refreshAccessToken(
        activity: Activity,
        callback: (String?, Exception?) -> Unit
    ) {
        // With no stored authorization response nothing is sent and callback is not invoked.
        // Otherwise the refresh token is preferred; without one the authorization code is
        // exchanged. The client secret goes to the token endpoint as HTTP Basic credentials.
        mAuthState.lastAuthorizationResponse?.let { authResponse ->
            authService.performTokenRequest(
                if (mAuthState.refreshToken != null) {
                    mAuthState.createTokenRefreshRequest()
                } else {
                    authResponse.createTokenExchangeRequest()
                },
                ClientSecretBasic(profile.secret)
            ) { response, ex ->
                onTokenRefreshed(activity, callback, response, ex)
            }
        }
    }

    /**
     * callback is an activity request code. Without a stored service configuration, no end-session
     * browser step runs and the code is handed straight to processLogoutResult.
     */
    fun startLogout(activity: Activity, callback: Int) {
        mAuthState.authorizationServiceConfiguration?.let { configuration ->
            val endSessionRequest = EndSessionRequest.Builder(configuration)
                .setIdTokenHint(mAuthState.idToken)
                .setPostLogoutRedirectUri(redirectUri)
                .build()
            activity.startActivityForResult(
                authService.getEndSessionRequestIntent(endSessionRequest),
                callback
            )
        } ?: run {
            (activity as? AuthDisplay)?.processLogoutResult(callback)
        }
    }

    fun hasPendingAuthResponse(): Boolean {
        // True when the last authorization response carries a non-empty authorization code that
        // has not been cleared.
        return !mAuthState.lastAuthorizationResponse?.authorizationCode.isNullOrEmpty()
    }

    fun disposeAuthService() {
        authService.dispose()
    }

    /**
     * Returns false for a null Intent or a user cancel, leaving state untouched. Any other result
     * replaces the state: with the response and possible error when one is present, otherwise with
     * an empty state, and then returns true.
     */
    fun handleAuthResponse(data: Intent?): Boolean {
        return data?.let {
            val ex = AuthorizationException.fromIntent(data)
            if (ex != AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW) {
                val resp: AuthorizationResponse? = AuthorizationResponse.fromIntent(data)
                if (resp != null) {
                    updateAuthState(AuthState(resp, ex))
                } else {
                    updateAuthState(AuthState())
                }
                return@let true
            }
            return@let false
        } ?: false
    }

    fun isAuthorized(): Boolean {
        return mAuthState.isAuthorized
    }

    fun clearAuthState() {
        updateAuthState(AuthState())
    }

    fun getAccessToken(): String? {
        return mAuthState.accessToken
    }

    private fun onConfigurationFetched(
        activity: Activity,
        config: AuthorizationServiceConfiguration?,
        ex: AuthorizationException?
    ) {
        // The new AuthState holds only the configuration, so any earlier tokens are dropped. It
        // must be stored before startAuthorization, which reads the configuration back from
        // mAuthState.
        config?.let {
            updateAuthState(AuthState(it))
            startAuthorization(activity)
        } ?: run {
            Timber.e(ex, "failed to fetch configuration")
            (activity as? AuthDisplay)?.displayAuthNetworkError()
        }
    }

    private fun fetchConfigurationAndStart(activity: Activity) {
        AuthorizationServiceConfiguration.fetchFromIssuer(Uri.parse(profile.issuerUrl)) { cfg, ex ->
            onConfigurationFetched(activity, cfg, ex)
        }
    }

    private fun startAuthorization(activity: Activity) {
        // Returns early if no configuration is stored; the request uses the "code" response type.
        val requestBuilder = AuthorizationRequest.Builder(
            mAuthState.authorizationServiceConfiguration ?: return,
            profile.clientId,
            "code",
            redirectUri
        )
        // A null or empty profile scope falls back to openid, profile, email and offline_access.
        val scope = if (profile.scope.isNullOrEmpty()) {
            listOf("openid", "profile", "email", "offline_access")
        } else {
            profile.scope
        }
        val authRequest = requestBuilder.setScopes(scope).build()
        val authIntent = authService.getAuthorizationRequestIntent(authRequest)
        activity.startActivityForResult(authIntent, RC_AUTH)
    }

    private fun onTokenRefreshed(
        activity: Activity,
        callback: (String?, Exception?) -> Unit,
        response: TokenResponse?,
        ex: AuthorizationException?
    ) {
        // On success the existing state is updated in place and then saved again.
        if (ex == null) {
            mAuthState.update(response, ex)
            updateAuthState(mAuthState)
        } else {
            if (ex == AuthorizationException.TokenRequestErrors.INVALID_GRANT) {
                Timber.e(ex, "failed to refresh token")
                (activity as? AuthDisplay)?.apply {
                    // On invalid_grant, an existing non-empty access token means the session has
                    // expired; with no access token the failure is shown as a network error.
                    mAuthState.accessToken?.takeIf { it.isNotEmpty() }?.let {
                        displayAuthExpired()
                    } ?: run {
                        displayAuthNetworkError()
                    }
                }
            } else {
                Timber.e(ex, "failed to refresh token")
                (activity as? AuthDisplay)?.displayAuthNetworkError()
            }
        }
        // Runs on success and on failure alike, with a null token whenever the response is null.
        callback(response?.accessToken, ex)
    }

    private fun updateAuthState(authState: AuthState) {
        this.mAuthState = authState
        // A null serialization is stored as an empty string, which init reads as no saved state.
        this.storage.saveSecureString(this.profile.providerName, this.mAuthState.jsonSerializeString() ?: "")
    }

    companion object {
        private const val RC_AUTH = 8001
    }
}
