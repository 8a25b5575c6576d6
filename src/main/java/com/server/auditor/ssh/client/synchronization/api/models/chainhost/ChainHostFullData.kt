/*
 * A chain hosts entry as the server holds it: its remote id and the time of its last update.
 */
package com.server.auditor.ssh.client.synchronization.api.models.chainhost

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChainHostFullData(val id: Long, @SerialName("updated_at") val updatedAt: String? = null)
