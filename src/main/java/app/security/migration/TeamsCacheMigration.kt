/*
 * Removes one cached entry from the encrypted key-value storage. Nothing else is read or written,
 * so repeating the step changes nothing.
 */
package app.security.migration

import app.di.KeyValueRepository
import app.security.storage.EncryptedKeyValueStorage
import java.security.KeyStore

class TeamsCacheMigration : MigrationStep {
    override fun migrate(
        store: KeyStore,
        encryptedKeyValueStorage: EncryptedKeyValueStorage,
        mainKeyValueRepository: KeyValueRepository
    ) {
        encryptedKeyValueStorage.remove("7465616D5F6D656D626572735F6F6E6C696E655F6361636865")
    }
}
