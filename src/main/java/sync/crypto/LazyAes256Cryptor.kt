/*
 * Defers building an AES-256 cryptor from fixed keys and salts until the first encrypt or decrypt,
 * then reuses that one instance. Creation is synchronized, while the crypto calls themselves run
 * outside the lock.
 */
package sync.crypto

import crypto.AesHmacCipher
import org.cryptonode.jncryptor.CryptorException
import javax.crypto.SecretKey

class LazyAes256Cryptor(
        private val encryptionKey: SecretKey,
        private val hmacKey: SecretKey,
        private val salt: ByteArray,
        private val hmacSalt: ByteArray,
        private val cryptorFactory: AesHmacCipher.Factory
) {

    private var cryptor: AesHmacCipher? = null

    @Synchronized
    private fun ensureCryptor() {
        if (cryptor == null) {
            cryptor = cryptorFactory.create(encryptionKey, hmacKey, salt, hmacSalt)
        }
    }

    @Throws(CryptorException::class)
    fun decrypt(cipher: ByteArray): ByteArray? {
        ensureCryptor()
        // The null result is reached only if the cryptor is still unset after ensureCryptor;
        // CryptorException from decryption propagates to the caller.
        cryptor?.let { aes256Cryptor ->
            return aes256Cryptor.decrypt(cipher)
        }
        return null
    }

    @Throws(CryptorException::class)
    fun encrypt(plaintext: ByteArray): ByteArray? {
        ensureCryptor()
        cryptor?.let { aes256Cryptor ->
            return aes256Cryptor.encrypt(plaintext)
        }
        return null
    }
}
