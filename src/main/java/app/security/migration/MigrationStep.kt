/*
 * One step of the secure-storage migrations, run once over the key store, the encrypted storage
 * and the main key-value repository.
 */
package app.security.migration

import app.di.KeyValueRepository
import app.security.storage.EncryptedKeyValueStorage
import java.security.KeyStore

interface MigrationStep {
    fun migrate(
        store: KeyStore,
        encryptedKeyValueStorage: EncryptedKeyValueStorage,
        mainKeyValueRepository: KeyValueRepository
    )
}
