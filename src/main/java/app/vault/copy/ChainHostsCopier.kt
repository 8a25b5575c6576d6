/*
 * Copies a chain-hosts entity by copying every host its chain string refers to, then storing a new
 * chain built from the copied hosts' ids. Hosts are resolved through the graph helper and copied
 * with HostCopier in the given sharing mode. Hosts that cannot be resolved or copied are dropped
 * from the chain.
 */
package app.vault.copy

import app.helpers.ChainHostsConverter
import vaultgraph.EntityGraphHelper
import storage.DbWriter
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId

class ChainHostsCopier(
    private val entityGraphHelper: EntityGraphHelper,
    private val targetSharingMode: String
): EntityCopier() {

    override fun copy(originalEntity: SyncableModel, targetVaultKeyId: VaultKeyId): ChainHostsDBModel? {
        if (originalEntity !is ChainHostsDBModel) {
            return null
        }

        val chainIds = ChainHostsConverter.parseIds(originalEntity.chainigHosts)
        val copiedChainIds = mutableListOf<Long>()
        for (originalChainId in chainIds) {
            val originalChainHost = entityGraphHelper.host(originalChainId)
            val copiedChainHost = originalChainHost?.let {
                HostCopier(entityGraphHelper, targetSharingMode).copy(it, targetVaultKeyId)
            }

            // Only copies that got a database id enter the new chain, so the original order is
            // kept minus any skipped hosts.
            copiedChainHost?.idInDatabase?.let(copiedChainIds::add)
        }

        // If no host survived, no chain row is written at all and the caller gets null.
        if (copiedChainIds.isEmpty()) {
            return null
        }

        val chain = ChainHostsConverter.toChainString(copiedChainIds)
        val copiedEntity = ChainHostsDBModel(originalEntity.sshConfigId, chain).apply {
            this.vaultKeyId = targetVaultKeyId
            this.idInDatabase = DbWriter.writer.save(this)
        }
        return copiedEntity
    }
}
