/*
 * The stored session-log settings, one row per vault id, in the app's database.
 */
package com.server.auditor.ssh.client.ui.sessionlogs.domain

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.di.AppDatabaseAccess
import app.sessionlogs.model.LogSettingsUpdate

class VaultLogsSettingsDaoRepository(
    private val helper: SQLiteOpenHelper = AppDatabaseAccess.getInstance().databaseHelper
) {

    suspend fun saveVaultLogsSetting(setting: LogSettingsUpdate) {
        val values = ContentValues().apply {
            put("vault_id", setting.vaultId)
            put("is_log_enabled", setting.isLogEnabled())
        }
        helper.writableDatabase.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    suspend fun deleteVaultLogsSetting(vaultId: Long) {
        helper.writableDatabase.delete(TABLE, "vault_id = ?", arrayOf(vaultId.toString()))
    }

    suspend fun getVaultLogsSetting(vaultId: Long): LogSettingsUpdate? =
        helper.readableDatabase.query(
            TABLE, arrayOf("is_log_enabled"), "vault_id = ?", arrayOf(vaultId.toString()), null, null, null
        ).use { if (it.moveToFirst()) LogSettingsUpdate(vaultId, it.getInt(0) != 0) else null }

    private companion object {
        const val TABLE = "vault_logs_settings"
    }
}
