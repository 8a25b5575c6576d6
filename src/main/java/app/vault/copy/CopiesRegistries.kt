/*
 * Picks the copies registry for a target vault key id: personal ids get the default one, and other
 * ids get their own, recorded in a map on first request, so a copy made for one vault is not
 * reused in another.
 */
package app.vault.copy

import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyIds

abstract class CopiesRegistries {

    companion object {
        private val registryMap = HashMap<VaultKeyId, CopiesRegistry>()
        private val defaultRegistry = CopiesRegistry

        private fun createRegistry(id: VaultKeyId): CopiesRegistry {
            val registry = CopiesRegistry()
            registryMap[id] = registry
            return  registry
        }

        fun registryFor(targetVaultKeyId: VaultKeyId): CopiesRegistry {
            if (VaultKeyIds.isPersonal(targetVaultKeyId)) {
                return defaultRegistry
            }
            return registryMap[targetVaultKeyId] ?: createRegistry(targetVaultKeyId)
        }
    }
}
