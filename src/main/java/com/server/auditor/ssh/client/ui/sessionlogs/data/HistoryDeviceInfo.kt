/*
 * The device a history entry (session log) was recorded on, as the history data carries it.
 */
package com.server.auditor.ssh.client.ui.sessionlogs.data

data class HistoryDeviceInfo(
    val id: Long,
    val deviceType: DeviceType,
    val name: String?,
) {
    enum class DeviceType { ANDROID, IOS, MACOS, WINDOWS, LINUX }
}
