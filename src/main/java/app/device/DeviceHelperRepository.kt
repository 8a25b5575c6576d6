/*
 * This device's description for the sync server, with the device marks kept in the encrypted
 * key-value store.
 */
package app.device

import app.security.storage.EncryptedKeyValueStorage
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper

class DeviceHelperRepository(
    private val mobileDeviceHelper: MobileDeviceHelper,
    private val keyValueStorage: EncryptedKeyValueStorage
)
