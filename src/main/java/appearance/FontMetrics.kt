/*
 * Cell geometry of the terminal font: the width and height of one character cell and the
 * baseline offset inside it, measured from a monospace Paint. Renderer, session and selection
 * code read the same numbers under their cell/char names.
 */
package appearance

import android.graphics.Paint
import android.graphics.Typeface
import kotlin.math.ceil

class FontMetrics @JvmOverloads constructor(
    typeface: Typeface = Typeface.MONOSPACE,
    textSize: Float = 24f,
) {
    /** Paint the renderer draws text with; its size and face give the metrics below. */
    val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.typeface = typeface
        this.textSize = textSize
    }

    val charWidth: Int
    val charHeight: Int
    val baseline: Int

    init {
        val fm = paint.fontMetrics
        // Robolectric's legacy graphics may report zero sizes; a cell is never smaller than 1 px.
        charWidth = maxOf(1, ceil(paint.measureText("M").toDouble()).toInt())
        charHeight = maxOf(1, ceil((fm.descent - fm.ascent).toDouble()).toInt(), textSize.toInt())
        baseline = maxOf(1, ceil(-fm.ascent.toDouble()).toInt().coerceAtMost(charHeight))
    }

    val cellWidth: Int get() = charWidth
    val cellHeight: Int get() = charHeight
}
