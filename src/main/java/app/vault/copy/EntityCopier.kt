/*
 * Base copier and fallback for unsupported types: its copy ignores both arguments and always
 * returns null.
 */
package app.vault.copy

import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId

open class EntityCopier {
    open fun copy(
        originalEntity: SyncableModel,
        targetVaultKeyId: VaultKeyId
    ): SyncableModel? {
        return null
    }
}
