/*
 * Starts a single copy operation and holds the state the copiers share while it runs. copierFor
 * picks a copier by the start entity's runtime type. copyEntity sets the registry for the run,
 * clears the visited list, runs the copier and clears the list again. Copiers call markVisited and
 * isVisited so an entity is not copied twice within a run, such as a group reached again through
 * its children.
 */
package app.vault.copy

import vaultgraph.EntityGraphHelper
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId

open class EntityCopyService {
    fun copierFor(startEntity: SyncableModel, entityGraphHelper: EntityGraphHelper, targetCredentialsMode: String): EntityCopier {
        // Any unmatched type gets the base copier, whose copy returns null. The identity and SSH
        // key copiers take no sharing mode.
        return when(startEntity) {
            is SnippetPackageDBModel -> SnippetPackageCopier(entityGraphHelper, targetCredentialsMode)
            is SnippetDBModel -> SnippetCopier(entityGraphHelper, targetCredentialsMode)
            is GroupDBModel -> GroupCopier(entityGraphHelper, targetCredentialsMode)
            is HostDBModel -> HostCopier(entityGraphHelper, targetCredentialsMode)
            is RuleDBModel -> RuleCopier(entityGraphHelper, targetCredentialsMode)
            is IdentityDBModel -> IdentityCopier(entityGraphHelper)
            is SshKeyDBModel -> SshKeyCopier(entityGraphHelper)
            else -> EntityCopier()
        }
    }

    companion object {
        /**
         * Registry that copiers read during a run, for example when GroupCopier looks up host
         * copies. copyEntity replaces it on every call.
         */
        var currentRegistry: CopiesRegistry = CopiesRegistries.registryFor(VaultKeyId.personal())
        /**
         * Visited keys compare by id and exact class, and each lookup scans the whole list.
         */
        val visited: ArrayList<RegistryKey> = ArrayList()

        fun markVisited(baseEntity: SyncableModel) {
            val key = RegistryKey(baseEntity.idInDatabase, baseEntity.javaClass)
            val visitedAlready = key in visited
            if (!visitedAlready) {
                visited.add(key)
            }
        }

        fun copyEntity(
            startEntity: SyncableModel,
            entityGraphHelper: EntityGraphHelper,
            currentCopiesRegistry: CopiesRegistry,
            targetSharingMode: String,
            targetVaultKeyId: VaultKeyId): SyncableModel? {
            currentRegistry = currentCopiesRegistry
            // Clearing before and after confines visited marks to this one start entity, so the
            // next item in a list copy may reach shared children again.
            visited.clear()
            val copier = EntityCopyService().copierFor(startEntity, entityGraphHelper, targetSharingMode)
            val copy = copier.copy(startEntity, targetVaultKeyId)
            visited.clear()
            return copy
        }

        fun isVisited(baseEntity: SyncableModel): Boolean {
            val key = RegistryKey(baseEntity.idInDatabase, baseEntity.javaClass)
            return key in visited
        }
    }
}
