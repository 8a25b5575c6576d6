/*
 * When the account loses access to vaults, their rows on this device move to the personal vault
 * (no vault key, not shared) and the vaults are dropped from the vault list.
 */
package app.vaults.usecase

import android.content.ContentValues
import android.database.sqlite.SQLiteOpenHelper
import app.di.AppDatabaseAccess
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import repository.VaultsRepository

class UnshareVaultsDataLocallyUseCase(
    private val helper: SQLiteOpenHelper = AppDatabaseAccess.getInstance().databaseHelper,
    private val vaultsRepository: VaultsRepository = VaultsRepository.getInstance()
) {
    suspend operator fun invoke(vaultKeys: List<VaultKeyId>) {
        // An empty list returns before the database is opened or the vault list is touched.
        if (vaultKeys.isEmpty()) return
        val db = helper.writableDatabase
        // Clearing encrypted_with and is_shared is what moves a row to the personal vault.
        val values = ContentValues().apply {
            putNull("encrypted_with")
            put("is_shared", false)
        }
        // All tables for all keys change in one transaction; if any update throws,
        // setTransactionSuccessful is never reached and endTransaction rolls every update back.
        db.beginTransaction()
        try {
            // Rows are matched by the vault key's id written as a string.
            vaultKeys.forEach { key ->
                TABLES.forEach { db.update(it, values, "encrypted_with = ?", arrayOf(key.id.toString())) }
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        // The vault list changes only after the rows were committed, and keeps every vault whose
        // key is not in vaultKeys.
        vaultsRepository.saveVaults(vaultsRepository.getVaults().filter { it.vaultKeyId !in vaultKeys })
    }

    companion object {
        /**
         * Every listed table is updated with both encrypted_with and is_shared, so each needs both
         * columns.
         */
        private val TABLES = listOf(
            "hosts", "group_t", "identity", "ssh_key", "certificate", "proxy", "snippet", "port_forwarding",
            "tags", "tag_host", "snippet_host", "chain_hosts", "known_hosts", "ssh_config_identity",
            "telnet_config_identity", "shared_telnet_config_identity", "shared_ssh_config_identity",
            "ssh_config", "telnet_config", "local_config"
        )
    }
}
