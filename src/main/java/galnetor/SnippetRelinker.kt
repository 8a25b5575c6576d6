/*
 * Detaches a snippet from links that do not fit its target vault, and can also drop a package the
 * snippet points to that is not in the graph. execute cannot be overridden and only runs
 * relinkToVault. detachMissingPackage runs the same relink after clearing the package.
 */
package galnetor

import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import vaultgraph.VaultGraph
import storage.DbWriter

class SnippetRelinker(
    private val entity: SnippetDBModel,
    private val graph: VaultGraph,
) : LinkDetacher() {

    final override fun execute() {
        relinkToVault()
    }

    override fun detachMissingPackage() {
        if (entity.packageId != null) {
            val existingIds = graph.snippetPackages().map { it.idInDatabase }
            // The package is kept when its id is among the graph's snippet package ids. Otherwise
            // packageId is cleared and the snippet is saved as changed.
            if (!existingIds.contains(entity.packageId.toLong())) {
                entity.packageId = null
                entity.status = SyncableModel.STATUS_CHANGED
                DbWriter.save(entity)
            }
        }
        relinkToVault()
    }

    private fun relinkToVault() {
        // A snippet already in the target vault is left as it is.
        if (entity.vaultKeyId == graph.targetVaultKeyId()) {
            return
        }

        val unknownVaultLinks = repository.snippetLinksOutsideVault(
            entity.idInDatabase,
            graph.currentVault().vaultKeyId
        )

        // The snippet's links outside the current vault are passed together with a separate copy
        // of the graph's SSH configs.
        detachFromReason(
            entity,
            unknownVaultLinks,
            ArrayList(graph.sshRemoteConfigs())
        )
    }
}
