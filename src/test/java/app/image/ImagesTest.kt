/*
 * Image sizes, Fresco byte and bitmap pools, resource-URI cache keys.
 */
package app.image

import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import app.image.timing.ImageLoadTimingListener
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry
import com.facebook.common.memory.PooledByteStreams
import com.facebook.imagepipeline.memory.BufferMemoryChunkPool
import com.facebook.imagepipeline.memory.DefaultByteArrayPoolParams
import com.facebook.imagepipeline.memory.DefaultNativeMemoryChunkPoolParams
import com.facebook.imagepipeline.memory.GenericByteArrayPool
import com.facebook.imagepipeline.memory.NoOpPoolStatsTracker
import image.pool.PoolHolder
import image.pool.PooledMemoryFactory
import image.pool.TrackingBitmapPool
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import request.RequestContext
import uri.ResourceKeyer

/**
 * Tests the image helpers one at a time without loading a real image, each from objects built in
 * the test and the application context. The memory test runs the factory over real pools with
 * default parameters. The only state reached across calls is PoolHolder's shared pool, which two
 * reads must return as the same object.
 */
@RunWith(RobolectricTestRunner::class)
class ImagesTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun sizesResolveToTheLongerDisplayEdgeOrTheGivenSize() = runBlocking {
        val edge = Dimension.Pixels(1280)
        assertEquals(Size(edge, edge), DisplayMetricsSizeResolver(context).createItem())
        // A resolver given Size.ORIGINAL hands back an original size, not a scaled one.
        assertTrue(OriginalSizeResolver(Size.ORIGINAL).createItem().isOriginal)
    }

    @Test
    fun memoryFactoryCopiesStreamsAndBytesIntoPooledBuffers() {
        val registry = NoOpMemoryTrimmableRegistry.getInstance()
        // Uses the library's real chunk and array pools with default parameters, while trimming
        // and stats are no-ops.
        val chunks = BufferMemoryChunkPool(registry, DefaultNativeMemoryChunkPoolParams.get(), NoOpPoolStatsTracker.getInstance())
        val arrays = GenericByteArrayPool(registry, DefaultByteArrayPoolParams.get(), NoOpPoolStatsTracker.getInstance())
        val factory = PooledMemoryFactory(chunks, PooledByteStreams(arrays))
        // The byte at index i is i cut to a byte, so values wrap every 256. A copy read from the
        // wrong offset would not match.
        val data = ByteArray(20000) { it.toByte() }
        // Both input paths, stream and byte array, must yield a buffer with the same length and
        // contents.
        for (buffer in listOf(factory.decode(data.inputStream()), factory.decodeBytes(data))) {
            val copy = ByteArray(buffer.size())
            buffer.read(0, copy, 0, copy.size)
            assertArrayEquals(data, copy)
            // Closes each buffer so its memory goes back to the pools it came from.
            buffer.close()
        }
    }

    @Test
    fun bitmapPoolsHandOutColumnsAndRecycleWhatComesBack() {
        val pool = TrackingBitmapPool()
        // The next three lines pin the shape and config that get(5) hands out.
        val bitmap = pool.get(5)
        assertEquals(1, bitmap.width)
        assertEquals(3, bitmap.height)
        assertEquals(Bitmap.Config.RGB_565, bitmap.config)
        pool.put(bitmap)
        // put() recycles the bitmap instead of keeping it.
        assertTrue(bitmap.isRecycled)
        // PoolHolder keeps one pool, so both calls return the same object.
        assertSame(PoolHolder.getPool(), PoolHolder.getPool())
        assertEquals(384, PoolHolder.getPool().maxCount)
    }

    @Test
    fun resourceUrisAreKeyedPerNightMode() {
        val keyer = ResourceKeyer()
        // An android.resource URI by type and name. The night context below shares the package, so
        // only the configuration differs.
        val resource = Uri.parse("android.resource://${context.packageName}/drawable/ic_snippet_oval")
        val day = keyer.key(resource, RequestContext(context))
        val nightConfig = Configuration(context.resources.configuration).apply {
            // Sets uiMode to night plus the normal UI type. The rest of the copied configuration
            // stays as it was.
            uiMode = Configuration.UI_MODE_NIGHT_YES or Configuration.UI_MODE_TYPE_NORMAL
        }
        val night = keyer.key(resource, RequestContext(context.createConfigurationContext(nightConfig)))
        // The key has to change with night mode, so a day drawable cannot answer a night request
        // from a cache.
        assertNotEquals(day, night)
        // Resource keys are the URI followed by a dash and a suffix. Other schemes, such as the
        // web URI below, are keyed by the URI string alone.
        assertTrue(day.startsWith("$resource-"))
        assertEquals("https://x.example/a.png", keyer.key(Uri.parse("https://x.example/a.png"), RequestContext(context)))
    }

    @Test
    fun loadTimingReportsTheTimeFromSubmitToFinalImage() {
        var measured = -1L
        // The listener reports elapsed milliseconds through its lambda. -1 shows it has not been
        // called yet.
        val listener = ImageLoadTimingListener { measured = it }
        listener.onSubmit("id", null)
        listener.onFinalImageSet("id", null, null)
        // Submit and final image come back to back for one id, so the elapsed time must fall
        // between zero and one second.
        assertTrue(measured in 0..1000)
    }
}
