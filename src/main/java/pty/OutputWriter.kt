/*
 * Sink for bytes going back to the pty (terminal replies, encoded keys and text).
 */
package pty

fun interface OutputWriter {
    fun write(bytes: ByteArray)
}
