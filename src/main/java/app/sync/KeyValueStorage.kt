/*
 * The sync's view of the encrypted key-value store: remove drops one entry by its stored key.
 */
package app.sync

import app.security.storage.EncryptedKeyValueStorage

class KeyValueStorage(private val keyValueStorage: EncryptedKeyValueStorage) {

    fun remove(key: String) = keyValueStorage.remove(key)
}
