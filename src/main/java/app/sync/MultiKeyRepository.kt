/*
 * Reads MultiKeyDBModel rows through the database adapter and sends username changes out through
 * the API adapter. The "first" item is the head of the not-deleted list.
 */
package app.sync

import com.server.auditor.ssh.client.database.adapters.MultiKeyDBAdapter
import com.server.auditor.ssh.client.database.models.MultiKeyDBModel
import com.server.auditor.ssh.client.synchronization.api.adapters.MultiKeyApiAdapter

class MultiKeyRepository(
    private val multiKeyDBAdapter: MultiKeyDBAdapter,
    private val multiKeyApiAdapter: MultiKeyApiAdapter
) {

    fun getAllNotDeleted(): List<MultiKeyDBModel> {
        return multiKeyDBAdapter.itemListWhichNotDeleted
    }

    fun findFirstNotDeleted(): MultiKeyDBModel? {
        return multiKeyDBAdapter.itemListWhichNotDeleted.firstOrNull()
    }

    fun getItemsForTeam(teamName: String): List<MultiKeyDBModel> {
        return multiKeyDBAdapter.getItemsForBaseAdapter(teamName)
    }

    fun isUsernameEmpty(): Boolean {
        // True when no not-deleted item exists, or when its username is null or empty.
        return findFirstNotDeleted()?.username.isNullOrEmpty()
    }

    suspend fun setUsernameByLocalId(localId: Long, username: String?): Boolean {
        // Returns false without writing when no row has this local id. Otherwise it changes the
        // loaded model and passes it to putItem.
        return multiKeyDBAdapter.getItemByLocalId(localId)?.let { multiKeyModel ->
            multiKeyModel.username = username
            multiKeyApiAdapter.putItem(multiKeyModel)
            true
        } ?: false
    }
}
