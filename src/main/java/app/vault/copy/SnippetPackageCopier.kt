/*
 * Copies a snippet package, then copies each of its snippets via SnippetCopier and points the
 * copied snippets at the new package.
 */
package app.vault.copy

import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import vaultgraph.EntityGraphHelper
import storage.DbWriter

class SnippetPackageCopier(
    private val entityGraphHelper: EntityGraphHelper,
    private val targetCredentialsMode: String
) : EntityCopier() {

    override fun copy(originalEntity: SyncableModel, targetVaultKeyId: VaultKeyId): SnippetPackageDBModel? {
        if (originalEntity !is SnippetPackageDBModel) return null
        if (EntityCopyService.isVisited(originalEntity)) return null

        EntityCopyService.markVisited(originalEntity)

        // Keeps the original's shared flag and vault key rather than deriving them from the
        // target.
        val copy = SnippetPackageDBModel(
            originalEntity.label + " Copy",
            originalEntity.isShared,
            originalEntity.vaultKeyId
        ).apply {
            idInDatabase = DbWriter.assignId(this)
        }

        // Needs the id assigned above, since each copied snippet is attached to it.
        copySnippets(originalEntity, copy.idInDatabase, targetVaultKeyId)

        return copy
    }

    private fun copySnippets(
        originalPackage: SnippetPackageDBModel,
        targetPackageId: Long,
        targetVaultKeyId: VaultKeyId
    ) {
        val originalSnippets = entityGraphHelper.findSnippets(originalPackage.idInDatabase)
        for (originalSnippet in originalSnippets) {
            val copiedSnippet = SnippetCopier(entityGraphHelper, targetCredentialsMode)
                .copy(originalSnippet, targetVaultKeyId)
            // SnippetCopier returns null for snippets already visited in this run, so those are
            // skipped; the rest get the new packageId and go through assignId again.
            copiedSnippet?.let {
                it.packageId = targetPackageId
                DbWriter.assignId(it)
            }
        }
    }
}
