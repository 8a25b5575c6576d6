/*
 * Collects the model fields a cryptor could not encrypt, instead of failing the whole write.
 */
package com.server.auditor.ssh.client.synchronization

interface CryptoErrorCollector {
    fun onCryptoError(model: Any, field: String)
}
