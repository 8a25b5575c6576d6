/*
 * Copies one telnet remote config into a target vault, registers the copy, then carries over its
 * identity and points an already copied host at the new config. execute writes and registers the
 * config before calling copyIdentity and relinkHost, since both read the new config's database id.
 * The copy is marked shared for any target vault that is not personal.
 */
package galnetor

import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel
import com.server.auditor.ssh.client.models.vaults.HostWithTagsModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyIdUtils
import app.vault.copy.CopiesRegistry
import app.vault.copy.IdentityCopier
import app.vault.copy.TelnetConfigCopier as TelnetConfigCopyFactory
import storage.DbWriter

internal class TelnetConfigCopier(
    private val telnetConfigCopyFactory: TelnetConfigCopyFactory = TelnetConfigCopyFactory(),
    private val originalTelnetRemoteConfig: TelnetRemoteConfigDBModel,
    private val copiesRegistry: CopiesRegistry,
    private val targetVaultKeyId: VaultKeyId,
    private val sharingMode: String?,
) : VaultTransferChecker() {

    private fun findIdentity(): IdentityDBModel? {
        val originalLink = repository.telnetConfigIdentitiesOfConfig(originalTelnetRemoteConfig.idInDatabase).firstOrNull() ?: return null
        return repository.findIdentity(originalLink.identityId)
    }

    private fun copyIdentity(newTelnetConfigId: Long) {
        // Identity handling runs only when sharingMode is exactly no_credentials_sharing; null or
        // any other value leaves the new config without an identity.
        if ("no_credentials_sharing" != sharingMode) return
        val originalIdentity = findIdentity() ?: return
        // A visible identity is reused by linking the new config to the same row; a hidden one is
        // copied first, keeping its vault and shared flag, so the new config links to its own
        // identity.
        if (originalIdentity.isVisible) {
            // just make the link
            val newLink = TelnetConfigIdentityDBModel(newTelnetConfigId, originalIdentity.idInDatabase)
            newLink.setIdInDatabase(DbWriter.assignId(newLink))
        } else {
            val newIdentity = IdentityCopier().duplicate(originalIdentity)
            // keep the original identity's vault and sharing state
            newIdentity.setVaultKeyId(originalIdentity.vaultKeyId)
            newIdentity.setShared(originalIdentity.isShared)
            newIdentity.setIdInDatabase(DbWriter.assignId(newIdentity))
            val newLink = TelnetConfigIdentityDBModel(newTelnetConfigId, newIdentity.idInDatabase)
            newLink.setIdInDatabase(DbWriter.assignId(newLink))
        }
    }

    private fun relinkHost(newTelnetConfigId: Long) {
        val originalHost = repository.findHostByTelnetConfigId(originalTelnetRemoteConfig.idInDatabase) ?: return
        // Nothing changes unless the original host already has a copy registered in
        // copiesRegistry, so a host copied after this operation is not relinked here.
        val newHostId = copiesRegistry.findCopy(originalHost.idInDatabase, HostWithTagsModel::class.java) ?: return
        val newHost = repository.findHost(newHostId) ?: return
        newHost.telnetConfigId = newTelnetConfigId
        DbWriter.assignId(newHost)
    }

    override fun execute() {
        val newConfig = telnetConfigCopyFactory.copy(originalTelnetRemoteConfig)
        newConfig.setVaultKeyId(targetVaultKeyId)
        newConfig.setShared(!VaultKeyIdUtils.isPersonal(targetVaultKeyId))
        DbWriter.assignId(newConfig)
        copiesRegistry.registerCopy(originalTelnetRemoteConfig, newConfig)
        // link or copy the identity of the telnet config
        copyIdentity(newConfig.idInDatabase)
        // new config is selected in host
        relinkHost(newConfig.idInDatabase)
    }
}
