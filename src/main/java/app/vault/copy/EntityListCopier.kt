/*
 * Copies a list of entities into a target vault, then adapts everything reachable from the copies
 * to that vault. Each item is copied separately through EntityCopyService, with one shared graph
 * helper. The copies are then collected into a VaultGraph, and every model in it gets the target
 * vault key id, a shared flag and a credentials mode before it is saved again.
 */
package app.vault.copy

import vaultgraph.EntityGraphHelper
import vaultgraph.VaultGraph
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyIds
import storage.DbWriter

class EntityListCopier {

    private fun copyAll(
        modelsToCopy: List<SyncableModel>,
        output: ArrayList<SyncableModel>,
        registry: CopiesRegistry,
        targetSharingMode: String,
        targetVaultKeyId: VaultKeyId
    ) {
        // One helper serves every item, so graph lookups are shared across the whole list.
        val entityGraphHelper = EntityGraphHelper()
        for (item in modelsToCopy) {
            val copy = EntityCopyService.copyEntity(item, entityGraphHelper, registry, targetSharingMode, targetVaultKeyId)
            // Items the copiers reject, such as unsupported types or already visited groups, give
            // null and are left out of the result.
            if (copy != null) {
                output.add(copy)
            }
        }
    }

    fun copyEntities(
        startEntityList: List<SyncableModel>,
        targetVaultKeyId: VaultKeyId,
        targetSharingMode: String = "no_credentials_sharing",
        registry: CopiesRegistry = CopiesRegistries.registryFor(targetVaultKeyId)
    ):List<SyncableModel>{
        val copiesOutput = arrayListOf<SyncableModel>()
        copyAll(startEntityList, copiesOutput, registry, targetSharingMode, targetVaultKeyId)
        // The graph is collected from the copies, not the originals, so the settings touch only
        // new rows and what they reach.
        val vaultGraph = VaultGraph.defaultGraph
                .collect(copiesOutput, targetSharingMode, targetVaultKeyId)
        applyVaultSettings(vaultGraph, targetVaultKeyId, targetSharingMode)
        return copiesOutput
    }

    private fun clearCredentials(model: SyncableModel) {
        when (model) {
            is GroupDBModel -> model.credentialsMode = null
            is HostDBModel -> model.credentialsMode = null
        }
    }

    private fun applyVaultSettings(
        vaultGraph: VaultGraph,
        targetVaultKeyId: VaultKeyId,
        targetCredentialsMode: String
    ) {
        vaultGraph.modelsByType().forEach { vaultModels ->
            vaultModels.forEach { entity ->
                entity.vaultKeyId = targetVaultKeyId
                // isShared is true exactly when the target is not personal.
                entity.isShared = !VaultKeyIds.isPersonal(targetVaultKeyId)

                // Personal targets drop the credentials mode of groups and hosts. Shared targets
                // only fill a missing mode: a host with mode null in a shared copy with mode "x"
                // becomes "x", while an existing mode is kept.
                if (VaultKeyIds.isPersonal(targetVaultKeyId)) {
                    clearCredentials(entity)
                } else {
                    applyCredentials(entity, targetCredentialsMode)
                }

                // Every model in the graph is saved again, including those whose fields did not
                // change.
                DbWriter.writer.save(entity)
            }
        }
    }

    private fun applyCredentials(model: SyncableModel, targetCredentialsMode: String) {
        when (model) {
            is GroupDBModel -> {
                if (model.credentialsMode == null) {
                    model.credentialsMode = targetCredentialsMode
                }
            }
            is HostDBModel -> {
                if (model.credentialsMode == null) {
                    model.credentialsMode = targetCredentialsMode
                }
            }
        }
    }

    companion object {
        fun copyModels(
            modelsToCopy: List<SyncableModel>,
            targetVaultKeyId: VaultKeyId,
            credentialsMode: String
        ) {
            // Passes the CopiesRegistry object directly instead of looking one up by vault key id.
            EntityListCopier()
                .copyEntities(modelsToCopy, targetVaultKeyId, credentialsMode, CopiesRegistry)
        }
    }
}
