/*
 * Produces a square size whose sides both equal the display's longer edge.
 */
package app.image

import android.content.Context
import kotlin.math.max

internal class DisplayMetricsSizeResolver(private val context: Context) : ItemFactory<Size> {

    override suspend fun createItem(): Size {
        val displayMetrics = context.resources.displayMetrics
        // For a 1080 by 2400 display this gives 2400 by 2400; if both edges were 0, the Pixels
        // check would throw.
        val maxSize = Dimension.Pixels(max(displayMetrics.widthPixels, displayMetrics.heightPixels))
        return Size(maxSize, maxSize)
    }

    override fun equals(other: Any?) = this === other || other is DisplayMetricsSizeResolver && context == other.context
    override fun hashCode() = context.hashCode()
}
