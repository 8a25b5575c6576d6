/*
 * This device as reported to the sync server: its name and whether it is activated.
 */
package com.server.auditor.ssh.client.synchronization.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MobileDevice(
    val name: String,
    @SerialName("is_active") val isActive: Boolean
)
