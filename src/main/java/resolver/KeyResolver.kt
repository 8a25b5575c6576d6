/*
 * Resolves the team vault key's state: locked while the team's encryption key is missing.
 */
package resolver

import datasource.SessionLogDataSource
import keystate.KeyState

class KeyResolver(private val dataSource: SessionLogDataSource) {
    suspend fun resolve(): KeyState =
        if (dataSource.isEncryptionKeyMissing()) KeyState.Locked else KeyState.Unlocked
}
