/*
 * Fetches stale-device and stale-member lists from the authenticated sync API and returns every
 * outcome as a SyncResult instead of throwing. Each fetch first gets an authenticated client from
 * the factory, then runs the request on the injected network dispatcher. The HTTP response or any
 * thrown exception is then mapped onto one result case. Device lists go through toResult, which
 * sorts and trims them before wrapping, while member lists are wrapped as received.
 */
package app.sync2

import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleDeviceItemWithMeta
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleDeviceObject
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleMemberItemWithMeta
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

class StaleSyncRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    /**
     * The closed set of outcomes callers match on: a list on success, Failed for a missing client
     * or an unsuccessful response, NetworkError for I/O exceptions and Error for any other
     * exception.
     */
    sealed class SyncResult {
        data class DevicesList(
            val staleDeviceItemWithMeta: StaleDeviceItemWithMeta
        ) : SyncResult()
        data class MembersList(
            val staleMemberItemWithMeta: StaleMemberItemWithMeta
        ) : SyncResult()
        data class Failed(
            private val error: String
        ) : SyncResult()
        data class Error(
            val exception: Exception
        ) : SyncResult()
        data object NetworkError : SyncResult()
    }

    companion object {}

    suspend fun fetchStaleDevices(): SyncResult {
        // Without an authenticated client no request is made and Failed is returned at once.
        val restInterface = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return SyncResult.Failed("")
        return try {
            val response = withContext(networkDispatcher) {
                restInterface.requestNotUpdatedDevices(0, 50)
            }
            if (response.isSuccessful) {
                toResult(response.body())
            } else {
                SyncResult.Failed(response.errorBody()?.string() ?: "")
            }
        } catch (e: IOException) {
            SyncResult.NetworkError
        } catch (e: Exception) {
            SyncResult.Error(e)
        }
    }

    suspend fun fetchStaleMembers(): SyncResult {
        val restInterface = restApiClientFactory.createAuthenticatedRestApiClient()
            ?: return SyncResult.Failed("")
        return try {
            val response = withContext(networkDispatcher) {
                restInterface.requestNotUpdatedMembers(0, 30)
            }
            val staleMemberItemWithMeta = response.body()
            // A successful response with a null body also becomes Failed here, whereas the device
            // path sends that case through toResult, which returns Failed("unknown").
            if (response.isSuccessful && staleMemberItemWithMeta != null) {
                SyncResult.MembersList(staleMemberItemWithMeta)
            } else {
                SyncResult.Failed(response.errorBody()?.string() ?: "")
            }
        } catch (e: IOException) {
            SyncResult.NetworkError
        } catch (e: Exception) {
            SyncResult.Error(e)
        }
    }

    private fun toResult(staleDeviceItemWithMeta: StaleDeviceItemWithMeta?): SyncResult {
        return staleDeviceItemWithMeta?.let { meta ->
            val sortedObjects = sortByLatestActivity(meta.objects)
            val limitedObjects = limitObjects(sortedObjects)
            // Overwrites the list on the received instance, so the DevicesList carries the sorted,
            // trimmed objects. For example, fifteen devices become the ten with the most recent
            // latestActivity.
            meta.objects = limitedObjects
            SyncResult.DevicesList(meta)
        } ?: SyncResult.Failed("unknown")
    }

    // Keeps only the first ten objects
    private fun limitObjects(objects: List<StaleDeviceObject>): List<StaleDeviceObject> {
        return objects.foldIndexed(mutableListOf<StaleDeviceObject>()) { index, acc, staleDeviceObject ->
            if (index < 10) {
                acc.add(staleDeviceObject)
            }
            acc
        }
    }

    private fun sortByLatestActivity(objects: List<StaleDeviceObject>) =
        objects.sortedWith(compareByDescending { it.latestActivity })
}
