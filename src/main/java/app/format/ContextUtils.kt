package app.format

import com.dalteza.fusionapplication.common.base.CbreApplication
import com.dalteza.fusionapplication.common.base.ContextWrapper2
import com.dalteza.fusionapplication.common.consts.AppConsts
import java.util.Locale

object ContextUtils {

    /**
     * The headers every host-backend request carries: the app version, the device language and,
     * when there is one, the Authorization token (the given user key, else the signed-in user's
     * token).
     */
    @JvmStatic
    fun buildHeaders(userKey: String?): Map<String, String> {
        val headers = HashMap<String, String>()
        headers[AppConsts.apiVersionHeader] = AppConsts.appVersion
        headers[AppConsts.acceptLanguageHeader] = Locale.getDefault().language
        val token = if (userKey.isNullOrBlank()) sessionToken() else userKey
        if (!token.isNullOrBlank()) {
            headers[AppConsts.authorizationHeader] = token
        }
        return headers
    }

    @JvmStatic
    fun defaultHeaders(): Map<String, String> = buildHeaders(null)

    @JvmStatic
    fun getDefaultHeaders(): Map<String, String> = defaultHeaders()

    @JvmStatic
    fun userHeaders(userKey: String?): Map<String, String> = buildHeaders(userKey)

    private fun sessionToken(): String? =
        (ContextWrapper2.getInstance()?.appContext as? CbreApplication)?.cbreConfig?.token
}
