/*
 * Copies an SSH key into a target vault as a new " Copy" key with the same key material, and its
 * certificates with it. copy(key, withCopySuffix) only builds the duplicate, unsaved.
 */
package app.vault.copy

import com.server.auditor.ssh.client.database.models.SshCertificateDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import storage.DbWriter
import vaultgraph.EntityGraphHelper

class SshKeyCopier(
    private val entityGraphHelper: EntityGraphHelper = EntityGraphHelper()
) : EntityCopier() {

    override fun copy(originalEntity: SyncableModel, targetVaultKeyId: VaultKeyId): SshKeyDBModel? {
        // Anything that is not an SSH key gives null, which copyReferenced treats as no copy.
        if (originalEntity !is SshKeyDBModel) return null
        val copy = copy(originalEntity).apply {
            vaultKeyId = originalEntity.vaultKeyId
            // The id must exist before the certificates, as each new certificate points at
            // copy.idInDatabase.
            idInDatabase = DbWriter.assignId(this)
        }
        // Each certificate becomes a new row with the same material, shared flag and vault key,
        // attached to the new key instead of the original.
        entityGraphHelper.getSshCertificatesByKey(originalEntity.idInDatabase).forEach { certificate ->
            SshCertificateDBModel(certificate.material, copy.idInDatabase, certificate.isShared).apply {
                vaultKeyId = certificate.vaultKeyId
                DbWriter.assignId(this)
            }
        }
        return copy
    }

    fun copy(originalKey: SshKeyDBModel, withCopySuffix: Boolean = true): SshKeyDBModel {
        return SshKeyDBModel().apply {
            // With the default suffix a key labelled "prod" becomes "prod Copy"; passing false
            // keeps the label unchanged.
            label = originalKey.label + if (withCopySuffix) " Copy" else ""
            privateKey = originalKey.privateKey
            publicKey = originalKey.publicKey
            passphrase = originalKey.passphrase
            keyType = originalKey.keyType
            biometricAlias = originalKey.biometricAlias
            isShared = originalKey.isShared
        }
    }
}
