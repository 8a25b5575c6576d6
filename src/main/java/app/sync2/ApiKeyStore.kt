/*
 * Reads the API key only from the encrypted key-value storage, but saving writes it to both the
 * encrypted storage and TermiusStorage; the sync version comes from TermiusStorage.
 */
package app.sync2

import app.security.migration.ApiKeyStorage
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import app.security.storage.EncryptedKeyValueStorage

class ApiKeyStore(private val keyValueStorage: EncryptedKeyValueStorage,
                  private val torsanoStorage: TermiusStorage) {

    fun getApiKey(): ApiKey = ApiKeyStorage.getApiKey(keyValueStorage)

    fun getSyncVersion(): Int? {
        return torsanoStorage.getSyncVersion()
    }
    fun saveApiKey(apiKey: ApiKey) {
        // The encrypted copy is written first, so if this call throws, TermiusStorage keeps its
        // old key.
        ApiKeyStorage.setApiKey(keyValueStorage, apiKey)
        torsanoStorage.setApiKey(apiKey)
    }
}
