@file:JvmName("ImageLoader")
@file:JvmMultifileClass

package app.format

import android.graphics.Typeface
import android.widget.TextView
import com.dalteza.fusionapplication.data.model.ThemeModel

// The theme's font on a text view, under the names the custom views use.

/** The theme's font family, keeping the view's weight; no font name keeps the view's font. */
fun applyTypeface(view: TextView, theme: ThemeModel?) {
    val fontName = theme?.mFontName
    if (fontName.isNullOrBlank()) return
    val style = view.typeface?.style ?: Typeface.NORMAL
    view.typeface = Typeface.create(fontName, style)
}

fun applyStyle(view: TextView, theme: ThemeModel?) = applyTypeface(view, theme)

fun applyTextStyle(view: TextView, theme: ThemeModel?) = applyTypeface(view, theme)

fun applyTheme(view: TextView, theme: ThemeModel?) = applyTypeface(view, theme)
