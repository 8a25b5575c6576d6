/*
 * The team calls of the account API. It reaches the sync server through the given REST client factory and runs its calls on the
 * given network dispatcher.
 */
package app.account

import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher

class TeamApi(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
)
