/*
 * Turns input streams or byte arrays into MemoryBuffer results by writing them into an f_2 stream
 * built on the pool. Each decode variant creates its own stream, fills it, takes the result and
 * closes the stream in finally. The newStream variants return an open stream, which the caller
 * must then close.
 */
package image.pool

import com.facebook.imagepipeline.memory.e_2
import com.facebook.imagepipeline.memory.f_2
import common.ExceptionUtils
import java.io.IOException
import java.io.InputStream
import streams.ByteStreamFactory
import streams.PooledStreamCopier

    class PooledMemoryFactory(private val pool: e_2, private val pooledByteStreams: PooledStreamCopier) : ByteStreamFactory {

    fun decodeStream(inputStream: InputStream, outputStream: f_2): MemoryBuffer {
    // The copy must finish before the result is taken, so the result covers the whole input.
    pooledByteStreams.copy(inputStream, outputStream)
    return outputStream.a()
    }

    override fun decode(inputStream: InputStream): MemoryBuffer {
    val outputStream: f_2 = f_2(pool)
    try {
    return decodeStream(inputStream, outputStream)
    } finally {
    outputStream.close()
    }
    }

    override fun decodeWithLength(inputStream: InputStream, i: Int): MemoryBuffer {
    val outputStream: f_2 = f_2(pool, i)
    try {
    return decodeStream(inputStream, outputStream)
    } finally {
    outputStream.close()
    }
    }

    override fun decodeBytes(bytes: ByteArray): MemoryBuffer {
    val outputStream: f_2 = f_2(pool, bytes.size)
    try {
    outputStream.write(bytes, 0, bytes.size)
    return outputStream.a()
    } catch (e: IOException) {
    // The checked IOException goes to ExceptionUtils.propagate and its result is thrown, so
    // callers need not declare it; the stream is still closed by finally.
    throw ExceptionUtils.propagate(e)
    } finally {
    outputStream.close()
    }
    }

    override fun newStream(): f_2 {
    return f_2(pool)
    }

    override fun newStreamWithCapacity(i: Int): f_2 {
    return f_2(pool, i)
    }
    }
