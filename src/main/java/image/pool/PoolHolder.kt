/*
 * Lazily builds one BoundedPool, sized from the heap limit, and returns that same instance to
 * every caller.
 */
package image.pool

import com.facebook.imagepipeline.memory.BitmapCounter as BoundedPool

object PoolHolder {

    @Volatile private var cachedPool: BoundedPool? = null
    @JvmField val maxPoolSize = calculateMaxSize()
    private var poolBlockSize = 384

    @JvmStatic
    fun getPool(): BoundedPool {
        // The volatile field lets this unlocked check skip the lock once the pool exists.
        if (cachedPool == null) {
            synchronized(PoolHolder::class.java) {
                if (cachedPool == null) {
                    cachedPool = BoundedPool(poolBlockSize, maxPoolSize)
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
