/*
 * Sends the key-sync REST calls, authorized by apiKey, through a client built fresh for every
 * request. The blocking calls go through parseResponse, which runs the call on the current thread
 * and reduces the result to a success or error response by HTTP code. fetchBulkAccount is the only
 * suspending call and the only one that throws for error statuses.
 */
package sync.crypto

import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySet
import com.server.auditor.ssh.client.synchronization.retrofit.NewEncryptedEncryptionKey
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface
import app.di.ServiceLocator
import java.io.IOException
import java.net.HttpURLConnection
import retrofit2.Call

internal open class KeySyncClient {

    /**
     * Must be assigned before any request; reading it unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var apiKey: ApiKey

    private fun createApiClient(): SyncRestInterface =
        ServiceLocator.syncApiFactory.createCustomApiKeyApiClient(apiKey)

    @Throws(IOException::class)
    private fun parseResponse(call: Call<*>): ApiResponse {
        val response = call.execute()
        val code = response.code()
        return if (response.isSuccessful) {
            SuccessApiResponse(code, response.body())
        } else {
            ErrorApiResponse(code)
        }
    }

    open suspend fun fetchBulkAccount(): BulkAccountResponse {
        val response = createApiClient().requestBulkAccount()
        if (response.isSuccessful) {
            // A successful reply with an empty body becomes an account with all fields null and no
            // teams, rather than null.
            return response.body() ?: BulkAccountResponse(null, null, null, null, null, teams = emptyList())
        }

        // 401 is singled out as UnauthorizedException; any other failure, for example 500, becomes
        // IllegalStateException naming the code.
        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            throw UnauthorizedException(
                "The user profile endpoint returned unauthorized error response."
            )
        } else {
            throw IllegalStateException(
                "The user profile endpoint returned with the code ${response.code()}"
            )
        }
    }

    @Throws(IOException::class)
    open fun postPersonalKeySet(personalKeySet: EncryptedPersonalKeySet): ApiResponse {
        val call = createApiClient().postMyEncryptedKeySet(personalKeySet)
        return parseResponse(call)
    }

    @Throws(IOException::class)
    open fun postTeamEncryptionKey(teamEncryptionKey: NewEncryptedEncryptionKey): ApiResponse {
        val call = createApiClient()
                .postNewEncryptedEncryptionKey(teamEncryptionKey)
        return parseResponse(call)
    }

    @Throws(IOException::class)
    open fun requestPersonalKeySet(): ApiResponse {
        val call = createApiClient().requestMyEncryptedKeySet()
        return parseResponse(call)
    }

    @Throws(IOException::class)
    open fun requestTeamEncryptionKey(): ApiResponse {
        val call = createApiClient().requestMyEncryptedEncryptionKey()
        return parseResponse(call)
    }

    companion object
}
