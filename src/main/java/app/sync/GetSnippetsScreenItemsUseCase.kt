/*
 * Loads the packages and snippets not marked deleted from the database as the lists show them,
 * again each time the vault's records change.
 */
package app.sync

import app.vaults.VaultsDataSource
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter
import com.server.auditor.ssh.client.database.adapters.SnippetPackageDBAdapter
import com.server.auditor.ssh.client.models.PackageItem
import com.server.auditor.ssh.client.models.SnippetItem
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import repository.VaultsRepository

class GetSnippetsScreenItemsUseCase(
    private val snippetDBAdapter: SnippetDBAdapter,
    private val snippetPackageDBAdapter: SnippetPackageDBAdapter,
    private val numbersBackgroundDispatcher: CoroutineDispatcher,
    private val vaultsDataSource: VaultsDataSource,
    vaultsRepository: VaultsRepository,
) {

    /**
     * Every value of changes, whatever it holds, starts a full reload from the database; flowOn
     * runs that reload and the upstream collection on the background dispatcher rather than in the
     * collector's context.
     */
    fun observeScreenItems(): Flow<Pair<List<PackageItem>, List<SnippetItem>>> =
        vaultsDataSource.changes.map { load() }.flowOn(numbersBackgroundDispatcher)

    private fun load(): Pair<List<PackageItem>, List<SnippetItem>> {
        // Null titles and expressions become empty strings, and a snippet with no vault key gets
        // key id 0.
        val snippets = snippetDBAdapter.getItemListWhichNotDeleted().map {
            SnippetItem(it.idInDatabase, it.title.orEmpty(), it.expression.orEmpty(), it.isShared, it.packageId, it.scriptStructure, it.vaultKeyId?.id ?: 0L)
        }
        // Snippets are loaded first because each package's count comes from them: a package with
        // database id 5 and three not-deleted snippets whose packageId is 5 gets a count of 3.
        val packages = snippetPackageDBAdapter.getItemListWhichNotDeleted().map { pkg ->
            PackageItem(pkg.idInDatabase, pkg.label.orEmpty(), pkg.isShared, snippets.count { it.packageId == pkg.idInDatabase })
        }
        return packages to snippets
    }
}
