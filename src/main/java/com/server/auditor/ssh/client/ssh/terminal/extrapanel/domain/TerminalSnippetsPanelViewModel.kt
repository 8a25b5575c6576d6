/*
 * Builds the state for a terminal side panel that lists snippets and their packages, and turns
 * user taps into one-shot screen events. Snippet data, the set of expanded package ids, the search
 * mode, the sort type and per-vault edit permissions are combined into one content flow that is
 * rebuilt whenever any of them changes. Click handlers either change local state (expanded
 * packages, search) or send an ActionEvent through a buffered channel. Execute and paste look the
 * snippet up in the most recently loaded data, so they do nothing until that data has arrived.
 */
package com.server.auditor.ssh.client.ssh.terminal.extrapanel.domain

import actions.ActionEvent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.sync.GetSnippetsScreenItemsUseCase
import app.sync.SortTypeRepository
import app.vaults.VaultsDataSource
import app.vaults.ui.VaultAccessChecker
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.interactors.snippets.DeleteSnippetUseCase
import com.server.auditor.ssh.client.interactors.snippets.SnippetScriptParser
import com.server.auditor.ssh.client.models.SnippetItem
import app.di.AppDatabaseAccess
import app.di.ServiceLocator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import panel.ResultHelper
import repository.VaultsRepository
import snippets.BuildSnippetsContentUseCase
import snippets.SnippetSearchModeHolder

class TerminalSnippetsPanelViewModel : ViewModel() {

    private val vaultsRepository by lazy { VaultsRepository.getInstance() }

    private val snippetsSortTypeRepository = SortTypeRepository()
    private val getSnippetsScreenItemsUseCase = GetSnippetsScreenItemsUseCase(
        snippetDBAdapter = AppDatabaseAccess.getInstance().snippetDBAdapter,
        snippetPackageDBAdapter = AppDatabaseAccess.getInstance().snippetPackageDBAdapter,
        numbersBackgroundDispatcher = ServiceLocator.backgroundDispatcher,
        vaultsDataSource = VaultsDataSource.getInstance(),
        vaultsRepository = vaultsRepository
    )
    private val snippetScriptParser = SnippetScriptParser()
    private val deleteSnippetUseCase = DeleteSnippetUseCase()
    private val buildSnippetsContentUseCase = BuildSnippetsContentUseCase()
    private val vaultsPermissionsHelper: VaultAccessChecker =
        VaultAccessChecker(
            vaultsRepository = vaultsRepository,
            dbDispatcher = ServiceLocator.backgroundDispatcher,
            torsanoStorage = TermiusStorage.getInstance(),
        )

    // Edit permission of every vault, keyed by the vault's id
    private val vaultsEditPermissions = vaultsRepository.observeVaults()
        .map { vaults ->
            vaults.associate { vault -> vault.vaultId to vaultsPermissionsHelper.canAccessVault(vault) }
        }
        .flowOn(ServiceLocator.backgroundDispatcher)

    private val searchModeHolder = SnippetSearchModeHolder()
    val searchMode = searchModeHolder.getSearchMode()

    /**
     * Pair of packages and snippets that is null until the first load arrives.
     * WhileSubscribed(5000) keeps the upstream running for five seconds after the last collector
     * leaves, and the StateFlow keeps its last value after that, so findSnippet can still read it.
     */
    private val allData =
        getSnippetsScreenItemsUseCase.observeScreenItems()
            .flowOn(Dispatchers.Default)
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.WhileSubscribed(stopTimeoutMillis = 5000),
                initialValue = null,
            )

    /**
     * Ids of the packages shown open in the panel. onPackageClick is the only code that changes
     * this set.
     */
    private val expandedPackageIds = MutableStateFlow<Set<Long>>(emptySet())

    private val sortType = snippetsSortTypeRepository.observeSortType()

    /**
     * Recomputed each time any of the five inputs emits. For example, typing one character in
     * search rebuilds the whole content from the cached snippet data.
     */
    val snippetsPanelContent =
        combine(
            allData,
            expandedPackageIds,
            searchMode,
            sortType,
            vaultsEditPermissions,
        ) { snippetsData, expandedPackageIds, search, sortType, vaultsEditPermissions ->
            if (snippetsData == null) {
                // Until snippet data has loaded, the panel gets a default ResultHelper instead of
                // content built from nothing.
                return@combine ResultHelper()
            }

            val (currentEntityPackages, currentEntitySnippets) = snippetsData
            buildSnippetsContentUseCase.execute(
                currentEntityPackages,
                currentEntitySnippets,
                expandedPackageIds,
                search.query,
                sortType,
                vaultsEditPermissions,
            )
        }
            .flowOn(Dispatchers.Default)
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.WhileSubscribed(stopTimeoutMillis = 5000),
                initialValue = ResultHelper(),
            )

    /**
     * Buffered, so events sent while no one is collecting are held up to the buffer size instead
     * of being lost. Each event is received by only one collector.
     */
    private val _screenActionFlow: Channel<ActionEvent> =
        Channel(
            capacity = Channel.BUFFERED
        )

    val screenActionFlow: Flow<ActionEvent> =
        _screenActionFlow.receiveAsFlow()

    /**
     * Toggles the package: with {3} expanded, clicking 3 gives {} and clicking 5 gives {3, 5}.
     * update retries its lambda if the set changes at the same time, so a concurrent toggle is not
     * overwritten.
     */
    fun onPackageClick(id: Long) {
        viewModelScope.launch {
            expandedPackageIds.update { currentExpanded ->
                if (currentExpanded.contains(id)) {
                    currentExpanded - id
                } else {
                    currentExpanded + id
                }
            }
        }
    }

    fun onCreateSnippetClick() {
        viewModelScope.launch {
            _screenActionFlow.send(ActionEvent.CreateSnippet)
        }
    }

    fun onEditSnippetClick(id: Long) {
        viewModelScope.launch {
            _screenActionFlow.send(ActionEvent.EditSnippet(id))
        }
    }

    /**
     * A snippet with variables is sent by id only, so the screen can collect the values first. A
     * snippet without variables is sent as a whole, ready to run.
     */
    fun onExecuteSnippetClick(id: Long) {
        viewModelScope.launch {
            // The lookup returns null when the id is unknown or the data has not loaded, and then
            // no event is sent.
            val snippet = findSnippet(id) ?: return@launch

            if (snippetScriptParser.hasVariables(snippet)) {
                _screenActionFlow.send(ActionEvent.ExecuteSnippetWithVariables(id))
            } else {
                _screenActionFlow.send(ActionEvent.ExecuteSnippet(snippet))
            }
        }
    }

    /**
     * Deletes the snippet without sending any screen event.
     */
    fun onDeleteSnippetClick(id: Long) {
        viewModelScope.launch {
            deleteSnippetUseCase.execute(id)
        }
    }

    fun onPasteSnippetClick(id: Long) {
        viewModelScope.launch {
            val snippet = findSnippet(id) ?: return@launch
            _screenActionFlow.send(ActionEvent.PasteSnippet(snippet))
        }
    }

    fun onSearchClick() {
        searchModeHolder.startSearch()
    }

    fun onDismissSearch() {
        searchModeHolder.dismissSearch()
    }

    fun onSearchQueryChange(searchQuery: String) {
        searchModeHolder.setSearchQuery(searchQuery)
    }

    /**
     * Linear search by id over the snippet half of the cached pair. It returns the first match, or
     * null if nothing matches or nothing has loaded yet.
     */
    private fun findSnippet(id: Long): SnippetItem? {
        return allData.value?.second?.firstOrNull { it.id == id }
    }
}
