/*
 * Picasso transformation that rotates a loaded bitmap through ContextUtils, using the image's Uri.
 */
package app.image

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import app.format.ContextUtils
import com.squareup.picasso.Transformation

class RotationTransformation(private val uri: Uri, private val context: Context) : Transformation {
		/**
		 * The key includes the Uri, so each image caches its own rotated result.
		 */
		override fun key(): String = "rotation: $uri"

		override fun transform(source: Bitmap): Bitmap {
			val rotatedBitmap = ContextUtils.rotateBitmap(source, context, uri)
			// The source is recycled only when a different bitmap was returned.
			if (source != rotatedBitmap) {
				source.recycle()
			}
			return rotatedBitmap
		}
	}
