/*
 * Builds a fresh crypto system from the supplied key on each transform call and returns its
 * output, storing that system's status in lastStatus, which the next call overwrites.
 */
package app.sync2

import app.crypto.CryptoSystem

class CipherProcessor(private val cryptoSystemFromEncryptionKeyFactory: CryptoSystem.CryptoSystemFactory) {

    companion object {
        const val BLOCK_SIZE = 8
    }

    var lastStatus = 0
        private set

    fun transform(encryptionKey: ByteArray, cipherText: ByteArray): ByteArray {
        val cryptoSystem: CryptoSystem = cryptoSystemFromEncryptionKeyFactory.createCryptoSystem(encryptionKey)
        val plainText = cryptoSystem.transform(cipherText)
        lastStatus = cryptoSystem.lastStatus()

        return plainText
    }
}
