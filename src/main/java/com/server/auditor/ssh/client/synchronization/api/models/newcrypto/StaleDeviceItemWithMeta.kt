/*
 * A page of devices that have not updated their encryption.
 */
package com.server.auditor.ssh.client.synchronization.api.models.newcrypto

import kotlinx.serialization.Serializable

@Serializable
data class StaleDeviceItemWithMeta(var objects: List<StaleDeviceObject> = emptyList())
