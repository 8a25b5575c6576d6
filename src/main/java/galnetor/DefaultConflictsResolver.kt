/*
 * Resolves one entity under any strategy other than "Copy", detaching entities instead of copying
 * them. Config identities that receive target-vault credentials are not collected; rules depend on
 * resolveRule; every other entity is detached and collected. Hosts with rule links are detached
 * and their rules then moved to the target vault or deleted by pfConflictsResolveMethod. In
 * drag-and-drop transfers snippets and hosts take a narrower detach path instead of detachEntity.
 */
package galnetor

import app.di.AppDatabaseAccess
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.models.vaults.HostWithTagsModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import com.server.auditor.ssh.client.ui.vaults.data.isPersonalVault
import vaultgraph.VaultGraph
import storage.DbWriter
import storage.ModelDeleter

class DefaultConflictsResolver(
    private val pfConflictsResolveMethod: String,
) {
    fun resolve(
        entityToCheck: SyncableModel,
        conflictsGraph: PendingChangesTracker,
        graph: VaultGraph,
        targetVaultKeyId: VaultKeyId,
        credentialsSharingMode: String,
    ): Boolean {
        // Unlike the copy strategy, a config identity outside credentials-sharing mode does not
        // return here; it falls through to detachEntity, which skips it, and is collected.
        if (ConflictsResolver.isConfigIdentity(entityToCheck) && credentialsSharingMode == "credentials_sharing") {
            ConflictsResolver.applyConfigIdentityCredentials(entityToCheck, graph, targetVaultKeyId)
            return false
        }
        if (ConflictsResolver.isSharedConfigIdentity(entityToCheck) && targetVaultKeyId.isPersonalVault()) {
            ConflictsResolver.applyConfigIdentityCredentials(entityToCheck, graph, targetVaultKeyId)
            return false
        }
        // Host check comes before the drag-and-drop branches, so a host with rule links always
        // gets the full detach and rule handling.
        if (isHostConflicting(entityToCheck, conflictsGraph)) {
            applyVaultChange(entityToCheck, graph, conflictsGraph.hostRules, targetVaultKeyId)
            return true
        }
        else if (entityToCheck is RuleDBModel) {
            return resolveRule(entityToCheck, graph.getModelToUpload())
        } else if (entityToCheck is SnippetDBModel && graph.getTransferMode() == "drag_and_drop") {
            detachSnippetOrHost(entityToCheck, graph)
            return true
        } else if (entityToCheck is HostDBModel && graph.getTransferMode() == "drag_and_drop") {
            detachSnippetOrHost(entityToCheck, graph)
            return true
        }
        ConflictsResolver.detachEntity(entityToCheck, graph)
        return true
    }

    private fun detachSnippetOrHost(
        entity: SyncableModel,
        graph: VaultGraph,
    ) {
        when (entity) {
            is SnippetDBModel -> {
                SnippetRelinker(entity, graph).execute()
            }
            is HostDBModel -> {
                HostDetacher(entity, graph).unlinkChainHostsInVault()
            }
        }
    }

    private fun resolveRule(entityToCheck: RuleDBModel, modelToUpload: SyncableModel): Boolean {
        // With "Remove", a rule other than the uploaded model sends every rule on the same host
        // through RuleConflictResolver and is not collected, while all other rules are collected
        // untouched.
        return if (isRemovedRule(entityToCheck, modelToUpload)) {
            val usedInOtherRules = AppDatabaseAccess.getInstance().pfRulesDBAdapter.getRulesUsesHost(entityToCheck.hostId)
            usedInOtherRules.forEach {
                RuleConflictResolver(it, pfConflictsResolveMethod).execute()
            }
            false
        } else {
            true
        }
    }

    private fun isHostConflicting(entityToCheck: SyncableModel, conflictsGraph: PendingChangesTracker) =
        entityToCheck is HostWithTagsModel && conflictsGraph.hasHostRule(entityToCheck)


    private fun isRemovedRule(entityToCheck: RuleDBModel, modelToUpload: SyncableModel) =
        pfConflictsResolveMethod == "Remove" && !ConflictsResolver.isSameEntity(entityToCheck, modelToUpload)

    private fun applyVaultChange(
        entityToDetach: SyncableModel,
        graph: VaultGraph,
        entityWithRelations: Map<out SyncableModel, AffectedEntities>,
        targetVaultKeyId: VaultKeyId,
    ) {
        // Detaching happens before rule changes; with a method other than "Move" or "Remove", such
        // as "No resolution", rules stay where they are, unlike the copy strategy, which moves
        // them.
        ConflictsResolver.detachEntity(entityToDetach, graph)
        if (pfConflictsResolveMethod == "Move") {
            entityWithRelations[entityToDetach]?.affectedEntities?.forEach {
                val ruleDBModel = it as RuleDBModel
                ruleDBModel.vaultKeyId = targetVaultKeyId
                // shared is true exactly when the target vault is not personal.
                ruleDBModel.shared = !targetVaultKeyId.isPersonalVault()
                DbWriter.save(ruleDBModel)

            }
        } else if (pfConflictsResolveMethod == "Remove") {
            entityWithRelations[entityToDetach]?.affectedEntities?.forEach { it ->
                val ruleDBModel = it as RuleDBModel
                ModelDeleter.delete(ruleDBModel)
            }
        }
    }
}
