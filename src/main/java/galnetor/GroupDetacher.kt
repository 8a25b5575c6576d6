/*
 * Clears a group's parent link and writes the group back, but only when the parent is not part of
 * the transfer graph and belongs to a vault other than the target.
 */
package galnetor

import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import storage.DbWriter
import vaultgraph.VaultGraph

class GroupDetacher(
    private val entity: GroupDBModel,
    private val graph: VaultGraph
) : LinkDetacher() {

    fun detachParentGroup() {
        val parentGroupId = entity.parentGroupId?.toLong()

        // All three conditions must hold; a parent that is in the graph, cannot be found, or
        // already belongs to the target vault keeps the link.
        if (
            parentGroupId != null &&
            graph.groups.none { it.idInDatabase == parentGroupId } &&
            isParentInOtherVault(graph, parentGroupId)
        ) {
            entity.parentGroupId = null
            entity.status = SyncableModel.STATUS_CHANGED

            DbWriter.update(entity)
        }
    }

    private fun isParentInOtherVault(
        graph: VaultGraph,
        groupId: Long?
    ): Boolean {

        // The inner return leaves the function directly with the vault comparison, or with false
        // when no group loads.
        return groupId?.let { id ->
            return repository
                .findGroup(id)?.let { parentGroup ->
                parentGroup.vaultKeyId != graph.targetVaultKeyId
            } ?: false
        } ?: false
    }
}
