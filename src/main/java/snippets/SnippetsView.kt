/*
 * The snippets screen as its bindings drive it: a lifecycle owner with the navigation calls the
 * view model's actions map to.
 */
package snippets

import androidx.lifecycle.LifecycleOwner
import com.server.auditor.ssh.client.models.PackageItem
import com.server.auditor.ssh.client.models.SnippetItem

interface SnippetsView : LifecycleOwner {
    fun navigateBack()
    fun openNewSnippet()
    fun openSnippet(snippet: SnippetItem)
    fun openNewPackage()
    fun openPackage(packageItem: PackageItem)
    fun showSearch()
    fun hideSearch()
    fun closeEditing()
}
