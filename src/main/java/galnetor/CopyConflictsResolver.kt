/*
 * Resolves one entity under the "Copy" strategy, returning true when the entity should be
 * collected and false when it was handled here or needs nothing. Config identities are never
 * collected; they get credentials in the target vault only in credentials-sharing mode or, for
 * shared ones, when the target is personal. Entities with a pending change, other than the
 * uploaded model, are detached when a snippet package is uploaded, handled through their host
 * rules, or copied into the target vault. Other entities are copied when a VaultTransferChecker
 * reference check asks for it and otherwise detached and collected. Copies are recorded in the
 * CopiesRegistry passed in, and rules are moved or removed by pfConflictsResolveMethod.
 */
package galnetor

import app.di.AppDatabaseAccess
import app.vault.copy.CopiesRegistry
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.ProxyDBModel
import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel
import com.server.auditor.ssh.client.models.vaults.HostWithTagsModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import com.server.auditor.ssh.client.ui.vaults.data.isPersonalVault
import vaultgraph.EntityGraphHelper
import vaultgraph.VaultGraph
import storage.DbWriter
import storage.ModelDeleter

/**
 * entityGraphHelper defaults to a new instance and serves the host and proxy ssh config lookups by
 * id.
 */
class CopyConflictsResolver (
    private val pfConflictsResolveMethod: String,
    private val copiesRegistry: CopiesRegistry,
    private val entityGraphHelper: EntityGraphHelper = EntityGraphHelper(),
) {

    fun resolve(
        entityToCheck: SyncableModel,
        conflictsGraph: PendingChangesTracker,
        graph: VaultGraph,
        targetVaultKeyId: VaultKeyId,
        credentialsSharingMode: String,
    ): Boolean {
        // Returns false whether or not credentials were applied, so plain config identities are
        // never collected.
        if (ConflictsResolver.isConfigIdentity(entityToCheck)) {
            if (credentialsSharingMode == "credentials_sharing") {
                ConflictsResolver.applyConfigIdentityCredentials(entityToCheck, graph, targetVaultKeyId)
            }
            return false
        }

        // Shared config identities get credentials only for a personal target vault and are
        // likewise never collected.
        if (ConflictsResolver.isSharedConfigIdentity(entityToCheck)) {
            if (targetVaultKeyId.isPersonalVault()) {
                ConflictsResolver.applyConfigIdentityCredentials(entityToCheck, graph, targetVaultKeyId)
            }
            return false
        }
        // The uploaded model itself never takes this branch, even with a pending change; it goes
        // to the reference checks below.
        if (conflictsGraph.hasPendingChange(entityToCheck, graph) && !ConflictsResolver.isSameEntity(entityToCheck, graph.getModelToUpload())) {
            // While a snippet package is uploaded, each pending entity is detached and its pending
            // mark cleared instead of being copied, and it is collected.
            if (graph.getModelToUpload() is SnippetPackageDBModel) {
                ConflictsResolver.detachEntity(entityToCheck, graph)
                conflictsGraph.discardChange(entityToCheck)
                return true
            }
            // A host with rule links is collected unless the upload is a rule; only in that
            // collected case are its rules first moved or removed.
            if (entityToCheck is HostWithTagsModel && conflictsGraph.hostRules.containsKey(entityToCheck)) {
                if (graph.getModelToUpload() !is RuleDBModel) {
                    resolveHostRules(entityToCheck, conflictsGraph, graph)
                }
                return graph.getModelToUpload() !is RuleDBModel
            }
            // Remaining pending entities are copied into the target vault, their pending mark is
            // cleared, and they are not collected.
            resolveEntity(entityToCheck, graph, conflictsGraph, targetVaultKeyId, credentialsSharingMode, copiesRegistry)
            conflictsGraph.discardChange(entityToCheck)
            return false
        } else {
            // A remote config with no pending change is copied and left out when the reference
            // check asks for a copy, otherwise detached and collected.
            if (isRemoteConfig(entityToCheck)) {
                return if (VaultTransferChecker.ReferenceChecker.hasSshConfigCopies(entityToCheck, copiesRegistry)) {
                    resolveEntity(entityToCheck, graph, conflictsGraph, targetVaultKeyId, credentialsSharingMode, copiesRegistry)
                    false
                } else {
                    ConflictsResolver.detachEntity(entityToCheck, graph)
                    true
                }
            }

            return if (entityToCheck is ProxyDBModel) {
                // A proxy follows the ssh config that uses it: copied if that config would be
                // copied, detached and collected otherwise, including when no ssh config refers to
                // the proxy.
                val identity = entityGraphHelper.getSshConfigByProxyId(entityToCheck.idInDatabase)
                if (identity != null) {
                    if (VaultTransferChecker.ReferenceChecker.hasSshConfigCopies(identity, copiesRegistry)) {
                        resolveEntity(entityToCheck, graph, conflictsGraph, targetVaultKeyId, credentialsSharingMode, copiesRegistry)
                        false
                    } else {
                        ConflictsResolver.detachEntity(entityToCheck, graph)
                        true
                    }
                }
                else {
                    ConflictsResolver.detachEntity(entityToCheck, graph)
                    true
                }

            } else if (entityToCheck is IdentityDBModel) {
                if (VaultTransferChecker.ReferenceChecker.hasIdentityCopies(entityToCheck, copiesRegistry)) {
                    resolveEntity(entityToCheck, graph, conflictsGraph, targetVaultKeyId, credentialsSharingMode, copiesRegistry)
                    false
                } else {
                    ConflictsResolver.detachEntity(entityToCheck, graph)
                    true
                }
            } else if (entityToCheck is RuleDBModel) {
                // Rules are collected or not by the result of resolveRule.
                resolveRule(entityToCheck, graph, credentialsSharingMode)
            } else if (entityToCheck is HostWithTagsModel) {
                // Rules of the host are moved or removed before it is detached; with no hostRules
                // entry the lookup is null and nothing changes.
                resolveHostRules(entityToCheck, conflictsGraph, graph)
                ConflictsResolver.detachEntity(entityToCheck, graph)
                true
            } else if (entityToCheck is SshKeyDBModel) {
                if (VaultTransferChecker.ReferenceChecker.hasKeyCopies(entityToCheck, copiesRegistry)) {
                    resolveEntity(entityToCheck, graph, conflictsGraph, targetVaultKeyId, credentialsSharingMode, copiesRegistry)
                    false
                } else {
                    ConflictsResolver.detachEntity(entityToCheck, graph)
                    true
                }
            } else {
                // Every other type is detached and collected.
                ConflictsResolver.detachEntity(entityToCheck, graph)
                true
            }
        }
    }


    // Moves or removes the rules that refer to the host, depending on the chosen method
    private fun resolveHostRules(entityToCheck: HostWithTagsModel, conflictsGraph: PendingChangesTracker, graph: VaultGraph) {
        // Null when the host has no recorded rules, in which case no rule changes.
        val affectedRules = conflictsGraph.hostRules[entityToCheck]
        affectedRules?.affectedEntities?.forEach {
            val ruleDBModel = it as RuleDBModel
            // "Move" and "No resolution" both move the rule; a method value other than these and
            // "Remove" leaves it untouched.
            when (pfConflictsResolveMethod) {
                "Move", "No resolution" -> {
                    ruleDBModel.vaultKeyId = graph.getTargetVaultKeyId()
                    // shared is true exactly when the target vault is not personal, e.g. a rule
                    // moved into a team vault becomes shared.
                    ruleDBModel.shared = !graph.getTargetVaultKeyId().isPersonalVault()
                    DbWriter.save(ruleDBModel)
                }

                "Remove" -> {
                    ModelDeleter.delete(ruleDBModel)
                }
            }
        }
    }

    private fun resolveRule(
        entityToCheck: RuleDBModel,
        graph: VaultGraph,
        credentialsSharingMode: String,
    ): Boolean {
        // With "Remove", a rule other than the uploaded model sends every rule using the same host
        // through RuleConflictResolver and is not collected.
        if (isRemovingOtherRule(entityToCheck, graph.getModelToUpload())) {
            val usedInOtherRules = AppDatabaseAccess.getInstance().pfRulesDBAdapter.getRulesUsesHost(entityToCheck.hostId)
            usedInOtherRules.forEach {
                RuleConflictResolver(it, pfConflictsResolveMethod).execute()
            }
            return false
        } else {
            // Otherwise the rule is collected; when it is the uploaded model, its host is loaded
            // by hostId, wrapped as HostWithTagsModel and copied, and a missing host skips the
            // copy.
            resolveRuleHost(entityToCheck, graph, credentialsSharingMode)
            return true
        }
    }

    private fun resolveRuleHost(entity: RuleDBModel, graph: VaultGraph, credentialsSharingMode: String) {
        if (ConflictsResolver.isSameEntity(entity, graph.getModelToUpload())) {
            entityGraphHelper.getHostById(entity.hostId)?.let { hostRelatedToRuleAsEntity ->
                val modelWithRelation = VaultGraph.toHostWithTagsModel(hostRelatedToRuleAsEntity)
                HostCopier(
                    originalHost = modelWithRelation,
                    copiesRegistry = copiesRegistry,
                    targetVaultKeyId = graph.getTargetVaultKeyId(),
                    credentialsMode = credentialsSharingMode,
                    graph = graph,
                ).copyToVault()
            }
        }
    }

    /**
     * Each type is copied only when its own condition holds; unlisted types and entities failing
     * their check are left unchanged. The callers clear the pending mark afterwards where needed.
     */
    private fun resolveEntity(
        entityToCheck: SyncableModel,
        graph: VaultGraph,
        conflictsGraph: PendingChangesTracker,
        targetVaultKeyId: VaultKeyId,
        credentialsSharingMode: String,
        copiesRegistry: CopiesRegistry,
    ) {
        when (entityToCheck) {
            is SshKeyDBModel -> {
                // An ssh key is copied when it is among the tracked ssh key entries or the
                // reference check asks for it.
                if (
                    conflictsGraph.sshKeyEntries.keys.contains(entityToCheck) ||
                    VaultTransferChecker.ReferenceChecker.hasKeyCopies(entityToCheck, copiesRegistry)
                ) {
                    SshKeyCopy(originalKey = entityToCheck, graph = graph, targetVaultKeyId = targetVaultKeyId, copiesRegistry = copiesRegistry).execute()
                }
            }

            is SnippetDBModel -> {
                // Snippets are copied only when tracked and not while a snippet package is being
                // uploaded.
                if (conflictsGraph.snippetEntries.keys.contains(entityToCheck) && graph.getModelToUpload() !is SnippetPackageDBModel) {
                    SnippetCopier(originalSnippet = entityToCheck, graph = graph, copiesRegistry = copiesRegistry, targetVaultKeyId = targetVaultKeyId).execute()
                }
            }

            is HostWithTagsModel -> {
                // A host is copied only when it has rule or chain links recorded.
                if (conflictsGraph.hostRules.containsKey(entityToCheck) || conflictsGraph.hostChains.containsKey(entityToCheck)) {
                    HostCopier(
                        originalHost = entityToCheck,
                        copiesRegistry = copiesRegistry,
                        targetVaultKeyId = targetVaultKeyId,
                        credentialsMode = credentialsSharingMode,
                        graph = graph,
                    ).copyToVault()
                }
            }

            is IdentityDBModel -> {
                // isInLinks tells IdentityCopier whether any ssh or telnet config refers to this
                // identity; identities are copied without any further condition.
                val isInLinks = conflictsGraph.identityTelnetConfigs.containsKey(entityToCheck) || conflictsGraph.identitySshConfigs.containsKey(entityToCheck)
                IdentityCopier(originalIdentity = entityToCheck, graph = graph, targetVaultKeyId = targetVaultKeyId, copyDependents = isInLinks, copiesRegistry = copiesRegistry).execute()
            }

            is SshRemoteConfigDBModel -> {
                SshConfigCopy(originalSshRemoteConfig = entityToCheck, copiesRegistry = copiesRegistry, targetVaultKeyId = targetVaultKeyId, mode = credentialsSharingMode).execute()
            }

            is TelnetRemoteConfigDBModel -> {
                TelnetConfigCopier(originalTelnetRemoteConfig = entityToCheck, copiesRegistry = copiesRegistry, targetVaultKeyId = targetVaultKeyId, sharingMode = credentialsSharingMode).execute()
            }

            is ProxyDBModel -> {
                ProxyCopier(originalProxy = entityToCheck, copiesRegistry = copiesRegistry, targetVaultKeyId = targetVaultKeyId).execute()
            }
        }
    }

    private fun isRemoteConfig(entityToCheck: SyncableModel) =
        entityToCheck is SshRemoteConfigDBModel || entityToCheck is TelnetRemoteConfigDBModel

    /**
     * True only under "Remove" and for a rule that is not the uploaded model.
     */
    private fun isRemovingOtherRule(entityToCheck: RuleDBModel, modelToUpload: SyncableModel) =
        pfConflictsResolveMethod == "Remove" && !ConflictsResolver.isSameEntity(entityToCheck, modelToUpload)
}
