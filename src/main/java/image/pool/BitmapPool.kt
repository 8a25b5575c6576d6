/*
 * A source of bitmaps sized in bytes: get hands one out, put takes one back.
 */
package image.pool

import android.graphics.Bitmap

interface BitmapPool {
    fun get(size: Int): Bitmap

    fun put(value: Any)
}
