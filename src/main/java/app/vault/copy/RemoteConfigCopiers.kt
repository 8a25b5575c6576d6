/*
 * Copy an SSH or Telnet config into a target vault: port and charset, and for SSH the proxy and
 * startup snippet, then the config's identity links, each identity copied once per run (the
 * registry gives back a copy made earlier) in the given credentials mode.
 */
package app.vault.copy

import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import storage.DbWriter
import vaultgraph.EntityGraphHelper

/** The copy of a referenced row made in this run, or a new one. */
internal fun copyReferenced(
    original: SyncableModel?,
    targetVaultKeyId: VaultKeyId,
    copier: EntityCopier
): Long? {
    // A missing referenced row yields a null id, so the copy refers to nothing.
    original ?: return null
    // The lookup uses the row's database id and class, so an identity shared by several links or
    // configs in one run is copied only the first time.
    EntityCopyService.currentRegistry.findCopy(original.idInDatabase, original.javaClass)?.let { return it }
    // A copier that returns null, such as when given an entity of another type, leaves nothing
    // registered.
    val copy = copier.copy(original, targetVaultKeyId) ?: return null
    // Registering before returning lets every later reference in the same run find this copy.
    EntityCopyService.currentRegistry.registerCopy(original, copy)
    return copy.idInDatabase
}

class SshConfigCopier(
    private val entityGraphHelper: EntityGraphHelper = EntityGraphHelper(),
    private val targetCredentialsMode: String? = "no_credentials_sharing"
) : EntityCopier() {

    /**
     * A null mode falls back to no credentials sharing.
     */
    private val mode get() = targetCredentialsMode ?: "no_credentials_sharing"

    override fun copy(originalEntity: SyncableModel, targetVaultKeyId: VaultKeyId): SshRemoteConfigDBModel? {
        if (originalEntity !is SshRemoteConfigDBModel) return null
        // The smart cast makes this call the settings-only overload; its proxy and snippet ids are
        // then replaced by the ids of their copies, or null when the original has none.
        val copy = copy(originalEntity).apply {
            vaultKeyId = originalEntity.vaultKeyId
            proxyId = copyReferenced(entityGraphHelper.findProxy(originalEntity.proxyId), targetVaultKeyId, ProxyCopier(entityGraphHelper))
            startupSnippetId = copyReferenced(entityGraphHelper.findSnippet(originalEntity.startupSnippetId), targetVaultKeyId, SnippetCopier(entityGraphHelper, mode))
            // The id is assigned last in the block, after the references are set, and before the
            // links, which need copy.idInDatabase.
            idInDatabase = DbWriter.assignId(this)
        }
        // Each link is remade between the new config and the copied identity; a link whose
        // identity is missing or not copied is skipped.
        entityGraphHelper.sshConfigIdentitiesOfConfig(originalEntity.idInDatabase).forEach { link ->
            val identityId = copyReferenced(entityGraphHelper.findIdentity(link.identityId), targetVaultKeyId,
                IdentityCopier(entityGraphHelper, mode)) ?: return@forEach
            SshConfigIdentityDBModel(copy.idInDatabase, identityId).apply {
                vaultKeyId = link.vaultKeyId
                DbWriter.assignId(this)
            }
        }
        return copy
    }

    /** The config's settings alone, unsaved. */
    fun copy(original: SshRemoteConfigDBModel): SshRemoteConfigDBModel = SshRemoteConfigDBModel().apply {
        port = original.port
        charset = original.charset
        // These two ids still point at the original's rows; the full copy above replaces them.
        proxyId = original.proxyId
        startupSnippetId = original.startupSnippetId
        isShared = original.isShared
    }
}

class TelnetConfigCopier(
    private val entityGraphHelper: EntityGraphHelper = EntityGraphHelper(),
    private val targetCredentialsMode: String? = "no_credentials_sharing"
) : EntityCopier() {

    override fun copy(originalEntity: SyncableModel, targetVaultKeyId: VaultKeyId): TelnetRemoteConfigDBModel? {
        if (originalEntity !is TelnetRemoteConfigDBModel) return null
        // As for SSH, the smart cast picks the settings-only overload; Telnet has no proxy or
        // snippet to copy.
        val copy = copy(originalEntity).apply {
            vaultKeyId = originalEntity.vaultKeyId
            idInDatabase = DbWriter.assignId(this)
        }
        entityGraphHelper.telnetConfigIdentitiesOfConfig(originalEntity.idInDatabase).forEach { link ->
            val identityId = copyReferenced(entityGraphHelper.findIdentity(link.identityId), targetVaultKeyId,
                IdentityCopier(entityGraphHelper, targetCredentialsMode ?: "no_credentials_sharing")) ?: return@forEach
            // Each new link joins the copied config to the copied identity and keeps the original
            // link's vault key.
            TelnetConfigIdentityDBModel(copy.idInDatabase, identityId).apply {
                vaultKeyId = link.vaultKeyId
                DbWriter.assignId(this)
            }
        }
        return copy
    }

    /**
     * Copies only port, charset and the shared flag, unsaved and without links.
     */
    fun copy(original: TelnetRemoteConfigDBModel): TelnetRemoteConfigDBModel = TelnetRemoteConfigDBModel().apply {
        port = original.port
        charset = original.charset
        isShared = original.isShared
    }
}
