/*
 * A crypto system built from an encryption key that turns ciphertext in the VersionedCipher format
 * back into plain data; lastStatus is 0 after a good transform and 1 after a failed one, which
 * yields an empty array.
 */
package app.crypto

import cryptosystem.VersionedCipher
import java.security.GeneralSecurityException
import javax.crypto.spec.SecretKeySpec

class CryptoSystem(encryptionKey: ByteArray) {

    private val key = SecretKeySpec(encryptionKey, "AES")
    private var status = 0

    fun transform(data: ByteArray): ByteArray = try {
        VersionedCipher.open(key, data).also { status = 0 }
    } catch (e: GeneralSecurityException) {
        status = 1
        ByteArray(0)
    }

    fun lastStatus(): Int = status

    class CryptoSystemFactory {
        fun createCryptoSystem(encryptionKey: ByteArray): CryptoSystem = CryptoSystem(encryptionKey)
    }
}
