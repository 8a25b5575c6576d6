package app.sessionlogs

import app.sessionlogs.model.LogSettingsUpdate
import com.server.auditor.ssh.client.ui.sessionlogs.domain.VaultLogsSettingsDaoRepository
import models.VaultInfo

/**
 * Looks up the stored log setting for a payload's vault and decides whether logging is allowed.
 */
class VaultLogsSettingsUpdater(
    private val vaultLogsSettingsDaoRepository: VaultLogsSettingsDaoRepository
) {

    suspend fun applySettings(payload: VaultInfo?): Boolean {
        val updateResult = payload?.let { updateSettings(it.getVaultId()) }
        return isAccepted(updateResult)
    }

    private suspend fun updateSettings(vaultId: Long): LogSettingsUpdate? {
        return vaultLogsSettingsDaoRepository.getVaultLogsSetting(vaultId)
    }

    /**
     * Defaults to true when there is no payload or no stored setting, so logging stays allowed
     * unless a stored setting disables it.
     */
    fun isAccepted(updateResult: LogSettingsUpdate?): Boolean =
        updateResult?.isLogEnabled() ?: true

}
