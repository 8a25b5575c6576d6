/*
 * Copies or moves one syncable entity into the vault that a target key id identifies.
 * performAction chooses the path from the action string. A copy hands a single-item list to
 * EntityListCopier. A move builds a VaultGraph around the entity, collects its changes with
 * GraphMoveHelper, and passes the graph, the changes, the target id and the sharing mode to
 * CopyMoveHelper.
 */
package app.vaults.ui

import app.vault.copy.EntityListCopier
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import copymove.CopyMoveHelper
import vaultgraph.VaultGraph
import sync.SyncKeysAndIdentitiesRepository
import galnetor.GraphMoveHelper

internal class SyncableEntityMover(
    syncKeysAndIdentitiesRepository: SyncKeysAndIdentitiesRepository
) {

    private val entityListCopier = EntityListCopier()
    private val copyMoveHelper = CopyMoveHelper(syncKeysAndIdentitiesRepository)

    fun performAction(
        entity: SyncableModel,
        action: String,
        targetVaultKeyId: VaultKeyId,
        credentialsSharingMode: String = "no_credentials_sharing",
        assignTeamConnection: Boolean = false
    ) {
        // Only the exact strings "Copy" and "Move" do anything; any other action is ignored
        // without error.
        when (action) {
            "Copy" -> copyEntity(entity, targetVaultKeyId, credentialsSharingMode)
            "Move" -> moveEntity(
                entity,
                targetVaultKeyId,
                credentialsSharingMode,
                assignTeamConnection
            )
        }
    }

    private fun copyEntity(model: SyncableModel, id: VaultKeyId, credentialsSharingMode: String) {
        entityListCopier.copyEntities(listOf(model), id, credentialsSharingMode)
    }

    private fun moveEntity(
        model: SyncableModel,
        id: VaultKeyId,
        credentialsSharingMode: String,
        assignTeamConnection: Boolean
    ) {
        // The graph must exist before its changes can be collected, and move needs both. The
        // credentials sharing mode goes to both the graph and the move.
        val graph = VaultGraph.create(model, credentialsSharingMode, id)
        val changes = GraphMoveHelper.buildConflicts(graph)
        copyMoveHelper.move(
            graph,
            changes,
            id,
            credentialsSharingMode
        )
    }
}
