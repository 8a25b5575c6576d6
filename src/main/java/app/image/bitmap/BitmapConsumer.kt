/*
 * Receives a delivered bitmap and says beforehand whether it needs the alpha channel kept.
 */
package app.image.bitmap

import android.graphics.Bitmap

interface BitmapConsumer<T> {
    fun needsAlpha(): Boolean

    fun consume(bitmap: Bitmap)
}
