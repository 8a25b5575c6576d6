/*
 * Vault menus (the move through the snippets screen is in SnippetsScreenTest): move/copy stay hidden
 * while vaults are off, and the default vault skips the team vault while its key is missing. The
 * snippets' context menu offers delete and the vault actions only where every selected snippet's
 * vault is open to the user.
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
import androidx.test.core.app.ApplicationProvider
import app.vaults.ui.VaultKeyIdProvider
import app.vaults.ui.VaultSelectorMenus
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import repository.VaultsRepository

/** ServiceLocator keeps the first test app's stores: set the flag there too. */
internal fun setFlag(key: String, on: Boolean = true) =
    listOf(TermiusStorage.getInstance().insensitiveKeyValueRepository, ServiceLocator.promotionPreferences, ServiceLocator.sessionLogRepo)
        .map { it as? SharedPreferences ?: it.javaClass.getDeclaredField("keyValueRepository").apply { isAccessible = true }.get(it) as SharedPreferences }
        .forEach { it.edit().putBoolean(key, on).apply() }

@RunWith(RobolectricTestRunner::class)
class VaultMenusTest {

    @Test
    fun vaultActionsHiddenWhileVaultsAreOffAndDefaultVaultSkipsTeamVaultWithoutItsKey() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Inflates the real vault_entity_actions menu into a PopupMenu to get a Menu to inspect.
        val menu = PopupMenu(context, View(context)).apply { inflate(R.menu.vault_entity_actions) }.menu
        // In a fresh test app, before any vault is saved, updateMenuVisibility hides
        // move_to_vault.
        VaultSelectorMenus.updateMenuVisibility(menu)
        assertFalse(menu.findItem(R.id.move_to_vault).isVisible)

        runBlocking {
            // Saves team vault 3 (Owner), personal vault 0 and shared-with-me vault 4 (Member).
            // runBlocking waits until they are stored.
            VaultsRepository.getInstance().saveVaults(listOf(
                VaultsRepository.Vault(3, VaultsRepository.KIND_TEAM, "Owner"),
                VaultsRepository.Vault(0, VaultsRepository.KIND_PERSONAL, "Owner"),
                VaultsRepository.Vault(4, VaultsRepository.KIND_SHARED_WITH_ME, "Member")))
        }
        // setFlag writes to the main store and to the two stores ServiceLocator holds, so every
        // reader sees the same value.
        setFlag("encryption_key_missing", false)
        // With the key present, the default vault is team vault 3.
        assertEquals(VaultKeyId(3), VaultKeyIdProvider.getDefaultKeyId())
        setFlag("encryption_key_missing")
        // With the key missing, team vault 3 is skipped. The default is then VaultKeyId.zero(),
        // not shared vault 4.
        assertEquals(VaultKeyId.zero(), VaultKeyIdProvider.getDefaultKeyId())
    }

    @Test
    fun contextMenuFollowsVaultAccess() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val storage = TermiusStorage.getInstance()
        // A user id, pro mode and the edit-shared permission together give full access. This lets
        // vault roles alone decide the menu.
        storage.setUserId(42)
        storage.setProMode(true)
        storage.insensitiveKeyValueRepository.edit().putBoolean("has_edit_shared_entities_permission", true).apply()
        runBlocking {
            // Vault 4 has the role Member and vault 5 has Admin. Only a role above Member opens a
            // shared vault, so only vault 5 is open.
            VaultsRepository.getInstance().saveVaults(listOf(
                VaultsRepository.Vault(4, VaultsRepository.KIND_SHARED_WITH_ME, "Member"),
                VaultsRepository.Vault(5, VaultsRepository.KIND_SHARED_WITH_ME, "Admin")))
        }
        val updater = VaultMenuUpdater()
        // Two snippets, with ids 4 and 5, each sit in the vault of the same number. Position 0 is
        // in vault 4 and position 1 is in vault 5.
        updater.setItems(listOf(4L, 5L).map { SnippetListItem.Item(SnippetItem(it, "s$it", "ls", vaultId = it)) })
        val menu = PopupMenu(activity, View(activity)).apply { inflate(R.menu.vault_entity_actions) }.menu

        // Binds the menu for the selected positions and waits until the listener reports the
        // update.
        fun bind(selected: List<Int>) {
            var updated = false
            updater.bindMenu(activity, menu, selected, ContextMenuCallbacks.OnUpdatedListener { updated = true })
            // Sleeps 10 ms and idles the main looper, up to 200 times (about 2 s), until the
            // listener fires. The assert fails if it never does.
            repeat(200) { if (!updated) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() } }
            assertTrue(updated)
        }
        // Only position 1 (vault 5, Admin) is selected, so delete and move_to_vault are both
        // shown.
        bind(listOf(1))
        assertTrue(menu.findItem(R.id.delete).isVisible && menu.findItem(R.id.move_to_vault).isVisible)
        // Adding position 0 (vault 4, Member) hides both, because every selected snippet's vault
        // must be open.
        bind(listOf(0, 1))
        assertFalse(menu.findItem(R.id.delete).isVisible || menu.findItem(R.id.move_to_vault).isVisible)
    }
}
