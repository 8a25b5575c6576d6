/*
 * Describes a vault's logs setting, its editability and an in-progress flag.
 */
package app.sessionlogs.model

data class VaultLogsSettingState(
    val vaultName: String,
    val vaultRemoteId: Long,
    val canEdit: Boolean,
    val isInProgress: Boolean,
    val isVaultLogsSettingEnabled: Boolean,
)
