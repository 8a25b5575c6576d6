/*
 * Fetches app settings through an authenticated REST client, running the request on the injected
 * network dispatcher. The response becomes a FetchResult: Success with the parsed settings,
 * UnknownError when no client can be created, or Failed with the HTTP status code.
 */
package app.sync2

import com.server.auditor.ssh.client.synchronization.api.models.AppSettings
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection

class SettingsFetcher(private val restApiClientFactory: SyncRestApiClientFactory, private val networkDispatcher: CoroutineDispatcher) {

    sealed class FetchResult {
        data class Success(val settings: AppSettings) : FetchResult()
        data object UnknownError : FetchResult()
        data class Failed(val code: Int) : FetchResult()
    }

    suspend fun fetchSettings(): FetchResult {
        // When the factory returns no client, no request is sent and UnknownError comes back at
        // once.
        val restApiClient = restApiClientFactory.createAuthenticatedRestApiClient() ?: return FetchResult.UnknownError
        val response = withContext(networkDispatcher) {
            restApiClient.fetchAppSettings()
        }
        // A successful response whose body is null fails this check and takes the outer else, so
        // it is reported as Failed with its real status code.
        return if(response.isSuccessful && response.body() != null) {
            val settingsBody = response.body()
            if(settingsBody != null) {
                FetchResult.Success(
                    settings = settingsBody
                )
            } else {
                // A successful response without a body is reported as "No Content"
                FetchResult.Failed(HttpURLConnection.HTTP_NO_CONTENT)
            }
        } else {
            FetchResult.Failed(response.code())
        }
    }
}
