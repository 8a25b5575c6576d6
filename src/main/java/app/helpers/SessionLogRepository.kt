/*
 * The session-log settings, kept in the insensitive key-value store; background writes are launched in the app-wide scope.
 */
package app.helpers

import app.di.KeyValueRepository
import kotlinx.coroutines.CoroutineScope

class SessionLogRepository(
    private val keyValueRepository: KeyValueRepository,
    private val appScope: CoroutineScope
)
