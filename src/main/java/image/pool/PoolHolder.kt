/*
 * Lazily builds one BitmapCounter, sized from the heap limit, and returns that same instance to
 * every caller.
 */
package image.pool

import com.facebook.imagepipeline.memory.BitmapCounter

object PoolHolder {

    @Volatile private var cachedPool: BitmapCounter? = null
    @JvmField val maxPoolSize = calculateMaxSize()
    private var maxBitmapCount = 384

    @JvmStatic
    fun getPool(): BitmapCounter {
        // The volatile field lets this unlocked check skip the lock once the pool exists.
        if (cachedPool == null) {
            synchronized(PoolHolder::class.java) {
                if (cachedPool == null) {
                    cachedPool = BitmapCounter(maxBitmapCount, maxPoolSize)
                }
            }
        }
        return cachedPool!!
    }

    // Three quarters of the heap when it exceeds 16 MiB, half of it otherwise.
    private fun calculateMaxSize(): Int {
        val maxMemory = Math.min(Runtime.getRuntime().maxMemory(), Int.MAX_VALUE.toLong()).toInt()
        // Dividing before multiplying keeps heaps near Int.MAX_VALUE from overflowing; a 256 MiB
        // heap gives 192 MiB.
        return if (maxMemory > 16 * 1024 * 1024) (maxMemory / 4) * 3 else maxMemory / 2
    }
}
