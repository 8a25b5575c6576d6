/*
 * Removes from the connection history the connections to hosts kept in a vault.
 */
package app.connections

import android.content.Context
import app.di.AppDatabaseAccess
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId

class DeleteLastConnectionsFromVaultUseCase {
    suspend operator fun invoke(context: Context, vaultKeyId: VaultKeyId) {
        AppDatabaseAccess.init(context).databaseHelper.writableDatabase.delete(
            "last_connection",
            "host IN (SELECT address FROM hosts WHERE encrypted_with = ?)",
            arrayOf(vaultKeyId.id.toString())
        )
    }
}
