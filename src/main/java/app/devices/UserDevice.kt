/*
 * A device of the account (the one a session ran on): its id, kind and name.
 */
package app.devices

import com.server.auditor.ssh.client.synchronization.api.models.UserDeviceType

data class UserDevice(
    val id: Long,
    val deviceType: UserDeviceType,
    val deviceName: String,
)
