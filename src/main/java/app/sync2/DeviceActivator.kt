/*
 * Reports the given device's activation status to the sync server through an authenticated REST
 * client, running the request on the injected network dispatcher. The reply becomes a sealed
 * result: UnknownError when no client can be built, otherwise Success or Failed with the HTTP
 * status code.
 */
package app.sync2

import com.server.auditor.ssh.client.synchronization.api.models.MobileDevice
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class DeviceActivator(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    sealed class ActivationResult {
        data object UnknownError : ActivationResult()
        data class Success(val code: Int) : ActivationResult()
        data class Failed(val code: Int) : ActivationResult()
    }

    suspend fun activateDevice(device: MobileDevice): ActivationResult {
        // A null client returns UnknownError before any request is sent.
        val restApiClient = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return ActivationResult.UnknownError

        val response = withContext(networkDispatcher) { restApiClient.putDeviceActivationStatus(device) }

        // Any 2xx reply counts as success; every other code, such as 401, becomes Failed.
        return if (response.isSuccessful)
            ActivationResult.Success(response.code())
        else
            ActivationResult.Failed(response.code())
    }
}
