/*
 * Copies an SSH remote config into a target vault and carries its related rows along. copy() saves
 * the clone and records the pair in CopiesRegistry. copyIdentity may then link the new config to
 * an identity, and updateHostReference points an already copied host at the new config. Both
 * helpers find related rows through the original config's id.
 */
package galnetor

import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.server.auditor.ssh.client.models.vaults.HostWithTagsModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyIdUtils
import app.vault.copy.CopiesRegistry
import app.vault.copy.IdentityCopier
import app.vault.copy.SshConfigCopier
import storage.DbWriter

internal class SshConfigCopy(
        private val sshConfigCopyFactory: SshConfigCopier = SshConfigCopier(),
        private val originalSshRemoteConfig: SshRemoteConfigDBModel,
        private val copiesRegistry: CopiesRegistry,
        private val targetVaultKeyId: VaultKeyId,
        private val mode: String?
) : VaultTransferChecker() {

    /**
     * Resolves the identity linked to the original config through its config-identity row; the
     * result is null when either the link or the identity is missing. The custom getter runs the
     * lookups again on every read.
     */
    private val configIdentity: IdentityDBModel?
        get() {
            val link = repository.getConfigIdentityByConfigId(
                    originalSshRemoteConfig.idInDatabase
            )
            return if (link != null) {
                repository.getIdentityById(link.identityId)
            } else {
                null
            }
        }

    private fun copyIdentity(sshConfigId: Long) {
        // Only the "no_credentials_sharing" mode links an identity here; any other mode, including
        // null, adds no link.
        if ("no_credentials_sharing" == mode) {
            val identity = configIdentity
            if (identity != null) {
                var sshConfigIdentityDBModel: SyncableModel
                // A visible identity is reused as is. A hidden one is cloned, keeping its own
                // vault key and shared flag, and the clone is linked instead.
                if (identity.isVisible) {
                    sshConfigIdentityDBModel = SshConfigIdentityDBModel(
                            sshConfigId,
                            identity.idInDatabase
                    )
                    sshConfigIdentityDBModel.idInDatabase = DbWriter.save(
                            sshConfigIdentityDBModel
                    )
                } else {
                    val identityCopyBuilder = IdentityCopier()
                    val identityCopy = identityCopyBuilder.duplicate(identity)
                    identityCopy.vaultKeyId = identity.vaultKeyId
                    identityCopy.setShared(identity.isShared)
                    identityCopy.idInDatabase = DbWriter.save(identityCopy)
                    sshConfigIdentityDBModel = SshConfigIdentityDBModel(sshConfigId, identityCopy.idInDatabase)
                    sshConfigIdentityDBModel.idInDatabase = DbWriter.save(
                            sshConfigIdentityDBModel
                    )
                }
            }
        }
    }

    private fun updateHostReference(sshConfigId: Long) {
        // Nothing changes when the original config has no host or the host has no registered copy;
        // only the copied host is repointed.
        val host = repository.getHostByRemoteConfigId(originalSshRemoteConfig.idInDatabase) ?: return
        val newHostId = copiesRegistry.findCopy(host.idInDatabase, HostWithTagsModel::class.java)
        if (newHostId != null) {
            val copyHost = repository.getHostById(newHostId)
            if (copyHost != null) {
                copyHost.sshConfigId = sshConfigId
                DbWriter.save(copyHost)
            }
        }
    }

    override fun copy() {
        val copy = sshConfigCopyFactory.copy(originalSshRemoteConfig)
        copy.vaultKeyId = targetVaultKeyId
        copy.setShared(!VaultKeyIdUtils.isPersonal(targetVaultKeyId))
        DbWriter.save(copy)

        // Registering the pair lets findCopy with SshRemoteConfigDBModel, as used when remapping
        // config-identity links, resolve the original id to this copy.
        copiesRegistry.registerCopy(originalSshRemoteConfig, copy)

        copyIdentity(copy.idInDatabase)
        updateHostReference(copy.idInDatabase)
    }
}
