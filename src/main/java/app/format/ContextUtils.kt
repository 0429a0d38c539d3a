package app.format

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.provider.Settings
import androidx.exifinterface.media.ExifInterface
import com.dalteza.fusionapplication.common.base.CbreApplication
import com.dalteza.fusionapplication.common.base.AppContextHolder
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
        (AppContextHolder.getInstance()?.appContext as? CbreApplication)?.cbreConfig?.token

    // ---- the screens' helpers -------------------------------------------------------------------

    @JvmStatic
    fun isUriEmpty(uri: Uri?): Boolean = uri == null || uri == Uri.EMPTY || uri.toString().isBlank()

    @JvmStatic
    fun openBluetoothSettings(context: Context) =
        startActivitySafely(Intent(Settings.ACTION_BLUETOOTH_SETTINGS), context) {}

    @JvmStatic
    fun openLocationSettings(context: Context) =
        startActivitySafely(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), context) {}

    /** Starts the intent; onNotFound runs when nothing on the device handles it. */
    @JvmStatic
    @JvmOverloads
    fun startActivitySafely(intent: Intent, context: Context, onNotFound: () -> Unit = {}) {
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            onNotFound()
        }
    }

    /** Opens the mail app with the mailto: uri. */
    @JvmStatic
    fun sendEmail(uri: Uri, context: Context) =
        startActivitySafely(Intent(Intent.ACTION_SENDTO, uri), context) {}

    /** The bitmap turned upright by the EXIF orientation of the image at uri; unchanged without one. */
    @JvmStatic
    fun rotateBitmap(source: Bitmap, context: Context, uri: Uri): Bitmap {
        val orientation = context.contentResolver.openInputStream(uri)?.use {
            ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        } ?: ExifInterface.ORIENTATION_NORMAL
        val degrees = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> return source
        }
        val matrix = Matrix().apply { postRotate(degrees) }
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

    /** The bitmap scaled so that its longer side is size pixels, keeping its proportions. */
    @JvmStatic
    fun scaleBitmap(bitmap: Bitmap, size: Int, filter: Boolean): Bitmap {
        val ratio = size.toFloat() / maxOf(bitmap.width, bitmap.height)
        return Bitmap.createScaledBitmap(
            bitmap,
            maxOf(1, (bitmap.width * ratio).toInt()),
            maxOf(1, (bitmap.height * ratio).toInt()),
            filter
        )
    }
}
