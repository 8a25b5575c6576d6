/*
 * Uploads app settings through an authenticated REST client on the injected network dispatcher and
 * turns the HTTP response into a PutResult, with UnknownError used when no client can be created.
 */
package app.sync2

import com.server.auditor.ssh.client.synchronization.api.models.AppSettings
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class SettingsSaver(private val restApiClientFactory: SyncRestApiClientFactory, private val networkDispatcher: CoroutineDispatcher) {

    sealed class PutResult {
        data class Success(val code: Int) : PutResult()
        data object UnknownError : PutResult()
        data class Failed(val code: Int) : PutResult()
    }
    suspend fun putSettings(settings: AppSettings): PutResult {
        val restApiClient = restApiClientFactory.createAuthenticatedRestApiClient() ?: return PutResult.UnknownError
        val response = withContext(networkDispatcher) {
            restApiClient.putAppSettings(settings)
        }
        // Any 2xx status counts as success whether or not a body is returned, and the code is kept
        // so callers can tell 200 from 204.
        return if(response.isSuccessful) {
            PutResult.Success(response.code())
        } else {
            PutResult.Failed(response.code())
        }
    }
}
