/*
 * Asks the sync server to send an email confirmation, using an authenticated REST client on the
 * injected network dispatcher. The outcome is sealed: UnknownError when no client is available,
 * otherwise Success or Failed carrying the HTTP status code.
 */
package app.sync2

import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class EmailConfirmationRequester(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    sealed class EmailConfirmationResult {
        data object UnknownError : EmailConfirmationResult()
        data class Success(val code: Int) : EmailConfirmationResult()
        data class Failed(val code: Int) : EmailConfirmationResult()
    }

    suspend fun requestEmailConfirmation(): EmailConfirmationResult {
        // A null client means no request is made at all.
        val restApiClient = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return EmailConfirmationResult.UnknownError

        val response = withContext(networkDispatcher) { restApiClient.requestEmailConfirmation() }

        // For example, a 200 reply gives Success(200) and a 429 reply gives Failed(429).
        return if (response.isSuccessful)
            EmailConfirmationResult.Success(response.code())
        else
            EmailConfirmationResult.Failed(response.code())
    }
}
