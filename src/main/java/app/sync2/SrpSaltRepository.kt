/*
 * Fetches the account's SRP salt and identifier through an authenticated REST client and folds
 * every outcome into one SrpSaltResult, so callers branch on a sealed type instead of catching
 * exceptions. fetchSrpSalt runs the request on the injected network dispatcher. It then turns a
 * 2xx body into decoded salt bytes, or an error body into the server's detail text.
 */
package app.sync2

import android.util.Base64
import com.server.auditor.ssh.client.synchronization.api.models.srp.SrpSaltBadRequestError
import com.server.auditor.ssh.client.synchronization.api.models.srp.SrpSaltResponse
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import retrofit2.Response
import java.io.IOException

class SrpSaltRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher,
    private val jsonConverter: Json
) {

    /**
     * Success carries salt bytes that are already Base64-decoded, while the three error cases
     * separate server-reported problems, IOExceptions and any other exception.
     */
    sealed class SrpSaltResult {
        class SrpSaltSuccess(val salt: ByteArray, val identifier: String) : SrpSaltResult()
        class ApiError(val details: String) : SrpSaltResult()
        class NetworkError(val t: IOException) : SrpSaltResult()
        class ExceptionError(val t: Throwable) : SrpSaltResult()
    }

    /**
     * Blocks the calling thread until fetchSrpSalt returns, though the request itself still runs
     * on networkDispatcher.
     */
    fun fetchSrpSaltBlocking() = runBlocking { fetchSrpSalt() }

    suspend fun fetchSrpSalt(): SrpSaltResult {
        val syncRestApiClient =
            restApiClientFactory.createAuthenticatedRestApiClient() ?: return SrpSaltResult.ApiError("Cannot initialize request")
        try {
            val response = withContext(networkDispatcher) { syncRestApiClient.requestSrpSalt() }
            if (response.isSuccessful) {
                val body = response.body()
                if (body == null) {
                    return SrpSaltResult.ApiError("Unexpected response")
                } else {
                    return body.toSaltResult()
                }
            } else {
                return parseErrorResponse(response)
            }
        } catch (e: IOException) {
            return SrpSaltResult.NetworkError(e)
        } catch (e: Exception) {
            return SrpSaltResult.ExceptionError(e)
        }
    }

    private fun parseErrorResponse(response: Response<*>): SrpSaltResult {
        try {
            val errorBody = response.errorBody()?.string() ?: ""
            // A missing or malformed body makes decoding throw SerializationException, which is a
            // subclass of IllegalArgumentException and so is reported as ExceptionError.
            val badRequestError = jsonConverter.decodeFromString<SrpSaltBadRequestError>(errorBody)
            return SrpSaltResult.ApiError(badRequestError.detail)
        } catch (e: IllegalArgumentException) {
            return SrpSaltResult.ExceptionError(e)
        }
    }

    private fun SrpSaltResponse.toSaltResult(): SrpSaltResult {
        // An invalid Base64 string throws IllegalArgumentException here, which fetchSrpSalt
        // reports as ExceptionError.
        val saltBytes = Base64.decode(salt, Base64.DEFAULT)
        return SrpSaltResult.SrpSaltSuccess(saltBytes, identifier)
    }

    companion object {
        const val MAX_ATTEMPTS: Int = 8
    }
}
