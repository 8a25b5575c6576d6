/*
 * Copies an identity into a target vault and adjusts its sharing flag and SSH id mode. copy()
 * builds the new model with duplicate(). It then either copies the SSH key or keeps the original
 * key reference, depending on keepSshKey. Key copying first checks the EntityCopyService registry
 * and only falls back to SshKeyCopier when no copy exists yet.
 */
package app.vault.copy

import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import com.server.auditor.ssh.client.ui.vaults.data.isPersonal
import vaultgraph.EntityGraphHelper
import storage.DbWriter

class IdentityCopier(
    private val entityGraphHelper: EntityGraphHelper = EntityGraphHelper(),
    private val targetCredentialsMode: String = "no_credentials_sharing",
    private val keepSshKey: Boolean = true
) : EntityCopier() {

    override fun copy(originalEntity: SyncableModel, targetVaultKeyId: VaultKeyId): IdentityDBModel? {
        if (originalEntity !is IdentityDBModel) return null

        val copy = duplicate(originalEntity).apply {
            vaultKeyId = originalEntity.vaultKeyId
            // Shared exactly when the target vault is not personal.
            isShared = !targetVaultKeyId.isPersonal()

            // Either copies the SSH key along with the identity or keeps referencing the original key
            if (keepSshKey) {
                // duplicate() already set the original key id, so if that id is null or the key is
                // missing, the original reference stays.
                copySshKey(originalEntity.sshKeyId, this, targetVaultKeyId)
            } else {
                this.sshKeyId = originalEntity.sshKeyId
            }

            // With the default no_credentials_sharing mode, sshIdMode is kept; any other mode
            // clears it.
            clearSshIdMode(this, targetCredentialsMode)

            idInDatabase = DbWriter.assignId(this)
        }

        return copy
    }

    fun duplicate(
        originalIdentity: IdentityDBModel,
        withCopySuffix: Boolean = true
    ): IdentityDBModel {
        // duplicate() sets no id or vault key of its own.
        val suffix = if (withCopySuffix) " Copy" else ""
        return IdentityDBModel(
            originalIdentity.username,
            originalIdentity.password,
            originalIdentity.title + suffix,
            originalIdentity.sshKeyId,
            originalIdentity.biometricKeyId,
            originalIdentity.isVisible,
            originalIdentity.sshIdMode
        )
    }

    private fun copySshKey(
        sshKeyId: Long?,
        targetIdentity: IdentityDBModel,
        targetVaultKeyId: VaultKeyId
    ) {
        val id = sshKeyId ?: return
        val originalKey = entityGraphHelper.findSshKey(id) ?: return

        val existingKeyId = EntityCopyService.currentRegistry.findCopy(
            originalKey.idInDatabase, originalKey::class.java
        )
        // A key already copied in this run is reused, so identities sharing one key point to a
        // single copy.
        if (existingKeyId != null) {
            targetIdentity.sshKeyId = existingKeyId
            return
        }

        val copiedKey = SshKeyCopier(entityGraphHelper).copy(originalKey, targetVaultKeyId) ?: return
        // Registered so later identities referencing the same key take the branch above.
        EntityCopyService.currentRegistry.registerCopy(originalKey, copiedKey)
        targetIdentity.sshKeyId = copiedKey.idInDatabase
    }

    private fun clearSshIdMode(model: SyncableModel, credentialsMode: String?) {
        if (model is IdentityDBModel && credentialsMode != "no_credentials_sharing") {
            model.sshIdMode = null
        }
    }
}
