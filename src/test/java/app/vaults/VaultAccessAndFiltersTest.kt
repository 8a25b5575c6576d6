/*
 * The vault access level follows the account (no sync: invisible; sync without the right to
 * edit shared entities: read only; both: full access), and a shared vault is open only with that
 * right and a role above "Member". The hosts list's vault filter keeps
 * one selected vault, or all, and keeps the choice in the database.
 */
package app.vaults

import app.vaults.ui.VaultAccessChecker
import app.vaults.ui.VaultAccessLevels
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import com.server.auditor.ssh.client.app.TermiusStorage
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import model.LogFileInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import repository.VaultsRepository

@RunWith(RobolectricTestRunner::class)
class VaultAccessAndFiltersTest {

    @Test
    fun accessLevelFollowsSyncAndSharingRights() {
        val storage = TermiusStorage.getInstance()
        assertEquals("Invisible", VaultAccessLevels.getAccessLevel())
        storage.setUserId(42)
        storage.setProMode(true)
        assertEquals("ReadOnly", VaultAccessLevels.getAccessLevel())
        storage.insensitiveKeyValueRepository.edit().putBoolean("has_edit_shared_entities_permission", true).apply()
        assertEquals("FullAccess", VaultAccessLevels.getAccessLevel())
    }

    @Test
    fun sharedVaultNeedsSharingRightsAndARoleAboveMember() = runBlocking {
        VaultsRepository.getInstance().saveVaults(listOf(
            VaultsRepository.Vault(3, VaultsRepository.KIND_TEAM, "Owner"),
            VaultsRepository.Vault(4, VaultsRepository.KIND_SHARED_WITH_ME, "Member"),
            VaultsRepository.Vault(5, VaultsRepository.KIND_SHARED_WITH_ME, "Admin")))
        val checker = VaultAccessChecker()
        assertTrue(checker.checkVaultAccess(VaultKeyId.personal()))
        assertFalse(checker.checkVaultAccess(VaultKeyId(3)))
        TermiusStorage.getInstance().insensitiveKeyValueRepository.edit().putBoolean("has_edit_shared_entities_permission", true).apply()
        assertTrue(checker.checkVaultAccess(VaultKeyId(3)))
        assertTrue(checker.isVaultAccessible(VaultKeyId(5)))
        assertFalse(checker.checkVaultAccess(VaultKeyId(4)))
        assertFalse(checker.checkVaultAccess(VaultKeyId(6)))
    }

    @Test
    fun filterSelectsOneVaultOrAllAndIsKept() = runBlocking {
        val flows = VaultFlows(VaultsRepository())
        assertEquals(listOf(0L, -1L), flows.fetchHosts().map { it.hostId })
        flows.updateHosts(listOf(LogFileInfo(9, true, 2), LogFileInfo(0, true, 0), LogFileInfo(7, true, 1)))

        flows.updateHostStates(7)
        assertEquals(listOf(0L to false, 7L to true, 9L to false),
            flows.observeSortedHosts().first().map { it.hostId to it.isActive })
        // A fresh repository reads the stored choice back.
        assertEquals(listOf(7L), VaultFlows(VaultsRepository()).fetchSortedHosts().filter { it.isActive }.map { it.hostId })

        flows.updateHostStates(Long.MIN_VALUE)
        assertEquals(3, flows.fetchHosts().count { it.isActive })
    }
}
