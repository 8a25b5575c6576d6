/*
 * Holds an encryption key, an HMAC key and two salts, and forwards encrypt and decrypt calls to a
 * single b_2 instance created with the object. Encryption passes l_2 objects, each built lazily at
 * most once per instance from a key paired with its salt. Decryption passes the two keys directly,
 * so the salts are used only on the encrypt path.
 */
package crypto

import bw.b_2
import bw.f_2
import bw.l_2
import javax.crypto.SecretKey

/**
 * Cipher facade that encrypts and decrypts data with an encryption key and an HMAC key.
 */
class AesHmacCipher(
    private val encryptionKey: SecretKey,
    private val hmacKey: SecretKey,
    private val salt: ByteArray,
    private val hmacSalt: ByteArray
) {
    private val cipherCore = b_2()

    /**
     * Encryption parameters lazily constructed when first needed.
     */
    private val encryptionParams: l_2 by lazy {
        l_2(
            encryptionKey,
            salt
        )
    }

    /**
     * HMAC parameters lazily constructed when first needed.
     */
    private val hmacParams: l_2 by lazy {
        l_2(
            hmacKey,
            hmacSalt
        )
    }

    /**
     * Encrypts [plaintext] using the encryption and HMAC parameters.
     */
    @Throws(f_2::class)
    fun encrypt(plaintext: ByteArray): ByteArray = cipherCore.e(
        plaintext,
        encryptionParams,
        hmacParams
    )

    /**
     * Decrypts [cipher] using the encryption key and the HMAC key.
     */
    @Throws(f_2::class)
    fun decrypt(cipher: ByteArray): ByteArray =
        cipherCore.b(
            cipher,
            encryptionKey,
            hmacKey
        )


    /**
     * Holds no state; each create call returns a new cipher from the given arguments.
     */
    class Factory {
        fun create(
            encryptionKey: SecretKey,
            hmacKey: SecretKey,
            salt: ByteArray,
            hmacSalt: ByteArray
        ) = AesHmacCipher(encryptionKey, hmacKey, salt, hmacSalt)
    }
}
