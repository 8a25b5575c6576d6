/*
 * Reads the online cache (data fetched from the server and kept for offline use) back from the
 * encrypted key-value store.
 */
package app.onlinecache

import app.security.storage.EncryptedKeyValueStorage
import kotlinx.serialization.json.Json

class OnlineCacheProvider(
    private val keyValueStorage: EncryptedKeyValueStorage,
    private val json: Json
)
