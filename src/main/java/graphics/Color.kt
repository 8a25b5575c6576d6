/*
 * Java entry points to Compose's packed colors (a color as its long value): copy with a mask of
 * the components left as they are, alpha, and (ColorUtils) linear interpolation.
 */
package graphics

import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.graphics.lerp

object Color {
    /** Bits 0..3 of [mask] keep the color's own alpha, red, green and blue instead of the given ones. */
    @JvmStatic
    fun copy(color: Long, alpha: Float, red: Float, green: Float, blue: Float, mask: Int, unused: Any?): Long {
        val c = ComposeColor(color.toULong())
        return c.copy(
            alpha = if (mask and 1 != 0) c.alpha else alpha,
            red = if (mask and 2 != 0) c.red else red,
            green = if (mask and 4 != 0) c.green else green,
            blue = if (mask and 8 != 0) c.blue else blue,
        ).value.toLong()
    }

    @JvmStatic
    fun alpha(color: Long): Float = ComposeColor(color.toULong()).alpha
}

object ColorUtils {
    @JvmStatic
    fun lerp(start: Long, stop: Long, fraction: Float): Long =
        lerp(ComposeColor(start.toULong()), ComposeColor(stop.toULong()), fraction).value.toLong()
}
