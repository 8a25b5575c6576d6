/*
 * The sync settings, kept in the insensitive key-value store; reads and writes run on the given dispatcher.
 */
package app.sync

import app.di.KeyValueRepository
import kotlinx.coroutines.CoroutineDispatcher

class SyncSettingsRepository(
    private val keyValueRepository: KeyValueRepository,
    private val dispatcher: CoroutineDispatcher
)
