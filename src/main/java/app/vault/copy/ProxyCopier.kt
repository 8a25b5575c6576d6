/*
 * Copies a proxy together with the identity it references. An identity already copied in this run
 * is reused through the EntityCopyService registry; otherwise it is copied with a default
 * IdentityCopier.
 */
package app.vault.copy

import com.server.auditor.ssh.client.database.models.ProxyDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import vaultgraph.EntityGraphHelper
import storage.DbWriter

class ProxyCopier(
    private val entityGraphHelper: EntityGraphHelper = EntityGraphHelper()
) : EntityCopier() {

    override fun copy(originalEntity: SyncableModel, targetVaultKeyId: VaultKeyId): ProxyDBModel? {
        if (originalEntity !is ProxyDBModel) return null

        // Null when the proxy has no identity, or the identity is missing or cannot be copied; the
        // copy then references no identity.
        val identityId = copyIdentity(originalEntity.identityId, targetVaultKeyId)

        return ProxyDBModel(
            originalEntity.type,
            originalEntity.host,
            originalEntity.port,
            identityId
        ).apply {
            vaultKeyId = originalEntity.vaultKeyId
            idInDatabase = DbWriter.assignId(this)
        }
    }

    /**
     * Unlike copy(), keeps the original identity id and sets no vault key.
     */
    fun duplicate(originalProxy: ProxyDBModel): ProxyDBModel {
        return ProxyDBModel(
            originalProxy.type,
            originalProxy.host,
            originalProxy.port,
            originalProxy.identityId
        ).apply {
            idInDatabase = DbWriter.assignId(this)
        }
    }

    private fun copyIdentity(identityId: Long?, targetVaultKeyId: VaultKeyId): Long? {
        val id = identityId ?: return null
        val originalIdentity = entityGraphHelper.findIdentity(id) ?: return null

        val existingId = EntityCopyService.currentRegistry.findCopy(
            originalIdentity.idInDatabase, originalIdentity::class.java
        )
        if (existingId != null) return existingId

        // A default IdentityCopier means no_credentials_sharing and keepSshKey true, so the
        // identity's key is copied and its sshIdMode is kept.
        val copiedIdentity = IdentityCopier(entityGraphHelper)
            .copy(originalIdentity, targetVaultKeyId)
            ?: return null

        EntityCopyService.currentRegistry.registerCopy(originalIdentity, copiedIdentity)
        return copiedIdentity.idInDatabase
    }
}
