/*
 * Decides the direction of a transfer between a personal and a shared vault, and answers whether
 * configs, identities or keys already have a registered copy. Direction checks compare vault key
 * ids. The companion's checks follow links through a freshly built EntityGraphHelper, then ask
 * CopiesRegistry whether the host or identity at the end of that path has a copy. For an identity,
 * the path runs from identity to config link, to config, to the owning host, so a copied host
 * anywhere on it counts. Subclasses reach the instance helper through getRepository.
 */
package galnetor

import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel
import com.server.auditor.ssh.client.models.vaults.HostWithTagsModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import app.vault.copy.CopiesRegistry
import vaultgraph.EntityGraphHelper

abstract class VaultTransferChecker {

    /**
     * Built once per instance and shared with subclasses; the companion functions cannot see it,
     * so each builds its own helper per call.
     */
    protected val repository: EntityGraphHelper = EntityGraphHelper()

    /** Runs the copy; subclasses override this or copy. */
    open fun execute() = copy()

    open fun copy() {}

    /** Whether the config's host already has a registered copy. */
    protected fun isCopy(config: SyncableModel?, copiesRegistry: CopiesRegistry): Boolean =
        hasSshConfigCopies(config, copiesRegistry)

    private fun directionOf(
        vaultKeyId: VaultKeyId,
        targetVaultKeyId: VaultKeyId
    ): String {
        // A move within the personal vault is no transfer between personal and shared.
        if (vaultKeyId == VaultKeyId.personal() && targetVaultKeyId == VaultKeyId.personal()) {
            return "Unknown"
        }
        // Branches are tried in order using Pair equality, so any other personal source matches
        // the first branch. The third branch equals the subject itself, so every other pair
        // becomes "FromSharedToShared".
        return when (Pair(vaultKeyId, targetVaultKeyId)) {
            Pair(
                VaultKeyId.personal(),
                targetVaultKeyId
            ) -> "FromPersonalToShared"

            Pair(
                vaultKeyId,
                VaultKeyId.personal()
            ) -> "FromSharedToPersonal"

            Pair(
                vaultKeyId,
                targetVaultKeyId
            ) -> "FromSharedToShared"

            else -> "Unknown"
        }
    }

    /**
     * True only when the source is not personal and the target is; a pair where both are personal
     * gives false.
     */
    fun isFromSharedToPersonal(
        vaultKeyId: VaultKeyId,
        targetVaultKeyId: VaultKeyId
    ): Boolean = directionOf(vaultKeyId, targetVaultKeyId) == "FromSharedToPersonal"

    /**
     * True when the source is the personal id and the target a shared one.
     */
    fun isFromPersonalToShared(
        vaultKeyId: VaultKeyId,
        targetVaultKeyId: VaultKeyId
    ): Boolean = directionOf(vaultKeyId, targetVaultKeyId) == "FromPersonalToShared"

    companion object ReferenceChecker {

        /**
         * Resolves an SSH or Telnet config to the host that owns it and checks that host for a
         * copy; null or any other model type yields no host and so false.
         */
        fun hasSshConfigCopies(model: SyncableModel?, copiesRegistry: CopiesRegistry): Boolean {
            val graphHelper = EntityGraphHelper()
            val hostModel = when (model) {
                is SshRemoteConfigDBModel -> {
                    graphHelper.findHostBySshConfigId(model.idInDatabase)
                }

                is TelnetRemoteConfigDBModel -> {
                    graphHelper.findHostByTelnetConfigId(model.idInDatabase)
                }

                else -> {
                    null
                }
            }

            return hasHostCopy(hostModel, copiesRegistry)
        }

        fun hasIdentityCopies(
            identity: IdentityDBModel,
            copiesRegistry: CopiesRegistry
        ): Boolean {
            val graphHelper = EntityGraphHelper()

            // All four link lists are fetched and all four checks below run before the results are
            // combined, so every list is scanned even after an earlier one found a copy; within
            // one list, any stops at the first hit.
            val sshConfigs =
                graphHelper.findSshConfigIdentities(identity.idInDatabase)
            val telnetConfigs =
                graphHelper.findTelnetConfigIdentities(identity.idInDatabase)
            val credentialsSharingSshConfigs =
                graphHelper.findSharedSshConfigIdentities(identity.idInDatabase)
            val credentialsSharingTelnetConfigs =
                graphHelper.findSharedTelnetConfigIdentities(identity.idInDatabase)

            // A link whose config cannot be loaded counts as false rather than failing the whole
            // check.
            val hasSshCopies = sshConfigs.any { sshIdentityLink ->
                val sshConfig =
                    graphHelper.findSshConfig(sshIdentityLink.sshConfigId)
                        ?: return@any false

                hasSshConfigCopies(sshConfig, copiesRegistry)
            }
            // Telnet configs also go through hasSshConfigCopies, which routes them by runtime type
            // to the Telnet host lookup.
            val hasTelnetCopies = telnetConfigs.any { telnetIdentityLink ->
                val telnetConfig =
                    graphHelper.findTelnetConfig(telnetIdentityLink.telnetConfigId)
                        ?: return@any false

                hasSshConfigCopies(telnetConfig, copiesRegistry)
            }
            val hasSharedSshCopies = credentialsSharingSshConfigs.any { sharedSshIdentityLink ->
                val sshConfig =
                    graphHelper.findSshConfig(sharedSshIdentityLink.sshConfigId)
                        ?: return@any false

                hasSshConfigCopies(sshConfig, copiesRegistry)
            }
            val hasSharedTelnetCopies = credentialsSharingTelnetConfigs.any { sharedTelnetIdentityLink ->
                val telnetConfig =
                    graphHelper.findTelnetConfig(sharedTelnetIdentityLink.telnetConfigId)
                        ?: return@any false

                hasSshConfigCopies(telnetConfig, copiesRegistry)
            }

            return hasSshCopies || hasTelnetCopies || hasSharedSshCopies || hasSharedTelnetCopies
        }

        /**
         * A key counts as copied when any identity using it has a registered identity copy; the
         * loop returns at the first such identity, and a key with no identities gives false.
         */
        fun hasKeyCopies(sshKey: SshKeyDBModel, copiesRegistry: CopiesRegistry): Boolean {
            val repository = EntityGraphHelper()
            for (identity in repository.findIdentitiesBySshKeyId(sshKey.idInDatabase)) {
                val copy = copiesRegistry.findCopy(
                    identity.idInDatabase,
                    IdentityDBModel::class.java
                )

                if (copy != null) {
                    return true
                }
            }

            return false
        }

        /**
         * Host copies are looked up by host id under HostWithTagsModel; a null host gives false.
         */
        private fun hasHostCopy(host: HostDBModel?, copiesRegistry: CopiesRegistry): Boolean {
            return host?.let {

                val copy = copiesRegistry.findCopy(
                    host.idInDatabase,
                    HostWithTagsModel::class.java
                )

                copy != null
            } ?: false
        }
    }
}
