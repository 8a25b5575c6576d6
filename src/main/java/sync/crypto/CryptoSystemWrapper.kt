/*
 * Lazily builds a member crypto system from a public key, a private key and an encryption key,
 * then encrypts and decrypts byte arrays through it. Every public operation first calls
 * ensureInitialized, which creates the system once and treats error code 0 as success. Failures
 * never throw: they are logged and turn into a null result or a nonzero code. dispose, or an error
 * seen before an operation, clears the initialized flag, so the next call builds a fresh system.
 */
package sync.crypto

import com.valmenex.torsano.libtermius.crypto.KeyPair
import cryptosystem.CryptoSystemForMember
import timber.log.Timber

class CryptoSystemWrapper(
    private val publicKey: ByteArray?,
    private val privateKey: ByteArray?,
    private val encryptionKey: ByteArray?,
    val keyId: Long? = null,
    cryptoSystemForMemberFactory: CryptoSystemForMember.Factory = CryptoSystemForMember.Factory()
) {

    private val cryptoSystemFactory: CryptoSystemForMember.Factory = cryptoSystemForMemberFactory
    private var initialized = false
    private var cryptoSystem: CryptoSystemForMember? = null

    /**
     * Synchronized so that concurrent first calls create only one crypto system.
     */
    @Synchronized
    private fun ensureInitialized(): Boolean {
        val hasKeyPair = publicKey != null && privateKey != null
        if (hasKeyPair && encryptionKey != null) {
            // A failed create leaves initialized false, so every later call tries to create the
            // system again.
            if (!initialized) {
                cryptoSystem = cryptoSystemFactory.create(KeyPair(publicKey, privateKey), encryptionKey)
                initialized = cryptoSystem?.getErrorCode() == 0
                if (!initialized) {
                    // Falls back to -1 when the factory gave no system, so callers always get a
                    // nonzero failure code.
                    val initErrorCode = cryptoSystem?.getErrorCode() ?: -1
                    Timber.e("Crypto system init error $initErrorCode for key $keyId")
                } else {
                    Timber.d("Crypto system key $keyId initialized")
                }
            }
            return initialized
        }

        // Reached only when a key is missing; each missing key is logged on its own, and the
        // result is false.
        if (publicKey == null) {
            Timber.e("Personal public key is empty")
        }

        if (privateKey == null) {
            Timber.e("Personal private key is empty")
        }

        if (encryptionKey == null) {
            Timber.e("Personal encryption key is empty")
        }

        return false
    }

    val initErrorCode: Int
        get() = if (ensureInitialized()) {
            0
        } else {
            cryptoSystem?.getErrorCode() ?: -1
        }

    fun decrypt(cipher: ByteArray): ByteArray? {
        if (!ensureInitialized()) {
            return null
        }
        val crypto = cryptoSystem ?: return null

        // An error code left on the system makes it unusable; it is disposed and marked
        // uninitialized so the next call rebuilds it.
        if (crypto.getErrorCode() != 0) {
            Timber.e("Decryption: Personal crypto system init error ${crypto.getErrorCode()}")

            crypto.dispose()
            initialized = false

            return null
        }

        val data = crypto.decrypt(cipher)
        val errCode = crypto.getErrorCode()
        // A decrypt error is only logged; whatever the system returned, possibly null, is still
        // handed back.
        if (errCode != 0) {
            Timber.e("Decryption: Personal crypto system decrypt error $errCode")
        }

        return data
    }

    fun encrypt(data: ByteArray): ByteArray? {
        if (!ensureInitialized()) {
            return null
        }
        val crypto = cryptoSystem ?: return null

        if (crypto.getErrorCode() != 0) {
            Timber.e("Encryption: Personal crypto system init error ${crypto.getErrorCode()}")

            crypto.dispose()
            initialized = false

            return null
        }

        val ciphertext = crypto.encrypt(data)
        val errCode = crypto.getErrorCode()
        // As with decrypt, an encrypt error is logged but the system's output is returned
        // unchanged.
        if (errCode != 0) {
            Timber.e("Encryption: Personal crypto system encrypt error $errCode")
        }
        return ciphertext
    }

    @Synchronized
    fun dispose() {
        // Clearing the flag first means a later encrypt or decrypt re-creates the system instead
        // of using the disposed one.
        initialized = false
        cryptoSystem?.dispose()
        Timber.d("Crypto system key $keyId disposed")
    }

    companion object
}
