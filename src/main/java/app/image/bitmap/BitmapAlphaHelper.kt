/*
 * Hands the bitmap of a Fresco reference to a consumer, first switching on alpha when the consumer
 * asks for it.
 */
package app.image.bitmap

import android.graphics.Bitmap
import com.facebook.common.references.CloseableReference

/**
 * Delivers the bitmap held by a [CloseableReference] to a [BitmapConsumer].
 */
internal object BitmapAlphaHelper {

    /**
     * Call [BitmapConsumer.consume] with the bitmap from [result], marking
     * has-alpha if needed.
     *
     * @return `true` if the consumer was called, `false` if it was skipped.
     */
    @JvmStatic
    fun deliverBitmap(consumer: BitmapConsumer<*>?, result: CloseableReference<*>?): Boolean {
        if (consumer == null || result == null) return false
        // The cast throws ClassCastException if the reference holds anything other than a Bitmap.
        val bitmap = result.get() as Bitmap
        if (consumer.needsAlpha()) {
            // Sets the flag on the referenced bitmap object itself, so every holder of that
            // reference sees the change.
            bitmap.setHasAlpha(true)
        }
        consumer.consume(bitmap)
        return true
    }
}
