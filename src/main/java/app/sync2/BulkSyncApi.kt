/*
 * Sends bulk sync requests through an authenticated REST client on the injected network dispatcher
 * and maps each response to a BulkSyncResult. Both methods share one shape: no client gives
 * UnknownError, a 2xx response with a body gives Success with the status code, and anything else
 * gives Failed with the code and the raw error text. Exceptions thrown by the call are not caught
 * and reach the caller.
 */
package app.sync2

import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModel
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class BulkSyncApi(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    sealed class BulkSyncResult {
        data object UnknownError : BulkSyncResult()
        data class Success(val code: Int, val bulkModel: BulkModelFullData) : BulkSyncResult()
        data class Failed(val code: Int, val errorBody: String?) : BulkSyncResult()
    }

    suspend fun requestDataLastSynced(lastSyncDate: String): BulkSyncResult {
        val syncRestApiClient =
            restApiClientFactory.createAuthenticatedRestApiClient() ?: return BulkSyncResult.UnknownError
        val response = withContext(networkDispatcher) { syncRestApiClient.requestDataLastSynced(lastSyncDate) }
        val body = response.body()
        // Both conditions are needed, because a 2xx reply with an empty body, such as code 204,
        // falls through to Failed, where errorBody is null for a successful response.
        if (response.isSuccessful && body != null) {
            return BulkSyncResult.Success(response.code(), body)
        } else {
            return BulkSyncResult.Failed(response.code(), response.errorBody()?.string())
        }
    }

    suspend fun postFullBulk(bulkModel: BulkModel): BulkSyncResult {
        val syncRestApiClient =
            restApiClientFactory.createAuthenticatedRestApiClient() ?: return BulkSyncResult.UnknownError
        val response = withContext(networkDispatcher) { syncRestApiClient.postFullBulk(bulkModel) }
        val body = response.body()
        if (response.isSuccessful && body != null) {
            return BulkSyncResult.Success(response.code(), body)
        } else {
            return BulkSyncResult.Failed(response.code(), response.errorBody()?.string())
        }
    }
}
