/*
 * Picasso Target base that ignores load failures and placeholder preparation, so subclasses
 * implement only onBitmapLoaded.
 */
package app.image

import android.graphics.drawable.Drawable
import com.squareup.picasso.Target

abstract class EmptyPicassoCallback : Target {
    override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
        // no-op
    }

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
        // no-op
    }

}
