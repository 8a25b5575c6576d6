/*
 * Copies a link between a snippet and a host, mapping the host to its copy in the target vault
 * through the registry or HostCopier.
 */
package app.vault.copy

import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import vaultgraph.EntityGraphHelper
import storage.DbWriter

class SnippetHostCopier(
    private val entityGraphHelper: EntityGraphHelper,
    private val targetCredentialsMode: String
) : EntityCopier() {

    override fun copy(originalEntity: SyncableModel, targetVaultKeyId: VaultKeyId): SnippetHostDBModel? {
        if (originalEntity !is SnippetHostDBModel) return null

        // Starts with the original snippet and host ids; the caller replaces snippetId, and
        // copyHostReference replaces hostId when a host copy is found.
        return SnippetHostDBModel(originalEntity.snippetId, originalEntity.hostId).apply {
            vaultKeyId = originalEntity.vaultKeyId
            copyHostReference(originalEntity, this, targetVaultKeyId)
            idInDatabase = DbWriter.assignId(this)
        }
    }

    private fun copyHostReference(
        originalSnippetHost: SnippetHostDBModel,
        targetSnippetHost: SnippetHostDBModel,
        targetVaultKeyId: VaultKeyId
    ) {
        // If the host is missing, or HostCopier returns null, the link keeps the original host id.
        val originalHost = entityGraphHelper.findHost(originalSnippetHost.hostId) ?: return

        val existingHostId = EntityCopyService.currentRegistry.findCopy(
            originalHost.idInDatabase, HostDBModel::class.java
        )
        if (existingHostId != null) {
            targetSnippetHost.hostId = existingHostId
            return
        }

        val copiedHost = HostCopier(entityGraphHelper, targetCredentialsMode)
            .copy(originalHost, targetVaultKeyId)
        if (copiedHost != null) {
            EntityCopyService.currentRegistry.registerCopy(originalHost, copiedHost)
            // The new host's group is cleared on this model only after HostCopier has assigned its
            // id and it has been registered.
            copiedHost.groupId = null
            targetSnippetHost.hostId = copiedHost.idInDatabase
        }
    }
}
