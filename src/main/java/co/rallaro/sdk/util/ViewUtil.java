/*
 * Tints every non-null relative compound drawable of a button with one color, logging each of the
 * four slots first.
 */
package co.rallaro.sdk.util;

import android.graphics.drawable.Drawable;
import android.widget.Button;

import androidx.core.graphics.drawable.DrawableCompat;
import timber.log.Timber;

public class ViewUtil {

    public static void setCompoundDrawableTint(Button button, int color) {
        for (final Drawable drawable : button.getCompoundDrawablesRelative()) {
            Timber.w(String.valueOf(drawable));
            if (drawable != null) {
                DrawableCompat.setTint(drawable, color);
            }
        }
    }
}
