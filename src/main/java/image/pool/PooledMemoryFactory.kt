/*
 * Turns input streams or byte arrays into MemoryBuffer results by writing them into a pooled output
 * stream built on the pool. Each decode variant creates its own stream, fills it, takes the result and
 * closes the stream in finally. The newStream variants return an open stream, which the caller
 * must then close.
 */
package image.pool

import com.facebook.common.internal.Throwables as ExceptionUtils
import com.facebook.common.memory.PooledByteStreams as PooledStreamCopier
import com.facebook.imagepipeline.memory.MemoryChunkPool
import com.facebook.imagepipeline.memory.MemoryPooledByteBufferOutputStream
import java.io.IOException
import java.io.InputStream
import streams.ByteStreamFactory

    class PooledMemoryFactory(private val pool: MemoryChunkPool, private val pooledByteStreams: PooledStreamCopier) : ByteStreamFactory {

    fun decodeStream(inputStream: InputStream, outputStream: MemoryPooledByteBufferOutputStream): MemoryBuffer {
    // The copy must finish before the result is taken, so the result covers the whole input.
    pooledByteStreams.copy(inputStream, outputStream)
    return outputStream.toByteBuffer()
    }

    override fun decode(inputStream: InputStream): MemoryBuffer {
    val outputStream: MemoryPooledByteBufferOutputStream = MemoryPooledByteBufferOutputStream(pool)
    try {
    return decodeStream(inputStream, outputStream)
    } finally {
    outputStream.close()
    }
    }

    override fun decodeWithLength(inputStream: InputStream, i: Int): MemoryBuffer {
    val outputStream: MemoryPooledByteBufferOutputStream = MemoryPooledByteBufferOutputStream(pool, i)
    try {
    return decodeStream(inputStream, outputStream)
    } finally {
    outputStream.close()
    }
    }

    override fun decodeBytes(bytes: ByteArray): MemoryBuffer {
    val outputStream: MemoryPooledByteBufferOutputStream = MemoryPooledByteBufferOutputStream(pool, bytes.size)
    try {
    outputStream.write(bytes, 0, bytes.size)
    return outputStream.toByteBuffer()
    } catch (e: IOException) {
    // The checked IOException goes to ExceptionUtils.propagate and its result is thrown, so
    // callers need not declare it; the stream is still closed by finally.
    throw ExceptionUtils.propagate(e)
    } finally {
    outputStream.close()
    }
    }

    override fun newStream(): MemoryPooledByteBufferOutputStream {
    return MemoryPooledByteBufferOutputStream(pool)
    }

    override fun newStreamWithCapacity(i: Int): MemoryPooledByteBufferOutputStream {
    return MemoryPooledByteBufferOutputStream(pool, i)
    }
    }
