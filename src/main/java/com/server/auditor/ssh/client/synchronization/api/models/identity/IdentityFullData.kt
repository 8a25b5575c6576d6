/*
 * A identity as the server holds it: its remote id and the time of its last update, and the key
 * it uses (its id and update time).
 */
package com.server.auditor.ssh.client.synchronization.api.models.identity

import kotlinx.serialization.SerialName
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyFullData
import kotlinx.serialization.Serializable

@Serializable
data class IdentityFullData(
    val id: Long,
    @SerialName("updated_at") val updatedAt: String? = null,
    @SerialName("ssh_key") val sshKeyId: SshKeyFullData? = null
)
