/*
 * State of the snippets screen: the filtered rows the list shows, the package being browsed, the
 * editing flag, and the actions the screen sends to its view.
 */
package com.server.auditor.ssh.client.navigation.ui.compose.viewmodels

import androidx.lifecycle.ViewModel
import com.server.auditor.ssh.client.models.PackageItem
import com.server.auditor.ssh.client.models.SnippetItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import snippets.SnippetListItem

class SnippetsScreenViewModel : ViewModel() {

    data class FilteredState(val containers: List<SnippetListItem.Item>, val packageId: Long?)

    sealed class ViewAction {
        object NavigateBack : ViewAction()
        object OpenNewSnippet : ViewAction()
        data class OpenSnippet(val snippet: SnippetItem) : ViewAction()
        object OpenNewPackage : ViewAction()
        data class OpenPackage(val packageItem: PackageItem) : ViewAction()
        object ShowSearch : ViewAction()
        object HideSearch : ViewAction()
        object CloseEditing : ViewAction()
    }

    /** The rows the list adapter reads; refilled in place by the screen bindings. */
    val filteredContainers = mutableListOf<SnippetListItem.Item>()

    /** The package whose snippets are shown, null for the top level. */
    var currentPackageId: Long? = null
        private set

    private val editing = MutableStateFlow(false)
    val editingState: StateFlow<Boolean> = editing.asStateFlow()

    fun updatePackageNavigation(packageId: Long?) {
        currentPackageId = packageId
    }

    fun setEditing(isEditing: Boolean) {
        editing.value = isEditing
    }
}
