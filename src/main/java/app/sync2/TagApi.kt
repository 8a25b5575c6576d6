/*
 * The tag calls of the sync API. It reaches the sync server through the given REST client factory and runs its calls on the
 * given network dispatcher.
 */
package app.sync2

import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher

class TagApi(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
)
