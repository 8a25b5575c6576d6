/*
 * Holds an encryption key, an HMAC key and two salts, and forwards encrypt and decrypt calls to a
 * single JNCryptor AES256JNCryptor created with the object. Encryption passes PasswordKey objects,
 * each built lazily at most once per instance from a key paired with its salt. Decryption passes the two keys directly,
 * so the salts are used only on the encrypt path.
 */
package crypto

import org.cryptonode.jncryptor.AES256JNCryptor
import org.cryptonode.jncryptor.CryptorException
import org.cryptonode.jncryptor.PasswordKey
import org.cryptonode.jncryptor.PasswordKeys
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
    private val cipherCore = AES256JNCryptor()

    /**
     * Encryption parameters lazily constructed when first needed.
     */
    private val encryptionParams: PasswordKey by lazy {
        PasswordKeys.of(
            encryptionKey,
            salt
        )
    }

    /**
     * HMAC parameters lazily constructed when first needed.
     */
    private val hmacParams: PasswordKey by lazy {
        PasswordKeys.of(
            hmacKey,
            hmacSalt
        )
    }

    /**
     * Encrypts [plaintext] using the encryption and HMAC parameters.
     */
    @Throws(CryptorException::class)
    fun encrypt(plaintext: ByteArray): ByteArray = cipherCore.encryptData(
        plaintext,
        encryptionParams,
        hmacParams
    )

    /**
     * Decrypts [cipher] using the encryption key and the HMAC key.
     */
    @Throws(CryptorException::class)
    fun decrypt(cipher: ByteArray): ByteArray =
        cipherCore.decryptData(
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
