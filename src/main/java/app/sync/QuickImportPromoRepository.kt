/*
 * Asks the server to send the quick-import promo email and turns the reply into a PromoResult. The
 * call runs on ServiceLocator.ioDispatcher. An unsuccessful response is converted with
 * toErrorResponse and then sorted by mapErrorResponse, which keeps a server message or a
 * throttling delay when one can be found. Exceptions are caught, so the suspend function always
 * returns a result.
 */
package app.sync

import app.di.ServiceLocator
import com.server.auditor.ssh.client.models.BadRequest
import com.server.auditor.ssh.client.models.Conflict
import com.server.auditor.ssh.client.models.ErrorBody
import com.server.auditor.ssh.client.models.ErrorResponse
import com.server.auditor.ssh.client.models.ServerUnavailable
import com.server.auditor.ssh.client.models.Throttled
import com.server.auditor.ssh.client.models.Unauthorized
import com.server.auditor.ssh.client.models.toErrorResponse
import com.server.auditor.ssh.client.synchronization.api.models.CommonApiErrorResponse
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.withContext
import java.io.IOException

class QuickImportPromoRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
) {
    /**
     * Failed holds the server's error message and ThrottlingError holds the wait in seconds taken
     * from a Throttled response.
     */
    sealed class PromoResult {
        data class Error(val exception: Exception): PromoResult()
        data class Failed(val message: String): PromoResult()
        data class ThrottlingError(val seconds: Int): PromoResult()
        data object NetworkError: PromoResult()
        data object Success: PromoResult()
        data object UnknownError: PromoResult()
    }

    suspend fun sendQuickImportPromo(): PromoResult {
        // With no authenticated client, no request is sent and UnknownError is returned.
        val restApiClient = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return PromoResult.UnknownError
        return try {
            val response = withContext(ServiceLocator.ioDispatcher) { restApiClient.sendQuickImportPromoEmail() }
            if (response.isSuccessful) PromoResult.Success else mapErrorResponse(response.toErrorResponse())
        } catch (e: IOException) {
            PromoResult.NetworkError
        } catch (e: Exception) {
            PromoResult.Error(e)
        }
    }

    /**
     * Covers each ErrorResponse kind; any branch that yields no usable message or delay falls back
     * to UnknownError.
     */
    private fun mapErrorResponse(from: ErrorResponse): PromoResult {
        return when (from) {
            is BadRequest -> from.response
                ?.errorMessage
                ?.let { PromoResult.Failed(it) }
                ?: PromoResult.UnknownError
            is ErrorBody -> (try {
                        // A missing body is decoded as an empty string and ends up as an unknown error
                        ServiceLocator.defaultJson.decodeFromString(
                            CommonApiErrorResponse.serializer(),
                            from.errorBody?.string() ?: ""
                        )
                    } catch (e: IllegalArgumentException) {
                        // A body that does not decode as CommonApiErrorResponse becomes null here
                        // instead of throwing, so it ends as UnknownError.
                        null
                    })
                    ?.errorMessage
                    ?.let { PromoResult.Failed(it) }
                    ?: PromoResult.UnknownError
            is Throttled -> from.seconds()?.let { PromoResult.ThrottlingError(it) } ?: PromoResult.UnknownError
            is ServerUnavailable, is Unauthorized, is Conflict -> PromoResult.UnknownError
        }
    }
}
