/*
 * A proxy as the server holds it: its remote id and the time of its last update, and the
 * identity it uses.
 */
package com.server.auditor.ssh.client.synchronization.api.models.proxy

import kotlinx.serialization.SerialName
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityFullData
import kotlinx.serialization.Serializable

@Serializable
data class ProxyFullData(
    val id: Long,
    @SerialName("updated_at") val updatedAt: String? = null,
    @SerialName("identity") val identityId: IdentityFullData? = null
)
