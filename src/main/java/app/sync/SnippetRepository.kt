/*
 * Puts snippet lookups from the local database adapter and snippet uploads through the API adapter
 * behind one class. Each method passes its call straight through.
 */
package app.sync

import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.synchronization.api.adapters.SnippetApiAdapter

class SnippetRepository(
    private val snippetDBAdapter: SnippetDBAdapter,
    private val snippetApiAdapter: SnippetApiAdapter
) {

    suspend fun getSnippetByLabel(label: String?): SnippetDBModel? {
        return snippetDBAdapter.getDBItemByLabel(label)
    }

    /**
     * Returns only the items that the adapter does not treat as deleted.
     */
    suspend fun getAllSnippets(): List<SnippetDBModel> {
        return snippetDBAdapter.getItemListWhichNotDeleted()
    }

    /**
     * Passes the possibly null item to postItem as it is; putSnippet does the same with putItem.
     */
    suspend fun postSnippet(item: SnippetDBModel?) {
        snippetApiAdapter.postItem(item)
    }

    suspend fun putSnippet(item: SnippetDBModel?) {
        snippetApiAdapter.putItem(item)
    }
}
