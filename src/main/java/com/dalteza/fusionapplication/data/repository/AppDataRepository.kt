/*
 * Runs app-level lookups against the host API: building data, client buildings, client theme,
 * email-validation status, user roles and the walkthrough. Each call builds a URL with
 * buildRequestUrl, configures a new ApiRequestClient and starts a request. Most calls ask for a
 * raw JsonElement and hand it to a private callback that parses it through ApiResponseParser. A
 * null body or a parsed status of "error" goes to listener.onError, and anything else goes to
 * listener.onSuccess. The walkthrough call instead asks for a typed ServerResponseModel and passes
 * the caller's listener straight to get. Every method creates its own client, so no state is
 * shared between calls.
 */
package com.dalteza.fusionapplication.data.repository

import app.format.ContextUtils
import com.dalteza.fusionapplication.common.consts.AppConsts
import com.dalteza.fusionapplication.data.ApiRequest
import com.dalteza.fusionapplication.data.ApiRequestClient
import com.dalteza.fusionapplication.data.ErrorType
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.ServerResponseModel
import com.dalteza.fusionapplication.data.model.AuthModel
import com.dalteza.fusionapplication.data.model.BuildingDataModel
import com.dalteza.fusionapplication.data.model.ClientModel
import com.dalteza.fusionapplication.data.model.ThemeModelResponseData
import com.dalteza.fusionapplication.feature.walkthrough.WalkthroughModel
import com.dalteza.fusionapplication.managers.ApiResponseParser
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.dalteza.fusionapplication.data.model.ErrorResponse

class AppDataRepository : ApiRequest() {

    fun fetchBuildingData(listener: ResponseCallback<BuildingDataModel>) {
        val url = buildRequestUrl(null, "getBuildingData", listener)
        // The token resolves to JsonElement, so requestString is given the untyped JSON tree as
        // its target type, and BuildingDataCallback does the model mapping.
        val type = BuildingDataType().type
        ApiRequestClient()
            .configure(0, url)
            .requestString("getBuildingData", type, BuildingDataCallback(listener))
    }

    fun fetchClientBuildings(
        userKey: String,
        latitude: Double?,
        longitude: Double?,
        country: String?,
        listener: ResponseCallback<ClientModel>
    ) {
        // clientid carries AppConsts.appVersion, as in the theme and walkthrough calls, and the
        // map holds Any? so that Double coordinates can sit beside String entries.
        val params = mutableMapOf<String, Any?>("userkey" to userKey, "clientid" to AppConsts.appVersion)
        // Coordinates are only sent as a pair: with latitude 51.5 and longitude null, neither key
        // is added.
        if (latitude != null && longitude != null) {
            params["latitude"] = latitude
            params["longitude"] = longitude
        }
        // A null, empty or whitespace-only country is left out rather than sent blank.
        if (!country.isNullOrBlank()) {
            params["country"] = country
        }
        val url = buildRequestUrl(params, "getClientBuildings", listener)
        val type = ClientType().type
        // Headers come from ContextUtils.userHeaders for this userKey, unlike fetchBuildingData,
        // which calls configure and passes no headers of its own.
        ApiRequestClient()
            .configureWithHeaders(0, url, ContextUtils.userHeaders(userKey))
            .requestString("getClientBuildings", type, ClientCallback(listener))
    }

    fun fetchClientTheme(
        userKey: String? = null,
        listener: ResponseCallback<ThemeModelResponseData>
    ) {
        val params = mapOf("clientid" to AppConsts.appVersion)
        val url = buildRequestUrl(params, "getClientTheme", listener)
        val type = ThemeType().type
        // A null or blank userKey falls back to ContextUtils.defaultHeaders, so the theme can be
        // requested without a user key; otherwise the user-specific headers are sent.
        val headers = if (userKey.isNullOrBlank()) ContextUtils.defaultHeaders() else ContextUtils.userHeaders(userKey)
        ApiRequestClient()
            .configureWithHeaders(0, url, headers)
            .requestString("getClientTheme", type, ThemeCallback(listener))
    }

    fun fetchEmailValidationStatus(listener: ResponseCallback<AuthModel>) {
        // Passes an empty map where fetchBuildingData passes null; neither call adds query
        // parameters of its own.
        val url = buildRequestUrl(emptyMap<String, Any>(), "getEmailValidationStatus", listener)
        val type = EmailValidationType().type
        ApiRequestClient()
            .configure(0, url)
            .requestString("getEmailValidationStatus", type, AuthCallback(listener))
    }

    fun fetchUserRoles(listener: ResponseCallback<AuthModel>) {
        val url = buildRequestUrl(emptyMap<String, Any>(), "getUserRoles", listener)
        val type = UserRolesType().type
        ApiRequestClient()
            .configure(0, url)
            .requestString("getUserRoles", type, UserRolesCallback(listener))
    }

    fun fetchWalkthrough(userKey: String, listener: ResponseCallback<WalkthroughModel>) {
        val params = mapOf("clientid" to AppConsts.appVersion)
        val url = buildRequestUrl(params, "getWalkthrough", listener)
        val type = WalkthroughType().type
        // get receives the caller's listener directly, so this response is typed by
        // WalkthroughType instead of being parsed by ApiResponseParser.
        ApiRequestClient()
            .configureWithHeaders(0, url, ContextUtils.userHeaders(userKey))
            .get("getWalkthrough", type, listener)
    }

    /**
     * Adapts the JsonElement result of getBuildingData to the caller's BuildingDataModel listener;
     * the sibling callbacks below repeat the same null and status checks.
     */
    private class BuildingDataCallback(
        private val listener: ResponseCallback<BuildingDataModel>
    ) : ResponseCallback<JsonElement?> {
        override fun onSuccess(data: JsonElement?) {
            // A null body is reported as ERROR_PARSE with the shared invalid-response message, and
            // the return keeps the parser from running on null.
            if (data == null) {
                listener.onError(
                    ErrorResponse(
                        ErrorType.ERROR_PARSE.numVal,
                        AppConsts.COMMON_API_RESPONSE.INVALID_SERVER_RESPONSE.value
                    )
                )
                return
            }
            // The element is turned back into a JSON string because the parser takes text, not a
            // tree.
            val result = ApiResponseParser.parseBuildingData(data.toString())
            // Only a status of exactly "error" becomes an ErrorResponse, with code -1 and the
            // server's message; any other status value counts as success.
            if (result.status == "error") {
                listener.onError(ErrorResponse(-1,result.message))
            } else {
                listener.onSuccess(result)
            }
        }

        /**
         * Errors raised before parsing are passed on unchanged.
         */
        override fun onError(error: ErrorResponse) {
            listener.onError(error)
        }
    }

    private class ClientCallback(
        private val listener: ResponseCallback<ClientModel>
    ) : ResponseCallback<JsonElement?> {
        override fun onSuccess(data: JsonElement?) {
            if (data == null) {
                listener.onError(
                    ErrorResponse(
                        ErrorType.ERROR_PARSE.numVal,
                        AppConsts.COMMON_API_RESPONSE.INVALID_SERVER_RESPONSE.value
                    )
                )
                return
            }
            val result = ApiResponseParser.parseClient(data.toString())
            if (result.status == "error") {
                listener.onError(ErrorResponse(-1,result.message))
            } else {
                listener.onSuccess(result)
            }
        }

        override fun onError(error: ErrorResponse) {
            listener.onError(error)
        }
    }

    private class ThemeCallback(
        private val listener: ResponseCallback<ThemeModelResponseData>
    ) : ResponseCallback<JsonElement?> {
        override fun onSuccess(data: JsonElement?) {
            if (data == null) {
                listener.onError(
                    ErrorResponse(
                        ErrorType.ERROR_PARSE.numVal,
                        AppConsts.COMMON_API_RESPONSE.INVALID_SERVER_RESPONSE.value
                    )
                )
                return
            }
            val result = ApiResponseParser.parseTheme(data.toString())
            // parseTheme can return null, unlike the other parsers used here, and that case gets
            // the same ERROR_PARSE report as a null body.
            if (result != null) {
                if (result.status == "error") {
                    listener.onError(ErrorResponse(-1,result.message))
                } else {
                    // Only the inner data is delivered, not the whole parsed wrapper as in the
                    // other callbacks.
                    listener.onSuccess(result.data)
                }
            } else {
                listener.onError(
                    ErrorResponse(
                        ErrorType.ERROR_PARSE.numVal,
                        AppConsts.COMMON_API_RESPONSE.INVALID_SERVER_RESPONSE.value
                    )
                )
            }
        }

        override fun onError(error: ErrorResponse) {
            listener.onError(error)
        }
    }

    private class AuthCallback(
        private val listener: ResponseCallback<AuthModel>
    ) : ResponseCallback<JsonElement?> {
        override fun onSuccess(data: JsonElement?) {
            if (data == null) {
                listener.onError(
                    ErrorResponse(
                        ErrorType.ERROR_PARSE.numVal,
                        AppConsts.COMMON_API_RESPONSE.INVALID_SERVER_RESPONSE.value
                    )
                )
                return
            }
            // The email-validation body is parsed with parseEmailValidation into an AuthModel and
            // then checked for status "error" like the others.
            val result = ApiResponseParser.parseEmailValidation(data.toString())
            if (result.status == "error") {
                listener.onError(ErrorResponse(-1,result.message))
            } else {
                listener.onSuccess(result)
            }
        }

        override fun onError(error: ErrorResponse) {
            listener.onError(error)
        }
    }

    private class UserRolesCallback(
        private val listener: ResponseCallback<AuthModel>
    ) : ResponseCallback<JsonElement?> {
        override fun onSuccess(data: JsonElement?) {
            if (data == null) {
                listener.onError(
                    ErrorResponse(
                        ErrorType.ERROR_PARSE.numVal,
                        AppConsts.COMMON_API_RESPONSE.INVALID_SERVER_RESPONSE.value
                    )
                )
                return
            }
            // Roles are parsed with parseAuth, which yields the same AuthModel type the
            // email-validation callback delivers.
            val result = ApiResponseParser.parseAuth(data.toString())
            if (result.status == "error") {
                listener.onError(ErrorResponse(-1,result.message))
            } else {
                listener.onSuccess(result)
            }
        }

        override fun onError(error: ErrorResponse) {
            listener.onError(error)
        }
    }

    /**
     * Gson needs TypeToken subclasses so the generic type survives erasure; these five resolve to
     * plain JsonElement and leave parsing to the callbacks above.
     */
    private class BuildingDataType : TypeToken<JsonElement>()
    private class ClientType : TypeToken<JsonElement>()
    private class ThemeType : TypeToken<JsonElement>()
    private class EmailValidationType : TypeToken<JsonElement>()
    private class UserRolesType : TypeToken<JsonElement>()
    /**
     * Only the walkthrough token names a full response model, matching its direct use of get.
     */
    private class WalkthroughType : TypeToken<ServerResponseModel<WalkthroughModel>>()
}
