/*
 * The content of the terminal snippets panel: its rows in display order (packages, each followed
 * by its snippets while expanded, then the snippets outside any package). Empty until data loads.
 */
package panel

import com.server.auditor.ssh.client.models.PackageItem
import com.server.auditor.ssh.client.models.SnippetItem

data class ResultHelper(val rows: List<Row> = emptyList()) {

    sealed class Row {
        data class Package(val item: PackageItem, val isExpanded: Boolean) : Row()
        data class Snippet(val item: SnippetItem, val canEdit: Boolean) : Row()
    }
}
