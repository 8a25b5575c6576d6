/*
 * Copies the personal vault log setting from an API payload into local storage under a fixed id. A
 * payload saves its enabled flag, and a missing payload deletes the stored setting.
 */
package app.sessionlogs

import app.sessionlogs.model.LogSettingsUpdate
import com.server.auditor.ssh.client.ui.sessionlogs.data.PersonalVaultLogsSettingApiPayload
import com.server.auditor.ssh.client.ui.sessionlogs.domain.VaultLogsSettingsDaoRepository

class PersonalVaultLogsSettingsSaver(
    private val vaultLogsSettingsDaoRepository: VaultLogsSettingsDaoRepository
) {

    suspend fun saveSettings(payload: PersonalVaultLogsSettingApiPayload?) {
        // The elvis branch runs only for a null payload, since updateSettings returns Unit, never
        // null.
        payload?.let {
            updateSettings(it.isEnabled)
        } ?: deleteSettings()
    }

    // -1024 is the fixed id the personal vault setting is stored under
    private suspend fun updateSettings(isLogEnabled: Boolean) {
        LogSettingsUpdate(-1024L, isLogEnabled)
            .also { vaultLogsSettingsDaoRepository.saveVaultLogsSetting(it) }
    }

    private suspend fun deleteSettings() =
        vaultLogsSettingsDaoRepository.deleteVaultLogsSetting(-1024L)

}
