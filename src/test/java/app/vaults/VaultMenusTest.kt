/*
 * C5 menus: the vault selector lists the stored vaults, a vault picked there moves a real snippet
 * row through SyncableEntityMover, move/copy follow the access level, and the default vault skips
 * the team vault while its key is missing. The snippets' context menu offers delete and the vault
 * actions only where every selected snippet's vault is open to the user.
 */
package app.vaults

import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import app.di.ServiceLocator
import android.view.View
import androidx.activity.ComponentActivity
import app.helpers.ContextMenuCallbacks
import app.helpers.VaultMenuUpdater
import com.server.auditor.ssh.client.models.SnippetItem
import snippets.SnippetListItem
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import android.widget.PopupMenu
import android.widget.RadioButton
import androidx.test.core.app.ApplicationProvider
import app.di.AppDatabaseAccess
import app.vaults.ui.SyncableEntityMover
import app.vaults.ui.VaultKeyIdProvider
import app.vaults.ui.VaultSelectorMenus
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import com.server.auditor.ssh.client.widget.vaultselector.VaultSelectorView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import repository.VaultsRepository
import sync.SyncKeysAndIdentitiesRepository

@RunWith(RobolectricTestRunner::class)
class VaultMenusTest {

    /** ServiceLocator keeps the first test app's stores: set the flag there too. */
    private fun setFlag(key: String, on: Boolean = true) =
        listOf(TermiusStorage.getInstance().insensitiveKeyValueRepository, ServiceLocator.promotionPreferences, ServiceLocator.sessionLogRepo)
            .map { it as? SharedPreferences ?: it.javaClass.getDeclaredField("keyValueRepository").apply { isAccessible = true }.get(it) as SharedPreferences }
            .forEach { it.edit().putBoolean(key, on).apply() }

    @Test
    fun selectorListsStoredVaultsAndMovesRow() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val storage = TermiusStorage.getInstance()
        val menu = PopupMenu(context, View(context)).apply { inflate(R.menu.vault_entity_actions) }.menu
        VaultSelectorMenus.updateMenuVisibility(menu)
        assertFalse(menu.findItem(R.id.move_to_vault).isVisible)

        runBlocking {
            VaultsRepository.getInstance().saveVaults(listOf(
                VaultsRepository.Vault(3, VaultsRepository.KIND_TEAM, "Owner"),
                VaultsRepository.Vault(0, VaultsRepository.KIND_PERSONAL, "Owner"),
                VaultsRepository.Vault(4, VaultsRepository.KIND_SHARED_WITH_ME, "Member")))
        }
        storage.setUserId(42)
        storage.setProMode(true)
        storage.insensitiveKeyValueRepository.edit().putBoolean("has_edit_shared_entities_permission", true)
            .apply()
        setFlag("AUTHORIZED_FEATURE_MULTIPLE_VAULTS")
        VaultSelectorMenus.updateMenuVisibility(menu)
        assertTrue(menu.findItem(R.id.move_to_vault).isVisible && menu.findItem(R.id.copy_to_vault).isVisible)

        val db = AppDatabaseAccess.getInstance()
        val snippet = SnippetDBModel("up", "uptime").also { db.snippetDBAdapter.add(it) }
        val mover = SyncableEntityMover(SyncKeysAndIdentitiesRepository())
        val selector = VaultSelectorView(context)
        VaultSelectorMenus.setupVaultSelector(selector, VaultKeyId.personal(), callback = object : VaultSelectorView.Callback {
            override fun onVaultSelected(vaultKeyId: VaultKeyId) = mover.performAction(snippet, "Move", vaultKeyId)
        })
        assertEquals(View.VISIBLE, selector.visibility)
        assertEquals(3, selector.childCount)
        assertTrue((selector.getChildAt(1) as RadioButton).isChecked)

        (selector.getChildAt(0) as RadioButton).performClick()
        assertEquals(VaultKeyId(3), db.snippetDBAdapter.getItemByLocalId(snippet.idInDatabase).vaultKeyId)

        setFlag("encryption_key_missing", false)
        assertEquals(VaultKeyId(3), VaultKeyIdProvider.getDefaultKeyId())
        setFlag("encryption_key_missing")
        assertEquals(VaultKeyId.zero(), VaultKeyIdProvider.getDefaultKeyId())
    }

    @Test
    fun contextMenuFollowsVaultAccess() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val storage = TermiusStorage.getInstance()
        storage.setUserId(42)
        storage.setProMode(true)
        storage.insensitiveKeyValueRepository.edit().putBoolean("has_edit_shared_entities_permission", true).apply()
        runBlocking {
            VaultsRepository.getInstance().saveVaults(listOf(
                VaultsRepository.Vault(4, VaultsRepository.KIND_SHARED_WITH_ME, "Member"),
                VaultsRepository.Vault(5, VaultsRepository.KIND_SHARED_WITH_ME, "Admin")))
        }
        val updater = VaultMenuUpdater()
        updater.setItems(listOf(4L, 5L).map { SnippetListItem.Item(SnippetItem(it, "s$it", "ls", vaultId = it)) })
        val menu = PopupMenu(activity, View(activity)).apply { inflate(R.menu.vault_entity_actions) }.menu

        fun bind(selected: List<Int>) {
            var updated = false
            updater.BindMenuCoroutine(activity, menu, selected, ContextMenuCallbacks.OnUpdatedListener { updated = true })
            repeat(200) { if (!updated) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() } }
            assertTrue(updated)
        }
        bind(listOf(1))
        assertTrue(menu.findItem(R.id.delete).isVisible && menu.findItem(R.id.move_to_vault).isVisible)
        bind(listOf(0, 1))
        assertFalse(menu.findItem(R.id.delete).isVisible || menu.findItem(R.id.move_to_vault).isVisible)
    }
}
