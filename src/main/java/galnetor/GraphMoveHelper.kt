/*
 * Finds, before a vault graph is moved, the stored records outside the graph that still point at
 * one of its items, and gathers them per item into a PendingChangesTracker. buildConflicts is the
 * only entry point: it resolves the credentials mode, runs each collector against one shared
 * tracker and returns it. Most collectors follow one pattern: query the database for records that
 * reference the item by idInDatabase, drop those whose ids the graph already carries, and store
 * the remainder under the item only when something is left. Items that ConflictsResolver reports
 * as resolved for the graph's root are skipped before any query.
 */
package galnetor

import app.di.AppDatabaseAccess
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel
import com.server.auditor.ssh.client.models.vaults.HostWithTagsModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import vaultgraph.VaultGraph
import storage.SharingModeChecker

abstract class GraphMoveHelper {
    companion object {
        /**
         * Identity-to-config conflicts for telnet, SSH and their shared variants are gathered only
         * when the resolved mode equals "credentials_sharing". Key, snippet, proxy, rule and chain
         * conflicts are gathered in every mode. Each collector writes to its own tracker map, so
         * the order of these calls does not change which entries end up in the tracker.
         */
        fun buildConflicts(graphToMove: VaultGraph): PendingChangesTracker {
            val tracker = PendingChangesTracker()
            val credentialsMode = resolveCredentialsMode(graphToMove)
            if (credentialsMode == "credentials_sharing") {
                collectTelnetIdentityConflicts(graphToMove, tracker)
                collectSshIdentityConflicts(graphToMove, tracker)
                collectSharedTelnetIdentityConflicts(graphToMove, tracker)
                collectSharedSshIdentityConflicts(graphToMove, tracker)
            }
            collectSshKeyConflicts(graphToMove, tracker)
            collectSnippetConflicts(graphToMove, tracker)
            collectProxyIdentityConflicts(graphToMove, tracker)
            collectRuleHostConflicts(graphToMove, tracker)
            collectHostChainConflicts(graphToMove, tracker)
            tracker.reset()
            return tracker
        }

        private fun collectHostChainConflicts(graph: VaultGraph, tracker: PendingChangesTracker) {
            graph.hosts.forEach { host ->
                val allAffected = AppDatabaseAccess.getInstance().chainHostsDBAdapter.getChainsWhichUsedHost(host.idInDatabase)
                if (allAffected.isEmpty()) return@forEach
                // The incoming id set is rebuilt for every host from graph.chainHosts; chains the
                // graph carries move with it.
                val incoming = graph.chainHosts.map { it.idInDatabase }.toSet()
                val affected = allAffected.filter { it.idInDatabase !in incoming }
                if (affected.isNotEmpty()) {
                    tracker.hostChains[host] = AffectedEntities(affected)
                }
            }
        }

        private fun collectRuleHostConflicts(graph: VaultGraph, tracker: PendingChangesTracker) {
            graph.hosts.forEach { host ->
                val allAffected = AppDatabaseAccess.getInstance().pfRulesDBAdapter.getRulesUsesHost(host.idInDatabase)
                // Rules already stored under the graph's vault key are dropped first, then rules
                // the graph carries itself. For example, host rules 1 (same vault key), 2 (carried
                // in graph.rules) and 3 leave only rule 3 as a conflict.
                val cleaned = allAffected.filter { it.vaultKeyId != graph.vaultKeyId }
                val incoming = graph.rules.map { it.idInDatabase }.toSet()
                val affected = cleaned.filter { it.idInDatabase !in incoming }
                if (affected.isNotEmpty()) {
                    tracker.hostRules[host] = AffectedEntities(affected)
                }
            }
        }

        /**
         * Unlike the identity-config collectors, this one runs in every credentials mode and does
         * not skip invisible identities.
         */
        private fun collectProxyIdentityConflicts(graph: VaultGraph, tracker: PendingChangesTracker) {
            graph.identities.forEach { identity ->
                if (ConflictsResolver.isResolved(identity, graph.rootModel)) return@forEach
                val allAffected = AppDatabaseAccess.getInstance().proxyDBAdapter.getProxiesByIdentityId(identity.idInDatabase)
                val incoming = graph.proxies.map { it.idInDatabase }.toSet()
                val affected = allAffected.filter { it.idInDatabase !in incoming }
                if (affected.isNotEmpty()) {
                    tracker.identityProxies[identity] = AffectedEntities(affected)
                }
            }
        }

        private fun collectSharedSshIdentityConflicts(graph: VaultGraph, tracker: PendingChangesTracker) {
            graph.identities.forEach { identity ->
                if (!identity.isVisible || ConflictsResolver.isResolved(identity, graph.rootModel)) return@forEach
                val allAffected = AppDatabaseAccess.getInstance().sharedSshConfigIdentityDBAdapter.listItemsByIdentityId(identity.idInDatabase)
                val incoming = graph.sharedSshIdentities.map { it.idInDatabase }.toSet()
                val affected = allAffected.filter { it.idInDatabase !in incoming }
                if (affected.isNotEmpty()) {
                    tracker.sharedIdentitySshConfigs[identity] = AffectedEntities(affected)
                }
            }
        }

        private fun collectSharedTelnetIdentityConflicts(graph: VaultGraph, tracker: PendingChangesTracker) {
            graph.identities.forEach { identity ->
                if (!identity.isVisible || ConflictsResolver.isResolved(identity, graph.rootModel)) return@forEach
                val allAffected = AppDatabaseAccess.getInstance().sharedTelnetConfigIdentityDBAdapter.listItemsByIdentityId(identity.idInDatabase)
                val incoming = graph.sharedTelnetIdentities.map { it.idInDatabase }.toSet()
                val affected = allAffected.filter { it.idInDatabase !in incoming }
                if (affected.isNotEmpty()) {
                    tracker.sharedIdentityTelnetConfigs[identity] = AffectedEntities(affected)
                }
            }
        }

        private fun collectSshIdentityConflicts(graph: VaultGraph, tracker: PendingChangesTracker) {
            graph.identities.forEach { identity ->
                if (!identity.isVisible || ConflictsResolver.isResolved(identity, graph.rootModel)) return@forEach
                val allAffected = AppDatabaseAccess.getInstance().sshConfigIdentityDBAdapter.listItemsByIdentityId(identity.idInDatabase)
                val incoming = graph.sshIdentities.map { it.idInDatabase }.toSet()
                val affected = allAffected.filter { it.idInDatabase !in incoming }
                if (affected.isNotEmpty()) {
                    tracker.identitySshConfigs[identity] = AffectedEntities(affected)
                }
            }
        }

        private fun collectTelnetIdentityConflicts(graph: VaultGraph, tracker: PendingChangesTracker) {
            graph.identities.forEach { identity ->
                if (!identity.isVisible || ConflictsResolver.isResolved(identity, graph.rootModel)) return@forEach
                val allAffected = AppDatabaseAccess.getInstance().telnetConfigIdentityDBAdapter.listItemsByIdentityId(identity.idInDatabase)
                val incoming = graph.telnetIdentities.map { it.idInDatabase }.toSet()
                val affected = allAffected.filter { it.idInDatabase !in incoming }
                if (affected.isNotEmpty()) {
                    tracker.identityTelnetConfigs[identity] = AffectedEntities(affected)
                }
            }
        }

        private fun collectSnippetConflicts(graph: VaultGraph, tracker: PendingChangesTracker) {
            graph.snippets.forEach { snippet ->
                if (ConflictsResolver.isResolved(snippet, graph.rootModel)) return@forEach
                // A snippet is skipped when its package is the root being moved, since
                // isSnippetInPackage is true only when the root is that very package.
                if (isSnippetInPackage(snippet.packageId, graph)) return@forEach
                // Conflicts here are SSH remote configs that use the snippet as their startup
                // snippet and are not part of graph.sshRemoteConfigs.
                val allAffected = AppDatabaseAccess.getInstance().sshConfigDBAdapter.getConfigsUseStartupSnippet(snippet.idInDatabase)
                val incoming = graph.sshRemoteConfigs.map { it.idInDatabase }.toSet()
                val affected = allAffected.filter { it.idInDatabase !in incoming }
                if (affected.isNotEmpty()) {
                    tracker.snippetEntries[snippet] = AffectedEntities(affected)
                }
            }
        }

        private fun collectSshKeyConflicts(graph: VaultGraph, tracker: PendingChangesTracker) {
            val rootModel = graph.rootModel

            graph.sshKeys.forEach { key ->
                if (ConflictsResolver.isResolved(key, rootModel)) return@forEach

                // Example: identities 7 and 9 use key 3 under the key's vault key, and the graph
                // carries identity 7. allAffected is [7, 9], and only identity 9 is recorded under
                // the key.
                val allAffected = listIdentitiesBySshKey(key.idInDatabase, key.vaultKeyId)
                // Identities are matched against graph.identities, the same list the identity
                // collectors walk.
                val incoming = graph.identities.map { it.idInDatabase }.toSet()
                val affected = allAffected.filter { it.idInDatabase !in incoming }

                if (affected.isNotEmpty()) {
                    tracker.sshKeyEntries[key] = AffectedEntities(affected)
                }
            }
        }

        /**
         * The lookup by key id is narrowed to identities with the key's own vault key, so
         * identities stored under another vault key that reference the same id are not reported.
         */
        private fun listIdentitiesBySshKey(sshKeyId: Long, vaultKeyId: VaultKeyId): List<IdentityDBModel> {
            return AppDatabaseAccess.getInstance().identityDBAdapter.listItemsBySshKeyId(sshKeyId)
                .filter { it.vaultKeyId == vaultKeyId }
        }

        /**
         * The graph's defaultCredentialsMode is returned unless SharingModeChecker reports a
         * "FromSharedToShared" move. In that case a host or group root supplies its
         * credentialsMode, and any other kind of root still falls back to the graph default.
         */
        private fun resolveCredentialsMode(graph: VaultGraph): String {
            val diff = SharingModeChecker.diffKeys(graph.rootModel.vaultKeyId, graph.vaultKeyId)
            val incomingMode = graph.defaultCredentialsMode
            // Moving between shared vaults keeps the root's own credentials mode
            return if (diff == "FromSharedToShared") {
                when (val root = graph.rootModel) {
                    is HostWithTagsModel -> root.credentialsMode
                    is GroupDBModel -> root.credentialsMode
                    else -> incomingMode
                }
            } else {
                incomingMode
            }
        }

        private fun isSnippetInPackage(packageId: Long?, graph: VaultGraph): Boolean {
            // A null packageId means the snippet belongs to no package, so it is never treated as
            // in-package.
            if (packageId == null) return false
            val root = graph.rootModel
            // A root that is not a SnippetPackageDBModel always yields false, even when the ids
            // happen to match.
            return root is SnippetPackageDBModel && root.idInDatabase == packageId
        }
    }
}
