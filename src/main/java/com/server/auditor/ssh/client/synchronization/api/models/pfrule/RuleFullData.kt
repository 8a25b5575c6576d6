/*
 * A port-forwarding rule as the server holds it: its remote id and the time of its last update.
 */
package com.server.auditor.ssh.client.synchronization.api.models.pfrule

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RuleFullData(val id: Long, @SerialName("updated_at") val updatedAt: String? = null)
