/*
 * A request to resolve the conflicts of moving or copying entities into a vault, and the options
 * it is built from: where the rows come from and go to, whether dependents and connectivity rules
 * follow, how credentials are submitted and which database operation runs.
 */
package vaultconflicts

import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyIdSpecification

data class ConflictsRequest(
    val selectedVaultKeyId: VaultKeyId,
    val withDependencies: Boolean,
    val sourceVaultKeyIdSpecification: VaultKeyIdSpecification,
    val destinationVaultKeyId: VaultKeyId,
    val credentialsSubmissionStrategy: String,
    val isMigrateConnectivityRules: Boolean,
    val databaseOperation: String,
    val isSkippedShowProgress: Boolean,
)

data class ConflictsOptions(
    val sourceVaultKeyIdSpecification: VaultKeyIdSpecification,
    val isSkippedShowProgress: Boolean,
    val databaseOperation: String,
    val isAutomaticallySkippableRequest: Boolean,
    val withDependencies: Boolean,
    val isMigrateConnectivityRules: Boolean,
    val destinationVaultKeyId: VaultKeyId,
    val credentialsSubmissionStrategy: String,
)
