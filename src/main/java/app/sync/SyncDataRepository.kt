/*
 * The vault data the sync server holds. It reaches the sync server through the given REST client factory and runs its calls on the
 * given network dispatcher.
 */
package app.sync

import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher

class SyncDataRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
)
