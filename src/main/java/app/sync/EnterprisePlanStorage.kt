/*
 * Stores a single EnterprisePlanData as a JSON string under one key in a key-value repository.
 * save overwrites any earlier value, clear removes it, and load decodes it back.
 */
package app.sync

import androidx.core.content.edit
import app.di.KeyValueRepository
import app.logging.ErrorLogger
import com.server.auditor.ssh.client.models.EnterprisePlanData
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json

class EnterprisePlanStorage(
    private val insensitiveKeyValueRepository: KeyValueRepository,
    private val jsonConverter: Json
) {

    fun save(enterprisePlanData: EnterprisePlanData) {
        val data = jsonConverter.encodeToString(EnterprisePlanData.serializer(), enterprisePlanData)
        insensitiveKeyValueRepository.edit {
            putString(KEY_ENTERPRISE_PLAN_DATA, data)
        }

    }
    fun clear() {
        insensitiveKeyValueRepository.edit {
            remove(KEY_ENTERPRISE_PLAN_DATA)
        }
    }
    /**
     * A missing or blank value returns null, and the nullable serializer also turns a stored JSON
     * null into null. Decode failures are reported through ErrorLogger and then thrown again, so
     * callers must handle them.
     */
    fun load(): EnterprisePlanData? {
        val data = insensitiveKeyValueRepository.getString(KEY_ENTERPRISE_PLAN_DATA, null)
        if (data.isNullOrBlank()) return null
        try {
            return jsonConverter.decodeFromString(EnterprisePlanData.serializer().nullable, data)
        } catch (e: SerializationException) {
            ErrorLogger.report(e)
            throw e
        } catch (e: IllegalArgumentException) {
            ErrorLogger.report(e)
            throw e
        }
    }

    companion object {
        /**
         * The only key, shared by save, clear and load.
         */
        private const val KEY_ENTERPRISE_PLAN_DATA = "KEY_ENTERPRISE_PLAN_DATA"
    }

}
