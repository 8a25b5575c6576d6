/*
 * Turns input streams or byte arrays into MemoryPooledByteBuffer results by writing them into a pooled output
 * stream built on the pool. Each decode variant creates its own stream, fills it, takes the result and
 * closes the stream in finally. The newStream variants return an open stream, which the caller
 * must then close.
 */
package image.pool

import com.facebook.common.internal.Throwables
import com.facebook.common.memory.PooledByteStreams
import com.facebook.imagepipeline.memory.MemoryChunkPool
import com.facebook.imagepipeline.memory.MemoryPooledByteBuffer
import com.facebook.imagepipeline.memory.MemoryPooledByteBufferOutputStream
import java.io.IOException
import java.io.InputStream
import streams.ByteStreamFactory

    class PooledMemoryFactory(private val pool: MemoryChunkPool, private val pooledByteStreams: PooledByteStreams) : ByteStreamFactory {

    fun decodeStream(inputStream: InputStream, outputStream: MemoryPooledByteBufferOutputStream): MemoryPooledByteBuffer {
    // The copy must finish before the result is taken, so the result covers the whole input.
    pooledByteStreams.copy(inputStream, outputStream)
    return outputStream.toByteBuffer()
    }

    override fun decode(inputStream: InputStream): MemoryPooledByteBuffer {
    val outputStream: MemoryPooledByteBufferOutputStream = MemoryPooledByteBufferOutputStream(pool)
    try {
    return decodeStream(inputStream, outputStream)
    } finally {
    outputStream.close()
    }
    }

    override fun decodeWithLength(inputStream: InputStream, initialCapacity: Int): MemoryPooledByteBuffer {
    val outputStream: MemoryPooledByteBufferOutputStream = MemoryPooledByteBufferOutputStream(pool, initialCapacity)
    try {
    return decodeStream(inputStream, outputStream)
    } finally {
    outputStream.close()
    }
    }

    override fun decodeBytes(bytes: ByteArray): MemoryPooledByteBuffer {
    val outputStream: MemoryPooledByteBufferOutputStream = MemoryPooledByteBufferOutputStream(pool, bytes.size)
    try {
    outputStream.write(bytes, 0, bytes.size)
    return outputStream.toByteBuffer()
    } catch (e: IOException) {
    // The checked IOException goes to Throwables.propagate and its result is thrown, so
    // callers need not declare it; the stream is still closed by finally.
    throw Throwables.propagate(e)
    } finally {
    outputStream.close()
    }
    }

    override fun newStream(): MemoryPooledByteBufferOutputStream {
    return MemoryPooledByteBufferOutputStream(pool)
    }

    override fun newStreamWithCapacity(initialCapacity: Int): MemoryPooledByteBufferOutputStream {
    return MemoryPooledByteBufferOutputStream(pool, initialCapacity)
    }
    }
