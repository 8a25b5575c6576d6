/*
 * Serves bitmaps with no reuse: get allocates a fresh one-pixel-wide bitmap on every call, and put
 * recycles whatever bitmap it receives.
 */
package image.pool

import android.graphics.Bitmap

class BitmapRecycler : BitmapPool {
            override fun put(value: Any) {
                release(value as Bitmap)
            }

            // A single column of RGB_565 pixels (two bytes each) covering the requested size.
            override fun get(size: Int): Bitmap {
                // For example, size 5 rounds up to a height of 3 pixels, or six bytes.
                return Bitmap
                    .createBitmap(1, Math.ceil(size / 2.0).toInt(), Bitmap.Config.RGB_565)
            }

            fun release(value: Bitmap) {
                value.recycle()
            }

        }
