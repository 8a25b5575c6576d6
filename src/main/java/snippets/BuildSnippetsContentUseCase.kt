/*
 * Builds the snippets panel's rows: with a search query, the matching snippets (title or script,
 * ignoring case) in one flat list; otherwise each package followed by its snippets while expanded,
 * then the snippets outside any package. Titles sort as the sort type says; a snippet can be edited
 * when its vault allows it (vaults without an entry allow it).
 */
package snippets

import app.sync.SortTypeRepository.SortType
import com.server.auditor.ssh.client.models.PackageItem
import com.server.auditor.ssh.client.models.SnippetItem
import panel.ResultHelper
import panel.ResultHelper.Row

class BuildSnippetsContentUseCase {

    fun execute(
        packages: List<PackageItem>,
        snippets: List<SnippetItem>,
        expandedPackageIds: Set<Long>,
        query: String,
        sortType: SortType,
        vaultsEditPermissions: Map<Long, Boolean>,
    ): ResultHelper {
        val byTitle = compareBy<SnippetItem, String>(String.CASE_INSENSITIVE_ORDER) { it.title }
        val sorted = snippets.sortedWith(if (sortType == SortType.TITLE_DESC) byTitle.reversed() else byTitle)
        fun row(s: SnippetItem) = Row.Snippet(s, vaultsEditPermissions[s.vaultId] ?: true)
        if (query.isNotBlank()) {
            return ResultHelper(sorted.filter { it.title.contains(query, true) || it.script.contains(query, true) }.map(::row))
        }
        val rows = mutableListOf<Row>()
        val packageIds = packages.map { it.id }.toSet()
        for (pkg in packages.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.label })) {
            val expanded = pkg.id in expandedPackageIds
            rows += Row.Package(pkg, expanded)
            if (expanded) rows += sorted.filter { it.packageId == pkg.id }.map(::row)
        }
        rows += sorted.filter { it.packageId == null || it.packageId !in packageIds }.map(::row)
        return ResultHelper(rows)
    }
}
