/*
 * The vaults kept on this device, one instance for the app, over the app's database. It keeps
 * the hosts list's vault filter: one state per vault entry (shown or not, and its place), in a
 * table of its own, read once and then served from memory; with nothing stored yet, the default
 * vault and the shared vault entry are both shown.
 */
package repository

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.di.AppDatabaseAccess
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import model.LogFileInfo

class VaultsRepository(
    private val helper: SQLiteOpenHelper = AppDatabaseAccess.getInstance().databaseHelper
) {
    companion object {
        private val shared by lazy { VaultsRepository() }

        @JvmStatic
        fun getInstance(): VaultsRepository = shared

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
}
