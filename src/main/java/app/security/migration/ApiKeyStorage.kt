/*
 * Reads and writes the account's API key in the encrypted key-value storage, under the same plain
 * keys the app storage uses for it.
 */
package app.security.migration

import app.security.storage.EncryptedKeyValueStorage
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey

object ApiKeyStorage {
    private const val USERNAME = "api_key_username"
    private const val KEY = "api_key_key"

    fun getApiKey(storage: EncryptedKeyValueStorage): ApiKey {
        val username = storage.getBytesForPlainKey(USERNAME)
        val key = storage.getBytesForPlainKey(KEY)
        check(username != null && key != null) { "No API key stored" }
        return ApiKey(String(username, Charsets.UTF_8), String(key, Charsets.UTF_8))
    }

    fun setApiKey(storage: EncryptedKeyValueStorage, apiKey: ApiKey) {
        storage.putBytesForPlainKey(USERNAME, apiKey.username.toByteArray(Charsets.UTF_8))
        storage.putBytesForPlainKey(KEY, apiKey.key.toByteArray(Charsets.UTF_8))
    }
}
