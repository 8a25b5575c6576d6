/*
 * Moves a vault graph into a target vault. The graph's conflicts (rows outside it that point at
 * its entities) are settled first with the chosen strategy: "Copy" gives outside users a copy in
 * the old vault's place, any other ("Detach") cuts their links; port-forwarding rules on moved
 * hosts are moved along or removed. Keys and identities leaving a shared vault for the personal
 * one become personal copies. Every entity the resolvers hand back then takes the target vault.
 */
package copymove

import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import com.server.auditor.ssh.client.ui.vaults.data.isPersonal
import galnetor.ConflictsResolver
import galnetor.PendingChangesTracker
import storage.DbWriter
import sync.SyncKeysAndIdentitiesRepository
import vaultgraph.VaultGraph

class CopyMoveHelper(private val syncKeysAndIdentitiesRepository: SyncKeysAndIdentitiesRepository) {

    fun move(
        graph: VaultGraph,
        changes: PendingChangesTracker,
        targetVaultKeyId: VaultKeyId,
        credentialsSharingMode: String,
        resolveMethod: String = "Detach",
        pfConflictsResolveMethod: String = "Move",
    ) {
        val entities = ConflictsResolver.collectEntitiesToResolve(
            graph, changes, ConflictsResolver(resolveMethod, pfConflictsResolveMethod),
            targetVaultKeyId, credentialsSharingMode
        )
        syncKeysAndIdentitiesRepository.transferToPersonal(entities, graph)
        entities.forEach { moveEntity(it, targetVaultKeyId, credentialsSharingMode) }
    }

    private fun moveEntity(entity: SyncableModel, targetVaultKeyId: VaultKeyId, credentialsSharingMode: String) {
        // A row a resolver deleted stays deleted.
        if (entity.status == SyncableModel.STATUS_DELETED) return
        val personal = targetVaultKeyId.isPersonal()
        entity.vaultKeyId = targetVaultKeyId
        entity.isShared = !personal
        // Hosts and groups in a shared vault carry the credentials mode; personal ones none.
        val mode = if (personal) null else credentialsSharingMode
        when (entity) {
            is HostDBModel -> entity.credentialsMode = mode
            is GroupDBModel -> entity.credentialsMode = mode
        }
        DbWriter.save(entity)
    }
}
