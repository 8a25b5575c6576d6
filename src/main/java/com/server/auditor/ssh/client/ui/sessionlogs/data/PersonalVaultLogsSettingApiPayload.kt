/*
 * The personal vault's session-log setting as the server sends it.
 */
package com.server.auditor.ssh.client.ui.sessionlogs.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PersonalVaultLogsSettingApiPayload(
    @SerialName("is_enabled") val isEnabled: Boolean
)
