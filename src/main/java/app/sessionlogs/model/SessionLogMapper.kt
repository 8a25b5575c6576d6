/*
 * Converts a HistoryDeviceInfo into a UserDevice, keeping its id and turning a null name into an
 * empty one.
 */
package app.sessionlogs.model

import app.devices.UserDevice
import com.server.auditor.ssh.client.synchronization.api.models.UserDeviceType
import com.server.auditor.ssh.client.ui.sessionlogs.data.HistoryDeviceInfo

fun HistoryDeviceInfo.toSessionLog(): UserDevice = UserDevice(
    id = id,
    deviceType = UserDeviceType.entries.firstOrNull {
        it.name == deviceType.name
    } ?: UserDeviceType.UNKNOWN,
    deviceName = name.orEmpty(),
)
