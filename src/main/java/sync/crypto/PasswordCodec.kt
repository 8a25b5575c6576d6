/*
 * Turns a password into UTF-8 bytes and bytes back into the characters key derivation takes.
 */
package sync.crypto

import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets

object PasswordCodec {
    fun toBytes(password: String): ByteArray = password.toByteArray(StandardCharsets.UTF_8)

    fun toChars(bytes: ByteArray): CharArray {
        val buffer = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(bytes))
        return CharArray(buffer.remaining()).also { buffer.get(it) }
    }
}
