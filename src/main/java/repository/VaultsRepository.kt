/*
 * The vaults known on this device, one instance for the app: the vault list kept as a JSON list
 * in the insensitive key-value store (a vault is the personal one (key id 0), the team's, one the
 * user shares, or one shared with the user; its role is the user's role in it), and the hosts
 * list's vault filter: one state per vault entry (shown or not, and its place), in a table of its
 * own, read once and then served from memory; with nothing stored yet, the default vault and the
 * shared vault entry are both shown. The vault access checks read the account's vaults from the
 * same list.
 */
package repository

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.di.AppDatabaseAccess
import app.di.KeyValueRepository
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import model.LogFileInfo

class VaultsRepository(
    private val helper: SQLiteOpenHelper = AppDatabaseAccess.getInstance().databaseHelper,
    private val keyValueRepository: KeyValueRepository = TermiusStorage.getInstance().insensitiveKeyValueRepository
) {
    companion object {
        const val KIND_PERSONAL = "personal"
        const val KIND_TEAM = "team"
        const val KIND_SHARED = "shared"
        const val KIND_SHARED_WITH_ME = "shared_with_me"
        private const val KEY_VAULTS = "local_vaults"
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

    @Serializable
    data class Vault(val keyId: Long?, val kind: String, val role: String) {
        val vaultKeyId: VaultKeyId? get() = keyId?.let { VaultKeyId(it) }
    }

    private val serializer = ListSerializer(Vault.serializer())

    suspend fun getVaults(): List<Vault> = readVaults()

    suspend fun saveVaults(vaults: List<Vault>) {
        keyValueRepository.edit().putString(KEY_VAULTS, Json.encodeToString(serializer, vaults)).apply()
        vaultList.value = infos(vaults)
    }

    private val vaultList by lazy { MutableStateFlow(infos(readVaults())) }

    private fun infos(vaults: List<Vault>) = vaults.filter { it.keyId != null }.map { it.toInfo() }

    /** The account's vaults, again after each save. */
    fun observeVaults(): Flow<List<models.VaultInfo>> = vaultList

    private fun readVaults(): List<Vault> =
        keyValueRepository.getString(KEY_VAULTS, null)?.let { Json.decodeFromString(serializer, it) } ?: emptyList()

    private fun Vault.toInfo() = models.VaultInfo(keyId!!, role)

    fun getVault(vaultKeyId: VaultKeyId): models.VaultInfo? =
        readVaults().firstOrNull { it.keyId == vaultKeyId.id }?.toInfo()

    fun getTeamVault(): models.VaultInfo? =
        readVaults().firstOrNull { it.kind == KIND_TEAM && it.keyId != null }?.toInfo()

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

    /** The stored vaults that have a key id, as the account's role in each and its key id. */
    suspend fun fetchRecords(): List<model.VaultRecord> =
        getVaults().mapNotNull { v -> v.vaultKeyId?.let { model.VaultRecord(v.role, it) } }

    /** The vaults offered to choose from: the same records. */
    suspend fun fetchKeys(): List<model.VaultRecord> = fetchRecords()
}
