/*
 * Copies an SSH certificate entity into a new database row. Any other model type yields null, and
 * the new model takes the original's material, key id, shared flag and vault key id before it is
 * saved.
 */
package app.vault.copy

import storage.DbWriter
import com.server.auditor.ssh.client.database.models.SshCertificateDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId

class SshCertificateCopier(): EntityCopier() {
    override fun copy(originalEntity: SyncableModel, targetVaultKeyId: VaultKeyId): SshCertificateDBModel? {
        if (originalEntity !is SshCertificateDBModel) {
            return null
        }

        val copiedEntity = SshCertificateDBModel(
            originalEntity.material,
            originalEntity.keyId,
            originalEntity.isShared
        ).apply {
            this.vaultKeyId = originalEntity.vaultKeyId
            // The id returned by the save becomes the copy's local id, so callers can refer to the
            // new row.
            this.idInDatabase = DbWriter.writer.save(this)
        }

        return copiedEntity
    }
}
