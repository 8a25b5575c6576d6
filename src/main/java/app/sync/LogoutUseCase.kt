/*
 * Sends an authenticated logout request on the injected network dispatcher and turns every outcome
 * into one of three results. A missing client or a non-successful response becomes UnknownError,
 * an IOException becomes NetworkError, and any other exception becomes UnknownError.
 */
package app.sync

import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

class LogoutUseCase(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    sealed class LogoutResult {
        data object Success : LogoutResult()
        data object NetworkError : LogoutResult()
        data object UnknownError : LogoutResult()
    }

    suspend fun logout(): LogoutResult {
        val restApiClient = restApiClientFactory.createAuthenticatedRestApiClient()
                ?: return LogoutResult.UnknownError

        return try {
            val response = withContext(networkDispatcher) {
                restApiClient.logout()
            }

            if (response.isSuccessful) {
                LogoutResult.Success
            } else {
                LogoutResult.UnknownError
            }
        } catch (e: IOException) {
            LogoutResult.NetworkError
        } catch (e: Exception) {
            LogoutResult.UnknownError
        }
    }
}
