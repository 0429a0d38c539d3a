package co.rallaro.sdk.util;

import android.graphics.drawable.Drawable;
import android.widget.Button;

import timber.log.a_2;

public class ViewUtil {

    public static void setCompoundDrawableTint(Button button, int color) {
        for (final Drawable drawable : button.getCompoundDrawablesRelative()) {
            a_2.q(String.valueOf(drawable));
            // The relative array has four slots: start, top, end and bottom. Unset slots are null
            // and are skipped.
            if (drawable != null) {
                androidx.core.graphics.drawable.a_2.n(drawable, color);
            }
        }
    }
}
