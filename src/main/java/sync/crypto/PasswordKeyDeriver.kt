/*
 * Derives AES key material from a password with PBKDF2WithHmacSHA1, 10,000 iterations and a
 * 256-bit output. Salts arrive as Base64 strings and are decoded first. The HMAC key and the
 * encryption key are derived the same way and differ only in the salt passed in.
 */
package sync.crypto

import android.util.Base64
import java.security.GeneralSecurityException
import java.security.Key
import java.util.Arrays
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import app.logging.ErrorLogger

class PasswordKeyDeriver {

    private fun deriveKeyFromBase64(encodedPassword: ByteArray, saltBase64: String): SecretKey {
        // Invalid Base64 in the salt makes decode throw IllegalArgumentException before any
        // derivation.
        val salt = Base64.decode(saltBase64, Base64.DEFAULT)
        return deriveKey(encodedPassword, salt)
    }

    private fun deriveKey(password: ByteArray, salt: ByteArray): SecretKey {
        try {
            val keyFactory = SecretKeyFactory.getInstance(ALGORITHM_NAME)
            // The password bytes are read as UTF-8 text and then passed through PasswordCodec to
            // get the chars for PBEKeySpec.
            val currentPassword = PasswordCodec.toBytes(String(password, Charsets.UTF_8))
            val passwordChars = PasswordCodec.toChars(currentPassword)
            // Intermediate password copies are zeroed as soon as they are no longer needed,
            // leaving fewer copies of the secret in memory.
            Arrays.fill(currentPassword, 0.toByte())
            // The length specified in the fourth parameter of the constructor ensures that the
            // derived key has the correct length for the AES 256 encryption algorithm.
            val keySpec = PBEKeySpec(passwordChars, salt, ITERATIONS, KEY_LENGTH)
            val key: Key = keyFactory.generateSecret(keySpec)
            // clearPassword wipes the spec's own copy of the password characters.
            keySpec.clearPassword()
            Arrays.fill(passwordChars, '\u0000')
            // The derived bytes are rewrapped with the algorithm name AES so the key can be used
            // directly by AES ciphers.
            return SecretKeySpec(key.encoded, "AES")
        } catch (ex: GeneralSecurityException) {
            // The failure is logged, then rethrown unchanged to the caller.
            ErrorLogger.logException(ex)
            throw ex
        }
    }

    fun deriveHmacKey(encodedPassword: ByteArray, hmacSalt: String): SecretKey {
        return deriveKeyFromBase64(encodedPassword, hmacSalt)
    }

    fun deriveEncryptionKey(encodedPassword: ByteArray, salt: String): SecretKey {
        return deriveKeyFromBase64(encodedPassword, salt)
    }

    companion object {
        // Specify an algorithm to use to derive a key from a provided password.
        private const val ALGORITHM_NAME = "PBKDF2WithHmacSHA1"
        private const val ITERATIONS = 10_000
        /**
         * In bits, giving a 32-byte key.
         */
        private const val KEY_LENGTH = 256
    }
}
