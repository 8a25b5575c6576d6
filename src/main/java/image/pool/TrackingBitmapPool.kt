/*
 * Allocates a fresh single-column bitmap on every get and records it in an identity-based set;
 * release removes it from that set and recycles it.
 */
package image.pool

import android.graphics.Bitmap
import com.facebook.common.internal.Sets

class TrackingBitmapPool : BitmapPool {
    /**
     * Membership is by reference, so a removal only matches the exact instance that get handed
     * out.
     */
    private val bitmapSet = Sets.newIdentityHashSet<Bitmap>()
    override fun put(value: Any) {
        release(value as Bitmap)
    }

    // A single column of RGB_565 pixels (two bytes each) covering the requested size.
    override fun get(size: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(
            1, Math.ceil(size / 2.0).toInt(), Bitmap.Config.RGB_565
        )

        bitmapSet.add(bitmap)

        return bitmap

    }

    fun release(value: Bitmap) {
        bitmapSet.remove(value)
        value.recycle()
    }

}
