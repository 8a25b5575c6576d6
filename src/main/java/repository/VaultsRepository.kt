/*
 * The vaults kept on this device, one instance for the app, over the app's database. It keeps
 * the hosts list's vault filter: one state per vault entry (shown or not, and its place), in a
 * table of its own, read once and then served from memory; with nothing stored yet, the default
 * vault and the shared vault entry are both shown. It also keeps the vaults the account reaches,
 * as the sync hands them over: each with the account's role in it, one of them the team's vault.
 */
package repository

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.di.AppDatabaseAccess
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import model.LogFileInfo
import model.VaultRecord

class VaultsRepository(
    private val helper: SQLiteOpenHelper = AppDatabaseAccess.getInstance().databaseHelper
) {
    companion object {
        private var shared: VaultsRepository? = null

        /** One instance per opened database, as AppDatabaseAccess opens it once per application. */
        @JvmStatic
        @Synchronized
        fun getInstance(): VaultsRepository {
            val helper = AppDatabaseAccess.getInstance().databaseHelper
            return shared?.takeIf { it.helper === helper } ?: VaultsRepository(helper).also { shared = it }
        }

        /** The default (personal) vault, first in the filter. */
        fun defaultStateFirst() = LogFileInfo(VaultKeyId.personal().id, isActive = true, sortKey = 0)

        /** The shared vault entry, offered before the account has one (no vault id yet). */
        fun defaultStateSecond() = LogFileInfo(-1L, isActive = true, sortKey = 1)
    }

    private val hostStates by lazy { MutableStateFlow(loadHostStates()) }

    private fun statesDb(): SQLiteDatabase = helper.writableDatabase.apply {
        execSQL("CREATE TABLE IF NOT EXISTS vault_host_states(host_id INTEGER PRIMARY KEY, is_active INTEGER NOT NULL, sort_key INTEGER NOT NULL)")
    }

    private fun loadHostStates(): List<LogFileInfo> =
        statesDb().rawQuery("SELECT host_id, is_active, sort_key FROM vault_host_states", null).use { c ->
            buildList { while (c.moveToNext()) add(LogFileInfo(c.getLong(0), c.getInt(1) != 0, c.getInt(2))) }
        }.ifEmpty { listOf(defaultStateFirst(), defaultStateSecond()) }

    fun observeHosts(): Flow<List<LogFileInfo>> = hostStates

    suspend fun getHosts(): List<LogFileInfo> = hostStates.value

    suspend fun getHostStates(): List<LogFileInfo> = hostStates.value

    /** Replaces the stored filter with these states. */
    suspend fun saveHosts(states: List<LogFileInfo>) {
        val db = statesDb()
        db.beginTransaction()
        try {
            db.delete("vault_host_states", null, null)
            states.forEach {
                db.execSQL("INSERT OR REPLACE INTO vault_host_states(host_id, is_active, sort_key) VALUES (?, ?, ?)",
                    arrayOf<Any>(it.hostId, if (it.isActive) 1 else 0, it.sortKey))
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        hostStates.value = states
    }

    private fun vaultsDb(): SQLiteDatabase = helper.writableDatabase.apply {
        execSQL("CREATE TABLE IF NOT EXISTS vault_records(vault_key_id INTEGER PRIMARY KEY, role TEXT NOT NULL, is_team INTEGER NOT NULL)")
    }

    private fun findVault(selection: String, arg: String): models.LogFileInfo? =
        vaultsDb().rawQuery("SELECT vault_key_id, role FROM vault_records WHERE $selection = ?", arrayOf(arg)).use { c ->
            if (c.moveToFirst()) models.LogFileInfo(c.getLong(0), c.getString(1)) else null
        }

    /** Replaces the stored vaults with the account's current ones. */
    fun saveVaults(vaults: List<VaultRecord>, teamVaultKeyId: VaultKeyId?) {
        val db = vaultsDb()
        db.beginTransaction()
        try {
            db.delete("vault_records", null, null)
            vaults.forEach {
                db.execSQL("INSERT OR REPLACE INTO vault_records(vault_key_id, role, is_team) VALUES (?, ?, ?)",
                    arrayOf<Any>(it.keyId.id, it.role, if (it.keyId == teamVaultKeyId) 1 else 0))
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        vaultList.value = loadVaults()
    }

    fun getVault(vaultKeyId: VaultKeyId): models.LogFileInfo? = findVault("vault_key_id", vaultKeyId.id.toString())

    fun getTeamVault(): models.LogFileInfo? = findVault("is_team", "1")

    private val vaultList by lazy { MutableStateFlow(loadVaults()) }

    private fun loadVaults(): List<models.LogFileInfo> =
        vaultsDb().rawQuery("SELECT vault_key_id, role FROM vault_records", null).use { c ->
            buildList { while (c.moveToNext()) add(models.LogFileInfo(c.getLong(0), c.getString(1))) }
        }

    /** The account's vaults, again after each save. */
    fun observeVaults(): Flow<List<models.LogFileInfo>> = vaultList
}
