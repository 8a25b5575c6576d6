/*
 * Copies a port-forwarding rule by first resolving its host to a copied host, through the registry
 * or HostCopier, then building a rule that points at that copy.
 */
package app.vault.copy

import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import vaultgraph.EntityGraphHelper
import storage.DbWriter

class RuleCopier(
    private val entityGraphHelper: EntityGraphHelper,
    private val targetCredentialsMode: String
) : EntityCopier() {

    override fun copy(originalEntity: SyncableModel, targetVaultKeyId: VaultKeyId): RuleDBModel? {
        if (originalEntity !is RuleDBModel) return null

        val originalHost = entityGraphHelper.findHost(originalEntity.hostId) ?: return null
        // No rule is produced when the host is missing or cannot be copied, for example a host
        // with a local config.
        val newHostId = resolveHost(originalHost, targetVaultKeyId) ?: return null

        return RuleDBModel(
            newHostId,
            originalEntity.type,
            originalEntity.boundAddress,
            originalEntity.localPort,
            originalEntity.host,
            originalEntity.remotePort,
            originalEntity.label + " Copy"
        ).apply {
            // The vault key comes from the original rule, not from targetVaultKeyId.
            vaultKeyId = originalEntity.vaultKeyId
            idInDatabase = DbWriter.assignId(this)
        }
    }

    private fun resolveHost(originalHost: HostDBModel, targetVaultKeyId: VaultKeyId): Long? {
        val existingId = EntityCopyService.currentRegistry.findCopy(
            originalHost.idInDatabase, HostDBModel::class.java
        )
        // A host already copied in this run, including one copied for an earlier rule, is reused
        // instead of copied again.
        if (existingId != null) return existingId

        val copiedHost = HostCopier(entityGraphHelper, targetCredentialsMode)
            .copy(originalHost, targetVaultKeyId)
            ?: return null

        EntityCopyService.currentRegistry.registerCopy(originalHost, copiedHost)
        return copiedHost.idInDatabase
    }
}
