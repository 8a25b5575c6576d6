/*
 * The cloud-sync state, kept in the insensitive key-value store; reads and writes run on the given dispatcher.
 */
package app.sync

import app.di.KeyValueRepository
import kotlinx.coroutines.CoroutineDispatcher

class CloudSyncStorage(
    private val keyValueRepository: KeyValueRepository,
    private val dispatcher: CoroutineDispatcher
)
