/*
 * The session-log settings, kept in the insensitive key-value store; background writes are launched in the app-wide scope.
 */
package app.helpers

import app.di.KeyValueRepository
import kotlinx.coroutines.CoroutineScope

class SessionLogRepository(
    private val keyValueRepository: KeyValueRepository,
    private val appScope: CoroutineScope
) {
    /** Set by the account sync when the team has no stored key: its shared vault can't be opened. */
    fun isEncryptionKeyMissing(): Boolean = keyValueRepository.getBoolean("encryption_key_missing", false)
}
