/*
 * Copies a snippet with its script settings, then copies each snippet-host link through
 * SnippetHostCopier and attaches the copied links to the new snippet. Visited marks in
 * EntityCopyService stop a snippet from being copied twice in one run.
 */
package app.vault.copy

import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import vaultgraph.EntityGraphHelper
import storage.DbWriter

class SnippetCopier(
    private val entityGraphHelper: EntityGraphHelper = EntityGraphHelper(),
    private val targetCredentialsMode: String = "no_credentials_sharing"
) : EntityCopier() {

    override fun copy(originalEntity: SyncableModel, targetVaultKeyId: VaultKeyId): SnippetDBModel? {
        if (originalEntity !is SnippetDBModel) return null
        if (EntityCopyService.isVisited(originalEntity)) return null

        EntityCopyService.markVisited(originalEntity)

        // A null or empty title falls back to the expression, so title "" with
        // expression "ls -la" gives "ls -la Copy".
        val baseTitle = originalEntity.title?.ifEmpty { null } ?: originalEntity.expression
        val copy = SnippetDBModel(
            baseTitle + " Copy",
            originalEntity.expression
        ).apply {
            vaultKeyId = originalEntity.vaultKeyId
            scriptStructure = originalEntity.scriptStructure
            closeAfterRunDefault = originalEntity.closeAfterRunDefault
            idInDatabase = DbWriter.assignId(this)
        }

        // Runs after the id is assigned, because each copied link is pointed at that id.
        copySnippetHosts(originalEntity, copy.idInDatabase, targetVaultKeyId)

        return copy
    }

    /**
     * Returns a copy with no id, no vault key and no host links.
     */
    fun duplicate(originalSnippet: SnippetDBModel): SnippetDBModel {
        val baseTitle = originalSnippet.title?.ifEmpty { null } ?: originalSnippet.expression
        return SnippetDBModel(
            baseTitle + " Copy",
            originalSnippet.expression
        ).apply {
            scriptStructure = originalSnippet.scriptStructure
            closeAfterRunDefault = originalSnippet.closeAfterRunDefault
        }
    }

    private fun copySnippetHosts(
        originalSnippet: SnippetDBModel,
        targetSnippetId: Long,
        targetVaultKeyId: VaultKeyId
    ) {
        val originalSnippetHosts = entityGraphHelper.findSnippetHosts(originalSnippet.idInDatabase)
        for (originalSnippetHost in originalSnippetHosts) {
            val copiedSnippetHost = SnippetHostCopier(entityGraphHelper, targetCredentialsMode)
                .copy(originalSnippetHost, targetVaultKeyId)
            // Null link copies are skipped; the rest get the new snippetId and are passed to
            // assignId again.
            copiedSnippetHost?.let {
                it.snippetId = targetSnippetId
                DbWriter.assignId(it)
            }
        }
    }
}
