/*
 * The snippets screen, opened from the terminal snippets panel: the stored packages and the
 * snippets outside them in one list, driven by SnippetsScreenViewModel through the screen
 * bindings. Tapping a package shows its snippets (back returns). A long press selects snippets:
 * the action menu shows what VaultMenuUpdater allows for the selection; delete, duplicate, and
 * move or copy to a vault picked in the vault selector (through SyncableEntityMover) act on them.
 * A tap on a snippet or the menu's Edit opens it in the snippet editor; the options menu's New
 * snippet (in the package shown, if any) and New package open the editors empty.
 */
package snippets

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.AppDatabaseAccess
import app.di.ServiceLocator
import app.helpers.VaultMenuUpdater
import app.sync.GetSnippetsScreenItemsUseCase
import app.ui.list.ItemContainer
import app.ui.list.PackageContainer
import app.vault.copy.SnippetCopier
import app.vaults.VaultsDataSource
import app.vaults.ui.SyncableEntityMover
import app.vaults.ui.VaultSelectorMenus
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupInteractListener
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsItemEvent
import com.server.auditor.ssh.client.interactors.snippets.DeleteSnippetUseCase
import com.server.auditor.ssh.client.models.PackageItem
import com.server.auditor.ssh.client.models.SnippetItem
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.SnippetsScreenViewModel
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.SnippetsScreenViewModel.ViewAction
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import com.server.auditor.ssh.client.widget.vaultselector.VaultSelectorView
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import repository.VaultsRepository
import sync.SyncKeysAndIdentitiesRepository

class SnippetsActivity : AppCompatActivity(), SnippetsView, HostGroupInteractListener, ActionMode.Callback {

    private val viewModel: SnippetsScreenViewModel by viewModels()
    private val actions = MutableSharedFlow<ViewAction>(extraBufferCapacity = 8)
    private val packageId = MutableStateFlow<Long?>(null)
    private val packageRows = arrayListOf<ItemContainer>()
    private val packages = ContainerListAdapter(packageRows, this)
    private val snippets by lazy { SnippetListItem(viewModel.filteredContainers, this) }
    private val menuUpdater = VaultMenuUpdater()
    private val deleteSnippetUseCase = DeleteSnippetUseCase()
    private val selected = mutableListOf<Int>()
    private val db get() = AppDatabaseAccess.getInstance()

    /** The running selection's action mode, null while nothing is selected. */
    var actionMode: ActionMode? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = ConcatAdapter(packages, snippets)
        })
        val screenItems = GetSnippetsScreenItemsUseCase(
            db.snippetDBAdapter, db.snippetPackageDBAdapter, ServiceLocator.backgroundDispatcher,
            VaultsDataSource.getInstance(), VaultsRepository.getInstance(),
        ).observeScreenItems()
        // The package rows show at the top level only; the snippet rows are the opened package's.
        val filtered = combine(screenItems, packageId) { (packageItems, snippetItems), id ->
            packages.replaceItems(if (id == null) packageItems.map(::PackageContainer) else emptyList())
            packages.notifyDataSetChanged()
            SnippetsScreenViewModel.FilteredState(snippetItems.filter { it.packageId == id }.map(SnippetListItem::Item), id)
        }.stateIn(lifecycleScope, SharingStarted.Eagerly, SnippetsScreenViewModel.FilteredState(emptyList(), null))
        collectScreenState(filtered, viewModel, snippets)
        collectActions(actions)
        onBackPressedDispatcher.addCallback(this) { actions.tryEmit(ViewAction.NavigateBack) }
    }

    override fun navigateBack() {
        if (viewModel.currentPackageId != null) packageId.value = null else finish()
    }

    override fun openNewSnippet() = SnippetEditor.showSnippet(this, null, packageId.value)

    override fun openSnippet(snippet: SnippetItem) = SnippetEditor.showSnippet(this, snippet.id)

    override fun openNewPackage() = SnippetEditor.showPackage(this)

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.snippets_screen, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.new_snippet -> actions.tryEmit(ViewAction.OpenNewSnippet)
            R.id.new_package -> actions.tryEmit(ViewAction.OpenNewPackage)
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun openPackage(packageItem: PackageItem) {
        packageId.value = packageItem.id
    }

    // The screen has no search field.
    override fun showSearch() {}

    override fun hideSearch() {}

    override fun closeEditing() {
        actionMode?.finish()
    }

    override fun onItemInteract(position: Int, onSelection: (Boolean, Long) -> Unit) {
        (packageRows.getOrNull(position) as? PackageContainer)?.let { actions.tryEmit(ViewAction.OpenPackage(it.packageItem)) }
    }

    override fun onItemClick(position: Int, event: HostGroupsItemEvent?) {
        if (actionMode != null) toggle(position)
        else actions.tryEmit(ViewAction.OpenSnippet(viewModel.filteredContainers[position].snippetItem))
    }

    override fun onItemLongClick(position: Int, event: HostGroupsItemEvent?): Boolean {
        toggle(position)
        return true
    }

    /** Adds or drops a snippet row in the selection and updates the action menu for it. */
    private fun toggle(position: Int) {
        if (!selected.remove(position)) selected += position
        if (selected.isEmpty()) return closeEditing()
        val mode = actionMode ?: startSupportActionMode(this)!!.also { actionMode = it }
        viewModel.setEditing(true)
        menuUpdater.setItems(viewModel.filteredContainers)
        menuUpdater.bindMenu(this, mode.menu, selected.toList()) { mode.title = selected.size.toString() }
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        mode.menuInflater.inflate(R.menu.vault_entity_actions, menu)
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        val chosen = selected.map { viewModel.filteredContainers[it].snippetItem }
        when (item.itemId) {
            R.id.edit -> actions.tryEmit(ViewAction.OpenSnippet(chosen.first()))
            R.id.delete -> lifecycleScope.launch { chosen.forEach { deleteSnippetUseCase.execute(it.id) } }
            R.id.duplicate -> onRows(chosen) { db.snippetDBAdapter.add(SnippetCopier().duplicate(it).apply { vaultKeyId = it.vaultKeyId; packageId = it.packageId }) }
            R.id.move_to_vault -> pickVault(chosen, "Move")
            R.id.copy_to_vault -> pickVault(chosen, "Copy")
            else -> return false
        }
        actions.tryEmit(ViewAction.CloseEditing)
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        actionMode = null
        selected.clear()
        viewModel.setEditing(false)
    }

    /** Shows the stored vaults; the one picked gets the snippets moved or copied into it. */
    private fun pickVault(chosen: List<SnippetItem>, action: String) {
        val selector = VaultSelectorView(this)
        val dialog = AlertDialog.Builder(this).setTitle(R.string.vaults_header_title).setView(selector).create()
        val mover = SyncableEntityMover(SyncKeysAndIdentitiesRepository())
        VaultSelectorMenus.setupVaultSelector(selector, VaultKeyId(chosen.first().vaultId), callback = object : VaultSelectorView.Callback {
            override fun onVaultSelected(vaultKeyId: VaultKeyId) {
                dialog.dismiss()
                onRows(chosen) { mover.performAction(it, action, vaultKeyId) }
            }
        })
        if (selector.visibility == View.VISIBLE) dialog.show()
    }

    /** Runs [block] on the snippets' database rows off the main thread, then has the lists reload. */
    private fun onRows(chosen: List<SnippetItem>, block: (SnippetDBModel) -> Unit) = lifecycleScope.launch {
        withContext(ServiceLocator.backgroundDispatcher) {
            chosen.forEach { snippet -> db.snippetDBAdapter.getItemByLocalId(snippet.id)?.let(block) }
        }
        VaultsDataSource.getInstance().notifyChanged()
    }
}
