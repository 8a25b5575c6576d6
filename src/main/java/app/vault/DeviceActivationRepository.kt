/*
 * Activates this device on the account: the device's description with the server's device
 * activation call.
 */
package app.vault

import app.device.DeviceHelperRepository
import app.sync2.DeviceActivator

class DeviceActivationRepository(
    private val deviceHelperRepository: DeviceHelperRepository,
    private val deviceActivator: DeviceActivator
)
