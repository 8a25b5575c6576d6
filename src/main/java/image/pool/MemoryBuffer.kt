/*
 * The pooled byte buffer the memory factory returns: Fresco's MemoryPooledByteBuffer.
 */
package image.pool

typealias MemoryBuffer = com.facebook.imagepipeline.memory.MemoryPooledByteBuffer
