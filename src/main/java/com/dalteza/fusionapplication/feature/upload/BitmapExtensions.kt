package com.dalteza.fusionapplication.feature.upload

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

/**
 * The bitmap itself when neither side is longer than maxSize; else a copy scaled down so that the
 * longer side is maxSize, keeping its proportions.
 */
fun Bitmap.scaleDown(maxSize: Int): Bitmap {
    val longer = maxOf(width, height)
    if (longer <= maxSize) return this
    val ratio = maxSize.toFloat() / longer
    return Bitmap.createScaledBitmap(this, maxOf(1, (width * ratio).toInt()), maxOf(1, (height * ratio).toInt()), true)
}

/** Writes the bitmap as a JPEG to the app's cache and returns its file Uri, or null if it fails. */
fun Bitmap.toUri(context: Context): Uri? = try {
    val file = File(context.cacheDir, "upload-${UUID.randomUUID()}.jpg")
    FileOutputStream(file).use { compress(Bitmap.CompressFormat.JPEG, 90, it) }
    Uri.fromFile(file)
} catch (e: java.io.IOException) {
    null
}
