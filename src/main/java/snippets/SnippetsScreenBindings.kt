/*
 * Extension functions on SnippetsView that connect view-model flows to the UI. Each collector runs
 * only while the lifecycle is at least STARTED and restarts when it returns there.
 * collectScreenState copies filtered items into the view model, refreshes the adapter and applies
 * editing-state changes. collectActions turns view actions into navigation calls on the view.
 * Every call launches new collectors, so each function should run once per view.
 */
package snippets

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.SnippetsScreenViewModel
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.SnippetsScreenViewModel.ViewAction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.StateFlow

/**
 * Collects the filtered screen items and the editing state while the view is started.
 */
fun SnippetsView.collectScreenState(
    snippetsScreenItems: StateFlow<SnippetsScreenViewModel.FilteredState>,
    viewModel: SnippetsScreenViewModel,
    adapter: SnippetListItem,
) {
    lifecycleScope.launch {
        repeatOnLifecycle(Lifecycle.State.STARTED) {
            snippetsScreenItems.collect { filtered ->
                viewModel.filteredContainers.clear()
                // The list is refilled in place so the view model keeps the same reference, and
                // refresh runs after the copy so the adapter sees the new contents.
                viewModel.filteredContainers.addAll(filtered.containers)
                adapter.refresh()

                // Navigation runs only when the package differs from the current one, so repeated
                // emissions for the same package do not trigger it again.
                if (filtered.packageId != viewModel.currentPackageId) {
                    viewModel.updatePackageNavigation(filtered.packageId)
                }
            }
        }
    }

    lifecycleScope.launch {
        repeatOnLifecycle(Lifecycle.State.STARTED) {
            viewModel.editingState.collect { editingState ->
                adapter.updateEditingState(editingState)
                adapter.refresh()
            }
        }
    }
}

/**
 * Handles the view actions emitted by [flow] while the view is started.
 */
fun SnippetsView.collectActions(
    flow: Flow<ViewAction>,
) {
    lifecycleScope.launch {
        repeatOnLifecycle(Lifecycle.State.STARTED) {
            // Actions emitted while the view is below STARTED are not collected here; whether they
            // are kept depends on the flow itself.
            flow.collect { action ->
                when (action) {
                    ViewAction.NavigateBack -> navigateBack()
                    ViewAction.OpenNewSnippet -> openNewSnippet()
                    is ViewAction.OpenSnippet -> openSnippet(action.snippet)
                    ViewAction.OpenNewPackage -> openNewPackage()
                    is ViewAction.OpenPackage -> openPackage(action.packageItem)
                    ViewAction.ShowSearch -> showSearch()
                    ViewAction.HideSearch -> hideSearch()
                    ViewAction.CloseEditing -> closeEditing()
                }
            }
        }
    }
}
