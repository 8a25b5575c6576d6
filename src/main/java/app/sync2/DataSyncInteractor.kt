/*
 * The vault data's sync with the server, through the given REST client factory on the given
 * network dispatcher, decoding with the given Json.
 */
package app.sync2

import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.serialization.json.Json

class DataSyncInteractor(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher,
    private val json: Json
)
