/*
 * A device of the account and the time of its latest activity.
 */
package com.server.auditor.ssh.client.synchronization.api.models.newcrypto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StaleDeviceObject(
    val name: String = "",
    @SerialName("latest_activity") val latestActivity: String = ""
)
