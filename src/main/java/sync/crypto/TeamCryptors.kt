/*
 * Holds team annotation cryptors keyed by key id, alongside a default cryptor. Error collectors
 * and closing are applied to every cryptor in the map.
 */
package sync.crypto

import com.server.auditor.ssh.client.synchronization.CryptoErrorCollector

/**
 * Team annotation cryptors, looked up by key id.
 */
data class TeamCryptors(
    val defaultCryptor: AnnotationCryptor?,
    val cryptors: HashMap<Long, AnnotationCryptor>
) : AutoCloseable {

    private fun closeAll() {
        cryptors.forEach { (_, cryptor) -> cryptor.close() }
    }

    fun setErrorCollector(cryptoErrorCollector: CryptoErrorCollector) {
        cryptors.forEach { (_, cryptor) -> cryptor.setErrorCollector(cryptoErrorCollector) }
    }

    override fun close() {
        closeAll()
    }

    /**
     * A null key id or an id missing from the map gives null; there is no fallback to
     * defaultCryptor.
     */
    fun getCryptor(keyId: Long?): AnnotationCryptor? = keyId?.let { cryptors[keyId] }
}
