/*
 * Moves the team name and owner from the main key-value repository into the encrypted storage
 * under plain keys. Each plain-text source entry is removed once it is copied. The two fields are
 * handled independently inside one edit block, so the removals are applied together when the block
 * ends.
 */
package app.security.migration

import androidx.core.content.edit
import app.di.KeyValueRepository
import app.security.storage.EncryptedKeyValueStorage
import java.security.KeyStore

class TeamInfoMigration : MigrationStep {
    override fun migrate(
        store: KeyStore,
        encryptedKeyValueStorage: EncryptedKeyValueStorage,
        mainKeyValueRepository: KeyValueRepository
    ) {
        mainKeyValueRepository.edit {
            run {
                val teamInfoName = mainKeyValueRepository.getString("TEAM_INFO_NAME", "")
                // An empty or missing value is skipped, so nothing is written to the encrypted
                // storage and the old key stays.
                if (!teamInfoName.isNullOrEmpty()) {
                    encryptedKeyValueStorage.putBytesForPlainKey("team_info_name", teamInfoName.toByteArray())
                    remove("TEAM_INFO_NAME")
                }
            }

            run {
                val teamInfoOwner = mainKeyValueRepository.getString("TEAM_INFO_OWNER", "")
                if (!teamInfoOwner.isNullOrEmpty()) {
                    encryptedKeyValueStorage.putBytesForPlainKey("team_info_owner", teamInfoOwner.toByteArray())
                    remove("TEAM_INFO_OWNER")
                }
            }
        }
    }
}
