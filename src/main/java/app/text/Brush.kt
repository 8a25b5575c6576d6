/*
 * A text foreground: a solid packed color, or (GradientBrush) a gradient given by its offset and
 * alpha, whose color is left unspecified. Made through the static factory.
 */
package app.text

import androidx.compose.ui.graphics.Color
import graphics.Offset

open class Brush internal constructor(val color: Long) {

    class Factory internal constructor() {
        fun fromColor(color: Long): Brush = Brush(color)

        fun create(offset: Offset, alpha: Float): Brush = GradientBrush(offset, alpha)
    }

    companion object {
        @JvmField
        val factory = Factory()
    }
}

class GradientBrush(val offset: Offset, val alpha: Float) : Brush(Color.Unspecified.value.toLong())
