/*
 * The data format of the crypto systems: two version bytes 04 01, a 12-byte random nonce, then
 * AES-GCM ciphertext with its 16-byte tag. open throws GeneralSecurityException on a wrong key,
 * tampered data or another version.
 */
package cryptosystem

import java.security.GeneralSecurityException
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

object VersionedCipher {
    private val VERSION = byteArrayOf(0x04, 0x01)
    private const val NONCE = 12
    private const val TAG_BITS = 128

    fun seal(key: SecretKey, data: ByteArray): ByteArray {
        val nonce = ByteArray(NONCE).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(TAG_BITS, nonce))
        return VERSION + nonce + cipher.doFinal(data)
    }

    fun open(key: SecretKey, data: ByteArray): ByteArray {
        if (data.size < VERSION.size + NONCE + TAG_BITS / 8 || data[0] != VERSION[0] || data[1] != VERSION[1]) {
            throw GeneralSecurityException("unknown version or short message")
        }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BITS, data, VERSION.size, NONCE))
        return cipher.doFinal(data, VERSION.size + NONCE, data.size - VERSION.size - NONCE)
    }
}
