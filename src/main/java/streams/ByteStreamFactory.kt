/*
 * Makes pooled byte buffers from streams or arrays, and open pooled output streams to fill.
 */
package streams

import com.facebook.imagepipeline.memory.MemoryPooledByteBufferOutputStream
import image.pool.MemoryBuffer
import java.io.InputStream

interface ByteStreamFactory {
    fun decode(inputStream: InputStream): MemoryBuffer

    fun decodeWithLength(inputStream: InputStream, i: Int): MemoryBuffer

    fun decodeBytes(bytes: ByteArray): MemoryBuffer

    fun newStream(): MemoryPooledByteBufferOutputStream

    fun newStreamWithCapacity(i: Int): MemoryPooledByteBufferOutputStream
}
