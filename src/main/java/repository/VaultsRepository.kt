/*
 * The vaults known on this device, one instance for the app, kept as a JSON list in the
 * insensitive key-value store. A vault is the personal one (key id 0), the team's, one the user
 * shares, or one shared with the user; its role is the user's role in it.
 */
package repository

import app.di.KeyValueRepository
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

class VaultsRepository(
    private val keyValueRepository: KeyValueRepository = TermiusStorage.getInstance().insensitiveKeyValueRepository
) {
    @Serializable
    data class Vault(val keyId: Long?, val kind: String, val role: String) {
        val vaultKeyId: VaultKeyId? get() = keyId?.let { VaultKeyId(it) }
    }

    private val serializer = ListSerializer(Vault.serializer())

    suspend fun getVaults(): List<Vault> =
        keyValueRepository.getString(KEY_VAULTS, null)?.let { Json.decodeFromString(serializer, it) } ?: emptyList()

    suspend fun saveVaults(vaults: List<Vault>) {
        keyValueRepository.edit().putString(KEY_VAULTS, Json.encodeToString(serializer, vaults)).apply()
    }

    companion object {
        const val KIND_PERSONAL = "personal"
        const val KIND_TEAM = "team"
        const val KIND_SHARED = "shared"
        const val KIND_SHARED_WITH_ME = "shared_with_me"
        private const val KEY_VAULTS = "local_vaults"
        private val shared by lazy { VaultsRepository() }

        @JvmStatic
        fun getInstance(): VaultsRepository = shared
    }
}
