/*
 * Decides whether the current user may use a vault. Personal vaults always pass; any other vault
 * passes only when its role is not "Member" and app storage reports sharing access. The suspend
 * check first loads the vault record on the database dispatcher, using the team-vault lookup for
 * the team id or an id lookup otherwise. A blocking wrapper gives callers outside coroutines the
 * same answer.
 */
package app.vaults.ui

import app.di.ServiceLocator
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import com.server.auditor.ssh.client.ui.vaults.data.isPersonalVault
import com.server.auditor.ssh.client.ui.vaults.data.isTeamVault
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import models.VaultInfo
import repository.VaultsRepository

class VaultAccessChecker(
    private val vaultsRepository: VaultsRepository = VaultsRepository.getInstance(),
    private val dbDispatcher: CoroutineDispatcher = ServiceLocator.backgroundDispatcher,
    private val torsanoStorage: AppStorage = AppStorage.getInstance()
) {

    private fun isMemberRole(role: String): Boolean = role == "Member"

    fun canAccessVault(vault: VaultInfo): Boolean {
        if (isPersonalVault(vault.vaultKeyId)) return true
        return !isMemberRole(vault.role) && torsanoStorage.hasSharingAccess()
    }

    suspend fun checkVaultAccess(vaultKeyId: VaultKeyId): Boolean {
        if (isPersonalVault(vaultKeyId)) return true

        val vault = if (isTeamVault(vaultKeyId)) {
            withContext(dbDispatcher) { vaultsRepository.getTeamVault() }
        } else {
            withContext(dbDispatcher) { vaultsRepository.getVault(vaultKeyId) }
        }

        // A vault id that finds no record counts as inaccessible rather than raising an error.
        return vault != null && canAccessVault(vault)
    }

    /**
     * runBlocking holds the calling thread until the lookup on the database dispatcher finishes.
     */
    fun isVaultAccessible(entityVaultKeyId: VaultKeyId): Boolean = runBlocking { checkVaultAccess(entityVaultKeyId) }
}
