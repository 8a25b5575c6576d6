/*
 * The account's billing calls to the server. It reaches the sync server through the given REST client factory and runs its calls on the
 * given network dispatcher.
 */
package app.account

import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher

class BillingInteractor(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
)
