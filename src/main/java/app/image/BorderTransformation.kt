package app.image

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.squareup.picasso.Transformation

/**
 * Picasso transformation that draws a border of width pixels in the given colour (0 = black,
 * fully transparent colours excepted) along the image's edges.
 */
class BorderTransformation(private val width: Int, private val color: Int) : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        val output = source.copy(Bitmap.Config.ARGB_8888, true)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = width.toFloat()
            this.color = if (color == 0) android.graphics.Color.BLACK else color
        }
        val half = width / 2f
        Canvas(output).drawRect(half, half, output.width - half, output.height - half, paint)
        if (output != source) {
            source.recycle()
        }
        return output
    }

    override fun key(): String = "border(width=$width, color=$color)"
}
