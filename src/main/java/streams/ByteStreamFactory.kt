/*
 * Makes pooled byte buffers from streams or arrays, and open pooled output streams to fill.
 */
package streams

import com.facebook.imagepipeline.memory.MemoryPooledByteBuffer
import com.facebook.imagepipeline.memory.MemoryPooledByteBufferOutputStream
import java.io.InputStream

interface ByteStreamFactory {
    fun decode(inputStream: InputStream): MemoryPooledByteBuffer

    fun decodeWithLength(inputStream: InputStream, initialCapacity: Int): MemoryPooledByteBuffer

    fun decodeBytes(bytes: ByteArray): MemoryPooledByteBuffer

    fun newStream(): MemoryPooledByteBufferOutputStream

    fun newStreamWithCapacity(initialCapacity: Int): MemoryPooledByteBufferOutputStream
}
